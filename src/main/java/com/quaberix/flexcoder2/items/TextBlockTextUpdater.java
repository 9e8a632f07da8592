/*
 * UI-thread runnable that copies a text block's current text into its view; errors are printed,
 * not rethrown.
 */
package com.quaberix.flexcoder2.items;

final class TextBlockTextUpdater implements Runnable {

    final TextBlock owner;

    TextBlockTextUpdater(TextBlock tb) {
        owner = tb;
    }

    @Override
    public final void run() {
        try {
            owner.textView.setText(owner.text);
            owner.getEffectiveWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
