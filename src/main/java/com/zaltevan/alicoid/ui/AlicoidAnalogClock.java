/*
 * Turns a Time into two hand angles and draws a dial with both hands rotated about the view
 * center, scaled down when the view is smaller than the dial. While attached, a receiver
 * registered in onAttachedToWindow advances or re-reads the shared time field and calls
 * updateAngles; setTime does the same from outside. updateAngles stores hour and minute as
 * fractional values and marks the bounds dirty. onDraw turns those values into rotations and
 * resets the drawables' bounds only when that flag is set.
 */
package com.zaltevan.alicoid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Clock face drawn from three drawables: the dial, plus hour and minute hands rotated about the
 * view center. The time comes from setTime and the minute broadcasts; only a time or zone change
 * reads the system clock.
 */
@RemoteViews.RemoteView
public class AlicoidAnalogClock extends View {

    private static final String TAG = AlicoidAnalogClock.class.getSimpleName();

    /**
     * Shared with ClockTickReceiver, which changes its fields in place before calling
     * updateAngles; getTime hands out this same instance.
     */
    Time time;

    /**
     * Fractional hour of the day, from 0 up to 24, including minutes and seconds; onDraw maps it
     * onto a 12 hour face.
     */
    private float hour;

    private float minute;

    /**
     * Set by size changes and by updateAngles, and cleared by onDraw after it recomputes the
     * bounds of every drawable.
     */
    private boolean boundsDirty;

    private Drawable dialDrawable;

    private int dialWidth;

    private int dialHeight;

    /**
     * Guards registerReceiver and unregisterReceiver so an extra attach does not register twice
     * and an extra detach does not unregister again.
     */
    private boolean receiverRegistered;

    /**
     * Bound to the looper of the thread that constructs the view; registerReceiver uses it, so
     * onReceive runs on that thread.
     */
    private final Handler handler = new Handler();

    private final BroadcastReceiver timeReceiver = new ClockTickReceiver(this);

    private Drawable hourDrawable;

    private Drawable minuteDrawable;

    protected OnTimeChangedListener timeListener;

    @SuppressWarnings("UnusedDeclaration")
    public AlicoidAnalogClock(Context context) {
        this(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public AlicoidAnalogClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public AlicoidAnalogClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();
        dialDrawable = resources.getDrawable(com.zaltevan.alicoid.resources.Drawable.widgetdial);
        hourDrawable = resources.getDrawable(com.zaltevan.alicoid.resources.Drawable.widgethour);
        minuteDrawable = resources.getDrawable(com.zaltevan.alicoid.resources.Drawable.widgetminute);

        time = new Time();

        dialWidth = dialDrawable.getIntrinsicWidth();
        dialHeight = dialDrawable.getIntrinsicHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!receiverRegistered) {
            receiverRegistered = true;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            getContext().registerReceiver(timeReceiver, intentFilter, null, handler);
        }

        // Recomputes the angles from whatever time holds now, so a reattached clock redraws
        // without waiting for the next tick; this step does not read the system clock.
        updateAngles();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            getContext().unregisterReceiver(timeReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize =  MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize =  MeasureSpec.getSize(heightMeasureSpec);

        float smallestScaleFactor = 1.0f;

        // Only a size bound smaller than the dial shrinks it, so the clock never asks for more
        // than the dial's intrinsic size. Example: a 200x200 dial with width at most 100 and
        // height at most 150 gives factors 0.5 and 0.75; the smaller, 0.5, wins, and the view asks
        // for 100x100 before resolveSize applies the specs.
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < dialWidth) {
            smallestScaleFactor = (float) widthSize / dialWidth;
        }

        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < dialHeight) {
            smallestScaleFactor = Math.min(smallestScaleFactor, (float) heightSize / dialHeight);
        }

