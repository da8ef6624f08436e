/*
 * Runs when a swiped row's collapse animation ends. Only the last running animation reports all
 * pending dismissals at once, then restores the rows and resets the touch state.
 */
package com.zaltevan.alicoid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Collections;

final class DismissCompleteListener extends AnimatorListenerAdapter {

	final SwipeDismissTouchListener owner;
	private final int itemHeight;

	DismissCompleteListener(
            SwipeDismissTouchListener owner,
            int itemHeight) {
		this.owner = owner;
		this.itemHeight = itemHeight;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		// The owner raises this counter for each started dismissal, so it reaches zero only when
		// no swipe animation is still running.
		--owner.pendingAnimations;

		if (owner.pendingAnimations == 0) {
			// No active animations, process all pending dismisses.
			// Sort the items by position descending
			Collections.sort(owner.pendingDismisses);
			// Sorting uses PendingDismiss.compareTo, which gives descending positions: pending 2,
			// 7, 4 become 7, 4, 2, matching the reverse-sorted array the callback expects.
			int[] positions = new int[owner.pendingDismisses.size()];

			for (int i = owner.pendingDismisses.size() - 1; i >= 0; --i) {
				positions[i] = owner.pendingDismisses.get(i).position;
			}

			owner.callback.onDismiss(positions);

			// Reset downPosition
			owner.downPosition = ListView.INVALID_POSITION;

			// The collapsed rows go back to full opacity, zero offset and the height captured
			// before collapsing, so they display normally when reused.
			for (PendingDismiss pendingDismiss : owner.pendingDismisses) {
				pendingDismiss.view.setAlpha(1);
				pendingDismiss.view.setTranslationX(0);
				ViewGroup.LayoutParams layoutParams = pendingDismiss.view.getLayoutParams();
				layoutParams.height = itemHeight;
				pendingDismiss.view.setLayoutParams(layoutParams);
			}

			// Send a cancel event
			long time = SystemClock.uptimeMillis();

			// A synthetic cancel event clears any touch the list view is still tracking.
			MotionEvent cancelEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			owner.listView.dispatchTouchEvent(cancelEvent);
			// Cleared only after the loop above, which iterates this same list.
			owner.pendingDismisses.clear();
		}
	}
}
