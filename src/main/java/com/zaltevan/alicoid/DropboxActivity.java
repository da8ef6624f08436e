/*
 * Hands a local media file to a Dropbox transfer task, or passes a web address straight back to
 * the caller. onCreate reads the "file" path and "mode" extras, and a path beginning with "http"
 * is returned at once in the result together with the caller's to, by, msg, subj and wasShare
 * extras. Otherwise it builds an app-folder Dropbox session from decoded app credentials and any
 * access token pair saved in default shared preferences. With no saved key it keeps the path in
 * pendingFile and starts authentication, and onResume then reads the login result, saves the token
 * pair and starts the transfer for the kept path. Modes 1 and 2 each start a DropboxTransferTask
 * on the "/Photos/" folder.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.android.AuthActivity;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class DropboxActivity extends Activity {
	
	/**
	 * Sessions reach only the app's own folder, not the whole account.
	 */
	final static private AccessType appFolder = AccessType.APP_FOLDER;
	/**
	 * Set in onCreate by Base64-decoding a string resource and reading the bytes as UTF-8 text,
	 * the same way as appSecret.
	 */
	private String appKey;
	private String appSecret;

	/**
	 * Created in onCreate and read again in onResume, so onResume depends on onCreate having
	 * reached the session setup.
	 */
	DropboxAPI<AndroidAuthSession> api;
	
	/**
	 * Remote folder given to every transfer task this activity starts.
	 */
	private final String photosFolder = "/Photos/";
	
	/**
	 * Set only when authentication has to run first; onResume starts a transfer only when it is
	 * non-null.
	 */
	private String pendingFile = null;
	
	/**
	 * Defaults to 0 when the caller sends no "mode"; it is echoed back in the http result and
	 * passed to each transfer task.
	 */
	private int mode = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Locks the screen to the orientation it has now, so turning the device later does not
		// recreate the activity during login or transfer.
		int curOrientation = getResources().getConfiguration().orientation;
		 
		
		switch (curOrientation) {
         case Configuration.ORIENTATION_LANDSCAPE:
         	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	break;

         case Configuration.ORIENTATION_PORTRAIT:
          	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	break;
		}		
		
		Intent intent = getIntent();
		
		String mediaPath = intent.getStringExtra("file");
		mode = intent.getIntExtra("mode", 0);
			
		// A path that starts with "http", such as one starting with "https", is treated as already
		// remote: it is returned as both url and file and no session is built.
		if (mediaPath.substring(0,4).equals("http")) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("mode", mode);
			returnIntent.putExtra("url", mediaPath);
			returnIntent.putExtra("file", mediaPath);
			
			// Only extras the caller actually sent are copied, so the receiver can still tell a
			// missing extra from an empty one with hasExtra.
			if (intent.hasExtra("to"))
				returnIntent.putExtra("to", intent.getStringExtra("to") );

			if (intent.hasExtra("by"))
				returnIntent.putExtra("by", intent.getStringExtra("by") );

			if (intent.hasExtra("msg"))
				returnIntent.putExtra("msg", intent.getStringExtra("msg") );
			if (intent.hasExtra("subj"))
				returnIntent.putExtra("subj", intent.getStringExtra("subj") );

			if (intent.hasExtra("wasShare"))
				returnIntent.putExtra("wasShare", intent.getBooleanExtra("wasShare", false) );
			
			// The result goes back to the caller with RESULT_OK and the copied extras.
			setResult(RESULT_OK, returnIntent);
			finish();			
			
		} else {
		
			try {
				// Both app credentials come from string resources that hold Base64 text; the
				// decoded bytes are read as UTF-8.
				byte[] decodeKey = Base64.decode(getString(R.string.dbak));
				appKey = new String(decodeKey, "UTF-8");					
				decodeKey = Base64.decode(getString(R.string.dbas));
				appSecret = new String(decodeKey, "UTF-8");				
			} catch (Base64DecoderException e1) {
				// A decoding or charset failure reports RESULT_CANCELED to the caller and asks the
				// activity to finish.
				setResult(RESULT_CANCELED);
				finish(); 
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				setResult(RESULT_CANCELED);
				finish(); 
				e.printStackTrace();
			}
			
			AppKeyPair appKeys = new AppKeyPair(appKey, appSecret);
			
			// Get the Token.
			String key = getPref("ACCESS_KEY", null);
			String secret = getPref("ACCESS_SECRET", null);
			// A saved pair is reused only when both the key and the secret are present; if either
			// is missing the session starts unlinked.
			String[] stored = null;
			if (key != null && secret != null) {
				stored = new String[2];
				stored[0] = key;
				stored[1] = secret;
			}
			
			AndroidAuthSession session;
			// With a stored pair the session is already linked, while the two-argument constructor
			// gives a session that still needs login.
			if (stored != null) {
				AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
				session = new AndroidAuthSession(appKeys, appFolder, accessToken);
			} else {
				session = new AndroidAuthSession(appKeys, appFolder);
			}		
			api = new DropboxAPI<AndroidAuthSession>(session);
	
	      // The default "" makes a missing key count as not linked; this test looks at ACCESS_KEY
	      // only.
	      if (getPref("ACCESS_KEY", "").equals("")) {
	    	    pendingFile = mediaPath;
                // Opens the Dropbox login flow; its outcome is read in onResume when this activity
                // comes back to the front.
                api.getSession().startAuthentication(this);

	      } else {
	    	  // Extras the caller did not send stay null and reach the task as null.
	    	  String recipient = null;
	    	  if(intent.hasExtra("to"))
	    		  recipient = intent.getStringExtra("to");
	    	  
	    	  String by = null;
	    	  if(intent.hasExtra("by"))
	    		  by = intent.getStringExtra("by");

	    	  String message = null;
	    	  if(intent.hasExtra("msg"))
	    		  message = intent.getStringExtra("msg");
	    	  
	    	  String subject = null;
	    	  if(intent.hasExtra("subj"))
	    		  subject = intent.getStringExtra("subj");
	    	  
	    	  boolean wasShare = false;
	    	  if(intent.hasExtra("wasShare"))
	    		  wasShare = intent.getBooleanExtra("wasShare", false);	    	
    		  	    	  
	    	  // Modes 1 and 2 build the same kind of task and differ only in the mode value they
	    	  // pass; any other mode starts no task.
	    	  switch (mode) {
	    	  case 1:
	    		  File uploadFile = new File(mediaPath);	
	      		  DropboxTransferTask uploadTask = new DropboxTransferTask(this, api, photosFolder, uploadFile, this, mode, recipient, by, subject, message, wasShare);
	      		  uploadTask.execute();    		  
	    		  break;
	    	  case 2:
	      		  File linkFile = new File(mediaPath);	      		  
	      		  DropboxTransferTask linkTask = new DropboxTransferTask(this, api, photosFolder, linkFile, this, mode, recipient, by, subject, message, wasShare);
	      		  linkTask.execute();            		  
	      		  break;
	    	  }	    	  
	      }
		}
	}

     /**
      * Runs after onCreate and again each time the activity returns, including after the login
      * flow. It reads the login outcome from the static AuthActivity.result field.
      */
     @Override
     protected void onResume() {
         super.onResume();
         AndroidAuthSession session = api.getSession();

         // The session counts as linked only if token, secret and uid are all non-null and
         // non-empty; for example, an empty uid leaves it false and nothing more is done.
         boolean sessionLinked;
         {
                 Intent authResult = AuthActivity.result;
                 if (authResult != null) {
                         String token = authResult.getStringExtra("ACCESS_TOKEN");
                         String secret = authResult.getStringExtra("ACCESS_SECRET");
                         String uid = authResult.getStringExtra("UID");
                         sessionLinked = (token != null && !token.equals("") && secret != null && !secret.equals("") && uid != null && !uid.equals(""));
                 } else {
                         sessionLinked = false;
                 }
         }
         // The same three values are checked again, and a failure throws IllegalStateException,
         // which is caught below and shown as a toast.
         if (sessionLinked) {
                 try {
                         Intent authResult = AuthActivity.result;
                         if (authResult == null)
                                 throw new IllegalStateException();

                         String token = authResult.getStringExtra("ACCESS_TOKEN");
                         String secret = authResult.getStringExtra("ACCESS_SECRET");
                         String uid = authResult.getStringExtra("UID");

                         if (token == null || token.equals("") 
                                         || secret == null || secret.equals("") 
                                         || uid == null || uid.equals("")) {
                                 throw new IllegalStateException();
                         } else {
                                 session.setAccessTokenPair(new AccessTokenPair(token, secret));
                         }

                         // The pair is read back from the session and saved, so the next onCreate
                         // builds a linked session and skips authentication.
                         AccessTokenPair pair = session.getAccessTokenPair();
                         String key = pair.key;
                         String tokenSecret = pair.secret;
                         setPref("ACCESS_KEY", key);
                         setPref("ACCESS_SECRET", tokenSecret);

                         Intent callerIntent = getIntent();
                         // Only a transfer put off by onCreate is started here; without a pending
                         // path, a resume just saves the token.
                         if (pendingFile != null) {
                           switch (mode) {
                    	  case 1:
                    		  File uploadFile = new File(pendingFile);	 
                    		  boolean wasShare = false;
                             if(callerIntent.hasExtra("wasShare"))
                               wasShare = callerIntent.getBooleanExtra("wasShare", false);	    	

                    		  // Mode 1 passes the raw extras, which are null when missing, the
                    		  // same values the hasExtra checks in mode 2 produce.
                    		  DropboxTransferTask uploadTask = new DropboxTransferTask(this, api, photosFolder, uploadFile, this, mode, callerIntent.getStringExtra("to"),
                    				  callerIntent.getStringExtra("by"), callerIntent.getStringExtra("subj"), callerIntent.getStringExtra("msg"), wasShare);
                    		  uploadTask.execute();    		  
                    		  break;
                    	  case 2:
                    		  String recipient = null;
                    		  if(callerIntent.hasExtra("to"))
                    			  recipient = callerIntent.getStringExtra("to");
                    		  
                    		  String by = null;
                    		  if(callerIntent.hasExtra("by"))
                    			  by = callerIntent.getStringExtra("by");

                    		  String message = null;
                    		  if(callerIntent.hasExtra("msg"))
                    			  message = callerIntent.getStringExtra("msg");
                    		  
                    		  String subject = null;
                    		  if(callerIntent.hasExtra("subj"))
                    			  subject = callerIntent.getStringExtra("subj");
                    		  
                    		  wasShare = false;
                    		  if(callerIntent.hasExtra("wasShare"))
                    			  wasShare = callerIntent.getBooleanExtra("wasShare", false);	    	

                       		  File linkFile = new File(pendingFile);
                 	      		  
                       		  DropboxTransferTask linkTask = new DropboxTransferTask(this, api, photosFolder, linkFile, this, mode, recipient, by, subject, message, wasShare);
                       		  linkTask.execute();   
                    		  break;
                    	  }
                         }
                 } catch (IllegalStateException e) {
                         // Any failure in the block ends here with a long toast, and no transfer
                         // is started.
                         Toast.makeText(this, "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                 }
         }
     }

 	
 	/**
 	 * Reads a string from the default shared preferences and returns def when the key is absent.
 	 */
 	private String getPref(String key, String def) {
 		return PreferenceManager.getDefaultSharedPreferences(this).getString(key, def);
 	}
 	/**
 	 * commit writes synchronously, so the token is stored before any transfer starts.
 	 */
 	private void setPref(String key, String val) {
 		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
 		SharedPreferences.Editor editor = prefs.edit();
 		editor.putString(key, val);
 		editor.commit();
 	}
}
