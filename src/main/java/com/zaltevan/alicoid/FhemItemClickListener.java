/*
 * Deletes a FHEM entry when its row is tapped. The entry is removed from activity.labels and
 * passed to deleteBinding, and the empty view is shown once labels has no entries left.
 */
package com.zaltevan.alicoid;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

final class FhemItemClickListener implements AdapterView.OnItemClickListener {
	final SettingsFHEMActivity activity;

	private final ListView listView;
	private final TextView emptyView;
	private final FhemAdapter adapter;

	FhemItemClickListener(SettingsFHEMActivity activity,
			ListView listView, TextView emptyView, FhemAdapter adapter) {
		super();
		this.activity = activity;
		this.listView = listView;
		this.emptyView = emptyView;
		this.adapter = adapter;
	}

	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		// The entry is read from the parent first, while position still refers to the tapped row.
		final String item = (String) parent.getItemAtPosition(position);
		
		// The entry is removed from activity.labels, not through FhemAdapter.remove, so the
		// adapter is told of the change only by notifyDataSetChanged below.
		activity.labels.remove(item);
		activity.deleteBinding(item);

		if (activity.labels.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();

	}
}
