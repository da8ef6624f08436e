package com.zaltevan.alicoid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {

	   @Override
	   public void onReceive(Context context, Intent intent) {
	      String intentAction = "received Broadcast: " + intent.toUri(0);
	      
	      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

	      boolean useMediaButton = settings.getBoolean("useMediaButton", false);
	      
	      KeyEvent event =
	            intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	      
	      if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) && (event == null || !useMediaButton)) {
	    	  String mediaButtonMsg = "UseMediaButton: " + useMediaButton;
	    	  clearAbortBroadcast();
	    	  return;
	      }
	         
	      // a voice command carries no key event and always starts recognition
	      int keycode;
	      if (intent.getAction().equals(Intent.ACTION_VOICE_COMMAND)) {
	      	  keycode = 0; 
	      } else {
	      	  keycode = event.getAction();
	      }
	         
  	  String buttonMsg = "Button: " + keycode;
	     
    	  if(keycode == 0){
    	  Intent ai = new Intent();
    	  ai.setAction("com.zaltevan.alicoid.startVoiceRecognition");
    	  ai.addCategory(Intent.CATEGORY_DEFAULT);
    	  
    	  String msg = "Sending broadcast " + ai.toUri(0);
    	  
    	  context.sendOrderedBroadcast(ai, null, new AutoStartReceiver(this), null, 0, null, null);		
    	  abortBroadcast();
    	  }
	  }
}
