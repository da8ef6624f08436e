/*
 * Handles a pick in the app list dialog: the cancel position reopens the alias dialog with the
 * same values and key, and any other position saves the chosen app's label and package as an alias
 * under key, reports it and drops the pending launchApp and showList commands.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.resources.Strings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

final class AppLaunchClickListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	private final int cancelIndex;
	private final Map values;
	private final String key;
	private final LinkedList apps;
	
	AppLaunchClickListener(AlicoidActivity activity, int cancelIndex, Map values, String key, LinkedList apps) {
		this.activity = activity;
		this.cancelIndex = cancelIndex;
		this.values = values;
		this.key = key;
		this.apps = apps;
	}

	public final void onClick(DialogInterface d, int idx) {
		if(idx == this.cancelIndex) {
			activity.showAliasDialog(this.values, this.key);
		} else {
			// Each entry of apps is a HashMap holding a CharSequence under "label" and a String
			// package name under "pkg", and idx indexes apps directly.
			CharSequence name = (CharSequence)((HashMap)this.apps.get(idx)).get("label");
			
			HashMap appMap = (HashMap)this.apps.get(idx);
			activity.dataHandler.saveAppAlias(name.toString(), (String)appMap.get("pkg"), this.key);
			activity.showMessage(activity.getString(Strings.package_alias_saved));
			activity.dataHandler.commandQueue.removeCommand("launchApp");
			activity.dataHandler.commandQueue.removeCommand("showList");
		}
	}
}
