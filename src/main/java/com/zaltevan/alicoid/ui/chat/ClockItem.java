/*
 * Shows a time as text and on an analog clock. bindViews registers a receiver for minute ticks and
 * for time or zone changes, delivered through this item's handler. On API 12 and up it also adds a
 * detach listener that unregisters that receiver. bindData pushes the time to both views; the
 * receiver later rewrites only the text.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevan.alicoid.AlicoidApplication;
import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;
import com.zaltevan.alicoid.ui.AlicoidAnalogClock;

public class ClockItem extends ChatItem {

    private static final String TAG = ClockItem.class.getSimpleName();

    TextView timeView;
    private AlicoidAnalogClock clockView;
    /**
     * Created with the item, so receiver callbacks run on the thread that constructed it.
     */
    private final Handler handler = new Handler();
    final BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

    public Time time;

    /**
     * Must be set before bindData; it receives the hour and then the minute, so a pattern such as
     * %02d:%02d gives 09:05 at 9:05.
     */
    public String formatPattern;

    public ClockItem(Time currentTime) {
        super(ItemType.CLOCK, null);
        this.time = currentTime;
    }

    @Override
    public final View createView(Context context, ViewGroup rootView) {
        return inflateItem(context, Layout.list_item_clock, rootView);
    }

    @Override
    public final void bindViews(View rootView) {
        timeView = (TextView) rootView.findViewById(Id.message);

        clockView = (AlicoidAnalogClock) rootView.findViewById(Id.analogClock);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(timeTickReceiver, filter, null, handler);

        // addOnAttachStateChangeListener exists only from HONEYCOMB_MR1 onward.
        if (AlicoidApplication.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            clockView.addOnAttachStateChangeListener(new ClockAttachListener(this));
        }
    }

    @Override
    public final void bindData() {
        clockView.setTime(time);
        timeView.setText(formatTime());
    }

    public final String formatTime() {
        return String.format(formatPattern, time.hour, time.minute);
    }
}
