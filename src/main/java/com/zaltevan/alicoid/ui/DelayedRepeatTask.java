/*
 * Acts only while its repeater is running. It posts the action as its own message, then either
 * stops the repeater when looping is set or schedules itself again after the interval.
 */
package com.zaltevan.alicoid.ui;

final class DelayedRepeatTask implements Runnable {

    final DelayedRepeater parent;

    DelayedRepeatTask(DelayedRepeater parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.running) {
            parent.handler.post(parent.action);

            if (parent.looping) {
                parent.running = false;
            } else {
                parent.handler.postDelayed(parent.repeatTask, parent.intervalMillis);
            }
        }
    }
}
