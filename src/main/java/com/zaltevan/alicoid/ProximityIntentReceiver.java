/*
 * Handles proximity alert broadcasts: entering counts with mode "enter", leaving with "leave" or
 * "refresh". A refresh for a collection removes that collection's alerts and posts notification
 * 1001, which opens AlicoidActivity with a PROXREFRESH message. Any other matching event posts
 * notification 1000 with the "say" text, removes its alerts, wraps the text in one of two string
 * templates chosen by "alt", and sends it in an ordered "com.zaltevan.alicoid.say" broadcast whose
 * result goes to a ProximityAlertReceiver holding the app launch intent.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class ProximityIntentReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Defaults to false, so an intent without the key is handled as leaving.
		Boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
		String mode      = intent.getStringExtra("mode");
		String msg       = intent.getStringExtra("say");
		
		// For example, entering with mode "leave" matches neither side and the event is ignored.
		if ((  entering && mode.equals("enter")) ||
		    (! entering && (mode.equals("leave") || mode.equals("refresh")))) {

			if (mode.equals("refresh") && intent.hasExtra("collection")) {
				// For example, collection 42 gives the message "PROXREFRESH 42".
				String say = String.format("PROXREFRESH %s", intent.getLongExtra("collection", 0));
				
				ProximityIntentReceiver.removeAlerts(context, intent);
			
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);			
            Intent refreshIntent = new Intent(context.getApplicationContext(), AlicoidActivity.class);
            
            refreshIntent.putExtra("refreshProximity", true);
            refreshIntent.putExtra("refreshmsg", say);
      		  // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
      		  // the newest message is used, and FLAG_ONE_SHOT lets it fire only once.
      		  PendingIntent pi = PendingIntent.getActivity(context, 0,
      				  refreshIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = ProximityIntentReceiver.buildNotification();
            notification.setLatestEventInfo(context,
              context.getString(R.string.exitSearchArea_title), context.getString(R.string.exitSearchArea_msg), pi);
            // IDs 1001 and 1000 keep refresh and nearby notifications from replacing each other.
            nm.notify(1001, notification);				
			} else {
			
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
				// The received intent becomes the notification's content intent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				Notification notification = ProximityIntentReceiver.buildNotification();
				notification.setLatestEventInfo(context,
	        		context.getString(R.string.youAreNear), msg,  pendingIntent);
				nm.notify(1000, notification);
			
				removeAlerts(context, intent);
			
	      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.zaltevan.alicoid");
	      
	      // An alt of 0 or 1 picks a template, and any other value leaves msg as the raw text.
	      switch (intent.getIntExtra("alt", 0)) {
		    case 0:
		    	msg = context.getString(R.string.proxalt0, msg);
		    	break;
		    case 1:
		    	msg = context.getString(R.string.proxalt1, msg);
	      }
	      
	      launchIntent.putExtra("say", msg);
	  		
	  	Intent sayIntent = new Intent();
	  	sayIntent.setAction("com.zaltevan.alicoid.say");
	  	sayIntent.putExtra("say", msg);
	  	sayIntent.addCategory(Intent.CATEGORY_DEFAULT);

	  	// The initial result is RESULT_CANCELED, and ProximityAlertReceiver runs last with the
	  	// launch intent whose "say" was set above.
	  	context.sendOrderedBroadcast(sayIntent, null, new ProximityAlertReceiver(this, launchIntent), null, Activity.RESULT_CANCELED, null, null);		
			}
		}
	}

	/**
	 * With a "collection" extra, the alerts of that collection id, written as a decimal string,
	 * are removed with the flag true; otherwise the alerts matching the "say" text are removed.
	 */
	private static void removeAlerts(Context context, Intent intent) {
		ProximityAlertManager alertManager = new ProximityAlertManager(context);
		if (intent.hasExtra("collection")) {
			
			alertManager.removeProximityAlerts(String.valueOf(intent.getLongExtra("collection", 0)), true);
		} else {			
    alertManager.removeProximityAlerts(intent.getStringExtra("say"));
		}
	}

	/**
	 * Builds an auto-cancel notification with the default vibration and lights and a white LED
	 * that is on for 1.5 s and off for 1.5 s.
	 */
	private static Notification buildNotification() {
		Notification notification = new Notification();
		
		notification.icon = R.drawable.ic_alicoid;
		notification.when = System.currentTimeMillis();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		
		notification.ledARGB = 0xffffffff;
	  notification.ledOnMS = 1500; 
		notification.ledOffMS = 1500;
		
		return notification;
	}

}
