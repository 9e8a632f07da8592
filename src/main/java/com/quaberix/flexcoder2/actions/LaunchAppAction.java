/*
 * Starts another app's activity named by a fully qualified class name in the Source input. When
 * that activity is not found, it falls back to the app's store page, and it returns the outcome as
 * the string "true" or "false".
 */
package com.quaberix.flexcoder2.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;

public final class LaunchAppAction extends com.quaberix.flexcoder2.items.Action {

    private static String sourceKey = "Source";

    public LaunchAppAction(Context context) {
        super(context, 0, TYPE_LAUNCH_APP);
    }

    @Override
    public final String execute() 
    {
        boolean retVal = false;
        try
        {
            InputBinding srcBind = getInput(sourceKey);

            if(srcBind != null)
            {
                String appId = srcBind.getDisplayValue();
                if(appId != null)
                {
                    String pkg = null;
                    try
                    {
                        final Intent intent = new Intent();
                        // The package is everything before the last dot: "a.b.Main" gives package
                        // "a.b". A name with no dot makes substring throw, the outer catch absorbs
                        // it, and the result stays "false".
                        pkg = appId.substring(0, appId.lastIndexOf("."));
                        intent.setClassName(pkg, appId);
                        DynamicActivity.activityInstance.startActivity(intent);
                    }
                    catch(ActivityNotFoundException anfe)
                    {
                        // pkg is assigned before startActivity can throw, so it is set whenever
                        // this catch runs.
                        if(pkg != null)
                        {
                            DynamicActivity.activityInstance.openStorePage(pkg);
                        }
                    }

                    // This is reached after a launch or after the store-page fallback, so "true"
                    // means an attempt was made.
                    retVal = true;
                }
            }
        }
        catch(Exception e)
        {

        }

        // String concatenation turns the boolean into "true" or "false".
        return retVal+"";
    }

}
