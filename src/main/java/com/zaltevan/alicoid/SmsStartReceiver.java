package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the intent given at construction, not the received one. This happens only when the result
 * code is RESULT_CANCELED and messages are not read only while the app runs.
 */
final class SmsStartReceiver extends BroadcastReceiver {
    final SMSReceiver receiver;
	
	private final Intent launchIntent;
	private final boolean onlyWhileRunning;


	SmsStartReceiver(SMSReceiver receiver, boolean onlyWhileRunning, Intent launchIntent) {
		super();
		this.receiver = receiver;
		this.onlyWhileRunning = onlyWhileRunning;
		this.launchIntent = launchIntent;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
	    
	    if (getResultCode() == Activity.RESULT_CANCELED && !onlyWhileRunning) {
	    	
	    	context.startActivity(this.launchIntent);
	    	
	    }
		
	}
}
