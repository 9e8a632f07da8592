/*
 * Runnable that gives the item's edit text focus when the edit text exists and does not already
 * have focus.
 */
package com.quaberix.flexcoder2.items;

final class FocusRequestTask implements Runnable {

    final BaseEditItem item;

    FocusRequestTask(BaseEditItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        if (this.item.editText != null && !this.item.editText.hasFocus()) {
            this.item.editText.requestFocus();
        }
    }
}
