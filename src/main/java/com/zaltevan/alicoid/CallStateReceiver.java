/*
 * Waits for the phone state to become idle, then restores normal audio mode, turns the
 * speakerphone off and unregisters itself, so each registration handles only one idle event.
 */
package com.zaltevan.alicoid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

final class CallStateReceiver extends BroadcastReceiver {
    final CommandProcessor controller;

    CallStateReceiver(CommandProcessor controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Ringing and off-hook states fall through without any change.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            controller.ctx.audioManager.setMode(AudioManager.MODE_NORMAL);
            controller.ctx.audioManager.setSpeakerphoneOn(false);
            controller.ctx.unregisterReceiver(this);
        }
    }
}
