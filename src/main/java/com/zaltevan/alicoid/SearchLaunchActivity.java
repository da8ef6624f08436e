package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SearchLaunchActivity extends Activity {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	Intent ai = new Intent();
  	  ai.setAction("com.zaltevan.alicoid.startVoiceRecognition");
	  ai.addCategory(Intent.CATEGORY_DEFAULT);
	  
	  String msg = "Sending broadcast " + ai.toUri(0);
	  
	  this.sendOrderedBroadcast(ai, null, new SearchLaunchReceiver(this), null, 0, null, null);
  }
}
