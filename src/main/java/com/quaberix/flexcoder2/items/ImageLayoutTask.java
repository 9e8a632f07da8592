/*
 * Runnable that places and fills the item's icon inside a RelativeLayout. It sizes the icon from
 * the style's dimension strings and centers it vertically. It pins the icon to the right edge when
 * the style alignment is Right and to the left edge otherwise. It sets the drawable only if one
 * was given. Any exception ends the remaining steps silently.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.tools.Utilities;

final class ImageLayoutTask implements Runnable {

    final BaseEditItem item;
    final Drawable drawable;

    ImageLayoutTask(BaseEditItem item, Drawable drawable) {
        this.item = item;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        try {
            // The result is right only when alignment is set and equals Right ignoring case. For
            // example, "right" gives true, while null or "Center" gives left.
            boolean right = !Utilities.isNotNull(this.item.style.alignment) || !this.item.style.alignment.equalsIgnoreCase("Right") ? false : true;
            int spacing = DynamicActivity.activityInstance.parseDimension(this.item.style.spacing);
            int leftWidth = DynamicActivity.activityInstance.parseDimension(this.item.style.leftWidth);
            int rightWidth = DynamicActivity.activityInstance.parseDimension(this.item.style.rightWidth);
            // leftWidth becomes the layout width and rightWidth becomes the layout height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(leftWidth, rightWidth);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            if (right) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Both branches use the same horizontal margins; only the alignment rule differs.
                params.setMargins(spacing, 0, spacing, 0);
            }
            else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(spacing, 0, spacing, 0);
            }

            this.item.icon.setLayoutParams(params);
            if (this.drawable != null) {
                this.item.icon.setImageDrawable(this.drawable);
            }
        }
        catch (Exception ex) {

        }
    }
}
