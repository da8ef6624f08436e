/*
 * Turns a media button press or a voice command broadcast into an ordered
 * "com.zaltevan.alicoid.startVoiceRecognition" broadcast whose result goes to AutoStartReceiver.
 * Media buttons count only when the useMediaButton preference is on, and only key-down starts
 * anything.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {

	   @Override
	   public void onReceive(Context context, Intent intent) {
	      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

	      boolean useMediaButton = settings.getBoolean("useMediaButton", false);
	      
	      KeyEvent event =
	            intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	      
	      // A media button with no key event, or with the preference off, is passed on:
	      // clearAbortBroadcast undoes any earlier abort and the method returns.
	      if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) && (event == null || !useMediaButton)) {
	    	  clearAbortBroadcast();
	    	  return;
	      }
	         
	      // a voice command carries no key event and always starts recognition
	      int keyAction;
	      if (intent.getAction().equals(Intent.ACTION_VOICE_COMMAND)) {
	      	  keyAction = KeyEvent.ACTION_DOWN; 
	      } else {
	      	  keyAction = event.getAction();
	      }
	         
    	  // Acting on ACTION_DOWN alone keeps the matching key-up of the same press from starting
    	  // recognition a second time.
    	  if(keyAction == KeyEvent.ACTION_DOWN){
    	  Intent startVoice = new Intent();
    	  startVoice.setAction("com.zaltevan.alicoid.startVoiceRecognition");
    	  startVoice.addCategory(Intent.CATEGORY_DEFAULT);
    	  
    	  context.sendOrderedBroadcast(startVoice, null, new AutoStartReceiver(this), null, Activity.RESULT_CANCELED, null, null);		
    	  // Consumes the original broadcast, so lower-priority receivers do not handle the same
    	  // press.
    	  abortBroadcast();
    	  }
	  }
}
