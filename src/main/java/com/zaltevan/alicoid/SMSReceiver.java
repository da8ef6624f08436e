/*
 * Reads incoming SMS broadcasts and passes the text on to be spoken when the read_sms preference
 * is on. Nothing happens while the audio mode is in-call. Each PDU is decoded and the bodies are
 * joined in order, and the sender becomes the contact name found through PhoneLookup or else the
 * raw address. The result goes out in an ordered "com.zaltevan.alicoid.sayMessage" broadcast whose
 * final result reaches an SmsStartReceiver, together with the read_sms_when_running flag and a
 * launch intent carrying the same extras.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive, so lookupContactName can reach the content resolver.
	 */
	private Context context;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	  this.context = context;
    	
    	  String message = "";
    	  String messageFrom = "";
    	  // Fetches any SMS Message from intent
    	  
    	  // drop if in call
    	  AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	  int phoneState = am.getMode();	  
    	  
    	  // An incoming text is dropped while the audio mode shows a call in progress.
    	  if (phoneState == AudioManager.MODE_IN_CALL) {
    		  return;
    	  }
    	
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        if (bundle != null)
        {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            // One SmsMessage per PDU, so a long text split into several PDUs arrives as several
            // entries.
            msgs = new SmsMessage[pdus.length];            
            for (int i=0; i<msgs.length; i++){
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
    
            	// A PDU with no originating address is skipped completely, body included.
            	if (msgs[i].getOriginatingAddress() != null) {
            		messageFrom = lookupContactName(msgs[i].getOriginatingAddress());
            		
            		// An unknown number gives an empty name, so the sender becomes the address
            		// itself.
            		if (messageFrom.equals("")) {
            			messageFrom = msgs[i].getOriginatingAddress(); 
            		}
            		
            		// Bodies are joined with no separator, so "Hel" and "lo" give "Hello";
            		// messageFrom ends up holding the sender of the last part.
            		message += msgs[i].getMessageBody();
                }
            }
            
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
            
            boolean readSms = settings.getBoolean("read_sms", false);
            if (readSms) {
              boolean onlyWhileRunning = settings.getBoolean("read_sms_when_running", false);
            	
					    Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.zaltevan.alicoid");
					    launch.putExtra("AskBeforeSMS", settings.getBoolean("read_sms_ask", false));  		
					    launch.putExtra("MessageFrom", messageFrom);
					    launch.putExtra("Message", message);
					    
					    Intent sayMessage = new Intent();
					    sayMessage.setAction("com.zaltevan.alicoid.sayMessage");
					    sayMessage.putExtra("AskBeforeSMS", settings.getBoolean("read_sms_ask", false));
					    sayMessage.putExtra("MessageFrom", messageFrom);
					    sayMessage.putExtra("Message", message);
					    sayMessage.addCategory(Intent.CATEGORY_DEFAULT);

					    // The initial result is RESULT_CANCELED, which receivers can change before
					    // SmsStartReceiver runs last.
					    this.context.sendOrderedBroadcast(sayMessage, null, new SmsStartReceiver(this, onlyWhileRunning, launch), null, Activity.RESULT_CANCELED, null, null);		
            } 
        }                 	
    }
    
  /**
   * Returns the display name of the first contact matching the number, or "" when there is no
   * match or the cursor is null.
   */
  private String lookupContactName(String address) {
      String name = "";
      
      Uri uri = Uri.withAppendedPath(
          PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
      
      Cursor cursor = context.getContentResolver().query(uri,
              new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME }, null, null, null);
      try {
          if (cursor != null && cursor.getCount() > 0) {
              cursor.moveToNext();
              name = cursor.getString(cursor
                  .getColumnIndex(PhoneLookup.DISPLAY_NAME));
          }
      } finally {
          if (cursor != null) {
              cursor.close();
          }
      }
      return name;
  }    
}
