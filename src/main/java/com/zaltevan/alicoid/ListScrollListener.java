/*
 * Pauses swipe detection while the user drags the list to scroll and resumes it in any other
 * scroll state; setPaused's argument means enabled, hence the inequality.
 */
package com.zaltevan.alicoid;

import android.widget.AbsListView;

final class ListScrollListener
		implements AbsListView.OnScrollListener {

	final SwipeDismissTouchListener owner;

	ListScrollListener(
            SwipeDismissTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
		owner.setPaused(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
