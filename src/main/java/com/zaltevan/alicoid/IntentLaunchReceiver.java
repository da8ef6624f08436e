package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class IntentLaunchReceiver extends BroadcastReceiver {
	private final Intent launchIntent;
	final AlicoidAccessibilityService service;
	
	IntentLaunchReceiver(AlicoidAccessibilityService service, Intent launchIntent) {
		this.service = service;
		this.launchIntent = launchIntent;
	}
	
    @Override
    public final void onReceive(Context context, Intent intent) {
    	// The stored intent is launched only when the result code is RESULT_CANCELED. The intent passed in here
    	// is ignored.
    	if (getResultCode () == Activity.RESULT_CANCELED)
    		context.startActivity(this.launchIntent);
    }	
	
}
