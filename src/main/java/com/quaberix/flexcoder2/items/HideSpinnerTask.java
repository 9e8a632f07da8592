/*
 * Removes the loading spinner from an ImageItem on the UI thread; the spinner object is kept so
 * ShowSpinnerTask can reuse it.
 */
package com.quaberix.flexcoder2.items;

final class HideSpinnerTask implements Runnable
{
    final ImageItem owner;

    HideSpinnerTask(ImageItem imageitem)
    {
        owner = imageitem;
    }

    public final void run()
    {
        if (owner.loadingView != null)
        {
            owner.removeView(owner.loadingView);
        }
    }
}
