package com.zaltevan.alicoid.ui.chat;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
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

    public Long durationMillis;
    public String label2;
    public boolean running = false;

    ProgressBar progressBar;
    TextView timerView;

    private final Handler handler = new Handler();
    private CountDownTimer countDown = null;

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

        if (AlicoidApplication.sdkVersion >= 12) {
            progressBar.addOnAttachStateChangeListener(new TimerAttachListener(this));
        }
    }

    public final void stop() {
        running = false;
        countDown.cancel();
    }

    @Override
    public final void bindData() {
        if (!running && countDown == null) {
            running = true;
            String format = durationMillis > 60 * 60 * 1000l - 60000 ? "HH:mm:ss" : durationMillis > 59000 ? "mm:ss" : "s";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String time = sdf.format(new Date(durationMillis));
            timerView.setText(time);

            countDown = new CountdownTicker(this, durationMillis).start();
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
