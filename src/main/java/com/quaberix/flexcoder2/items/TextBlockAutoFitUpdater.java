/*
 * Runnable posted to the UI thread that copies the owning text block's autoFit flag onto its
 * resizing text view.
 */
package com.quaberix.flexcoder2.items;

final class TextBlockAutoFitUpdater implements Runnable {
    final TextBlock owner;

    TextBlockAutoFitUpdater(TextBlock tb) {
        owner = tb;
    }

    @Override
    public final void run() {
        try {
            owner.textView.autoFitEnabled = owner.autoFit;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
