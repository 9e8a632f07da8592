/*
 * Runs on the UI thread to size and align the owner's image view from its scale percent and
 * alignment, or to paint a color background for a resource image.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;

final class LayoutImageRunnable implements Runnable {
    final ImageButtonItem owner;

    LayoutImageRunnable(ImageButtonItem item) {
        owner = item;
    }

    @Override
    public final void run() {
        // Only cached bitmaps are resized. The size is scalePercent of the bitmap plus one pixel,
        // for example 200x120 at 50 percent gives 101x61.
        if (owner.normalBitmap != null && owner.normalImage.getInputType() == ImageSource.TYPE_CACHED) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(owner.scalePercent * owner.normalBitmap.getWidth() / 100 + 1, owner.scalePercent * owner.normalBitmap.getHeight() / 100 + 1);

            // Exactly one layout rule is added for each matching Gravity value; any other
            // alignment adds no rule, leaving RelativeLayout's default placement.
            if (owner.verticalAlignment == Gravity.CENTER_VERTICAL) {
                layoutParams.addRule(15);
            } else if (owner.verticalAlignment == Gravity.TOP) {
                layoutParams.addRule(10);
            } else if (owner.verticalAlignment == Gravity.BOTTOM) {
                layoutParams.addRule(12);
            }

            if (owner.horizontalAlignment == Gravity.CENTER_HORIZONTAL) {
                layoutParams.addRule(14);
            } else if (owner.horizontalAlignment == Gravity.LEFT) {
                layoutParams.addRule(9);
            } else if (owner.horizontalAlignment == Gravity.RIGHT) {
                layoutParams.addRule(11);
            }

            owner.imageView.setLayoutParams(layoutParams);

            owner.imageView.setImageBitmap(owner.normalBitmap);
            owner.recomputeLayout();
        } else if (owner.normalImage != null && owner.normalImage.getInputType() == ImageSource.TYPE_RESOURCE) {
            // A resource image's url is a color string, and parseColor throws if it is malformed.
            owner.imageView.setBackgroundColor(Color.parseColor(owner.normalImage.url));
        }
    }
}
