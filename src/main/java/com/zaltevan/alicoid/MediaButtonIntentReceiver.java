/*
 * Stops an ordered media button broadcast from reaching lower-priority receivers whenever it
 * carries a key event, and lets any other intent pass.
 */
package com.zaltevan.alicoid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

	   @Override
	   public void onReceive(Context context, Intent intent) {
	      if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
	         KeyEvent event =
	            intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	         if (event == null) {
	            return;
	         }
	         
		  // Consumes the press, so receivers further down the order never see it.
		  abortBroadcast();
		  
	  }
	}
}
