/*
 * Runs on the UI thread for each timer tick and calls the owning PeriodicTimer's current listener,
 * if any. It prints exceptions instead of letting them escape.
 */
package com.quaberix.flexcoder2.items;

final class TickRunnable
implements Runnable {
    final TimerTickTask task;

    TickRunnable(TimerTickTask timerTickTask) {
        this.task = timerTickTask;
    }

    @Override
    public final void run() {
        try {
            if (this.task.owner.listener == null) return;
            this.task.owner.listener.onTick();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
