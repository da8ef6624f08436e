/*
 * Robolectric tests of what the app does without a typed command. They cover SMS read aloud or
 * launching the app, AWAReceiver and WhatsApp messages, the media button and search key starting
 * recognition, Bluetooth SCO during speech, and the keep-screen broadcasts. Spoken output is
 * checked against VoiceApiServer.spokenTexts. Queued receivers and posted work run only when a
 * helper idles the shadow main looper.
 */
package com.zaltevan.alicoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.zaltevan.alicoid.ui.chat.BotMessageItem;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import standin.ContactsStandIn;
import standin.VoiceApiServer;

/** Incoming SMS and messages read aloud, hands-free start, headset audio, screen lock. */
@RunWith(AppTestRunner.class)
public class BackgroundTest {

	/**
	 * Set before each test; the static helpers use it instead of taking a context.
	 */
	static Application APP;

	@Before
	public void freshEngine() throws Exception {
		APP = RuntimeEnvironment.getApplication();
		shadowOf(APP).grantPermissions(Manifest.permission.BLUETOOTH);
		new TtsTest().freshEngine();
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) from the number (international with "+"), with UCS-2 text. */
	static byte[] pdu(String number, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For '+4915112345' this leaves the ten digits 4915112345; the plus only picks the type
		// byte 0x91 instead of 0x81.
		String digits = number.replace("+", "");
		out.write(new byte[] { 0, 4, (byte) digits.length(), (byte) (number.startsWith("+") ? 0x91 : 0x81) });
		// An odd digit count is padded with F, e.g. 12345 becomes 12345F.
		String d = digits.length() % 2 == 1 ? digits + "F" : digits;
		for (int i = 0; i < d.length(); i += 2) {
			// Each pair is written with its digits swapped: '49' becomes byte 0x94, and the padded
			// '5F' becomes 0xF5.
			out.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		// Two bytes per character: 'dinner at eight' has 15 characters and gives 30 bytes.
		byte[] ud = text.getBytes("UTF-16BE");
		// The last byte is that byte count; the cast keeps only eight bits, so 128 characters (256
		// bytes) would be written as 0.
		out.write(new byte[] { 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) ud.length });
		out.write(ud);
		return out.toByteArray();
	}

