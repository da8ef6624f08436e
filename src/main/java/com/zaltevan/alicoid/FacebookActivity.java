/*
 * Posts the message from the "msg" extra to Facebook, or forgets the saved token. With action
 * "forget" it removes the "FacebookToken" preference and finishes with result code 2 and a
 * "Result" extra of 999. Otherwise it posts at once on a FacebookPostThread when a token is saved,
 * or first asks for publish_stream permission through a FacebookAuthListener. The static
 * storeToken and retryLogin let other classes save a token or ask again.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

public class FacebookActivity extends Activity implements DialogListener{

	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private String token;
	
	/**
	 * Set back to 0 whenever onCreate takes the posting path.
	 */
	int loginRetries = 0;
	
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    message = intent.getStringExtra("msg");
		
		String action = intent.getStringExtra("action");
		// Forgetting clears both the stored preference and the in-memory token.
		if (action.equals("forget")) {
			// forget the old access token
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().remove("FacebookToken").commit();
	
			token = "";		
						
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Result", 999);
			setResult(2, returnIntent);			
			finish();
		} else {
			loginRetries = 0;
			token = PreferenceManager.getDefaultSharedPreferences(this).getString("FacebookToken", "");
	
			// An empty string, which is also the default when nothing is saved, means no token
			// yet, so permission is requested before any post.
			if(token.equals("")){
				requestPublishPermission(message);		
			} else {
				postInBackground(token,message); 
			}
		}
	}

	static void storeToken(FacebookActivity activity, String token) {
		// commit writes synchronously, so the next onCreate reads the new token.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("FacebookToken", token).commit();
	}

	static void retryLogin(FacebookActivity activity, String message) {
		activity.requestPublishPermission(message);
	}
	
	private void requestPublishPermission(String message){
    // The listener is given this activity and the message to post.
    facebook.authorize(this, new String[] { "publish_stream" }, new FacebookAuthListener(this, message));		
	}
	
	 
	// Posts the message on a separate thread
	public final void postInBackground(String token, String message) {
	  new FacebookPostThread(this, token, message).start();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    switch (requestCode) {
	    // Only this request code is passed to authorizeCallback, so the SDK can finish its login
	    // flow; all other codes are ignored.
	    case 32665:
	    	facebook.authorizeCallback(requestCode, resultCode, data);
	    	
	      break;
	    }
	  }	
	
	
	/**
	 * The DialogListener methods do nothing; the authorize call reports to FacebookAuthListener
	 * instead.
	 */
	@Override
	public final void onCancel() {}
	@Override
	public final void onComplete(Bundle r) {}
	@Override
	public final void onError(DialogError e) {}
	@Override
	public final void onFacebookError(FacebookError e) {}
}
