package com.zaltevan.alicoid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.ui.chat.ChatItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.evvotor.LoadingDialog;
import org.evvotor.RecognitionMode;
import org.evvotor.RecognitionRequest;
import org.evvotor.RecognitionResult;
import org.evvotor.SpeechEngine;
import org.evvotor.SpeechRecognizerImpl;
import org.evvotor.SpeechListener;
import org.evvotor.iSpeechFramework;
import org.evvotor.playback.RecognizerDialog;
import org.evvotor.util.CommandMessage;
import org.evvotor.util.CommandType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.CalendarStandIn;
import standin.ContactsStandIn;
import standin.MediaStandIn;
import standin.StandInServers;
import standin.VoiceApiServer;

/**
 * The session of the start command, run only through Start.main (JUnitCore). It starts the
 * stand-in servers and the launcher activity, then reads one command a line from standard input
 * (README, "The start"), runs the app to rest after each and prints what changed.
 */
@RunWith(AppTestRunner.class)
public class StartSession {

	/** An activity of the app that the session launched. */
	private static final class Screen {
		ActivityController<? extends Activity> controller;
		Activity caller;
		int requestCode = -1;
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private final IdentityHashMap<ChatItem, String> shownItems = new IdentityHashMap<ChatItem, String>();
	private final List<ShadowActivity.IntentForResult> forResult = new ArrayList<ShadowActivity.IntentForResult>();
	private Application app;
	private int dialogsSeen, toastsSeen, notificationsSeen;
	private long lastTick = System.currentTimeMillis();
	private AlicoidActivity shownMain;
	private final java.util.Map<String, Boolean> insideAlerts = new java.util.HashMap<String, Boolean>();
	private int spokenSeen;
	private Object lastSms;
	private final BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
	private boolean scoOn;

