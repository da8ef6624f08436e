package com.zaltevan.alicoid;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Ids come from itemIds, which numbers each distinct string in the order it was first added. Ids
 * therefore stay fixed as items are removed, as hasStableIds promises. Duplicate strings share one
 * id.
 */
final class ContactsAdapter extends ArrayAdapter<String> {
	HashMap<String, Integer> itemIds = new HashMap<String, Integer>();

	final SettingsContactsActivity activity;

	/**
	 * The next id is itemIds.size(), for example 3 for a fourth distinct string.
	 */
	@Override
	public void add(String object) {
		if (!itemIds.containsKey(object)) {
			itemIds.put(object, itemIds.size());
		}
		super.add(object);
	}

	public ContactsAdapter(SettingsContactsActivity activity, Context context, List<String> objects) {
		super(context, android.R.layout.simple_list_item_1, objects);
		this.activity = activity;
		for (int i = 0; i < objects.size(); ++i) {
			if (!itemIds.containsKey(objects.get(i))) {
				itemIds.put(objects.get(i), itemIds.size());
			}
		}
	}

	@Override
	public long getItemId(int position) {
		String item = getItem(position);
		return itemIds.get(item);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
