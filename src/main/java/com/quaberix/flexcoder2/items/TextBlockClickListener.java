/*
 * Click listener that forwards taps on a text block's view to the owner's onSelect.
 */
package com.quaberix.flexcoder2.items;

import android.view.View;

final class TextBlockClickListener implements View.OnClickListener {
    final TextBlock owner;

    TextBlockClickListener(TextBlock tb) {
        owner = tb;
    }

    @Override
    public final void onClick(View v) {
        owner.onSelect();
    }
}
