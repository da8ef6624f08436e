/*
 * Removes swiped-away rows from the contacts list. Each dismissed label is passed to
 * SettingsContactsActivity.deleteAlias and then dropped from the adapter, and an empty list is
 * swapped for the empty view.
 */
package com.zaltevan.alicoid;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

final class ContactsDeleteListener implements DismissCallback {
	final SettingsContactsActivity activity;

	private final ContactsAdapter adapter;
	private final ListView listView;
	private final TextView emptyView;

	ContactsDeleteListener(SettingsContactsActivity activity, ContactsAdapter adapter,
			ListView listView, TextView emptyView) {
		super();
		this.activity = activity;
		this.adapter = adapter;
		this.listView = listView;
		this.emptyView = emptyView;
	}

	public void onDismiss(int[] reverseSortedPositions) {
		// Positions are handled highest first, so removing one never shifts those still to come.
		// getItem is called before remove, since afterwards the position refers to another row.
		for (int position : reverseSortedPositions) {
			activity.deleteAlias(adapter.getItem(position));
			adapter.remove(adapter.getItem(position));

		}

		if (adapter.getCount() == 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();

	}
}
