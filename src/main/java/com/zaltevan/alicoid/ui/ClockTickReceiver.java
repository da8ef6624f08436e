package com.zaltevan.alicoid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ClockTickReceiver extends BroadcastReceiver {
    final AlicoidAnalogClock clock;

    ClockTickReceiver(AlicoidAnalogClock clock) {
        super();
        this.clock = clock;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every broadcast, including time and zone changes, adds exactly one minute. normalize
        // carries overflow into the hour and date.
        clock.time.minute++;
        clock.time.normalize(true);
        clock.updateAngles();
        clock.invalidate();
    }
}
