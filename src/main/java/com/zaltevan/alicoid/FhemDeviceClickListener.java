package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.resources.Strings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Here group, not key, decides the mode. A null group applies the device with key. Otherwise an
 * FHEM get is sent with group and the binding is saved under key. This is the reverse of the roles
 * in DeviceAliasSaveListener. cancelIndex reopens the device dialog with the same arguments.
 */
final class FhemDeviceClickListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	private final int cancelIndex;
	private final Map values;
	private final String key;
	private final String group;
	private final String source;
	private final String detail;
	private final LinkedList devices;
	
	FhemDeviceClickListener(AlicoidActivity activity, int cancelIndex, Map values, String key, String group, String source, String detail, LinkedList devices) {
		this.activity = activity;
		this.cancelIndex = cancelIndex;
		this.values = values;
		this.key = key;
		this.group = group;
		this.source = source;
		this.detail = detail;
		this.devices = devices;
	}

	public final void onClick(DialogInterface d, int idx) {
		if(idx == this.cancelIndex) {
			activity.showDeviceDialog(this.values, this.key, this.group, this.source, this.detail);
		} else {
			CharSequence name = (CharSequence)((HashMap)this.devices.get(idx)).get("label");
			HashMap deviceMap = (HashMap)this.devices.get(idx);
			
			// plain device
			if (this.group == null) {
				activity.dataHandler.applyDevice((String)deviceMap.get("device"), this.key);
			} else { // fhem device
				String s = (String)deviceMap.get("device");
				activity.sendFhemGet(s, this.group, this.source, this.detail);
				activity.dataHandler.saveBinding(this.key, (String)deviceMap.get("device"));
			}
			activity.showMessage(activity.getString(Strings.device_alias_saved));
			activity.dataHandler.commandQueue.removeCommand("fhem");
			activity.dataHandler.commandQueue.removeCommand("showListDevices");
		}
	}
}
