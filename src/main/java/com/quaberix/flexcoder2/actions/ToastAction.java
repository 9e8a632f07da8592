/*
 * Reads the Source binding's display value and hands it to the running activity's toast display. A
 * null activityInstance makes the call throw inside the try, where it is swallowed, so a missing
 * activity or binding just shows nothing.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;

/**
 * Shows the Source value as a toast.
 */
public final class ToastAction extends com.quaberix.flexcoder2.items.Action {

    private static String sourceKey = "Source";

    public ToastAction(Context context) {
        super(context, 0, TYPE_TOAST);
    }

    @Override
    public final String execute() 
    {
        try
        {
            InputBinding srcBind = getInput(sourceKey);
            if(srcBind != null)
                DynamicActivity.activityInstance.showToast(srcBind.getDisplayValue());
        }
        catch(Exception e)
        {

        }

        // This action produces no value.
        return null;
    }
}
