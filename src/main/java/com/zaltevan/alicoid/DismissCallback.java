package com.zaltevan.alicoid;

/**
 * The callback interface used by {@link com.zaltevan.alicoid.SwipeDismissTouchListener} to inform its client
 * about a successful dismissal of one or more list item positions.
 */
public interface DismissCallback {
	/**
	 * Called once the user dismisses the list items at the given positions.
	 *
	 * @param reverseSortedPositions The dismissed item positions. This is a
	 * reverse-sorted array for convenience.
	 */
	void onDismiss(int[] reverseSortedPositions);

}
