/*
 * Turns the "message" extra of an incoming broadcast into a German announcement and sends it as an
 * ordered "say" broadcast. The app's launch intent carries the same text and goes to the final
 * result receiver. The initial result code is RESULT_CANCELED, so the final receiver sees that
 * code unless a receiver of the say broadcast changes it.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AWAReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		String message = extras.getString("message");

		Intent launch = context.getPackageManager()
				.getLaunchIntentForPackage("com.zaltevan.alicoid");
		// The prefix is joined without a space, so the message "Hallo" becomes "Eine neue
		// Nachricht:Hallo".
		String say = "Eine neue Nachricht:" + message;
		launch.putExtra("say", say);

		Intent sayIntent = new Intent();

		sayIntent.setAction("com.zaltevan.alicoid.say");

		sayIntent.putExtra("say", say);
		// Every category in a broadcast intent must be listed in a receiver's filter, so receivers
		// of the say action have to declare CATEGORY_DEFAULT.
		sayIntent.addCategory(Intent.CATEGORY_DEFAULT);

		context.sendOrderedBroadcast(sayIntent, null,
				new IntentForwardingReceiver(this, launch), null, Activity.RESULT_CANCELED, null,
				null);
	}
}
