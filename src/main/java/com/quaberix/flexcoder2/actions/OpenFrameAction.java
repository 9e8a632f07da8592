package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * The keys are package-visible so OpenFrameRunnable can read them. All work runs on the UI
 * thread.
 */
public final class OpenFrameAction extends com.quaberix.flexcoder2.items.Action {

    static String pageKey = "Page";
    static String deleteStackKey = "DeleteStack";
    private static String frameKey = "Frame";

    public OpenFrameAction(Context context) {
        super(context, 0, TYPE_OPEN_FRAME);
    }

    @Override
    public final String execute() 
    {
        DynamicActivity.activityInstance.runOnUiThread(new OpenFrameRunnable(this));
        return null;
    }
}
