/*
 * Runs on the Timer's background thread and posts a TickRunnable to the activity's UI thread, so
 * listener callbacks happen there.
 */
package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.util.TimerTask;

final class TimerTickTask
extends TimerTask {
    final PeriodicTimer owner;

    TimerTickTask(PeriodicTimer periodicTimer) {
        this.owner = periodicTimer;
    }

    @Override
    public final void run() {
        DynamicActivity.activityInstance.runOnUiThread(new TickRunnable(this));
    }
}
