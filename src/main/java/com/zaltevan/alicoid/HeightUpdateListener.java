/*
 * Applies each frame of a height animation to one row: the animator's current int becomes the
 * layout height, and setting the params back makes the view lay out again at that size.
 */
package com.zaltevan.alicoid;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final SwipeDismissTouchListener owner;
	private final ViewGroup.LayoutParams layoutParams;
	private final View view;

	HeightUpdateListener(
            SwipeDismissTouchListener owner,  ViewGroup.LayoutParams layoutParams,
            View view) {
		this.owner = owner;
		this.layoutParams = layoutParams;
		this.view = view;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
		view.setLayoutParams(layoutParams);
	}
}
