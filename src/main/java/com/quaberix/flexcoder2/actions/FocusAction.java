/*
 * Looks up the Source binding and, when both the binding and its widget exist, calls focusView on
 * that widget. A missing binding or widget does nothing, and any exception is swallowed, so
 * execute always returns null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Moves focus to the Source widget. Nothing is reloaded here.
 */
public final class FocusAction extends com.quaberix.flexcoder2.items.Action {

    private static String sourceKey = "Source";

    public FocusAction(Context context) {
        super(context, 0, TYPE_FOCUS);
    }

    @Override
    public final String execute() 
    {
        try
        {
            InputBinding srcBind = getInput(sourceKey);
            if(srcBind != null)
            {
                WidgetBase obj = srcBind.getObject();
                if(obj != null)
                {
                    obj.focusView();
                }
            }
        }
        catch(Exception e)
        {

        }

        return null;
    }

    /**
     * An empty label falls back to Action's default text.
     */
    @Override
    public final String toString() 
    {
        // Shows the name alone, without a source suffix.
        return displayName.compareTo("") == 0 ? super.toString() : displayName;
    }

    /**
     * Registers no events, unlike actions that add onSuccess or onError here.
     */
    @Override
    public final void registerListeners() 
    {
        
    }
}
