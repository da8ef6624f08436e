/*
 * Starts AlicoidActivity, with autoStart true and showSplash false, when an ordered broadcast
 * arrives whose result code is still RESULT_CANCELED.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the result code is RESULT_CANCELED, launches AlicoidActivity with autoStart set and no splash.
 */
final class AutoStartReceiver extends BroadcastReceiver {
    final RemoteControlReceiver receiver;

	AutoStartReceiver(RemoteControlReceiver receiver) {
		super();
		this.receiver = receiver;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
	    if (getResultCode() == Activity.RESULT_CANCELED) {                                           
	    	final Intent alicoid = new Intent(context.getApplicationContext(), AlicoidActivity.class);
	    	alicoid.putExtra("autoStart", true);
	    	alicoid.putExtra("showSplash", false);
	    	
	    	// FLAG_ACTIVITY_NEW_TASK is needed here because the activity is started from a
	    	// receiver's context rather than from an Activity, and Android refuses such a start
	    	// without it.
	    	alicoid.setFlags(
	    		    Intent.FLAG_ACTIVITY_NEW_TASK 
	    		);
	    	
	    	context.startActivity(alicoid);	
	    }
	}
}
