package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the intent given at construction, not the received one. This happens only when the result
 * code is RESULT_CANCELED and the receiver is not silent.
 */
final class SmsStartReceiver extends BroadcastReceiver {
    final SMSReceiver receiver;
	
	private final Intent intent;
	private final boolean isSilent;


	SmsStartReceiver(SMSReceiver receiver, boolean isSilent, Intent intent) {
		super();
		this.receiver = receiver;
		this.isSilent = isSilent;
		this.intent = intent;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
	    
	    if (getResultCode() == Activity.RESULT_CANCELED && !isSilent) {
	    	
	    	context.startActivity(this.intent);
	    	
	    }
		
	}
}
