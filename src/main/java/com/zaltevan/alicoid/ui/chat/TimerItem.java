/*
 * Shows a countdown with text and a progress bar, run by a CountdownTicker. The first bindData
 * fixes an end time on the monotonic elapsedRealtime clock. stop is called when the bar detaches
 * from the window on API 12 and up, and it cancels the ticker; a later bindData then starts a new
 * ticker for the time left. A timer that has already run out keeps its finished ticker, so it is
 * not restarted.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltevan.alicoid.AlicoidApplication;
import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimerItem extends ChatItem {
    private static final String TAG = TimerItem.class.getSimpleName();

    /**
     * Unboxed in bindData, so it must be non-null.
     */
    public Long durationMillis;
    public String remainingFormat;
    public boolean running = false;

    ProgressBar progressBar;
    TextView timerView;

    private final Handler handler = new Handler();
    private CountDownTimer countDown = null;
    /**
     * Zero until the first bindData and fixed after that, so every restart counts down to the same
     * moment.
     */
    private long endTime;

    public TimerItem(Long durationMillis) {
        super(ItemType.TIMER, null);
        this.durationMillis = durationMillis;
    }

    @Override
    public final View createView(Context context, ViewGroup rootView) {
        return inflateItem(context, Layout.list_item_timer, rootView);
    }

    @Override
    public final void bindViews(View rootView) {
        timerView = (TextView) rootView.findViewById(Id.message);
        progressBar = (ProgressBar) rootView.findViewById(Id.progress_bar);

        if (AlicoidApplication.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            progressBar.addOnAttachStateChangeListener(new TimerAttachListener(this));
        }
    }

    public final void stop() {
        running = false;
        countDown.cancel();
        // a countdown cut short goes on with the time left when its view is bound again
        if (SystemClock.elapsedRealtime() < endTime) {
            if (((CountdownTicker) countDown).sentKeepScreenOn) {
                // onFinish won't run to let the screen turn off; the next countdown keeps it on again
                Intent intent = new Intent("com.zaltevan.alicoid.keepScreenOff");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                context.sendOrderedBroadcast(intent, null);
            }
            // Clearing this lets bindData start a ticker for the remaining time; a timer past its
            // end keeps its ticker and so stays finished.
            countDown = null;
        }
    }

    @Override
    public final void bindData() {
        if (!running && countDown == null) {
            running = true;
            // Sets the format of the first text shown: over 59 minutes uses HH:mm:ss, over 59
            // seconds uses mm:ss, and anything else shows seconds alone; for example, 90,000 ms
            // shows 01:30.
            String format = durationMillis > 60 * 60 * 1000l - 60000 ? "HH:mm:ss" : durationMillis > 59000 ? "mm:ss" : "s";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String time = sdf.format(new Date(durationMillis));
            timerView.setText(time);

            if (endTime == 0) {
                endTime = SystemClock.elapsedRealtime() + durationMillis;
            }
            // Counts from what is left now, not from the full duration, so a rebound timer resumes
            // where it stopped.
            countDown = new CountdownTicker(this, endTime - SystemClock.elapsedRealtime()).start();
        }
    }

    public final void setMessage(String value) {
        super.message = value;
    }

    public final String getString(int resourceId) {
        return context.getString(resourceId, null, null);
    }

    public final Context getContext() {
        return context;
    }
}
