package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.resources.Strings;

import java.util.List;
import java.util.Map;

/**
 * With a null key, the picked device is applied with group. Otherwise an FHEM get is sent and the
 * binding is saved under group. Every label must be a key in values.
 */
final class DeviceAliasSaveListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	private final List labels;
	private final Map values;
	private final String key;
	private final String group;
	private final String source;
	private final String detail;
	
	DeviceAliasSaveListener(AlicoidActivity activity, List labels, Map values, String key, String group, String source, String detail) {
		this.activity = activity;
		this.labels = labels;
		this.values = values;
		this.key = key;
		this.group = group;
		this.source = source;
		this.detail = detail;
	}

	public final void onClick(DialogInterface dialog, int position) {
		final CharSequence name = (CharSequence)this.labels.get(position);
		final CharSequence device = (CharSequence)this.values.get(name);
		
		// plain device command
		if (this.key == null) {
			activity.dataHandler.applyDevice(device.toString(), this.group);
		} else { // fhem command
			// The get is sent before the binding is stored.
			activity.sendFhemGet(device.toString(), this.key, this.source, this.detail);
			activity.dataHandler.saveBinding(this.group, device.toString());
		}
		
		activity.showMessage(activity.getString(Strings.device_alias_saved));
	}
}
