/*
 * Repeats a Runnable at a fixed interval on the looper of the thread that constructs it.
 * DelayedRepeatTask posts the action and reschedules itself for as long as running stays true.
 */
package com.zaltevan.alicoid.ui;

import android.os.Handler;

public class DelayedRepeater {

    private static final String TAG = DelayedRepeater.class.getSimpleName();

    boolean running = false;
    boolean looping = false;
    Handler handler;
    Runnable action;
    Runnable repeatTask;
    int intervalMillis;

    private DelayedRepeater(Handler handler, Runnable action, int intervalMillis) {
        this.repeatTask = new DelayedRepeatTask(this);
        this.handler = handler;
        this.action = action;
        this.intervalMillis = intervalMillis;
    }

    public DelayedRepeater(Runnable action, int intervalMillis) {
        this(new Handler(), action, intervalMillis);
    }

    /**
     * Ignored when already running or when the interval is zero or negative; the first action
     * comes one interval after start, not at once.
     */
    public final void start() {
        if (!running) {
            if (intervalMillis > 0) {
                running = true;
                handler.postDelayed(repeatTask, intervalMillis);
            }
        }
    }

    public final void stop() {
        if (running) {
            running = false;
            // Removes both the pending action and the next scheduled step, so nothing runs after
            // stop.
            handler.removeCallbacks(action);
            handler.removeCallbacks(repeatTask);
        }
    }
}
