package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class PaddingTask implements Runnable {

    final BaseEditItem item;

    PaddingTask(BaseEditItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        try {
            // The margin values are applied as the field's inner padding; setPadding takes left,
            // top, right, bottom, an order that differs from these reads.
            int left = DynamicActivity.activityInstance.parseDimension(this.item.leftMargin);
            int right = DynamicActivity.activityInstance.parseDimension(this.item.rightMargin);
            int top = DynamicActivity.activityInstance.parseDimension(this.item.topMargin);
            int bottom = DynamicActivity.activityInstance.parseDimension(this.item.bottomMargin);
            this.item.editText.setPadding(left, top, right, bottom);
            // Runs after the padding change; any exception is logged and the rest is skipped.
            this.item.refreshLayout();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