        setMeasuredDimension(
                resolveSize((int) (dialWidth * smallestScaleFactor), widthMeasureSpec),
                resolveSize((int) (dialHeight * smallestScaleFactor), heightMeasureSpec)
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds depend on the center, so a new size must force onDraw to place the drawables
        // again.
        boundsDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Read and cleared before drawing, so the bounds are set once per change rather than on
        // every frame.
        boolean boundsChanged = boundsDirty;
        if (boundsChanged) {
            boundsDirty = false;
        }

        final boolean scaled;

        final int availableWidth = super.getRight() - super.getLeft();
        final int availableHeight = super.getBottom() - super.getTop();

        // Center of the canvas
        final int canvasCenterX = availableWidth / 2;
        final int canvasCenterY = availableHeight / 2;

        // Draw clock dial
        final Drawable dial = dialDrawable;
        final int dialWidth = dial.getIntrinsicWidth();
        final int dialHeight = dial.getIntrinsicHeight();

        // Shrinks uniformly about the center using the smaller ratio, and the bounds stay in
        // intrinsic units because the canvas is scaled, not the drawables. Example: 100x150
        // available for a 200x200 dial scales by 0.5.
        if (availableWidth < dialWidth || availableHeight < dialHeight) {
            scaled = true;

            final float scaleFactor = Math.min(
                    (float) availableWidth / dialWidth,
                    (float) availableHeight / dialHeight
            );

            // Matched by the restore at the end of onDraw, which runs only when scaled is true.
            canvas.save();
            canvas.scale(scaleFactor, scaleFactor, canvasCenterX, canvasCenterY);
        } else {
            scaled = false;
        }

        if (boundsChanged) {
            dial.setBounds(
                    canvasCenterX - dialWidth / 2,
                    canvasCenterY - dialHeight / 2,
                    canvasCenterX + dialWidth / 2,
                    canvasCenterY + dialHeight / 2
            );
        }
        dial.draw(canvas);

        // Draw hour hand
        canvas.save();
        // Twelve hours make a full turn, so 3.5 gives 105 degrees; afternoon values such as 15.5
        // give 465 degrees, which is the same position.
        canvas.rotate(hour / 12.0f * 360.0f, canvasCenterX, canvasCenterY);

        final Drawable hour = hourDrawable;
        if (boundsChanged) {
            int w = hour.getIntrinsicWidth();
            int h = hour.getIntrinsicHeight();
            hour.setBounds(
                    canvasCenterX - w / 2, canvasCenterY - h / 2, canvasCenterX + w / 2, canvasCenterY + h / 2);
        }
        hour.draw(canvas);
        canvas.restore();

        // Draw minute hand
        canvas.save();
        // Sixty minutes make a full turn, so 30.5 minutes gives 183 degrees.
        canvas.rotate(minute / 60.0f * 360.0f, canvasCenterX, canvasCenterY);

        final Drawable minute = minuteDrawable;
        if (boundsChanged) {
            int w = minute.getIntrinsicWidth();
            int h = minute.getIntrinsicHeight();
            minute.setBounds(
                    canvasCenterX - w / 2, canvasCenterY - h / 2, canvasCenterX + w / 2, canvasCenterY + h / 2);
        }

        // Drawn after the hour hand, so the minute hand lies on top where the two hands cross.
        minute.draw(canvas);
        canvas.restore();

        if (scaled)  {
            canvas.restore();
        }
    }

    final void updateAngles() {
        final Time time = this.time;
        final int hour = time.hour;

        // Seconds carry into minutes and minutes into hours, so both hands sit between marks.
        // Example: 15:30:30 gives minute 30.5 and hour 15 + 30.5 / 60, about 15.51.
        minute = time.minute + time.second / 60.0f;
        this.hour = hour + minute / 60.0f;

        boundsDirty = true;
        invalidate();
        if (timeListener != null) {
            // OnTimeChangedListener declares no callback, so nothing is notified
        }
    }


    public void setTime(Time newTime) {
        // Copies the given time into the shared field, so later changes to newTime do not move the
        // hands.
        time.set(newTime);
        updateAngles();
    }


    public Time getTime() {
        // Returns the live instance; changing it moves no hands until updateAngles runs again, for
        // example on the next broadcast.
        return time;
    }


    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.timeListener = listener;
    }
}
