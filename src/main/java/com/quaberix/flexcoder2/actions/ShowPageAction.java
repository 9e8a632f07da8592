/*
 * Defines an action that shows the page named by its Source input; execute hands the work to a
 * ShowPageRunnable on the UI thread, which reads sourceKey and self from this class.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;

public final class ShowPageAction extends com.quaberix.flexcoder2.items.Action {

    static String sourceKey = "Source";
    ShowPageAction self;

    public ShowPageAction(Context context) {
        super(context, 0, TYPE_SHOW_PAGE);
        // self lets the runnable pass this action to its handler.
        self = this;
    }

    @Override
    public final String execute() 
    {
        DynamicActivity.activityInstance.runOnUiThread(new ShowPageRunnable(this));
        return null;
    }

    @Override
    public final String toString() 
    {
        String name = displayName;
        // With a display name it reads as "Open (Home)"; with an empty name it uses the base
        // toString.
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
