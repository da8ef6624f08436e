/*
 * Drives a timer item's display while it counts down, ticking every 100 ms. Each tick writes the
 * remaining time to the item's text view and message and sets progress on a 0 to 1000 scale; the
 * first tick also broadcasts a keep-screen-on request. onFinish shows the done text, fills the
 * bar, broadcasts a message to be spoken and a keep-screen-off request, and then vibrates.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Vibrator;

import com.zaltevan.alicoid.resources.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class CountdownTicker extends CountDownTimer {
    final TimerItem owner;
    /**
     * Read by TimerItem.stop to decide whether a keep-screen-off broadcast is still owed.
     */
    public boolean sentKeepScreenOn = false;


    CountdownTicker(TimerItem timerItem, long millisInFuture) {
        super(millisInFuture, 100);
        owner = timerItem;
    }

    @Override
    public final void onFinish() {
        owner.timerView.setText(owner.getString(Strings.timer_done));
        owner.progressBar.setProgress(1000);

        Intent intent = new Intent();
        intent.setAction("com.zaltevan.alicoid.say");
        intent.putExtra("say", owner.getString(Strings.timer_done_msg));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        owner.getContext().sendOrderedBroadcast(intent, null);

        Intent screenOffIntent = new Intent();
        screenOffIntent.setAction("com.zaltevan.alicoid.keepScreenOff");
        screenOffIntent.addCategory(Intent.CATEGORY_DEFAULT);
        owner.getContext().sendOrderedBroadcast(screenOffIntent, null);

        ((Vibrator) owner.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 200, 100, 200}, -1);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Over an hour uses HH:mm:ss, over a minute uses mm:ss, and anything else shows seconds
        // alone; for example, 125,000 ms shows 02:05 and 45,300 ms shows 45.
        String format = millisUntilFinished > 60 * 60 * 1000 ? "HH:mm:ss" : millisUntilFinished > 60000 ? "mm:ss" : "s";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // GMT keeps any zone offset out, so the millisecond count formats as a plain duration.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String message = sdf.format(new Date(millisUntilFinished));
        owner.timerView.setText(message);
        owner.setMessage(message);

        // Elapsed fraction in thousandths: with 15,000 ms left of 60,000, 45,000 / 60,000 × 1000
        // gives 750.
        int progress = (int) ((owner.durationMillis - millisUntilFinished) / (double) owner.durationMillis * 1000.0d);
        owner.progressBar.setProgress(progress);
        owner.progressBar.setMax(1000);

        if (!sentKeepScreenOn) {
            Intent intent = new Intent();
            intent.setAction("com.zaltevan.alicoid.keepScreenOn");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            owner.getContext().sendOrderedBroadcast(intent, null);
            sentKeepScreenOn = true;
        }
    }
}
