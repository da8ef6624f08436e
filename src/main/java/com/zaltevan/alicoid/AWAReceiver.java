package com.zaltevan.alicoid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AWAReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle b = intent.getExtras();
		String message = b.getString("message");

		Intent launch = context.getPackageManager()
				.getLaunchIntentForPackage("com.zaltevan.alicoid");
		String say = "Eine neue Nachricht:" + message;
		launch.putExtra("say", say);

		launch.toString();
		launch.getExtras().toString();
		Intent int2 = new Intent();

		int2.setAction("com.zaltevan.alicoid.say");

		int2.putExtra("say", say);
		int2.addCategory(Intent.CATEGORY_DEFAULT);
		String logMessage = "Sending broadcast " + int2.toUri(0);

		context.sendOrderedBroadcast(int2, null,
				new IntentForwardingReceiver(this, launch), null, 0, null,
				null);
	}
}
