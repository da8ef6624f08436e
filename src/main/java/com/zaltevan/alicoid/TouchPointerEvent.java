package com.zaltevan.alicoid;

import android.view.MotionEvent;

public final class TouchPointerEvent extends MotionEventWrapper {

	protected TouchPointerEvent(final MotionEvent event) {
		super(event);
	}

	@Override
	public final float getX(final int pointerId) {
		return event.getX(pointerId);
	}

	@Override
	public final float getY(final int pointerId) {
		return event.getY(pointerId);
	}

}
