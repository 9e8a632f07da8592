/*
 * Forwards clicks on an ImageItem to its onSelect method; ImageItem attaches it only when onTouch
 * has actions.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class ImageClickListener implements android.view.View.OnClickListener
{
    final ImageItem owner;

    ImageClickListener(ImageItem imageitem)
    {
        owner = imageitem;
    }

    public final void onClick(View view)
    {
        owner.onSelect();
    }
}
