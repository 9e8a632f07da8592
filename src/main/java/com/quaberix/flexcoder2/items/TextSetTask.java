package com.quaberix.flexcoder2.items;

final class TextSetTask implements Runnable {

    final BaseEditItem item;

    TextSetTask(BaseEditItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        // Skips a missing field; any exception from setText is dropped silently.
        if (this.item.editText != null) {
            try {
                this.item.editText.setText(this.item.text);
            }
            catch (Exception ex) {
            }
        }
    }
}