	static void receiveSms(String text) throws Exception {
		APP.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu("+4915112345", text) }).putExtra("format", "3gpp"));
		// Idling runs the receivers the broadcast queued before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void prefs(String key, boolean value) {
		// commit() writes synchronously, so the setting is in place before the app reads it.
		PreferenceManager.getDefaultSharedPreferences(APP).edit().putBoolean(key, value).commit();
	}

	static void said(String text) throws InterruptedException {
		// Exact match against each recorded text, so spacing and punctuation in the expected
		// string matter.
		CardsTest.await(() -> VoiceApiServer.spokenTexts.contains(text));
	}

	/** Lets the clock run until the app has finished speaking. */
	static void speechEnds(AlicoidActivity app) throws InterruptedException {
		// Waits for speech to begin first, so the loop below cannot end before anything was said.
		CardsTest.await(() -> app.iSpeechBusy);
		// At most 100 rounds of 500 ms, so 50 s of looper time, with a short real sleep for other
		// threads; it does not fail by itself if speech goes on.
		for (int i = 0; i < 100 && app.iSpeechBusy; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(10);
		}
	}

	@Test
	public void smsIsReadByTheRunningApp() throws Exception {
		prefs("read_sms", true);
		AlicoidActivity app = CardsTest.start(new Intent());
		receiveSms("dinner at eight");
		said("New message from +4915112345: dinner at eight");
		// The running app handled the SMS, so nothing was launched.
		assertNull(shadowOf(APP).getNextStartedActivity());
	}

	@Test
	public void smsFromAStoredContactIsAnnouncedWithTheName() throws Exception {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		// Stored as '0151 12345' while the SMS comes from '+4915112345', yet the announcement must
		// use the name.
		CommTest.contact("Anna Berg", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "0151 12345");
		prefs("read_sms", true);
		CardsTest.start(new Intent());
		receiveSms("dinner at eight");
		said("New message from Anna Berg: dinner at eight");
	}

	@Test
	public void smsAskedFirstIsReadAfterAYesWord() throws Exception {
		prefs("read_sms", true);
		prefs("read_sms_ask", true);
		AlicoidActivity app = CardsTest.start(new Intent());
		receiveSms("call me");
		// With read_sms_ask, only a question is said and the text is held back.
		said("New message from +4915112345. Shall I read it to you?");
		CardsTest.type(app, "yes");
		assertEquals("call me", CardsTest.last(app, BotMessageItem.class).message);
	}

	/** Without a running app, it is launched with the message, reads it and closes after speaking. */
	@Test
	public void smsLaunchesTheAppThatIsNotRunning() throws Exception {
		prefs("read_sms", true);
		receiveSms("on my way");
		// No activity is running, so the broadcast launches one and passes the text in the
		// 'Message' extra.
		Intent launch = shadowOf(APP).getNextStartedActivity();
		assertEquals("on my way", launch.getStringExtra("Message"));
		// Started with the recorded launch intent, so its extras reach the activity.
		AlicoidActivity app = CardsTest.start(launch);
		said("New message from +4915112345: on my way");
		speechEnds(app);
		assertTrue(app.isFinishing());
	}

	/** A busy phone drops the message, but the running app still answers the broadcast (no launch). */
	@Test
	public void messageForABusyPhoneIsDropped() throws Exception {
		AlicoidActivity app = CardsTest.start(new Intent());
		((AudioManager) APP.getSystemService(AudioManager.class)).setMode(AudioManager.MODE_RINGTONE);
		// Counted after the ringtone mode was set, so only texts caused by this broadcast would
		// change it.
		int spoken = VoiceApiServer.spokenTexts.size();
		// SmsStartReceiver is the ordered broadcast's final result receiver, so it gets the intent
		// after the running app's receivers.
		APP.sendOrderedBroadcast(new Intent("com.zaltevan.alicoid.sayMessage").addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("Message", "x").putExtra("MessageFrom", "y"), null, new SmsStartReceiver(null, false,
						new Intent(APP, AlicoidActivity.class)), null, 0, null, null);
		CardsTest.settle();
		assertNull(shadowOf(APP).getNextStartedActivity());
		assertEquals(spoken, VoiceApiServer.spokenTexts.size());
	}

	@Test
	public void whatsAppNotificationAndAwaMessageAreSaid() throws Exception {
		AlicoidActivity app = CardsTest.start(new Intent());
		new AWAReceiver().onReceive(APP, new Intent().putExtra("message", "hi"));
		// No space after the colon; the string must match exactly.
		said("Eine neue Nachricht:hi");
		speechEnds(app);
		Notification notification = new Notification();
		notification.contentView = new RemoteViews(APP.getPackageName(), android.R.layout.simple_list_item_1);
		notification.contentView.setTextViewText(android.R.id.text1, "lunch?");
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName("com.whatsapp");
		event.setParcelableData(notification);
		int spoken = VoiceApiServer.spokenTexts.size();
		Robolectric.setupService(AlicoidAccessibilityService.class).onAccessibilityEvent(event);
		// Checks the first text recorded after the event, found by its index.
		CardsTest.await(() -> VoiceApiServer.spokenTexts.size() > spoken
				&& VoiceApiServer.spokenTexts.get(spoken).startsWith("Eine neue Nachricht:"));
		// a notification without contentView is announced too
		speechEnds(app);
		event.setParcelableData(new Notification());
		Robolectric.setupService(AlicoidAccessibilityService.class).onAccessibilityEvent(event);
		// A second new text shows that the notification without contentView was announced as well.
		CardsTest.await(() -> VoiceApiServer.spokenTexts.size() > spoken + 1);
	}

	static void recognizerInstalled() {
		// Puts a token and the useMediaButton flag in the default preferences; the lines below
		// make RECOGNIZE_SPEECH resolve to an activity.
		PreferenceManager.getDefaultSharedPreferences(APP).edit().putString("token", "t").putBoolean("useMediaButton", true).commit();
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.recognizer";
		info.activityInfo.name = "Recognize";
		shadowOf(APP.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
	}

	static void pressMediaButton() {
		// The explicit component means only RemoteControlReceiver gets the ACTION_DOWN of
		// KEYCODE_HEADSETHOOK.
		APP.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(APP, RemoteControlReceiver.class))
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean listening() {
		// True once the newest shadow recognizer has received a recognizer intent.
		return ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
				&& shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null;
	}

	@Test
	public void mediaButtonStartsListeningInTheRunningApp() throws Exception {
		recognizerInstalled();
		CardsTest.start(new Intent());
		pressMediaButton();
		CardsTest.await(BackgroundTest::listening);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNull(shadowOf(APP).getNextStartedActivity());
	}

	/** Without a running app the media button and the search key launch it with autoStart, which listens. */
	@Test
	public void mediaButtonAndSearchKeyLaunchTheAppWithAutoStart() throws Exception {
		recognizerInstalled();
		pressMediaButton();
		Intent launch = shadowOf(APP).getNextStartedActivity();
		assertTrue(launch.getBooleanExtra("autoStart", false));
		// Each default is the opposite of the expected value, so a missing extra fails the check.
		assertFalse(launch.getBooleanExtra("showSplash", true));
		SearchLaunchActivity search = Robolectric.buildActivity(SearchLaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(APP).getNextStartedActivity().getBooleanExtra("autoStart", false));
		assertTrue(search.isFinishing());
		// The app is built from the media-button launch only now, so autoStart alone must start
		// listening.
		Robolectric.buildActivity(AlicoidActivity.class, launch).setup();
		CardsTest.await(BackgroundTest::listening);
	}

	@Test
	public void connectedHeadsetHearsTheAnswerOverSco() throws Exception {
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
		AlicoidActivity app = CardsTest.start(new Intent());
		// SCO must come up after start without any command, because a headset is connected.
		CardsTest.await(() -> app.bluetoothScoActive);
		AudioManager audio = APP.getSystemService(AudioManager.class);
		CardsTest.type(app, "hello there");
		CardsTest.await(() -> app.iSpeechBusy);
		assertTrue(audio.isBluetoothScoOn());
		// the engine tells the end of the utterance
		app.speechCallbacks.onCompleted();
		// Idles so anything onCompleted queued on the main looper runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.iSpeechBusy);
		assertFalse(audio.isBluetoothScoOn());
	}

	@Test
	public void timerKeepsTheScreenOnUntilItEnds() throws Exception {
		AlicoidActivity app = CardsTest.start(new Intent());
		APP.sendOrderedBroadcast(new Intent("com.zaltevan.alicoid.keepScreenOn").addCategory(Intent.CATEGORY_DEFAULT), null);
		shadowOf(Looper.getMainLooper()).idle();
		// Masks the one flag, since other window flags may be set as well.
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		APP.sendOrderedBroadcast(new Intent("com.zaltevan.alicoid.keepScreenOff").addCategory(Intent.CATEGORY_DEFAULT), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
