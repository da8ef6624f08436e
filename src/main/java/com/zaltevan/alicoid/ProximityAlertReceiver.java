package com.zaltevan.alicoid;

import android.app.Activity;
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
	 * is still RESULT_CANCELED, that is, no running activity took the say broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (getResultCode() == Activity.RESULT_CANCELED) {                                           
	    	context.startActivity(this.launchIntent);	
	    }
	}
}
