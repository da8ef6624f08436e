/*
 * Tracks the activity's binding to a service. On connect it wraps the binder in a Messenger, sets
 * the bound flag and asks the activity to send to the service. On disconnect it clears both.
 */
package com.zaltevan.alicoid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class FhemServiceConnection implements ServiceConnection{
	final AlicoidActivity activity;
	FhemServiceConnection(AlicoidActivity activity) {
		this.activity = activity;
	}
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.serviceMessenger = new Messenger(binder);
		activity.serviceBound = true;
		// Runs only after serviceMessenger and serviceBound have been assigned above.
		activity.sendToFhemService();
	}
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceMessenger = null;
		activity.serviceBound = false;
	}
}
