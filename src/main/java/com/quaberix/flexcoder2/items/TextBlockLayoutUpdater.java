/*
 * UI-thread runnable that reapplies a text block's margins and alignment to its text view. Each
 * margin string is converted to pixels by the activity and set on the view's RelativeLayout
 * parameters, and the two gravity values are combined with bitwise OR. Any exception is printed,
 * and the rest of the update is skipped.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class TextBlockLayoutUpdater implements Runnable {

    final TextBlock owner;

    TextBlockLayoutUpdater(TextBlock tb) {
        owner = tb;
    }

    @Override
    public final void run() {
        try {
            int leftPx = DynamicActivity.activityInstance.parseDimension(owner.leftMargin);
            int rightPx = DynamicActivity.activityInstance.parseDimension(owner.rightMargin);
            int topPx = DynamicActivity.activityInstance.parseDimension(owner.topMargin);
            int bottomPx = DynamicActivity.activityInstance.parseDimension(owner.bottomMargin);

            RelativeLayout.LayoutParams colorLayout = (RelativeLayout.LayoutParams) owner.textView.getLayoutParams();
            colorLayout.setMargins(leftPx, topPx, rightPx, bottomPx);
            // Setting the parameters again makes the changed margins take effect in a new layout
            // pass.
            owner.textView.setLayoutParams(colorLayout);
            owner.textView.setGravity(owner.horizontalAlignment | owner.verticalAlignment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
