/*
 * Reads the Source binding's display value and hands it to the shared DynamicActivity's openVideo.
 * With no Source binding, nothing is opened.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;

/**
 * Passes the Source value to openVideo.
 */
public final class OpenVideoAction extends com.quaberix.flexcoder2.items.Action {
    private static String sourceKey = "Source";

    public OpenVideoAction(Context context) {
        super(context, 0, TYPE_OPEN_VIDEO);
    }

    @Override
    public final String execute() 
    {
        try
        {
            InputBinding srcBind = getInput(sourceKey);
            // The value is passed as is, with no type check. Any exception from the lookup or from
            // openVideo is swallowed, including one from a null activity instance.
            if(srcBind != null)
                DynamicActivity.activityInstance.openVideo(srcBind.getDisplayValue());
        }
        catch(Exception e)
        {

        }

        // This action produces no value.
        return null;
    }
}
