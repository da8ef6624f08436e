package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.resources.Strings;

import java.util.List;
import java.util.Map;

/**
 * The picked label is the key for its package in packages. Every label must be a key there, or pkg
 * is null and toString throws.
 */
final class AppAliasSaveListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	private final List labels;
	private final Map packages;
	private final String alias;
	
	AppAliasSaveListener(AlicoidActivity activity, List labels, Map packages, String alias) {
		this.activity = activity;
		this.labels = labels;
		this.packages = packages;
		this.alias = alias;
	}

	public final void onClick(DialogInterface dialog, int position) {
		final CharSequence name = (CharSequence)this.labels.get(position);
		final CharSequence pkg = (CharSequence)this.packages.get(name);
		activity.dataHandler.saveAppAlias(name.toString(), pkg.toString(), this.alias);
		activity.showMessage(activity.getString(Strings.package_alias_saved));
	}
}
