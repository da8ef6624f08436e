package com.zaltevan.alicoid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

final class ClockTickReceiver extends BroadcastReceiver {
    final AlicoidAnalogClock clock;

    ClockTickReceiver(AlicoidAnalogClock clock) {
        super();
        this.clock = clock;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A tick adds exactly one minute; normalize carries overflow into the hour and date. A
        // time or zone change reads the clock again, in the zone now set.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            clock.time.minute++;
            clock.time.normalize(true);
        } else {
            clock.time.timezone = Time.getCurrentTimezone();
            clock.time.set(System.currentTimeMillis());
        }
        clock.updateAngles();
        clock.invalidate();
    }
}
