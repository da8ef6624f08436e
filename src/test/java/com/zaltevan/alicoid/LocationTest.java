package com.zaltevan.alicoid;

import static com.zaltevan.alicoid.CardsTest.lastBotText;
import static com.zaltevan.alicoid.CardsTest.settle;
import static com.zaltevan.alicoid.CardsTest.start;
import static com.zaltevan.alicoid.CardsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;

import com.zaltevan.alicoid.resources.Strings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ChatServer;
import standin.ContactsStandIn;

/** Own position, answers that need it, and proximity reminders. */
@RunWith(AppTestRunner.class)
public class LocationTest {

	/**
	 * The one application that every helper gets its location, notification and package services
	 * from, so all of them see the same shadow state.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Time and accuracy are set as well as position, because the app compares fixes on them (see
	 * the test of a worse fix).
	 */
	private static Location fix(double lat, double lng, long time, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		location.setAccuracy(accuracy);
		return location;
	}

	private void simulate(Location location) throws Exception {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Runs the work that the listener triggers before the caller asserts anything.
		settle();
	}

	/** The alerts kept in the "proxalerts" preferences. */
	private List<Intent> alerts() throws Exception {
		SharedPreferences saved = app.getSharedPreferences("proxalerts", 0);
		List<Intent> alerts = new ArrayList<Intent>();
		// A missing "proxalerts_size" reads as 0, so an empty store gives an empty list.
		for (int i = 0; i < saved.getInt("proxalerts_size", 0); i++) {
			alerts.add(Intent.parseUri(saved.getString("proxalerts_" + i, null), 0));
		}
		return alerts;
	}

