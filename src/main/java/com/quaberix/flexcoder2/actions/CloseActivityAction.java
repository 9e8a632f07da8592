/*
 * Finishes the activity held in DynamicActivity.activityInstance; it takes no inputs and always
 * returns null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;

public final class CloseActivityAction extends Action {
    public CloseActivityAction(Context context) {
        super(context, 0, Action.CLOSE_ACTIVITY);
    }

    @Override
    public String execute() {
        try {
            // A null instance or a failing finish is caught and its stack trace printed.
            DynamicActivity.activityInstance.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        String result = this.displayName;
        // An empty display name falls back to the base class label.
        if (result.compareTo("") == 0) {
            result = super.toString();
        }
        return result;
    }
}
