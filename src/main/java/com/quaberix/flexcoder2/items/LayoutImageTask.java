/*
 * Sizes and places an ImageItem's image view on the UI thread once a bitmap is available. It works
 * out the largest uniform scale that fits the item's box minus its margins and stores it in
 * sizePercent. For stretch modes it uses the whole box instead, then adds margins and alignment
 * rules, sets the bitmap and copies the params onto the crop overlay if one exists. Nothing
 * happens when the owner has no bitmap.
 */
package com.quaberix.flexcoder2.items;

import android.view.Gravity;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class LayoutImageTask implements Runnable
{
    final ImageItem owner;

    LayoutImageTask(ImageItem imageitem)
    {
        owner = imageitem;
    }

    public final void run()
    {
        if (owner.bitmap != null)
        {
            int left = DynamicActivity.activityInstance.parseDimension(owner.leftMargin);
            int right = DynamicActivity.activityInstance.parseDimension(owner.rightMargin);
            int top = DynamicActivity.activityInstance.parseDimension(owner.topMargin);
            int bottom = DynamicActivity.activityInstance.parseDimension(owner.bottomMargin);
            int bitmapWidth = owner.bitmap.getWidth();
            int bitmapHeight = owner.bitmap.getHeight();
            // The space left for the image is the item's box minus margins; for example, a 300 by
            // 220 box with 10 on every side leaves 280 by 200.
            int width = owner.computeWidth() - (left + right);
            int height = owner.computeHeight() - (top + bottom);
            // Integer percents: a 560 by 200 bitmap in 280 by 200 gives 50 and 100, and the
            // smaller one, 50, is kept so both sides fit, giving 280 by 100.
            int widthPercent = (width * 100) / bitmapWidth;
            int heightPercent = (height * 100) / bitmapHeight;
            owner.sizePercent = widthPercent >= heightPercent ? heightPercent : widthPercent;
            int actualWidth = owner.sizePercent * owner.bitmap.getWidth() / 100;
            int actualHeight = owner.sizePercent * owner.bitmap.getHeight() / 100;
            // Fit to bounds, "Center Crop", "Fit XY" and fill parent all ignore the aspect fit and
            // take the full box minus margins, leaving the view's scale type to handle the
            // drawing.
            if (owner.fitToBounds || owner.scaleType.compareTo("Center Crop") == 0 || owner.scaleType.compareTo("Fit XY") == 0 || owner.fillParent.booleanValue())
            {
                actualWidth = owner.computeWidth();
                actualHeight = owner.computeHeight();

                actualWidth -= (left + right);
                actualHeight -= (top + bottom);
            }
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualWidth, actualHeight);
            params.setMargins(left, top, right, bottom);
            // The vertical and horizontal alignments each add at most one rule; an unlisted
            // gravity leaves that axis at RelativeLayout's default of top or left.
            if (owner.verticalAlignment == Gravity.CENTER_VERTICAL)
            {
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            else if (owner.verticalAlignment == Gravity.TOP)
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            else if (owner.verticalAlignment == Gravity.BOTTOM)
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            if (owner.horizontalAlignment == Gravity.CENTER_HORIZONTAL)
            {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            else if (owner.horizontalAlignment == Gravity.LEFT)
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            else if (owner.horizontalAlignment == Gravity.RIGHT)
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            owner.imageView.setImageBitmap(owner.bitmap);
            owner.imageView.setLayoutParams(params);

            if (owner.overlay != null)
            {
                owner.overlay.setImage(owner.bitmap);
                // The overlay copies the image's params so it keeps covering the image after every
                // relayout.
                owner.overlay.setLayoutParams(owner.imageView.getLayoutParams());
            }
        }
    }
}
