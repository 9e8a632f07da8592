/*
 * UI-thread runnable that recolours a text block's view with the owner's currently resolved
 * colour.
 */
package com.quaberix.flexcoder2.items;

final class TextBlockColorUpdater implements Runnable {

    final TextBlock owner;

    TextBlockColorUpdater(TextBlock tb) {
        owner = tb;
    }

    @Override
    public final void run() {
        try {
            owner.textView.setTextColor(owner.resolveColor());
        } catch (Exception e) {

        }
    }

}
