/*
 * Opens the URL from the Source input with an ACTION_VIEW intent, adding an http scheme when the
 * text lacks one.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;

public final class OpenLinkAction extends com.quaberix.flexcoder2.items.Action {
    private static String sourceKey = "Source";

    public OpenLinkAction(Context context) {
        super(context, 0, TYPE_OPEN_LINK);
    }

    @Override
    public final String execute() 
    {
        try
        {
            InputBinding srcBind = getInput(sourceKey);
            if(srcBind != null)
            {
                String url = srcBind.getDisplayValue();

                if(!url.startsWith("http://") && !url.startsWith("https://"))
                {
                    url = "http://"+url;
                }
                Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                // If no app handles the intent, startActivity throws, the catch ends the call, and
                // the result is null as on every path.
                DynamicActivity.activityInstance.startActivity(browserIntent);
            }
        }
        catch(Exception e)
        {

        }

        return null;
    }
}
