/*
 * Reads the text of notification events from the WhatsApp package and sends it on as an ordered
 * "say" broadcast, paired with a launch intent that carries the same sentence. onServiceConnected
 * asks for every event type with spoken feedback. onAccessibilityEvent keeps only events whose
 * parcelable data is a Notification and pulls the text out of the notification's RemoteViews
 * actions by reflection.
 */
package com.zaltevan.alicoid;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlicoidAccessibilityService extends AccessibilityService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {

		// Only notification events carry a notification to read
		if (!(event.getParcelableData() instanceof Notification)) {
			return;
		}

		Notification notification = (Notification) event.getParcelableData();

		RemoteViews content = notification.contentView;

		// The text stays empty if reflection fails, and the announcement is then only the prefix.
		String notificationText = "";
		try {
			// A notification without contentView has no text to read; the catch below skips it.
			Class<? extends RemoteViews> viewsClass = content.getClass();
			Map<Integer, String> text = new HashMap<Integer, String>();

			// Read the text actions stored in the RemoteViews via reflection
			Field outerFields[] = viewsClass.getDeclaredFields();
			for (int i = 0; i < outerFields.length; i++) {
				if (!outerFields[i].getName().equals("mActions"))
					continue;
				outerFields[i].setAccessible(true);

				ArrayList<Object> actions = (ArrayList<Object>) outerFields[i]
						.get(content);
				for (Object action : actions) {
					Object value = null;
					Integer type = null;
					Integer viewId = null;
					Field innerFields[] = action.getClass().getDeclaredFields();
					for (Field field : innerFields) {
						field.setAccessible(true);
						if (field.getName().equals("value")) {
							value = field.get(action);
							
						} else if (field.getName().equals("type")) {
							type = field.getInt(action);
						} else if (field.getName().equals("viewId")) {
							viewId = field.getInt(action);
						}
					}
					// Only actions whose type field is 9 or 10 are kept. They are keyed by viewId,
					// so a later action for the same view replaces an earlier one.
					if (type != null && (type == 9 || type == 10)) {
						text.put(viewId, value.toString());
					}
				}
			}
			// HashMap order is unspecified, so the pieces may not appear in layout order. Each
			// piece gets a leading space, so the values "A" and "B" give " A B".
			for (String val : text.values()) {
				notificationText = notificationText + " " + val;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent launch = getPackageManager().getLaunchIntentForPackage(
				"com.zaltevan.alicoid");
		String say = "Eine neue Nachricht:" + notificationText;
		launch.putExtra("say", say);

		Intent sayIntent = new Intent();

		sayIntent.setAction("com.zaltevan.alicoid.say");
		sayIntent.putExtra("say", say);
		sayIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendOrderedBroadcast(sayIntent, null, new IntentLaunchReceiver(this, launch),
				null, Activity.RESULT_CANCELED, null, null);

	
	}

	@Override
	public void onInterrupt() {

	}

	@Override
	public void onServiceConnected() {

		AccessibilityServiceInfo info = new AccessibilityServiceInfo();

		info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;

		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;

		// Events of the same type are delivered at most once per 100 ms.
		info.notificationTimeout = 100;

		// Only events from this one package reach the service.
		info.packageNames = new String[] { "com.whatsapp" };

		setServiceInfo(info);
	}
}
