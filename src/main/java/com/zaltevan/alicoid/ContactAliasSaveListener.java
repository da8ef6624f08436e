package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.resources.Strings;

import java.util.List;
import java.util.Map;

/**
 * The picked label is the key for its package in numbers. Every label must be a key there, or pkg
 * is null and toString throws.
 */
final class ContactAliasSaveListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	private final List labels;
	private final Map numbers;
	private final String aliasType;
	
	ContactAliasSaveListener(AlicoidActivity activity, List labels, Map numbers, String aliasType) {
		this.activity = activity;
		this.labels = labels;
		this.numbers = numbers;
		this.aliasType = aliasType;
	}

	public final void onClick(DialogInterface dialog, int position) {
		final CharSequence name = (CharSequence)this.labels.get(position);
		final CharSequence pkg = (CharSequence)this.numbers.get(name);
		activity.dataHandler.saveAppAlias(name.toString(), pkg.toString(), this.aliasType);
		activity.showMessage(activity.getString(Strings.package_alias_saved));
	}
}