	@Test
	public void session() throws Exception {
		// the host's CloseGuard reports (stack traces of objects collected unclosed) stay out of the output
		dalvik.system.CloseGuard.setReporter((message, allocationSite) -> { });
		app = RuntimeEnvironment.getApplication();
		StandInServers.start();
		// install-time permissions, granted as Android grants them to an app of target SDK 22
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// the device's contacts, calendar and media store (photos, and the media scanner that a
		// camera's file output goes through)
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		// the device's media player plays every sound for one second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the microphone and AMR encoder that the speech SDK records with
		sdkDevice();
		// the device's speech recognizer (ShadowSpeechRecognizer delivers what ":mic" says)
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.android.speech";
		recognizer.activityInfo.name = "com.android.speech.Recognizer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		// the device's clock and calendar apps (alarms and new events open them)
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(android.provider.AlarmClock.ACTION_SET_ALARM), recognizer);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event"), recognizer);
		// Bluetooth is on, no headset connected yet (":headset")
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
		// the andFHEM app: its service answers the app's messenger
		android.content.pm.PackageInfo fhem = new android.content.pm.PackageInfo();
		fhem.packageName = "li.klass.fhem";
		shadowOf(app.getPackageManager()).installPackage(fhem);
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(fhem.packageName,
				AlicoidActivity.FHEM_SERVICE), new standin.AndFhemService().onBind(null));
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// a first line ":click" typed ahead touches the splash screen before its timeout
		followActivities();
		in.mark(1 << 16);
		if (in.ready() && ":click".equals(in.readLine())) {
			System.out.println("> :click");
			run(":click");
		} else {
			in.reset();
		}
		settleAndReport();
		System.out.println("ready (type text, or :help)");
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			if (line.equals(":quit")) {
				break;
			}
			System.out.println("> " + line);
			try {
				run(line);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			settleAndReport();
			if (stack.isEmpty()) {
				System.out.println("the app has closed");
				break;
			}
		}
	}

	private void run(String line) throws Exception {
		if (!line.startsWith(":")) {
			type(line);
			return;
		}
		String[] w = line.split(" ", 2);
		String arg = w.length > 1 ? w[1].trim() : "";
		String[] args = arg.length() == 0 ? new String[0] : arg.split(" ");
		AlicoidActivity main = main();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		switch (w[0]) {
		case ":help":
			System.out.println("text | :mic <spoken text> | :menu <item id> | :pick <n> | :button positive|negative|neutral"
					+ " | :edit <text> | :result <request> <result> [<data uri>] [key=value ...]"
					+ " | :broadcast <action> [key=value ...] | :tap <notification n> | :back | :wait <ms> | :location <lat> <lng>"
					+ " | :hold <chat item n> | :sms <number> <text> | :insert <content uri> key=value ... | :row <n>"
					+ " | :start <activity action> | :whatsapp <text>"
					+ " | :tts [cancel] <text> | :dictate <voice ms> [Stop|Cancel <after ms>] | :words <w1,w2,...> <voice ms>"
					+ " | :command sms|call|url <heard> <key>=<number or url> ... [sms text] | :sdkdialog <type> [<image url> [<click url>]]"
					+ " | :click [<id>] | :swipe <n> | :media [<words>] | :headset"
					+ " | :screenshot [file.png] | :quit");
			break;
		case ":mic":
			main.voiceSearchButton.performClick();
			settle();
			SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
			if (sr == null) {
				System.out.println("(no speech recognizer is listening)");
				break;
			}
			Bundle results = new Bundle();
			results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(arg)));
			ShadowSpeechRecognizer shadow = Shadow.extract(sr);
			shadow.triggerOnReadyForSpeech(new Bundle());
			shadow.triggerOnEndOfSpeech();
			shadow.triggerOnResults(results);
			break;
		case ":menu":
			shadowOf(main).clickMenuItem(ReflectionHelpers.getStaticField(Id.class, arg));
			break;
		case ":pick":
			shadowOf(alert).clickOnItem(Integer.parseInt(arg) - 1);
			break;
		case ":button":
			alert.getButton(arg.equals("negative") ? DialogInterface.BUTTON_NEGATIVE
					: arg.equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE).performClick();
			break;
		case ":edit":
			EditText field = findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			field.setText(arg);
			break;
		case ":result":
			Intent data = new Intent();
			for (int i = 2; i < args.length; i++) {
				if (args[i].contains("=")) {
					put(data, args[i]);
				} else {
					data.setData(Uri.parse(args[i]));
				}
			}
			// to the app's screen on top (the one that started the other app's activity)
			deliverResult(top().controller.get(), Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? data : null);
			break;
		case ":broadcast":
			Intent b = new Intent(args[0]);
			for (int i = 1; i < args.length; i++) {
				put(b, args[i]);
			}
			app.sendBroadcast(b);
			break;
		case ":tap":
			List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications();
			all.get(Integer.parseInt(arg) - 1).contentIntent.send();
			break;
		case ":back":
			top().controller.get().onBackPressed();
			break;
		case ":wait":
			ShadowLooper.idleMainLooper(Long.parseLong(arg), TimeUnit.MILLISECONDS);
			break;
		case ":location":
			// a fix from the device's GPS
			android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(args[0]));
			fix.setLongitude(Double.parseDouble(args[1]));
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			fireProximityAlerts(fix);
			break;
		case ":hold":
			// a long press on the n-th chat item opens its context menu (then :pick)
			android.widget.ListView list = (android.widget.ListView) main.findViewById(Id.list);
			list.setSelection(Integer.parseInt(arg) - 1);
			settle();
			list.showContextMenuForChild(list.getChildAt(Integer.parseInt(arg) - 1 - list.getFirstVisiblePosition()));
			break;
		case ":row":
			// a tap on the n-th row of the screen's list (settings, the name screens)
			android.widget.ListView rows = (android.widget.ListView) top().controller.get().findViewById(android.R.id.list);
			int row = Integer.parseInt(arg) - 1;
			rows.performItemClick(rows.getChildAt(row - rows.getFirstVisiblePosition()), row, rows.getItemIdAtPosition(row));
			break;
		case ":insert":
			// a row for the device's contacts, calendar or media store, as their apps add them
			android.content.ContentValues values = new android.content.ContentValues();
			for (String pair : arg.substring(args[0].length()).trim().split("\\s+(?=\\w+=)")) {
				values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
			System.out.println("inserted: " + app.getContentResolver().insert(Uri.parse(args[0]), values));
			break;
		case ":start":
			// the system starts the activity that takes the action (a long press on the search key)
			app.startActivity(new Intent(arg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		case ":whatsapp":
			// a WhatsApp notification, as the accessibility service sees it
			Notification note = new Notification();
			note.contentView = new android.widget.RemoteViews(app.getPackageName(), android.R.layout.simple_list_item_1);
			note.contentView.setTextViewText(android.R.id.text1, arg);
			android.view.accessibility.AccessibilityEvent event = android.view.accessibility.AccessibilityEvent.obtain(
					android.view.accessibility.AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
			event.setPackageName("com.whatsapp");
			event.setParcelableData(note);
			Robolectric.setupService(AlicoidAccessibilityService.class).onAccessibilityEvent(event);
			break;
		case ":sms":
			// an SMS arrives from the number
			app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
					.putExtra("pdus", new Object[] { BackgroundTest.pdu(args[0], arg.substring(args[0].length()).trim()) }));
			break;
		case ":screenshot":
			screenshot(arg.length() > 0 ? arg : "target/screenshot.png");
			break;
		case ":tts":
			// an app's screen shows the speech SDK's loading dialog while the SDK's engine speaks
			launch(new Intent(app, Activity.class), main, -1);
			boolean cancel = arg.startsWith("cancel ");
			SpeechEngine.getInstance(top().controller.get()).speak(cancel ? arg.substring(7) : arg, "en", new SpeechListener() {
				@Override
				public void onCompleted() {
					System.out.println("tts: done");
				}

				@Override
				public void onCancelled() {
					System.out.println("tts: cancelled");
				}

				@Override
				public void onFailed(Exception e) {
					System.out.println("tts: failed " + e.getMessage());
				}

				@Override
				public void onStarted() {
					System.out.println("tts: start");
				}
			});
			long shown = System.currentTimeMillis();
			LoadingDialog loading = new LoadingDialog(top().controller.get());
			loading.setOwnerActivity(top().controller.get());
			loading.show();
			if (cancel) {
				press(loading, "Cancel");
			}
			until(() -> !loading.isShowing());
			System.out.println("loading dialog closed after " + (System.currentTimeMillis() - shown) + " ms");
			break;
		case ":dictate":
			// free-form recognition: the recognizer asks for its dialog, Speak is pressed, the microphone
			// gives the voice; a button (Stop unless given) is pressed after some ms (20 s unless given)
			voiceMs = Integer.parseInt(args[0]);
			SpeechRecognizerImpl dictation = SpeechRecognizerImpl.getInstance(app);
			dictation.setMode(RecognitionMode.FREEFORM_DICTATION);
			Heard heard = new Heard();
			dictation.recognize(heard);
			settleAndReport();
			RecognizerDialog recognizerDialog = RecognizerDialog.current();
			press(recognizerDialog, "Speak");
			long spoke = System.currentTimeMillis();
			int[] peak = new int[1];
			java.util.function.LongPredicate over = after -> {
				peak[0] = Math.max(peak[0], recognizerDialog.getVisualizer().getLevel());
				return heard.over || System.currentTimeMillis() - spoke >= after;
			};
			until(() -> over.test(args.length > 2 ? Long.parseLong(args[2]) : 20000));
			if (!heard.over) {
				press(recognizerDialog, args.length > 2 ? args[1] : "Stop");
			}
			until(() -> over.test(Long.MAX_VALUE));
			System.out.println("level meter peak: " + peak[0]);
			break;
		case ":words":
			// word-list recognition on the device's recognizer engine, with the microphone's voice
			voiceMs = Integer.parseInt(args[args.length - 1]);
			SpeechRecognizerImpl words = SpeechRecognizerImpl.getInstance(app);
			words.addWords(arg.substring(0, arg.lastIndexOf(' ')).split(","));
			words.setMode(RecognitionMode.FREEFORM_DISABLED);
			Heard listened = new Heard();
			words.recognize(listened);
			until(() -> listened.over);
			break;
		case ":command":
			// the SDK's follow-up command for a recognized word: its key's number or URL, then the notification
			CommandMessage message = new CommandMessage(
					CommandType.values()[1 + Arrays.asList("sms", "call", "url").indexOf(args[0])], null);
			message.label = args[0];
			message.addPart("contacts".getBytes());
			java.util.Map<String, String> keys = new java.util.HashMap<String, String>();
			int part = 2;
			for (; part < args.length && args[part].contains("="); part++) {
				keys.put(args[part].substring(0, args[part].indexOf('=')), args[part].substring(args[part].indexOf('=') + 1));
			}
			message.payload = String.join(" ", Arrays.copyOfRange(args, part, args.length)).getBytes();
			int notified = VoiceApiServer.notifications.size();
			// (CommandHandler is package-private in the SDK, so it is made through reflection)
			ReflectionHelpers.callConstructor(Class.forName("org.evvotor.util.CommandHandler").asSubclass(RecognitionRequest.class),
					ReflectionHelpers.ClassParameter.from(CommandMessage.class, message),
					ReflectionHelpers.ClassParameter.from(java.util.Map.class, keys),
					ReflectionHelpers.ClassParameter.from(Context.class, app)).onResult(new RecognitionResult(args[1], 0.9f));
			for (; notified < VoiceApiServer.notifications.size(); notified++) {
				System.out.println("voice API notified: " + VoiceApiServer.notifications.get(notified));
			}
			break;
		case ":sdkdialog":
			// the SDK's dialog host, started with the dialog type (1: the image and its click URL)
			Intent host = new Intent(app, iSpeechFramework.class).putExtra("type", Integer.parseInt(args[0]));
			if (args.length > 1) {
				host.putExtra("iu", args[1]).putExtra("cu", args.length > 2 ? args[2] : args[1]).putExtra("w", 200).putExtra("h", 200);
			}
			app.startActivity(host.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			settleAndReport();
			if (ShadowDialog.getLatestDialog() instanceof org.evvotor.playback.ImageDialog) {
				android.graphics.drawable.Drawable image = ReflectionHelpers.<android.widget.ImageView>getField(
						ShadowDialog.getLatestDialog(), "imageView").getDrawable();
				System.out.println("image: " + (image == null ? "none" : image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()));
			}
			break;
		case ":click":
			// a tap on the view with the id (as in Id) in the latest dialog or the screen on top; without one, mid-screen
			Activity onTop = top().controller.get();
			if (arg.length() == 0) {
				View screen = onTop.getWindow().getDecorView();
				long now = SystemClock.uptimeMillis();
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
					onTop.dispatchTouchEvent(MotionEvent.obtain(now, now, action, screen.getWidth() / 2, screen.getHeight() / 2, 0));
				}
				break;
			}
			int id = ReflectionHelpers.getStaticField(Id.class, arg);
			Dialog latest = ShadowDialog.getLatestDialog();
			View tapped = latest != null && latest.isShowing() && latest.findViewById(id) != null ? latest.findViewById(id)
					: onTop.findViewById(id);
			if (tapped == null) {
				System.out.println("(no such view on the screen)");
			} else {
				tapped.performClick();
			}
			break;
		case ":swipe":
			// a finger swipes the n-th row of the screen's list to the right: down, moves, up
			android.widget.ListView swiped = (android.widget.ListView) top().controller.get().findViewById(android.R.id.list);
			swiped.setSelection(Integer.parseInt(arg) - 1);
			settle();
			View child = swiped.getChildAt(Integer.parseInt(arg) - 1 - swiped.getFirstVisiblePosition());
			int[] at = new int[2], origin = new int[2];
			child.getLocationOnScreen(at);
			swiped.getLocationOnScreen(origin);
			long down = SystemClock.uptimeMillis();
			// screen coordinates (raw), offset to the list's own; 8 % of the width each 20 ms, 80 % in all
			for (int i = 0; i <= 10; i++) {
				MotionEvent e = MotionEvent.obtain(down, down + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 10
						? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at[0] + child.getWidth() * (1 + 8 * i) / 100f,
						at[1] + child.getHeight() / 2f, 0);
				e.offsetLocation(-origin[0], -origin[1]);
				swiped.dispatchTouchEvent(e);
			}
			settle();
			StringBuilder left = new StringBuilder("rows:");
			for (int i = 0; i < swiped.getCount(); i++) {
				left.append(i == 0 ? " " : " | ").append(swiped.getItemAtPosition(i));
			}
			System.out.println(left);
			break;
		case ":media":
			// the headset's media button: key down and up, as the system sends them to the app's receiver; a
			// recognizer the app starts gets ready and hears the words (as with ":mic"), one it stops hears nothing
			SpeechRecognizer was = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
			Intent before = was == null ? null : shadowOf(was).getLastRecognizerIntent();
			boolean listening = main.voiceSearchButton.isRecording();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClassName(app, RemoteControlReceiver.class.getName())
						.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)), null);
			}
			settle();
			ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
			if (recognizer.getLastRecognizerIntent() != null && recognizer.getLastRecognizerIntent() != before) {
				recognizer.triggerOnReadyForSpeech(new Bundle());
				System.out.println("voice input: listening");
				if (arg.length() > 0) {
					Bundle spoken = new Bundle();
					spoken.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(arg)));
					recognizer.triggerOnEndOfSpeech();
					recognizer.triggerOnResults(spoken);
				}
			} else if (listening) {
				recognizer.triggerOnEndOfSpeech();
				recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
				System.out.println("voice input: off");
			}
			break;
		case ":headset":
			// a Bluetooth headset connects: the headset profile's service connects to the app's listeners
			shadowOf(headset).addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
			List<BluetoothProfile.ServiceListener> listeners = ReflectionHelpers.<java.util.Map<Integer,
					List<BluetoothProfile.ServiceListener>>>getField(shadowOf(BluetoothAdapter.getDefaultAdapter()),
					"bluetoothProfileServiceListeners").get(BluetoothProfile.HEADSET);
			for (BluetoothProfile.ServiceListener listener : listeners) {
				listener.onServiceConnected(BluetoothProfile.HEADSET, headset);
			}
			break;
		default:
			System.out.println("unknown command (:help)");
		}
	}

	/**
	 * The device's proximity alerts (Robolectric's location manager keeps none): each alert that the
	 * app keeps in its "proxalerts" preferences fires when the fix crosses its circle, its intent with
	 * the entering flag going to the manifest's receiver (Robolectric's implicit delivery drops the
	 * filter's data part, so it is handed over here, as in LocationTest).
	 */
	private void fireProximityAlerts(android.location.Location fix) throws Exception {
		android.content.SharedPreferences saved = app.getSharedPreferences("proxalerts", 0);
		List<Intent> alerts = new ArrayList<Intent>();
		for (int i = 0; i < saved.getInt("proxalerts_size", 0); i++) {
			alerts.add(Intent.parseUri(saved.getString("proxalerts_" + i, null), 0));
		}
		for (Intent alert : alerts) {
			float[] distance = new float[1];
			android.location.Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
					alert.getDoubleExtra("latitude", 0), alert.getDoubleExtra("longitude", 0), distance);
			boolean entering = distance[0] <= alert.getIntExtra("radius", 0);
			// the first fix inside an alert's circle enters it, a later crossing enters or leaves it
			Boolean was = insideAlerts.put(alert.getDataString(), entering);
			if (was == null ? entering : was != entering) {
				new ProximityIntentReceiver().onReceive(app,
						alert.putExtra(android.location.LocationManager.KEY_PROXIMITY_ENTERING, entering));
			}
		}
	}

	/** Types the text through the activity's own "add text" menu dialog. */
	private void type(String text) {
		shadowOf(main()).clickMenuItem(Id.alicoidaddtext);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialogsSeen = ShadowDialog.getShownDialogs().size();
		findEditText(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Milliseconds of voice (a tone after 200 ms of silence) that the microphone gives each recording. */
	public static volatile int voiceMs = 600;

	/**
	 * The device's part of the speech SDK (also SdkTest's): the microphone, in real time, and the AMR
	 * encoder stand-in as the codec.
	 */
	public static void sdkDevice() {
		java.util.Map<android.media.AudioRecord, long[]> samples = java.util.Collections.synchronizedMap(
				new IdentityHashMap<android.media.AudioRecord, long[]>());
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				if (record.getRecordingState() != android.media.AudioRecord.RECORDSTATE_RECORDING) {
					return 0;
				}
				int rate = record.getSampleRate();
				long[] read = samples.computeIfAbsent(record, r -> new long[1]);
				for (int i = 0; i + 1 < len; i += 2) {
					long sample = read[0]++;
					boolean voiced = sample >= rate / 5 && sample < rate / 5 + (long) rate * voiceMs / 1000;
					short v = voiced ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / rate)) : 0;
					b[off + i] = (byte) v;
					b[off + i + 1] = (byte) (v >> 8);
				}
				try {
					Thread.sleep(len * 500L / rate);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return len;
			}
		});
		android.media.MediaFormat amr = new android.media.MediaFormat();
		amr.setString(android.media.MediaFormat.KEY_MIME, "audio/3gpp");
		amr.setInteger(android.media.MediaFormat.KEY_SAMPLE_RATE, 8000);
		amr.setInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT, 1);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb-standin").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(amr).setIsEncoder(true).build()).build());
		ShadowMediaCodec.addEncoder("amrnb-standin", new ShadowMediaCodec.CodecConfig(320, 32, standin.AmrEncoder::encode));
	}

	/** An app's request to the SDK's recognizer: prints the calls it gets. */
	private static final class Heard extends RecognitionRequest {
		volatile boolean over;

		@Override
		public void onStart() {
			System.out.println("recognition: start");
		}

		@Override
		public void onResult(RecognitionResult result) {
			System.out.println("recognition: result \"" + result.text + "\" confidence " + result.confidence);
		}

		@Override
		public void onFinish() {
			System.out.println("recognition: finish");
			over = true;
		}

		@Override
		public void onError(Exception e) {
			System.out.println("recognition: error " + e);
			over = true;
		}
	}

	/** Runs the main looper in step with the clock until the condition holds, for at most 20 s. */
	private void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(now - lastTick, TimeUnit.MILLISECONDS);
			lastTick = now;
			Thread.sleep(30);
		}
	}

	/** Clicks the button of the dialog that has the text. */
	private static void press(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof android.widget.Button) {
				v.performClick();
				return;
			}
		}
	}

	private static void put(Intent intent, String pair) {
		String key = pair.substring(0, pair.indexOf('='));
		String value = pair.substring(pair.indexOf('=') + 1);
		if (key.equals("category")) {
			intent.addCategory(value.contains(".") ? value : "android.intent.category." + value);
		} else if (key.equals("component")) {
			// to one of the app's receivers (another app's explicit broadcast)
			intent.setClassName(RuntimeEnvironment.getApplication(), AlicoidActivity.class.getPackage().getName() + "." + value);
		} else if (value.equals("true") || value.equals("false")) {
			intent.putExtra(key, Boolean.parseBoolean(value));
		} else {
			intent.putExtra(key, value);
		}
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private AlicoidActivity main() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).controller.get() instanceof AlicoidActivity) {
				return (AlicoidActivity) stack.get(i).controller.get();
			}
		}
		throw new IllegalStateException("the app is not running");
	}

	private Screen top() {
		return stack.get(stack.size() - 1);
	}

	/** Starts an activity of the app for real (the splash, settings, cloud screens...). */
	@SuppressWarnings("unchecked")
	private void launch(Intent intent, Activity caller, int requestCode) {
		Screen s = new Screen();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
					intent.getComponent().getClassName(), true, getClass().getClassLoader());
			s.controller = Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			return;
		}
		s.caller = caller;
		s.requestCode = requestCode;
		stack.add(s);
		// an activity that finishes while it is created goes no further
		if (!s.controller.create().get().isFinishing()) {
			s.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		}
		if (s.controller.get() instanceof AlicoidActivity) {
			shownMain = (AlicoidActivity) s.controller.get();
		}
	}

	private static void deliverResult(Activity to, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, to, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				ReflectionHelpers.ClassParameter.from(Intent.class, data));
	}

	/** Runs the main looper (in step with the wall clock) and the background tasks until all rest. */
	private void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 20000;
		long soft = System.currentTimeMillis() + 3000;
		int quiet = 0;
		while (quiet < 6 && System.currentTimeMillis() < deadline) {
			long now = System.currentTimeMillis();
			long elapsed = now - lastTick;
			lastTick = now;
			try {
				ShadowLooper.idleMainLooper(elapsed, TimeUnit.MILLISECONDS);
			} catch (RuntimeException e) {
				// on a device the app would be gone: report it and go on
				System.out.println("crash: " + e);
			}
			if (scoOn != ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isBluetoothScoOn()) {
				System.out.println("bluetooth sco: " + ((scoOn = !scoOn) ? "on" : "off"));
			}
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| !ShadowLooper.shadowMainLooper().isIdle();
			// a task due soon (end of speech, a dialog's delay) is waited for, for at most 3 s
			long next = ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis();
			boolean soon = next > 0 && next - SystemClock.uptimeMillis() < 1500 && now < soft;
			quiet = busy || soon ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	private void settleAndReport() throws InterruptedException {
		boolean changed = true;
		while (changed) {
			settle();
			changed = followActivities();
		}
		report();
	}

	/** Launches started activities of the app and hands finished ones' results back. */
	private boolean followActivities() {
		boolean changed = false;
		ShadowActivity.IntentForResult r;
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			// (a screen launched in this loop may have started one for a result already)
			while (!stack.isEmpty() && (r = shadowOf(top().controller.get()).getNextStartedActivityForResult()) != null) {
				forResult.add(r);
			}
			int requestCode = -1;
			for (ShadowActivity.IntentForResult f : forResult) {
				if (f.intent.filterEquals(started)) {
					requestCode = f.requestCode;
					forResult.remove(f);
					break;
				}
			}
			System.out.println("activity: " + describe(started) + (requestCode >= 0 ? " for result " + requestCode : ""));
			ResolveInfo own = started.getComponent() == null ? app.getPackageManager().resolveActivity(started, 0) : null;
			if (own != null && own.activityInfo.packageName.equals(app.getPackageName())) {
				// an implicit intent that one of the app's activities takes (a notification's tap)
				started.setClassName(own.activityInfo.packageName, own.activityInfo.name);
			}
			if (!stack.isEmpty() && started.getComponent() != null
					&& started.getComponent().getPackageName().equals(app.getPackageName())) {
				launch(started, top().controller.get(), requestCode);
				changed = true;
			}
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("service: " + describe(service));
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			Activity a = s.controller.get();
			if (a.isFinishing()) {
				stack.remove(i);
				System.out.println("finished: " + a.getClass().getSimpleName());
				if (s.caller != null && s.requestCode >= 0 && !s.caller.isFinishing()) {
					deliverResult(s.caller, s.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				s.controller.close();
				changed = true;
			}
		}
		return changed;
	}

	private void report() {
		if (shownMain != null) {
			ItemFactory adapter = shownMain.answerAdapter;
			IdentityHashMap<ChatItem, String> now = new IdentityHashMap<ChatItem, String>();
			for (int i = 0; i < adapter.getCount(); i++) {
				ChatItem item = adapter.getItemAt(i);
				String text = String.valueOf(item.message);
				now.put(item, text);
				if (!shownItems.containsKey(item)) {
					System.out.println("chat + " + item.itemType + ": " + text);
				} else if (!text.equals(shownItems.get(item))) {
					System.out.println("chat ~ " + item.itemType + ": " + text);
				}
			}
			int removed = 0;
			for (ChatItem item : shownItems.keySet()) {
				removed += now.containsKey(item) ? 0 : 1;
			}
			if (removed > 0) {
				System.out.println("chat - " + removed + " item(s) removed");
			}
			shownItems.clear();
			shownItems.putAll(now);
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Dialog d = dialogs.get(dialogsSeen);
			if (!d.isShowing()) {
				continue;
			}
			StringBuilder sb = new StringBuilder("dialog: ");
			if (d instanceof AlertDialog) {
				ShadowAlertDialog sd = Shadow.extract(d);
				sb.append(sd.getTitle()).append(" | ").append(sd.getMessage());
				CharSequence[] items = null;
				try {
					items = sd.getItems();
				} catch (NullPointerException noList) {
					// a dialog without a list
				} catch (ClassCastException menu) {
					// a context menu's dialog lists menu items
					android.widget.ListAdapter list = ((AlertDialog) d).getListView().getAdapter();
					items = new CharSequence[list.getCount()];
					for (int i = 0; i < items.length; i++) {
						items[i] = String.valueOf(list.getItem(i));
					}
				}
				for (int i = 0; items != null && i < items.length; i++) {
					sb.append(" | ").append(i + 1).append(". ").append(items[i]);
				}
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
						DialogInterface.BUTTON_NEGATIVE }) {
					View button = ((AlertDialog) d).getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE) {
						sb.append(" [").append(((android.widget.Button) button).getText()).append("]");
					}
				}
			} else {
				sb.append(d.getClass().getSimpleName());
			}
			System.out.println(sb);
		}
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault())
				.getLastSentTextMessageParams();
		if (sms != null && sms != lastSms) {
			System.out.println("sms sent: " + sms.getDestinationAddress() + " | " + sms.getText());
			lastSms = sms;
		}
		for (; spokenSeen < standin.VoiceApiServer.spokenTexts.size(); spokenSeen++) {
			System.out.println("said: " + standin.VoiceApiServer.spokenTexts.get(spokenSeen));
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
			System.out.println("toast: " + (text != null ? text : ShadowToast.getTextOfLatestToast()));
		}
		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		for (; notificationsSeen < notes.size(); notificationsSeen++) {
			Notification n = notes.get(notificationsSeen);
			System.out.println("notification " + (notificationsSeen + 1) + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder();
		sb.append(intent.getComponent() != null ? intent.getComponent().getClassName() : "-");
		sb.append(" action=").append(intent.getAction());
		if (intent.getData() != null) {
			sb.append(" data=").append(intent.getData());
		}
		if (intent.getType() != null) {
			sb.append(" type=").append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				sb.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value)
						: value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
			}
		}
		return sb.toString();
	}

	private void screenshot(String path) throws Exception {
		View root = top().controller.get().getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1);
		int h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(path).getAbsoluteFile();
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png + " (" + w + "x" + h + ")");
	}
}
