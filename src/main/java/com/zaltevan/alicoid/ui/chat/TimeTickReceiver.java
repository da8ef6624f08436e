package com.zaltevan.alicoid.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeTickReceiver extends BroadcastReceiver {
    final ClockItem owner;

    TimeTickReceiver(ClockItem clockItem) {
        owner = clockItem;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        owner.time.minute++;
        owner.time.normalize(true);

        owner.timeView.setText(owner.formatTime());
    }
}
