package com.zaltevan.alicoid;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.view.View.OnTouchListener} that makes the list items in a {@link ListView}
 * dismissable. {@link ListView} is given special treatment because by default it handles touches
 * for its list items... i.e. it's in charge of drawing the pressed state (the list selector),
 * handling list item clicks, etc.
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {

	// Cached ViewConfiguration and system-wide constant values
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	long animationDuration;

	// Fixed properties
	ListView listView;
	DismissCallback callback;
	/**
	 * Must stay non-zero because the move handler divides by it to compute alpha.
	 */
	private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

	// Transient properties
	List<PendingDismiss> pendingDismisses = new ArrayList<>();
	int pendingAnimations = 0;
	private float downX;
	private float downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;
	int downPosition;
	private View downView;
	private boolean paused;
	private int swipeOffset;

	/**
	 * The {@link com.zaltevan.alicoid.SwipeDismissTouchListener} constructor
	 *
	 * @param listView The list to make dismissable.
	 * @param callback The callback to trigger when the user has indicated that she would like to
	 * dismiss one or more list items.
	 */
	public SwipeDismissTouchListener(ListView listView, DismissCallback callback) {
		ViewConfiguration viewConfig = ViewConfiguration.get(listView.getContext());
		touchSlop = viewConfig.getScaledTouchSlop();
		// Sixteen times the system minimum, so a fast fling alone only dismisses when it is well
		// above normal scroll speed.
		minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
		animationDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.listView = listView;
		this.callback = callback;
	}

	/**
	 * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
	 *
	 * @param enabled Whether or not to watch for gestures.
	 */
	public final void setPaused(boolean enabled) {
		// The parameter means "enabled", so passing false pauses gesture detection.
		paused = !enabled;
	}

	/**
	 * Returns an {@link AbsListView.OnScrollListener} to be added to the {@link
	 * ListView} using {@link ListView#setOnScrollListener(AbsListView.OnScrollListener)}.
	 * If a scroll listener is already assigned, the caller should still pass scroll changes through
	 * to this listener. This will ensure that this {@link com.zaltevan.alicoid.SwipeDismissTouchListener} is
	 * paused during list view scrolling.
	 *
	 * @see com.zaltevan.alicoid.SwipeDismissTouchListener
	 */
	public final AbsListView.OnScrollListener createScrollListener() {
		return new ListScrollListener(this);
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {

		// The width is read on a touch rather than in the constructor. It is re-read while still
		// below 2, so a width of 0 reported before layout is retried on the next touch.
		if (viewWidth < 2){
			viewWidth = listView.getWidth();
		}

		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (paused) {
					break;
				}

				// Find the child view that was touched (perform a hit test)
				Rect rect = new Rect();
				int childCount = listView.getChildCount();
				int[] listViewCoordinates = new int[2];
				listView.getLocationOnScreen(listViewCoordinates);
				// Raw screen coordinates minus the list's screen origin give a point in the list's
				// frame, which is what child hit rects use. For example, raw x 300 with the list
				// at x 40 gives 260.
				int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
				int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
				View child;
				for (int i = 0; i < childCount; i++) {
					child = listView.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						downView = child;
						break;
					}
				}

				// If the touch hit no row, no tracker is obtained, so MOVE, UP and CANCEL all
				// return early for this gesture.
				if (downView != null) {
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
					downPosition = listView.getPositionForView(downView);
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(motionEvent);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (velocityTracker == null) {
					break;
				}
				float deltaX = motionEvent.getRawX() - downX;
				velocityTracker.addMovement(motionEvent);
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(velocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				// Dragging past half the width dismisses at any speed. With a width of 1080,
				// |deltaX| must exceed 540 (integer division).
				if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
					dismiss = true;
					dismissRight = deltaX > 0;
				} else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
						&& absVelocityY < absVelocityX && swiping) {
					// dismiss only if flinging in the same direction as dragging
					dismiss = (velocityX < 0) == (deltaX < 0);
					dismissRight = velocityTracker.getXVelocity() > 0;
				}
				// A position of INVALID_POSITION never starts a dismiss animation, even when the
				// gesture qualifies.
				if (dismiss && downPosition != ListView.INVALID_POSITION) {
					// dismiss
					final View dismissedView = downView; // downView gets null'd before animation ends
					// Captured because downPosition is reset further below, before the animation
					// ends.
					final int dismissedPosition = downPosition;
					// Every started slide-out is counted. The batch is reported only after each
					// one's collapse has finished.
					++pendingAnimations;
					downView.animate()
							.translationX(dismissRight ? viewWidth : -viewWidth)
							.alpha(0)
							.setDuration(animationDuration)
							.setListener(new DismissStartListener(this, dismissedView, dismissedPosition));
				} else {
					// cancel
					downView.animate()
							.translationX(0)
							.alpha(1)
							.setDuration(animationDuration)
							.setListener(null);
				}
				// The recycled tracker goes back to the pool and must not be touched afterwards.
				// Nulling it makes later events of this gesture return early.
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downView = null;
				downPosition = ListView.INVALID_POSITION;
				swiping = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (velocityTracker == null || paused) {
					break;
				}

				velocityTracker.addMovement(motionEvent);
				deltaX = motionEvent.getRawX() - downX;
				float deltaY = motionEvent.getRawY() - downY;
				// A swipe begins once horizontal travel passes touch slop and vertical travel is
				// under half of it. With slop 16, deltaX 20 qualifies with deltaY 9 but not with
				// deltaY 10.
				if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					// Subtracting the slop keeps the row from jumping by the slop distance when
					// swiping starts.
					swipeOffset = (deltaX > 0 ? touchSlop : -touchSlop);
					listView.requestDisallowInterceptTouchEvent(true);

					// Cancel ListView's touch (un-highlighting the item)
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					// The cancel keeps the original pointer index bits so that the ListView drops
					// its pressed state and click handling.
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
							(motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					listView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if (swiping) {
					downView.setTranslationX(deltaX - swipeOffset);
					// Alpha falls linearly to 0 at half the width. A drag of a quarter width gives
					// 0.5.
					downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
					// Consuming the move stops the ListView from scrolling while a row is being
					// swiped.
					return true;
				}
				break;

		case MotionEvent.ACTION_CANCEL:
				if (velocityTracker == null) {
					break;
				}

				if (downView != null && swiping) {
					// cancel
					downView.animate()
							.translationX(0)
							.alpha(1)
							.setDuration(animationDuration)
							.setListener(null);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downView = null;
				downPosition = ListView.INVALID_POSITION;
				swiping = false;
				break;
		}

		// Returning false leaves taps and vertical scrolls to the ListView.
		return false;
	}

}
