/*
 * Draws a round push button in layers around the ImageButton image. The layers are an outer face
 * whose color follows the drawable state, a level band that widens with rmsdB while recording, two
 * counter-rotating spinner rings while waiting, an inner disc, a red ring overlay while recording,
 * and a dim overlay when disabled. Every radius and stroke width is a percentage of the radius of
 * the largest circle that fits inside the padding, computed in onDraw when the size changes.
 * setWaiting starts a DelayedRepeater that runs ButtonSpinTask every 35 ms to advance the spin
 * angles. setRecording, setWaiting and setEnabled keep recording and waiting from being set
 * together.
 */
package com.zaltevan.alicoid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;

import com.zaltevan.alicoid.AlicoidApplication;

public class AlicoidButton extends ImageButton {

    private static final String TAG = AlicoidButton.class.getSimpleName();

    /**
     * Size caches from the last recompute in onDraw; diameter is the smaller content side, so the
     * circles fit inside a non-square view.
     */
    private float contentWidth, contentHeight, centerX, centerY, diameter;
    /**
     * Audio level that sets the width of the recording band; setRecording(false) resets it to
     * zero.
     */
    private float rmsdB = 0.0f;
    private boolean recording = false;
    private boolean waiting = false;
    /**
     * Concentric circles inset from baseRect by a percentage of its radius: outer face, spinner
     * track, inner disc, inner edge of the level band, and ring overlay.
     */
    private RectF outerRect, midRect, innerRect, levelInnerRect, ringRect, baseRect;
    private Paint overlayPaint;
    private Paint ringStrokePaint;
    private Paint faceFillPaint;
    private Paint innerStrokePaint;
    private Paint innerFillPaint;
    private Paint progressStrokePaint;
    private Paint progressFillPaint;
    private Paint spinnerPaint;
    private Paint counterSpinnerPaint;
    private Paint ringOverlayStrokePaint;
    private Paint ringOverlayFillPaint;
    private final Path path = new Path();
    private DelayedRepeater spinTimer;
    private Runnable spinTask;
    /**
     * Rotation angles in degrees, advanced by ButtonSpinTask and read by onDraw.
     */
    int spinOffset = 0;
    int spinPhase = 0;

    public AlicoidButton(Context context) {
        super(context);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        faceFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringOverlayStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringOverlayFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        counterSpinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spinTask = new ButtonSpinTask(this);
        // Steps the spinner every 35 ms once setWaiting(true) starts it.
        spinTimer = new DelayedRepeater(spinTask, 35);
        initPaints();
    }

