package com.zaltevan.alicoid;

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
    	  
    	  if (phoneState == AudioManager.MODE_IN_CALL) {
    		  return;
    	  }
    	
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        if (bundle != null)
        {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];            
            for (int i=0; i<msgs.length; i++){
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
    
            	if (msgs[i].getOriginatingAddress() != null) {
            		messageFrom = lookupContactName(msgs[i].getOriginatingAddress());
            		
            		if (messageFrom.equals("")) {
            			messageFrom = msgs[i].getOriginatingAddress(); 
            		}
            		
            		message += msgs[i].getMessageBody().toString();
                }
            }
            
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
            
            boolean readsms = settings.getBoolean("read_sms", false);
            if (readsms) {
              boolean when_running = settings.getBoolean("read_sms_when_running", false);
            	
					    Intent ai = context.getPackageManager().getLaunchIntentForPackage("com.zaltevan.alicoid");
					    ai.putExtra("AskBeforeSMS", settings.getBoolean("read_sms_ask", false));  		
					    ai.putExtra("MessageFrom", messageFrom);
					    ai.putExtra("Message", message);
					    ai.toString();
					    ai.getExtras().toString();
					    
					    Intent nai = new Intent();
					    nai.setAction("com.zaltevan.alicoid.sayMessage");
					    nai.putExtra("AskBeforeSMS", settings.getBoolean("read_sms_ask", false));
					    nai.putExtra("MessageFrom", messageFrom);
					    nai.putExtra("Message", message);
					    nai.addCategory(Intent.CATEGORY_DEFAULT);

					    String msg = "Sending broadcast " + nai.toUri(0);
					    
					    this.context.sendOrderedBroadcast(nai, null, new SmsStartReceiver(this, when_running, ai), null, 0, null, null);		
            } 
        }                 	
    }
    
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
