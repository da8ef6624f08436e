/*
 * Turns touches on a TouchImageView into pan, pinch zoom and tap. Each gesture starts by copying
 * the view's current matrix into savedMatrix. Every move then rebuilds the matrix from that copy
 * plus the movement so far, so changes do not pile up from event to event. touchMode holds 0 for
 * idle, 1 for a one-finger drag and 2 for a pinch, and the resulting matrix is applied after every
 * event.
 */
package com.zaltevan.alicoid.ui;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.zaltevan.alicoid.MotionEventWrapper;

final class TouchImageListener implements View.OnTouchListener {
    final TouchImageView view;

    TouchImageListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final MotionEventWrapper w = MotionEventWrapper.obtain(event);

        switch(w.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                view.savedMatrix.set(view.imageMatrix);
                view.startPoint.set(w.getX(), w.getY());
                view.touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                view.savedScale = calculateFingerSpacing(w);
                // A spacing of 10 px or less is ignored, so a near-zero distance never becomes the
                // divisor of the zoom ratio.
                if (view.savedScale > 10f) {
                    view.savedMatrix.set(view.imageMatrix);
                    calculateMidpoint(view.midPoint, w);
                    view.touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends the gesture; the remaining finger does not
                // drag until a new touch starts.
                view.touchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                final int movedX = (int) Math.abs(w.getX() - view.startPoint.x);
                final int movedY = (int) Math.abs(w.getY() - view.startPoint.y);

                // Counts as a tap when the finger lifts within 8 px of where it went down on both
                // axes.
                if (movedX < 8 && movedY < 8) {
                    view.performClick();
                }
                view.touchMode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (view.touchMode == 1) {
                    view.imageMatrix.set(view.savedMatrix);
                    view.imageMatrix.postTranslate(
                            w.getX() - view.startPoint.x,
                            w.getY() - view.startPoint.y
                    );
                } else if (view.touchMode == 2) {
                    final float newDistance = calculateFingerSpacing(w);

                    if (newDistance > 10f) {
                        view.imageMatrix.set(view.savedMatrix);
                        // Example: fingers 100 px apart at the start and 150 px apart now give a
                        // scale of 1.5 about the starting midpoint.
                        float scale = newDistance / view.savedScale;
                        view.imageMatrix.postScale(scale, scale, view.midPoint.x, view.midPoint.y);
                    }
                }
                break;
        }

        view.setImageMatrix(view.imageMatrix);
        return true;
    }

    private static float calculateFingerSpacing(MotionEventWrapper w) {
        float x = w.getX(0) - w.getX(1);
        float y = w.getY(0) - w.getY(1);
        // Distance between the first two pointers; points (0,0) and (30,40) give 50.
        return FloatMath.sqrt(x * x + y * y);
    }

    private static void calculateMidpoint(PointF point, MotionEventWrapper w) {
        float xMid = (w.getX(0) + w.getX(1)) / 2;
        float yMid = (w.getY(0) + w.getY(1)) / 2;
        point.set(xMid, yMid);
    }
}
