package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.interfaces.TickListener;

import java.util.Timer;

public final class PeriodicTimer {
    TickListener listener;
    Timer timer;

    public final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;
    }

    /**
     * Any running timer is cancelled first, so only one schedule is active. The first tick comes
     * after delay ms and then every period ms.
     */
    public final void startTimer(int delay, int period, TickListener tickListener) {
        this.listener = tickListener;
        this.cancelTimer();
        TimerTickTask timerTickTask = new TimerTickTask(this);
        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(timerTickTask, delay, period);
    }
}
