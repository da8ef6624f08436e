/*
 * Deletes a contact label when its row is tapped. It removes the label from activity.labels, calls
 * deleteAlias, and shows the empty view once labels is empty.
 */
package com.zaltevan.alicoid;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

final class ContactsItemClickListener implements AdapterView.OnItemClickListener {
	final SettingsContactsActivity activity;

	private final ListView listView;
	private final TextView emptyView;
	private final ContactsAdapter adapter;

	ContactsItemClickListener(SettingsContactsActivity activity,
			ListView listView, TextView emptyView, ContactsAdapter adapter) {
		super();
		this.activity = activity;
		this.listView = listView;
		this.emptyView = emptyView;
		this.adapter = adapter;
	}

	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		// The label must be fetched before it is removed, while position still points at the
		// tapped row.
		final String item = (String) parent.getItemAtPosition(position);
		
		// The label is removed from activity.labels itself rather than through
		// ContactsAdapter.remove, so the notifyDataSetChanged call below is the only signal the
		// adapter gets.
		activity.labels.remove(item);
		activity.deleteAlias(item);

		if (activity.labels.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();

	}
}
