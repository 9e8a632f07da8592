/*
 * Clears the owning ImageItem's image view on the UI thread by giving it a null bitmap; the item's
 * bitmap field stays as it is.
 */
package com.quaberix.flexcoder2.items;

final class ClearImageTask implements Runnable
{
    final ImageItem owner;

    ClearImageTask(ImageItem imageitem)
    {
        owner = imageitem;
    }

    public final void run()
    {
        owner.imageView.setImageBitmap(null);
    }
}
