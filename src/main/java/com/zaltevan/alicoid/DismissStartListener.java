/*
 * Runs once a swiped row has slid out and faded. It then shrinks the row's height from its current
 * value down to 1 pixel, applying each frame to the layout.
 */
package com.zaltevan.alicoid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class DismissStartListener extends AnimatorListenerAdapter {

	final SwipeDismissTouchListener owner;
	private final View view;
	private final int position;

	DismissStartListener(SwipeDismissTouchListener owner, View view, int position) {
		this.owner = owner;
		this.view = view;
		this.position = position;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		// The view's original height is passed on to DismissCompleteListener,
		// which restores it once all pending animations have ended.
		final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		final int originalHeight = view.getHeight();
		final ValueAnimator collapseAnimator = ValueAnimator.ofInt(originalHeight, 1).setDuration(owner.animationDuration);

		collapseAnimator.addListener(new DismissCompleteListener(owner, originalHeight));
		collapseAnimator.addUpdateListener(new HeightUpdateListener(owner, layoutParams, view));
		// The row joins the owner's pending list before the collapse starts, so it is already
		// present when DismissCompleteListener reports the batch.
		owner.pendingDismisses.add(new PendingDismiss(owner, position, view));
		collapseAnimator.start();
	}
}
