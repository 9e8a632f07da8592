package com.quaberix.flexcoder2.items;

import android.view.Gravity;

final class MaxLinesTask implements Runnable {

    final BaseEditItem item;

    MaxLinesTask(BaseEditItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        try {
            if (this.item.editText == null) {
                return;
            }

            int lh = this.item.editText.getLineHeight();
            // Integer division truncates, e.g. height 100 with line height 30 gives 3 lines; a
            // zero line height throws and is caught below.
            int max = this.item.height / lh;
            if (max <= 0) {
                max = 1;
            }

            // When up to two lines fit, the field becomes single-line and is centred vertically;
            // otherwise it wraps from the top.
            if (max <= 2) {
                this.item.editText.setSingleLine(true);
                this.item.editText.setMaxLines(1);
                this.item.editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }
            else {
                this.item.editText.setSingleLine(false);
                this.item.editText.setMaxLines(max);
                this.item.editText.setGravity(Gravity.TOP|Gravity.LEFT);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
