/*
 * Restarts the app's flow by sending its launch intent again from the running activity.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.content.Intent;

import com.quaberix.flexcoder2.activities.DynamicActivity;

public final class RestartAppAction extends com.quaberix.flexcoder2.items.Action {

    public RestartAppAction(Context context) {
        super(context, 0, TYPE_RESTART_APP);
    }

    @Override
    public final String execute() 
    {
        try
        {
            Intent launchIntent = DynamicActivity.activityInstance.getLaunchIntent();
            // CLEAR_TOP finishes any activities above an existing instance of the launch activity
            // so that instance is on top again.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            DynamicActivity.activityInstance.startActivityForResult(launchIntent, 0);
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
        // An empty display name falls back to the base toString.
        return displayName.compareTo("") == 0 ? super.toString() : displayName;
    }
}
