/*
 * Runs AlicoidActivity under Robolectric, types commands into it, and checks the effect each
 * command has on the shadowed system: started intents, broadcasts, ringer, radios, window flags,
 * chat rows and UDP packets. Each test first calls start, and then type, which submits a command
 * through the add-text dialog and calls settle. The tests then read the answers through last, row
 * or lastBotText, which all look into the activity's answerAdapter. Resolvers (handles), content
 * providers and preferences are prepared before start or before the command that needs them,
 * because the app reads them when the command runs.
 */
package com.zaltevan.alicoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Strings;
import com.zaltevan.alicoid.ui.AlicoidAnalogClock;
import com.zaltevan.alicoid.ui.chat.ChatItem;
import com.zaltevan.alicoid.ui.chat.ClockItem;
import com.zaltevan.alicoid.ui.chat.TimerItem;
import com.zaltevan.alicoid.ui.chat.WeatherItem;
import com.zaltevan.alicoid.ui.chat.WebViewItem;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.CalendarStandIn;
import standin.ContactsStandIn;
import standin.StandInServers;

/** Alarm, ringer, device switches, timer, clock, weather, web and image cards, calendar, Wake-on-LAN. */
@RunWith(AppTestRunner.class)
public class CardsTest {

	static AlicoidActivity start(Intent intent) throws Exception {
		// The local servers must be running before the activity is built, because commands typed
		// later are answered by the chat server.
		StandInServers.start();
		// install-time permissions, as the installer grants them for this target SDK
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so the commands that need them run
		// without a runtime prompt.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// The showSplash extra is set to false so that setup() ends on the chat screen and the
		// menu item for typing is available at once.
		return Robolectric.buildActivity(AlicoidActivity.class, intent.putExtra("showSplash", false)).setup().get();
	}

	/** Types text through the "add text" dialog and waits until the chat server's answer is carried out. */
	static void type(AlicoidActivity activity, String text) throws InterruptedException {
		// Opens the same dialog a user would open, so the whole input path is tested, not only the
		// command parser.
		shadowOf(activity).clickMenuItem(Id.alicoidaddtext);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without settle the assertions would run before the answer has come back from the
		// background task.
		settle();
	}

