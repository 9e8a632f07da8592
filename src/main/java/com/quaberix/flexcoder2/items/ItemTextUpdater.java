/*
 * When run, copies the button's textValue, as read at that moment, into its textView.
 */
package com.quaberix.flexcoder2.items;

final class ItemTextUpdater
implements Runnable {
    final TextButton item;

    ItemTextUpdater(TextButton textButton) {
        this.item = textButton;
    }

    @Override
    public final void run() {
        this.item.textView.setText(this.item.textValue);
    }
}
