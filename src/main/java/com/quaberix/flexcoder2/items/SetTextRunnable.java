/*
 * Copies the owner's current text into its TextView on the UI thread, reading the text only when
 * it runs.
 */
package com.quaberix.flexcoder2.items;

final class SetTextRunnable implements Runnable {
    final ImageButtonItem owner;

    SetTextRunnable(ImageButtonItem imageItem) {
        owner = imageItem;
    }

    @Override
    public final void run() {
        owner.textView.setText(owner.text);
    }
}
