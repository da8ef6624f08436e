/*
 * Makes a given image view invisible once an animation finishes; start and repeat events are
 * ignored.
 */
package com.zaltevan.alicoid;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class HideImageAnimationListener implements Animation.AnimationListener {

	private final ImageView imageView;
	final AlicoidActivity activity;

	HideImageAnimationListener(AlicoidActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// INVISIBLE hides the image but keeps its space in the layout, so surrounding views do not
		// shift.
		imageView.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
