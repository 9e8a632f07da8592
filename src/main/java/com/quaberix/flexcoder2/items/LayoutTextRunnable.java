/*
 * Runs on the UI thread to apply the owner's four margin values to its caption TextView.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class LayoutTextRunnable implements Runnable {
    final ImageButtonItem owner;

    LayoutTextRunnable(ImageButtonItem item) {
        owner = item;
    }

    @Override
    public final void run() {
        try {
            // Margin strings are converted to pixels by the activity's parseDimension.
            int leftMargin = DynamicActivity.activityInstance.parseDimension(owner.leftMargin);
            int rightMargin = DynamicActivity.activityInstance.parseDimension(owner.rightMargin);
            int topMargin = DynamicActivity.activityInstance.parseDimension(owner.topMargin);
            int bottomMargin = DynamicActivity.activityInstance.parseDimension(owner.bottomMargin);
            // The params are existing RelativeLayout params from the constructor, changed in place
            // and then set again so the view lays out anew. Any failure is printed and leaves the
            // margins unchanged.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) owner.textView.getLayoutParams();

            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            owner.textView.setLayoutParams(layoutParams);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
