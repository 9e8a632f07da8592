/*
 * Creates the owner's Handler on the thread that runs it, which the constructor arranges to be the
 * UI thread.
 */
package com.quaberix.flexcoder2.items;

import android.os.Handler;

final class InitHandlerRunnable implements Runnable {

    final ImageButtonItem owner;

    InitHandlerRunnable(ImageButtonItem item) {
        owner = item;
    }

    @Override
    public final void run() {
        owner.handler = new Handler();
    }
}
