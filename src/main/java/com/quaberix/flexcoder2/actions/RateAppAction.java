/*
 * Asks the running DynamicActivity to start its app-rating flow. Failures are printed, and the
 * action always returns null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;

public final class RateAppAction extends Action {


    public RateAppAction(Context context) {
        super(context, 0, TYPE_RATE_APP);
    }

    @Override
    public final String execute() {
        try {
            DynamicActivity.activityInstance.rateApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String toString() {
        String str = this.displayName;
        // An empty display name falls back to the inherited text.
        if (str.compareTo("") == 0) {
            str = super.toString();
        }
        return str;
    }
}
