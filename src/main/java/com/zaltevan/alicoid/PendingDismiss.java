/*
 * Pairs a dismissed row's view with its list position. The natural ordering puts higher positions
 * first, e.g. 7 before 4, because compareTo subtracts this position from the other's.
 */
package com.zaltevan.alicoid;

import android.view.View;

final class PendingDismiss implements Comparable {
	final SwipeDismissTouchListener owner;
	public int position;
	public View view;

	@Override
	public final int compareTo(Object o) {
		// Sort by descending position
		return ((PendingDismiss) o).position - position;
	}

	public PendingDismiss(
            SwipeDismissTouchListener owner, int position, View view) {
		this.owner = owner;
		this.position = position;
		this.view = view;
	}
}
