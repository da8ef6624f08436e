/*
 * Dialog button listener that saves the entered text under "wol_" plus the device name, then sends
 * wake-on-LAN for that name.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;
import android.widget.EditText;

final class SaveWolDeviceListener implements DialogInterface.OnClickListener {
	private final String wolName;
	private final EditText textField;
	final AlicoidActivity activity;

	SaveWolDeviceListener(AlicoidActivity activity, EditText textField, String wolName) {
		this.activity = activity;
		this.textField = textField;
		this.wolName = wolName;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
        String value = this.textField.getText().toString();
        // The save comes before wakeOnLan; for example, the name "nas" stores the value under
        // "wol_nas".
        activity.dataHandler.savePreference("wol_" + this.wolName, value);
        activity.dataHandler.wakeOnLan(this.wolName);
    }
}
