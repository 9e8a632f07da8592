/*
 * Closes the current popup through the page manager when the action has a Source input, and puts
 * that source in its toString label.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;

public final class ClosePopupAction extends com.quaberix.flexcoder2.items.Action {

    private static String sourceKey = "Source";

    public ClosePopupAction(Context context) {
        super(context, 0, TYPE_CLOSE_POPUP);
    }

    @Override
    public final String execute() 
    {
        try
        {
            InputBinding srcBind = getInput(sourceKey);
            // The Source binding only gates the close; its value is never read in execute.
            if(srcBind != null)
            {
                // The handler is consulted first, but whatever it returns, the popup still closes.
                if(actionHandler != null)
                    actionHandler.hasFollowingAction(this);
                DynamicActivity.activityInstance.pageManager.closePopup();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String toString() 
        {
            String name = displayName;
            // With a display name, toString gives e.g. "Close (Main)" when Source shows as Main;
            // with an empty name it falls back to the base toString.
            if(name.compareTo("") != 0)
            {
                InputBinding srcBind = getInput(sourceKey);
                if(srcBind != null)
                    name+=" ("+srcBind.toString()+")";
            }
            else
                name = super.toString();
            return name;
        }
}
