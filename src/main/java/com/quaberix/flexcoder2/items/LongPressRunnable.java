/*
 * Runs once a touch has been held for one second: it marks the long press so onSelect skips the
 * click, then fires onLongClick.
 */
package com.quaberix.flexcoder2.items;

final class LongPressRunnable implements Runnable {
    final ImageButtonItem owner;

    LongPressRunnable(ImageButtonItem item) {
        owner = item;
    }

    @Override
    public final void run() {
        owner.longPressed = true;
        owner.fireEvent(EventList.onLongClick);
    }
}
