package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * Forwards a click on any view to the wrapped button's own click handling, unless the button is
 * disabled.
 */
final class ItemClickForwarder
implements View.OnClickListener {
    final TextButton item;

    ItemClickForwarder(TextButton textButton) {
        this.item = textButton;
    }

    @Override
    public final void onClick(View view) {
        if (this.item.enabled) this.item.onSelect();
    }
}
