package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.resources.Strings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A null reading applies the picked device under label. Otherwise an FHEM get is sent for the
 * reading and the binding is saved under label. cancelIndex reopens the device dialog with the
 * same arguments.
 */
final class FhemDeviceClickListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	private final int cancelIndex;
	private final Map values;
	private final String label;
	private final String reading;
	private final String defaultVal;
	private final String say;
	private final LinkedList devices;
	
	FhemDeviceClickListener(AlicoidActivity activity, int cancelIndex, Map values, String label, String reading, String defaultVal, String say, LinkedList devices) {
		this.activity = activity;
		this.cancelIndex = cancelIndex;
		this.values = values;
		this.label = label;
		this.reading = reading;
		this.defaultVal = defaultVal;
		this.say = say;
		this.devices = devices;
	}

	public final void onClick(DialogInterface d, int idx) {
		if(idx == this.cancelIndex) {
			activity.showDeviceDialog(this.values, this.label, this.reading, this.defaultVal, this.say);
		} else {
			HashMap deviceMap = (HashMap)this.devices.get(idx);
			
			// plain device
			if (this.reading == null) {
				activity.dataHandler.applyDevice((String)deviceMap.get("device"), this.label);
			} else { // fhem device
				String device = (String)deviceMap.get("device");
				activity.sendFhemGet(device, this.reading, this.defaultVal, this.say);
				activity.dataHandler.saveBinding(this.label, (String)deviceMap.get("device"));
			}
			activity.showMessage(activity.getString(Strings.device_alias_saved));
			activity.dataHandler.commandQueue.removeCommand("fhem");
			activity.dataHandler.commandQueue.removeCommand("showListDevices");
		}
	}
}