	/** Runs the main looper until no background task is left (answers may send further queries). */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The loop stops once 20 passes in a row see no active or queued AsyncTask (about 200 ms
		// of quiet), or after 1000 passes (about 10 s) whatever the state.
		for (int quiet = 0, i = 0; quiet < 20 && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Any busy pass resets the count to zero, so a task that an answer starts late still
			// gets waited for.
			quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
			Thread.sleep(10);
		}
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1500 times, 10 ms apart (about 15 s), and runs main-looper work between
		// checks so callbacks posted by background loads can change the condition.
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The condition is checked once more here, so a timeout fails the test with this message
		// instead of silently continuing.
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	static <T extends ChatItem> T last(AlicoidActivity activity, Class<T> type) {
		// Scans from the newest item backwards, so the most recent card of the type wins; null
		// comes back when no item of that type exists.
		for (int i = activity.answerAdapter.getCount() - 1; i >= 0; i--) {
			if (type.isInstance(activity.answerAdapter.getItemAt(i))) {
				return (T) activity.answerAdapter.getItemAt(i);
			}
		}
		return null;
	}

	/** The row the chat list shows for the item. */
	static View row(AlicoidActivity activity, ChatItem item) {
		ListView list = (ListView) activity.findViewById(Id.list);
		// Items are matched by identity, not equality, so the exact card instance returned by last
		// is the one located.
		for (int i = 0; i < activity.answerAdapter.getCount(); i++) {
			if (activity.answerAdapter.getItemAt(i) == item) {
				// Selecting the position scrolls the list so the row is laid out; idling the
				// looper lets that layout happen before the child is read.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				// getChildAt takes an index among the visible children, so the first visible
				// position is subtracted from the adapter position.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		return null;
	}

	static String lastBotText(AlicoidActivity activity) {
		// Reads the very last item whatever its type, so the caller must know that the bot's text
		// reply was added last.
		return activity.answerAdapter.getItemAt(activity.answerAdapter.getCount() - 1).message;
	}

	static void handles(String action, String type) {
		// Makes the package manager report a handler activity for the action (and for the MIME
		// type when one is given), so a lookup for such an intent finds a match.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.handler";
		info.activityInfo.name = "Handler";
		Intent intent = new Intent(action);
		if (type != null) {
			intent.setType(type);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void alarmCarriesTheAskedHourAndMinute() throws Exception {
		// The handler is registered before start so it already exists when the app looks for an
		// alarm activity.
		handles(AlarmClock.ACTION_SET_ALARM, null);
		AlicoidActivity activity = start(new Intent());
		type(activity, "alarm 7:30");
		Intent alarm = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
		assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
		assertEquals(30, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
		// a relative hour keeps the absolute minute
		Calendar inTwoHours = Calendar.getInstance();
		// Computed before typing; for example at 14:50 the expected extra hour is 16, and the
		// minute still has to be 5 from ":05".
		inTwoHours.add(Calendar.HOUR_OF_DAY, 2);
		type(activity, "alarm in 2 hours at :05");
		alarm = shadowOf(activity).getNextStartedActivity();
		assertEquals(inTwoHours.get(Calendar.HOUR_OF_DAY), alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
		assertEquals(5, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
	}

	@Test
	public void ringerGoesSilentAndBack() throws Exception {
		AlicoidActivity activity = start(new Intent());
		// The AudioManager is the shadowed one, so getRingerMode shows what the app set.
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		type(activity, "silent");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(activity.getString(Strings.silence_on), lastBotText(activity));
		type(activity, "loud");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void deviceSwitchesAndMediaButtons() throws Exception {
		AlicoidActivity activity = start(new Intent());
		// Bluetooth is switched on first so that "off" has to produce a real change.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		type(activity, "bluetooth off");
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts enabled, so a "switch" command has to turn it off.
		wifi.setWifiEnabled(true);
		type(activity, "wifi switch");
		assertFalse(wifi.isWifiEnabled());
		type(activity, "music next");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is expected to be the key-up half of the media button press, so both
		// the key code and the action are checked.
		KeyEvent up = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, up.getKeyCode());
		assertEquals(KeyEvent.ACTION_UP, up.getAction());
	}

	@Test
	public void timerCountsDownToDoneSpeaksAndVibrates() throws Exception {
		AlicoidActivity activity = start(new Intent());
		type(activity, "timer 2 seconds");
		TimerItem timer = last(activity, TimerItem.class);
		// The parsed duration must fall in (1000, 2000] ms: more than one second left, at most
		// two.
		assertTrue(timer.durationMillis > 1000 && timer.durationMillis <= 2000);
		// Binding the row is what brings the card on screen, where its countdown runs.
		row(activity, timer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// After 1.1 s of a 2 s timer the shown text has to start with the digit 0, meaning less
		// than one whole second is left.
		assertEquals("0", timer.message.substring(0, 1));
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// While the timer runs, the window keeps the screen on.
		assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
		// the rows leave the window and are made again: the countdown goes on with the time left
		ListView list = (ListView) activity.findViewById(Id.list);
		// Setting the same adapter again throws the rows away and builds new ones, which tests
		// that the countdown state lives in the item and not in the view.
		list.setAdapter(list.getAdapter());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// When the timer ends the keep-screen-on flag is cleared again.
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
		assertEquals(activity.getString(Strings.timer_done), ((TextView) row(activity, timer).findViewById(Id.message)).getText().toString());
		boolean said = false;
		// The spoken text is looked for in every broadcast, not only the last, because other
		// broadcasts may come after it.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			said |= activity.getString(Strings.timer_done_msg).equals(sent.getStringExtra("say"));
		}
		assertTrue(said);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Android's vibration pattern alternates wait and buzz times: 0 ms wait, 200 ms buzz, 100
		// ms pause, 200 ms buzz.
		assertTrue(Arrays.equals(new long[] { 0, 200, 100, 200 }, shadowOf(vibrator).getPattern()));
	}

	@Test
	public void clockCardShowsTheSentTimeAndTicks() throws Exception {
		AlicoidActivity activity = start(new Intent());
		Calendar now = Calendar.getInstance();
		type(activity, "time");
		View view = row(activity, last(activity, ClockItem.class));
		TextView text = (TextView) view.findViewById(Id.message);
		// Hour without padding, minute with two digits, for example 9:05 or 14:30.
		String shown = String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		assertEquals(shown, text.getText().toString());
		assertEquals(now.get(Calendar.MINUTE), ((AlicoidAnalogClock) view.findViewById(Id.analogClock)).getTime().minute);
		// Only the expected value moves forward; the test expects each TIME_TICK to advance the
		// card's own time by one minute rather than re-read the clock.
		now.add(Calendar.MINUTE, 1);
		activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), text.getText().toString());
		// a change of the time reads the clock again; a new time redraws the hands
		activity.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// After a time change the card reads the real clock again, so the expected value is taken
		// afresh too.
		now = Calendar.getInstance();
		assertEquals(String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), text.getText().toString());
		AlicoidAnalogClock clock = (AlicoidAnalogClock) view.findViewById(Id.analogClock);
		assertEquals(now.get(Calendar.MINUTE), clock.getTime().minute);
		// Setting the same time again has to invalidate the view, which shows that setTime always
		// asks for a redraw.
		shadowOf(clock).clearWasInvalidated();
		clock.setTime(clock.getTime());
		assertTrue(shadowOf(clock).wasInvalidated());
	}

	@Test
	public void weatherCardShowsItsDaysWithIcons() throws Exception {
		AlicoidActivity activity = start(new Intent());
		type(activity, "weather in Bonn");
		View view = row(activity, last(activity, WeatherItem.class));
		assertEquals("Bonn", ((TextView) view.findViewById(Id.city)).getText().toString());
		final ViewGroup days = (ViewGroup) view.findViewById(Id.layout);
		// The forecast is expected to hold three day rows, each with a non-empty weekday label.
		assertEquals(3, days.getChildCount());
		assertFalse(((TextView) days.getChildAt(0).findViewById(Id.weekday)).getText().toString().isEmpty());
		// The icons load in the background, so the test waits until every day row's ImageView has
		// a drawable.
		await(() -> {
			for (int i = 0; i < days.getChildCount(); i++) {
				if (((ImageView) days.getChildAt(i).findViewById(Id.image)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		// the banner opens the weather app, or without it the weather page
		view.findViewById(Id.banner).performClick();
		// The test environment has no weather app installed, so the click falls back to the web
		// page.
		assertEquals("http://www.appsite.example/alicoid/t.php?id=1", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void htmlCardShowsItsPage() throws Exception {
		AlicoidActivity activity = start(new Intent());
		type(activity, "html <b>bold</b> text");
		WebView web = (WebView) row(activity, last(activity, WebViewItem.class)).findViewById(Id.layout_webview);
		ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
		// a data URL's content ends at a '#' unless it is base64
		String shown = "base64".equals(page.encoding) ? new String(Base64.decode(page.data, 0), "UTF-8") : page.data.split("#")[0];
		assertTrue(shown, shown.contains("<b>bold</b> text</body>"));
	}

	@Test
	public void imageScreenShowsTheImageAndItsLicence() throws Exception {
		AlicoidActivity activity = start(new Intent());
		String url = "http://www.appsite.example/alicoid/img/weather/200px/sun.png";
		type(activity, "image " + url + " http://www.appsite.example/licence");
		Intent shown = shadowOf(activity).getNextStartedActivity();
		// Showing an image also records its URL as the app's last file, which the upload and link
		// commands use later.
		assertEquals(url, activity.lastFilePath);
		// The screen is built from the very intent the app started, with its url and licence
		// extras.
		final ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, shown).setup().get();
		final ImageView image = (ImageView) screen.findViewById(R.id.image);
		await(() -> image.getDrawable() != null);
		// after a pan, a tall next image fits the screen's height and is centered
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 10, 0));
		image.setImageBitmap(Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888));
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		assertEquals(0, m[Matrix.MTRANS_Y], 0.01);
		// A 100x150 image must be scaled to 470 px high, touching the top edge (translation 0).
		assertEquals(470, 150 * m[Matrix.MSCALE_Y], 0.01);
		// The left margin counts twice, once for each side, and added to the scaled width must
		// give 320, so the image is centred horizontally.
		assertEquals(320, 2 * m[Matrix.MTRANS_X] + 100 * m[Matrix.MSCALE_X], 0.01);
		screen.findViewById(R.id.img_license).performClick();
		assertEquals(Uri.parse("http://www.appsite.example/licence"), shadowOf(screen).getNextStartedActivity().getData());
		// without a licence the link is hidden
		ImageActivity bare = Robolectric.buildActivity(ImageActivity.class, new Intent().putExtra("url", url).putExtra("lic", ""))
				.setup().get();
		assertEquals(View.GONE, bare.findViewById(R.id.img_license).getVisibility());
	}

	@Test
	public void appointmentPrefillsTheEventEditor() throws Exception {
		handles(Intent.ACTION_INSERT, "vnd.android.cursor.item/event");
		AlicoidActivity activity = start(new Intent());
		type(activity, "appointment Dentist tomorrow 9");
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, editor.getAction());
		assertEquals("Dentist", editor.getStringExtra(CalendarContract.Events.TITLE));
		Calendar begin = Calendar.getInstance();
		// The begin time is turned back into a Calendar so that its hour and day can be compared
		// in local time.
		begin.setTimeInMillis(editor.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(9, begin.get(Calendar.HOUR_OF_DAY));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Day of year is compared because both calendars are shifted by the same day, even across
		// a month boundary.
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), begin.get(Calendar.DAY_OF_YEAR));
		type(activity, "calendar");
		assertEquals("com.google.android.calendar", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	/** Hands queries on to a provider and keeps the cursors they answer. */
	static final class Recorder extends ContentProvider {
		/**
		 * The wrapped provider that holds the data; every call is passed on to it without change.
		 */
		final ContentProvider to;
		/**
		 * Every cursor handed out, kept so the test can later check the app closed them.
		 */
		final List<Cursor> cursors = new ArrayList<Cursor>();

		Recorder(ContentProvider to) {
			this.to = to;
		}

		static Recorder around(Class<? extends ContentProvider> provider, String authority) {
			// The inner provider is set up first under the authority, then the Recorder is created
			// under the same authority so resolver calls reach it and it can pass them on.
			return ContentProviderController.of(new Recorder(Robolectric.setupContentProvider(provider, authority)))
					.create(authority).get();
		}

		boolean allClosed() {
			// False when nothing was queried, so a true result also proves the calendar was read.
			return !cursors.isEmpty() && cursors.stream().allMatch(Cursor::isClosed);
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor is recorded before it is returned, so one the caller never closes is
			// still seen by allClosed.
			Cursor cursor = to.query(uri, projection, selection, args, order);
			cursors.add(cursor);
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return to.insert(uri, values);
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return to.update(uri, values, selection, args);
		}

		public int delete(Uri uri, String selection, String[] args) {
			return to.delete(uri, selection, args);
		}

		public String getType(Uri uri) {
			return to.getType(uri);
		}
	}

	@Test
	public void agendaSpeaksTheEventsOfTheChosenCalendarsOnly() throws Exception {
		Recorder calendar = Recorder.around(CalendarStandIn.class, CalendarContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(Calendar.HOUR_OF_DAY, 10);
		at.set(Calendar.MINUTE, 0);
		// Two events at the same time in calendars 1 and 2; only calendar 1 will be chosen, so the
		// title of the second must not be spoken.
		for (String[] event : new String[][] { { "1", "Dentist" }, { "2", "Party" } }) {
			ContentValues values = new ContentValues();
			values.put("calendar_id", event[0]);
			values.put("title", event[1]);
			values.put("dtstart", at.getTimeInMillis());
			// Each event lasts one hour (3 600 000 ms).
			values.put("dtend", at.getTimeInMillis() + 3600000L);
			app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
		}
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		ContentValues anna = new ContentValues();
		anna.put("display_name", "Anna");
		long annaId = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, anna));
		ContentValues birthday = new ContentValues();
		birthday.put("contact_id", annaId);
		birthday.put("mimetype", ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
		birthday.put("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
		// The month is stored as 1-based (Calendar.MONTH counts from 0), so a zero-based 2 becomes
		// "03"; the year 28 years back makes it a birthday that falls on tomorrow.
		birthday.put("data1", String.format("%d-%02d-%02d", at.get(Calendar.YEAR) - 28, at.get(Calendar.MONTH) + 1,
				at.get(Calendar.DAY_OF_MONTH)));
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, birthday);
		AlicoidActivity activity = start(new Intent());
		type(activity, "agenda tomorrow");
		// With no calendars chosen in the settings, the app shows this toast instead of an agenda.
		assertEquals("Bitte w\u00e4hle zuerst die zu durchsuchenden Kalender in den Einstellungen aus.",
				ShadowToast.getTextOfLatestToast());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putStringSet("calendars", new HashSet<String>(Arrays.asList("all", "1"))).commit();
		type(activity, "agenda tomorrow");
		String spoken = lastBotText(activity);
		// Birthdays come from the contacts, not from the calendar, so both sources must show up in
		// one answer.
		assertTrue(spoken, spoken.contains("Dentist") && spoken.contains("Anna"));
		assertFalse(spoken, spoken.contains("Party"));
		// Every cursor the app opened on the calendar must be closed by the time the answer is
		// shown.
		assertTrue(calendar.allClosed());
		// the stored choice keeps its "all"
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getStringSet("calendars", null).contains("all"));
	}

	@Test
	public void agendaWithoutACalendarProviderHasNoAppointments() throws Exception {
		// Only contacts are set up and no calendar provider is set up, so the agenda query for the
		// chosen calendar finds nothing and the no-events text is expected.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		AlicoidActivity activity = start(new Intent());
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putStringSet("calendars", Collections.singleton("1")).commit();
		type(activity, "agenda tomorrow");
		assertEquals(activity.getString(Strings.no_events), lastBotText(activity));
	}

	@Test
	public void wakeOnLanAsksForTheMacOnceThenSendsTheMagicPacket() throws Exception {
		final AlicoidActivity activity = start(new Intent());
		// The first "wake" for a name with no stored MAC opens a dialog asking for it; the entered
		// MAC is used for the packet.
		assertPacket(() -> {
			type(activity, "wake office");
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(Strings.addMacMessage), shadowOf(ask).getMessage().toString());
			((EditText) shadowOf(ask).getView()).setText("00:11:22:aa:bb:cc");
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
		});
		// The second time, the stored MAC is used straight away.
		assertPacket(() -> type(activity, "wake office"));
		// no MAC asked again: the latest dialog is the typing one
		assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(activity, "forget pc office");
		// After "forget pc", the stored entry under "wol_office" is gone.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("wol_office", ""));
	}

	/**
	 * Like Runnable, but its body may throw checked exceptions, so the lambdas can call type and
	 * settle directly.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** The step sends the magic packet for 00:11:22:aa:bb:cc to port 9 of the test network's broadcast address. */
	private static void assertPacket(Step step) throws Exception {
		// The socket is bound before the step runs, so the packet cannot arrive before anyone is
		// listening; port 9 is the usual Wake-on-LAN port.
		try (DatagramSocket receiver = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(testNetworkBroadcast()), 9))) {
			// A missing packet fails after 10 s instead of blocking the test for ever.
			receiver.setSoTimeout(10000);
			step.run();
			DatagramPacket packet = new DatagramPacket(new byte[200], 200);
			receiver.receive(packet);
			// A magic packet is 6 bytes of 0xff followed by the 6-byte MAC repeated 16 times: 6 +
			// 16 * 6 = 102.
			assertEquals(102, packet.getLength());
			byte[] mac = { 0x00, 0x11, 0x22, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc };
			for (int i = 0; i < 102; i++) {
				// Byte i past the header holds MAC byte (i - 6) % 6; for example i = 13 gives
				// mac[1], 0x11.
				assertEquals(i < 6 ? (byte) 0xff : mac[(i - 6) % 6], packet.getData()[i]);
			}
		}
	}

	/**
	 * The broadcast address that WakeOnLan picks (first interface up with one). The test runs only
	 * inside the run's own network namespace, whose veth pair is the only interface besides lo, so no
	 * packet leaves this machine.
	 */
	private static String testNetworkBroadcast() throws Exception {
		List<String> found = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			// Loopback is skipped and so are interfaces that are down, the same choice the app
			// makes, so the test listens where the app sends.
			if (!ni.isLoopback() && ni.isUp()) {
				for (InterfaceAddress address : ni.getInterfaceAddresses()) {
					if (address.getBroadcast() != null) {
						found.add(address.getBroadcast().getHostAddress());
					}
				}
			}
		}
		// .ci/isolated: the veth pair on 10.77.0.0/24
		assertEquals("not in the test network namespace: " + found, Collections.nCopies(2, "10.77.0.255"), found);
		return found.get(0);
	}
}