    public AlicoidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        faceFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringOverlayStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringOverlayFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        counterSpinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spinTask = new ButtonSpinTask(this);
        spinTimer = new DelayedRepeater(spinTask, 35);
        initPaints();
    }

    @SuppressWarnings("UnusedDeclaration")
    public AlicoidButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        faceFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringOverlayStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringOverlayFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        counterSpinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spinTask = new ButtonSpinTask(this);
        spinTimer = new DelayedRepeater(spinTask, 35);
        initPaints();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        // prevent base class from announcing the button
    }

    /**
     * Sets only styles and base colors; stroke widths, shadows and shaders depend on the size and
     * are set in onDraw.
     */
    private void initPaints() {
        ringStrokePaint.setStyle(Paint.Style.STROKE);
        ringStrokePaint.setColor(Color.BLACK);
        faceFillPaint.setStyle(Paint.Style.FILL);
        faceFillPaint.setColor(Color.WHITE);
        innerStrokePaint.setStyle(Paint.Style.STROKE);
        innerStrokePaint.setColor(Color.BLACK);
        innerFillPaint.setStyle(Paint.Style.FILL);
        innerFillPaint.setColor(Color.WHITE);
        ringOverlayStrokePaint.setStyle(Paint.Style.STROKE);
        progressStrokePaint.setStyle(Paint.Style.STROKE);
        progressStrokePaint.setColor(0xff0099cc);
        progressFillPaint.setStyle(Paint.Style.FILL);
        progressFillPaint.setColor(Color.WHITE);
        ringOverlayStrokePaint.setColor(Color.BLACK);
        ringOverlayFillPaint.setStyle(Paint.Style.FILL);
        ringOverlayFillPaint.setColor(Color.WHITE);
        spinnerPaint.setStyle(Paint.Style.STROKE);
        spinnerPaint.setColor(Color.BLACK);
        counterSpinnerPaint.setStyle(Paint.Style.STROKE);
        spinnerPaint.setColor(Color.BLACK);
    }

    /**
     * Any requested color is replaced with transparent, so only what onDraw paints forms the
     * button.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Same rule for resources: the given id is replaced with 0, which clears the background.
        super.setBackgroundResource(0);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Same rule for drawables: null is passed instead, which clears the background.
        super.setBackgroundDrawable(null);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // The checks run in this order and the first match wins, so an enabled view that is both
        // focused and pressed gets the focused color. If no set matches, the paints keep their
        // last colors and no redraw is requested.
        if (StateSet.stateSetMatches(ButtonStates.enabledUnfocusedStates, getDrawableState())) {
            faceFillPaint.setColor(Color.WHITE);
            overlayPaint.setColor(Color.TRANSPARENT);
        } else if (StateSet.stateSetMatches(ButtonStates.focusedStates, getDrawableState())) {
            faceFillPaint.setColor(0xffa1d5ec);
            overlayPaint.setColor(Color.TRANSPARENT);
        } else if (StateSet.stateSetMatches(ButtonStates.pressedStates, getDrawableState())) {
            faceFillPaint.setColor(0xff33b5e5);
            overlayPaint.setColor(Color.TRANSPARENT);
            // In debug mode a press sets a random level from 0 up to 40, which onDraw shows only
            // while recording.
            if (AlicoidApplication.debugMode) {
                setRmsdB((float) Math.random() * 40.0f);
            }
        } else if (StateSet.stateSetMatches(ButtonStates.dimmedStates, getDrawableState())) {
            faceFillPaint.setColor(Color.WHITE);
            overlayPaint.setColor(ButtonStates.withAlpha(Color.DKGRAY, 160));
        } else if (StateSet.stateSetMatches(ButtonStates.disabledFocusedStates, getDrawableState())) {
            faceFillPaint.setColor(Color.WHITE);
            overlayPaint.setColor(ButtonStates.withAlpha(Color.DKGRAY, 127));
        } else {
            return;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputes geometry and paints only when the view size differs from the cached content
        // size.
        if (getWidth() != contentWidth || getHeight() != contentHeight) {
            if (getWidth() != contentWidth || getHeight() != contentHeight) {
                contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                centerX = contentWidth / 2.0f + getPaddingLeft();
                centerY = contentHeight / 2.0f + getPaddingTop();
                // percentOfSize reads diameter, so it must be set before the insetRect and
                // percentOfSize calls below.
                diameter = Math.min(contentWidth, contentHeight);

                final float centerLeft = centerX - diameter / 2.0f;
                final float centerRight = centerX + diameter / 2.0f;
                final float centerTop = centerY - diameter / 2.0f;
                final float centerBottom = centerY + diameter / 2.0f;

                baseRect = new RectF(centerLeft, centerTop, centerRight, centerBottom);

                outerRect = insetRect(baseRect, 4.0f);
                midRect = insetRect(baseRect, 11.5f);
                innerRect = insetRect(baseRect, 22.0f);
                levelInnerRect = insetRect(baseRect, 20.5f);
                // Example: diameter 200 gives radius 100, so ringRect is inset 67 px on each side,
                // leaving a circle of radius 33.
                ringRect = insetRect(baseRect, 67.0f);

                ringStrokePaint.setStrokeWidth(percentOfSize(4.0f));
                faceFillPaint.setShadowLayer(percentOfSize(4.0f), 0.0f, 0.0f, Color.BLACK);
                innerStrokePaint.setStrokeWidth(percentOfSize(4.0f));
                innerFillPaint.setShader(new RadialGradient(
                        centerX, centerY - diameter / 1.5f, diameter,
                        ButtonStates.withAlpha(Color.WHITE, 60), Color.BLACK,
                        Shader.TileMode.CLAMP
                ));
                innerFillPaint.setShadowLayer(percentOfSize(5.0f), 0.0f, 0.0f, Color.BLACK);
                progressStrokePaint.setStrokeWidth(percentOfSize(1.0f));
                // Vertical gradient from solid blue at the top to a translucent lighter blue at
                // the center height, clamped below that point.
                progressFillPaint.setShader(new LinearGradient(
                        0.0f, 0.0f, 0.0f, contentHeight,
                        new int[]{ 0xff0099cc, ButtonStates.withAlpha(0xff33b5e5, 100) },
                        new float[]{ 0.0f, centerY / contentHeight },
                        Shader.TileMode.CLAMP
                ));
                ringOverlayStrokePaint.setStrokeWidth(percentOfSize(4.0f));
                ringOverlayFillPaint.setShader(new RadialGradient(
                        centerX, centerY - diameter / 1.5f, diameter,
                        ButtonStates.withAlpha(0xffec9899, 120), 0xffff4444,
                        Shader.TileMode.CLAMP
                ));
                ringOverlayFillPaint.setShadowLayer(percentOfSize(10.0f), 0.0f, 0.0f, Color.BLACK);
                spinnerPaint.setStrokeWidth(percentOfSize(18.5f));
                // Sweep gradients around the center; rotating the canvas before drawing turns the
                // color ramp, which shows as spinning.
                spinnerPaint.setShader(new SweepGradient(
                        centerX, centerY,
                        new int[]{ ButtonStates.withAlpha(Color.WHITE, 160),
                                ButtonStates.withAlpha(0xff33b5e5, 160) },
                        new float[]{ 0.0f, 1.0f }
                ));
                counterSpinnerPaint.setStrokeWidth(percentOfSize(18.5f));
                counterSpinnerPaint.setShader(new SweepGradient(
                        centerX, centerY,
                        new int[]{ ButtonStates.withAlpha(0xff33b5e5, 160),
                                ButtonStates.withAlpha(Color.WHITE, 50) },
                        new float[]{ 0.0f, 1.0f }
                ));
            }
        }
        // Each circle is drawn twice, first as a stroke for its edge and then filled, so the fill
        // covers the inner half of the stroke.
        canvas.drawArc(outerRect, 0.0f, 360.0f, false, ringStrokePaint);
        canvas.drawArc(outerRect, 0.0f, 360.0f, false, faceFillPaint);

        if (recording) {
            // Example: rmsdB 0 gives a sweep of 0 and a 90 degree band from 45 to 135; rmsdB 40
            // gives 135, starting at -90 and sweeping 360, a full ring. Either way the band is
            // centered on 90 degrees, the bottom of the button, and grows both ways.
            final int recordingSweep = (int) (rmsdB / 80.0f * 270.0f);

            drawProgressArc(canvas, 45 - recordingSweep, recordingSweep * 2 + 90, progressStrokePaint);
            drawProgressArc(canvas, 45 - recordingSweep, recordingSweep * 2 + 90, progressFillPaint);
            drawRingOverlay(canvas);
        }

        if (waiting) {
            canvas.save();
            // The two rings turn in opposite directions. Per tick this angle gains 5 + 3 = 8
            // degrees, while the counter ring's angle gains -5 + 3 = -2 degrees and starts half a
            // turn away.
            canvas.rotate(spinOffset + spinPhase, centerX, centerY);
            canvas.drawArc(midRect, 0.0f, 360.0f, false, spinnerPaint);
            canvas.restore();
            canvas.save();
            canvas.rotate(-spinOffset + 180 + spinPhase, centerX, centerY);
            canvas.drawArc(midRect, 0.0f, 360.0f, false, counterSpinnerPaint);
            canvas.restore();
        }

        canvas.drawArc(innerRect, 0.0f, 360.0f, false, innerStrokePaint);
        canvas.drawArc(innerRect, 0.0f, 360.0f, false, innerFillPaint);

        if (recording) {
            // While recording, the ring overlay takes the place of the ImageButton image;
            // otherwise super draws the image over the inner disc.
            drawRingOverlay(canvas);
        } else {
            super.onDraw(canvas);
        }

        // When disabled while waiting, only the inner disc is dimmed, so the spinner stays
        // visible; otherwise the whole face is dimmed.
        if (!isEnabled()) {
            if (waiting) {
                drawOverlayArc(canvas, innerRect);
            } else {
                drawOverlayArc(canvas, outerRect);
            }
        }
    }

    private void drawOverlayArc(Canvas canvas, RectF rect) {
        canvas.drawArc(rect, 0.0f, 360.0f, false, overlayPaint);
    }

    private void drawProgressArc(Canvas canvas, int startAngle, int sweepAngle, Paint paint) {
        // A negative sweep draws nothing; the sweeps from onDraw are at least 90 for any rmsdB of
        // zero or more.
        if (sweepAngle >= 0) {
            path.reset();
            // Outer arc forward, then the inner arc backward, closing into a band between the two
            // radii.
            path.arcTo(outerRect, startAngle, sweepAngle, false);
            path.arcTo(levelInnerRect, startAngle + sweepAngle, -sweepAngle, false);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    private void drawRingOverlay(Canvas canvas) {
        canvas.drawArc(ringRect, 0.0f, 360.0f, false, ringOverlayStrokePaint);
        canvas.drawArc(ringRect, 0.0f, 360.0f, false, ringOverlayFillPaint);
    }

    /**
     * Works on a copy, so baseRect is unchanged; each side moves in by the same amount.
     */
    private RectF insetRect(RectF rect, float percentage) {
        RectF insetRect = new RectF(rect);
        insetRect.inset(percentOfSize(percentage), percentOfSize(percentage));
        return insetRect;
    }

    /**
     * A percentage of the radius, not the diameter: diameter 200 and percentage 4 give 4 px.
     */
    private float percentOfSize(float percentage) {
		return (diameter / 2.0f) / 100.0f * percentage;
	}

    /**
     * Stores the level and redraws; the band shows it only while recording.
     */
    public void setRmsdB(float rmsdB) {
        this.rmsdB = rmsdB;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling ends both waiting and recording; disabling leaves both as they are.
        if (enabled) {
            setWaiting(false);
            setRecording(false);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        // Starting to record stops waiting and its spinner timer. Stopping drops the level to
        // zero, so the next session starts from the narrowest band.
        if (recording) {
            setWaiting(false);
        } else {
            rmsdB = 0.0f;
        }
        invalidate();
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
        // Waiting disables the button and ends recording before the spinner starts;
        // setEnabled(false) does not call back here. Stopping leaves the button disabled and the
        // spin angles where they were.
        if (waiting) {
            setEnabled(false);
            setRecording(false);
            spinTimer.start();
        } else {
            spinTimer.stop();
        }
    }
}
