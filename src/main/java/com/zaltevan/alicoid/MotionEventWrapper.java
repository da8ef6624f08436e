package com.zaltevan.alicoid;

import android.view.MotionEvent;

/**
 * Wrapper for MotionEvents that falls back to single-pointer access where the platform lacks multi-touch support.
 *
 */
public class MotionEventWrapper {
	protected MotionEvent event;

	protected MotionEventWrapper(MotionEvent event) {
		this.event = event;
	}

	/**
	 * Obtain an instance, if supported by the platform, fall back otherwise.
	 *
	 * @param event - event object
	 * @return instance of MotionEventWrapper
	 */
	public static MotionEventWrapper obtain(MotionEvent event) {
		MotionEventWrapper wrapper;

		// If TouchPointerEvent fails verification on this platform, the single-pointer base class
		// is used.
		try {
			wrapper = new TouchPointerEvent(event);
		} catch (VerifyError verifyError) {
			wrapper = new MotionEventWrapper(event);
		}

		return wrapper;
	}

	public final int getAction() {
		return event.getAction();
	}

	public final float getX() {
		return event.getX();
	}

	/**
	 * Only index 0 is accepted, and it returns the single pointer's coordinate.
	 */
	public float getX(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return event.getX();
	}

	public final float getY() {
		return event.getY();
	}

	public float getY(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return event.getY();
	}

	/**
	 * Only indexes above 0 are rejected, so negative ones pass.
	 */
	private static void checkPointerIndex(int pointerIndex) {
		if (pointerIndex > 0) {
			throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
		}
	}
}
