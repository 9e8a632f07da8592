package com.quaberix.flexcoder2.items;

final class HideOverlayTask implements Runnable
{
    final ImageItem owner;

    HideOverlayTask(ImageItem imageitem)
    {
        owner = imageitem;
    }

    public final void run()
    {
        // If no spinner was ever shown, there is nothing to remove.
        if (owner.loadingView != null)
        {
            owner.removeView(owner.loadingView);
        }
    }
}
