package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Final receiver of an ordered broadcast: it launches the stored intent only when the broadcast
 * comes back cancelled.
 */
final class IntentForwardingReceiver extends BroadcastReceiver {
	final AWAReceiver receiver;
	private final Intent launchIntent;

	/**
	 * Constructs a new {@code IntentForwardingReceiver} with the specified
	 * intent.
	 */
	IntentForwardingReceiver(AWAReceiver receiver,Intent launchIntent) {
		this.receiver = receiver;
		this.launchIntent = launchIntent;
	}

	/**
	 * Starts the stored intent when the ordered broadcast ended with a
	 * canceled result code.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Any other result code, including RESULT_OK, leaves the intent unstarted.
		if (getResultCode() == Activity.RESULT_CANCELED) {
			context.startActivity(this.launchIntent);
		}
	}
}
