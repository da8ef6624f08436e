/*
 * Exposes the wrapped MotionEvent's per-pointer X and Y coordinates, passing the pointer index
 * straight through to the event.
 */
package com.zaltevan.alicoid;

import android.view.MotionEvent;

public final class TouchPointerEvent extends MotionEventWrapper {

	protected TouchPointerEvent(final MotionEvent event) {
		super(event);
	}

	@Override
	public final float getX(final int pointerIndex) {
		return event.getX(pointerIndex);
	}

	@Override
	public final float getY(final int pointerIndex) {
		return event.getY(pointerIndex);
	}

}
