/*
 * Shows a centered loading spinner on an ImageItem, on the UI thread, only when its showLoading
 * flag is set; the spinner is created once and reused.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.grid.SpinnerView;

final class ShowSpinnerTask implements Runnable
{
    final ImageItem owner;

    ShowSpinnerTask(ImageItem imageitem)
    {
        owner = imageitem;
    }

    public final void run()
    {
        if (owner.showLoading)
        {
            if (owner.loadingView == null)
            {
                owner.loadingView = new SpinnerView(WidgetBase.appContext);
            }
            // Removing before adding lets repeated load starts reuse the same spinner without
            // adding a view that already has a parent, which Android rejects.
            owner.removeView(owner.loadingView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            owner.addView(owner.loadingView, params);
        }
    }
}
