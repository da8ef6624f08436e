package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.resources.Strings;

import java.util.List;
import java.util.Map;

/**
 * With a null reading, the picked device is applied under label. Otherwise an FHEM get is sent for
 * the reading and the binding is saved under label. Every entry of labels must be a key in values.
 */
final class DeviceAliasSaveListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	private final List labels;
	private final Map values;
	private final String reading;
	private final String label;
	private final String defaultVal;
	private final String say;
	
	DeviceAliasSaveListener(AlicoidActivity activity, List labels, Map values, String reading, String label, String defaultVal, String say) {
		this.activity = activity;
		this.labels = labels;
		this.values = values;
		this.reading = reading;
		this.label = label;
		this.defaultVal = defaultVal;
		this.say = say;
	}

	public final void onClick(DialogInterface dialog, int position) {
		final CharSequence name = (CharSequence)this.labels.get(position);
		final CharSequence device = (CharSequence)this.values.get(name);
		
		// plain device command
		if (this.reading == null) {
			activity.dataHandler.applyDevice(device.toString(), this.label);
		} else { // fhem command
			// The get is sent before the binding is stored.
			activity.sendFhemGet(device.toString(), this.reading, this.defaultVal, this.say);
			activity.dataHandler.saveBinding(this.label, device.toString());
		}
		
		activity.showMessage(activity.getString(Strings.device_alias_saved));
	}
}
