/*
 * Starts voice recognition by sending the ordered "com.zaltevan.alicoid.startVoiceRecognition"
 * broadcast with an initial result of RESULT_CANCELED; its final result goes to a
 * SearchLaunchReceiver that holds this activity.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SearchLaunchActivity extends Activity {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	Intent startVoice = new Intent();
  	  startVoice.setAction("com.zaltevan.alicoid.startVoiceRecognition");
	  startVoice.addCategory(Intent.CATEGORY_DEFAULT);
	  
	  this.sendOrderedBroadcast(startVoice, null, new SearchLaunchReceiver(this), null, Activity.RESULT_CANCELED, null, null);
  }
}
