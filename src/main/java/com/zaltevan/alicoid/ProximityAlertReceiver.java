package com.zaltevan.alicoid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ProximityAlertReceiver extends BroadcastReceiver {
    final ProximityIntentReceiver receiver;
	
	private final Intent launchIntent;


	ProximityAlertReceiver(ProximityIntentReceiver receiver, Intent launchIntent) {
		super();
		this.receiver = receiver;
		this.launchIntent = launchIntent;
	}


	/**
	 * Starts the intent given at construction, not the received one, and only when the result code
	 * is 0.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (getResultCode() == 0) {                                           
	    	context.startActivity(this.launchIntent);	
	    }
	}
}
