/*
 * Works out the check icon size for a CheckBoxGroupItem from its parsed iconWidth and iconHeight.
 * When both parse to 0, it falls back to the normal bitmap scaled by scalePercent. It then builds
 * vertically centred layout params for the icon and the text.
 */
package com.quaberix.flexcoder2.items;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Posted to the UI thread by loadNormalBitmap after scalePercent is set.
 */
final class CheckBoxGroupLayoutRunnable implements Runnable {
    final CheckBoxGroupItem owner;

    CheckBoxGroupLayoutRunnable(CheckBoxGroupItem owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        int iconWpx = DynamicActivity.activityInstance.parseDimension(owner.iconWidth);
        int iconHpx = DynamicActivity.activityInstance.parseDimension(owner.iconHeight);
        DynamicActivity.activityInstance.parseDimension(owner.iconMargin);
        // Example: scalePercent 150 and a 100x60 bitmap give 150*100/100=150 by 150*60/100=90
        // pixels.
        if (iconWpx == 0 && iconHpx == 0 && owner.normalBitmap != null) {
            iconWpx = (owner.scalePercent * owner.normalBitmap.getWidth()) / 100;
            iconHpx = (owner.scalePercent * owner.normalBitmap.getHeight()) / 100;
        }
        RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(iconWpx, iconHpx);
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_VERTICAL);
    }
}