	/**
	 * Fires an alert's registered PendingIntent as the location manager does: its intent, with the
	 * entering flag filled in, goes to the manifest receiver that resolves it (Robolectric's implicit
	 * delivery drops the filter's data part, so it is handed over here).
	 */
	private void fire(Intent alert, boolean entering) throws Exception {
		// The lookup uses the "requestCode" extra (0 if absent) and the alert itself, so it finds
		// only a PendingIntent the app registered with that code and a matching intent.
		PendingIntent registered = PendingIntent.getBroadcast(app, alert.getIntExtra("requestCode", 0), alert,
				PendingIntent.FLAG_NO_CREATE);
		// The saved intent is copied before the entering flag is added, so the registered intent
		// keeps no extra.
		Intent fired = new Intent(shadowOf(registered).getSavedIntent()).putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering);
		// Proves that the manifest filter routes the intent to ProximityIntentReceiver before the
		// receiver is called directly.
		assertEquals(ProximityIntentReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(fired, 0).get(0).activityInfo.name);
		new ProximityIntentReceiver().onReceive(app, fired);
		settle();
	}

	private Notification notification(int id) {
		// Returns null when nothing was posted under the id, which the reminder test uses to check
		// that no notification appeared.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void positionIsKeptAndSentWhenTheAnswerAsksForIt() throws Exception {
		// Asked before any fix, the app answers with its no-position error. After the fix at 52.5,
		// 13.4 it keeps the fix and sends the longitude in the "lng" form field.
		AlicoidActivity activity = start(new Intent());
		type(activity, "where am i");
		assertEquals(activity.getString(Strings.error_no_position), lastBotText(activity));
		simulate(fix(52.5, 13.4, System.currentTimeMillis(), 10));
		assertEquals(52.5, activity.lastLocation.getLatitude(), 0);
		type(activity, "where am i");
		assertEquals("13.4", ChatServer.lastForm.get("lng"));
		assertEquals("You are at 52.5, 13.4.", lastBotText(activity));
	}

	@Test
	public void aWorseFixIsRejectedAndStopsTheUpdates() throws Exception {
		// The second fix is 1000 ms older and 50 m less accurate than the first (10 m). It must
		// leave lastLocation at 52.5, and no location listener may remain registered.
		AlicoidActivity activity = start(new Intent());
		long now = System.currentTimeMillis();
		simulate(fix(52.5, 13.4, now, 10));
		simulate(fix(48.1, 11.6, now - 1000, 50));
		assertEquals(52.5, activity.lastLocation.getLatitude(), 0);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void reminderFiresOnEnteringNotifiesAndIsSpoken() throws Exception {
		// The reminder is stored as one alert carrying its text and latitude. Leaving the area
		// posts nothing under 1000. Entering posts the notification, broadcasts the spoken
		// proxalt0 text and removes the alert from the store.
		AlicoidActivity activity = start(new Intent());
		type(activity, "remind Milk at 52.5, 13.4");
		Intent alert = alerts().get(0);
		assertEquals("Milk", alert.getStringExtra("say"));
		assertEquals(52.5, alert.getDoubleExtra("latitude", 0), 0);
		fire(alert, false);
		assertNull(notification(1000));
		fire(alert, true);
		Notification near = notification(1000);
		assertEquals(activity.getString(Strings.youAreNear), near.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Milk", near.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		boolean said = false;
		// Any broadcast may carry the text, so every sent intent is checked.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			said |= activity.getString(Strings.proxalt0, "Milk").equals(sent.getStringExtra("say"));
		}
		assertTrue(said);
		assertTrue(alerts().isEmpty());
	}

	@Test
	public void contactReminderSendsTheContactsAddress() throws Exception {
		// data4, data7 and data9 are the street, city and postcode columns of a structured postal
		// row. The command sends them joined by spaces in that order after PROXGEO.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		ContentValues anna = new ContentValues();
		anna.put("display_name", "Anna");
		long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, anna));
		ContentValues address = new ContentValues();
		address.put("contact_id", id);
		address.put("mimetype", ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		address.put("data4", "Main Street 1");
		address.put("data7", "Bonn");
		address.put("data9", "53111");
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, address);
		AlicoidActivity activity = start(new Intent());
		type(activity, "remind Flowers at contact Anna");
		assertEquals("ADDPROXCONTACT PROXNAME Anna PROXMODE enter PROXMSG Flowers PROXALT 0 PROXGEO Main Street 1 Bonn 53111",
				ChatServer.lastForm.get("input"));
		assertEquals("Flowers", alerts().get(0).getStringExtra("say"));
	}

	@Test
	public void leavingThePlacesAreaNotifiesAndTheTapRefreshesThem() throws Exception {
		// The search stores four alerts. The one with mode "refresh" is the search area, and each
		// of the others speaks a text that begins with the shown prefix.
		AlicoidActivity activity = start(new Intent());
		simulate(fix(52.5, 13.4, System.currentTimeMillis(), 10));
		type(activity, "places pharmacy nearby");
		List<Intent> alerts = alerts();
		assertEquals(4, alerts.size());
		Intent area = null;
		for (Intent alert : alerts) {
			if ("refresh".equals(alert.getStringExtra("mode"))) {
				area = alert;
			} else {
				assertTrue(alert.getStringExtra("say").startsWith("pharmacy bei pharmacy "));
			}
		}
		// Leaving the area posts notification 1001, clears every alert and leaves a tap intent
		// whose "refreshmsg" holds "PROXREFRESH" and the area's collection id (0 if absent).
		fire(area, false);
		Notification left = notification(1001);
		assertEquals(activity.getString(Strings.exitSearchArea_title), left.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(alerts().isEmpty());
		Intent tap = shadowOf(left.contentIntent).getSavedIntent();
		String query = "PROXREFRESH " + area.getLongExtra("collection", 0);
		assertEquals(query, tap.getStringExtra("refreshmsg"));
		// Opening a new activity with the tap intent sends the refresh query and restores the four
		// alerts.
		Robolectric.buildActivity(AlicoidActivity.class, tap.putExtra("showSplash", false)).setup();
		settle();
		assertEquals(query, ChatServer.lastForm.get("input"));
		assertEquals(4, alerts().size());
		// a place of the collection is removed by its text
		type(activity, "delete reminder " + alerts().get(0).getStringExtra("say"));
		assertEquals(3, alerts().size());
	}
}
