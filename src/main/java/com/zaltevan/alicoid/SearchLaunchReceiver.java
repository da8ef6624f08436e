/*
 * Starts AlicoidActivity, with autoStart true and showSplash false, when the broadcast's result
 * code is still RESULT_CANCELED. It then finishes the SearchLaunchActivity it was built with.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SearchLaunchReceiver extends BroadcastReceiver {
    final SearchLaunchActivity activity;

	SearchLaunchReceiver(SearchLaunchActivity activity) {
		super();
		this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
	    if (getResultCode() == Activity.RESULT_CANCELED) {                                           
	    	final Intent alicoid = new Intent(context.getApplicationContext(), AlicoidActivity.class);
	    	alicoid.putExtra("autoStart", true);
	    	alicoid.putExtra("showSplash", false); //no splash
	    	
	    	// NEW_TASK is required to start an activity from the receiver's non-Activity context.
	    	alicoid.setFlags(
	    		    Intent.FLAG_ACTIVITY_NEW_TASK 
	    		);
	    	
	    	context.startActivity(alicoid);	
	    	// The search activity is finished only on this path; otherwise it stays open.
	    	activity.finish();
	    }
	}
}
