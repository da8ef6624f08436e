/*
 * Keeps a clock item's time current and rewrites the clock's text on each broadcast it receives.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

final class TimeTickReceiver extends BroadcastReceiver {
    final ClockItem owner;

    TimeTickReceiver(ClockItem clockItem) {
        owner = clockItem;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A tick arrives once a minute, so the minute advances and normalize carries it over; for
        // example, 9:59 becomes 10:00.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            owner.time.minute++;
            owner.time.normalize(true);
        } else {
            // a time or zone change reads the clock again, in the zone now set
            owner.time.timezone = Time.getCurrentTimezone();
            owner.time.set(System.currentTimeMillis());
        }

        owner.timeView.setText(owner.formatTime());
    }
}
