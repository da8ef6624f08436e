package com.zaltevan.alicoid;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Ids come from positions, which numbers each distinct string in the order it was first added. Ids
 * therefore stay fixed as items are removed, as hasStableIds promises. Duplicate strings share one
 * id.
 */
final class FhemAdapter extends ArrayAdapter<String> {
	HashMap<String, Integer> positions = new HashMap<String, Integer>();

	final SettingsFHEMActivity activity;

	/**
	 * The next id is positions.size(), for example 3 for a fourth distinct string.
	 */
	@Override
	public void add(String object) {
		if (!positions.containsKey(object)) {
			positions.put(object, positions.size());
		}
		super.add(object);
	}

	public FhemAdapter(SettingsFHEMActivity activity, Context context, List<String> objects) {
		super(context, android.R.layout.simple_list_item_1, objects);
		this.activity = activity;
		for (int i = 0; i < objects.size(); ++i) {
			if (!positions.containsKey(objects.get(i))) {
				positions.put(objects.get(i), positions.size());
			}
		}
	}

	@Override
	public long getItemId(int position) {
		String item = getItem(position);
		return positions.get(item);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
