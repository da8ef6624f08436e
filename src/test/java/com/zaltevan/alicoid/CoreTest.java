package com.zaltevan.alicoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Strings;
import com.zaltevan.alicoid.ui.chat.BotMessageItem;
import com.zaltevan.alicoid.ui.chat.ChatItem;
import com.zaltevan.alicoid.ui.chat.ItemType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ChatServer;
import standin.StandInServers;
import standin.VoiceApiServer;

/** The main activity's start, typed input, answers, the command queue and the server-set state. */
@RunWith(AppTestRunner.class)
public class CoreTest {

	private AlicoidActivity start() throws Exception {
		// With the splash off, the shadow's started-activity queue holds only what the test itself
		// causes.
		return start(new Intent().putExtra("showSplash", false));
	}

	private AlicoidActivity start(Intent intent) throws Exception {
		// The servers start before the activity, so its first requests find them.
		StandInServers.start();
		// a new engine for this test's application (the engine is one per process)
		ReflectionHelpers.setStaticField(org.evvotor.SpeechEngine.class, "instance", null);
		Application app = RuntimeEnvironment.getApplication();
		// Grants each permission the manifest requests, so the activity's permission checks pass
		// without prompts.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// setup() runs the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(AlicoidActivity.class, intent).setup().get();
	}

	/** Types through the menu's "add text" dialog and runs until the answer is carried out. */
	private static void type(AlicoidActivity activity, String text) throws InterruptedException {
		// The menu item opens the text dialog; the dialog's view is the text field, and the
		// positive button submits what is set there.
		shadowOf(activity).clickMenuItem(Id.alicoidaddtext);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CardsTest.settle();
	}

	/** Runs the main looper until no background task is left (for 200 ms: a task handed on waits for its thread). */
	private static ChatItem item(AlicoidActivity activity, int fromEnd) {
		// Counts back from the last item: fromEnd 0 is the newest, and with 3 items fromEnd 1
		// reads index 1.
		return activity.answerAdapter.getItemAt(activity.answerAdapter.getCount() - 1 - fromEnd);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startShowsSplashChatListAndMenu() throws Exception {
		AlicoidActivity activity = start(new Intent());
		// Without "showSplash" set to false the activity first starts SplashScreen.
		assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertSame(activity.answerAdapter, ((ListView) activity.findViewById(Id.list)).getAdapter());
		// A fresh PopupMenu's menu is filled by onCreateOptionsMenu, which must add 5 entries.
		android.view.Menu menu = new PopupMenu(activity, activity.voiceSearchButton).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());
		shadowOf(activity).clickMenuItem(Id.alicoidsettings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(Id.alicoidabout);
		assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashClosesOnTimeoutAndOnTouch() {
		// With a 500 ms timeout the splash still runs at 400 ms and is finishing after a further
		// 200 ms, at 600 ms.
		SplashScreen timed = Robolectric.buildActivity(SplashScreen.class,
				new Intent().putExtra("timeout", 500)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(timed.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(timed.isFinishing());

		SplashScreen touched = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Without a timeout extra, a touch-down closes the splash within 150 ms.
		touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertTrue(touched.isFinishing());
	}

	@Test
	public void typedTextReachesServerAndTheAnswerIsShownAndSpoken() throws Exception {
		AlicoidActivity activity = start();
		type(activity, "hello there");
		// The form carries the text as input, the device id as uid and the user item's id as sid,
		// so an answer can be tied to its request.
		assertEquals("hello there", ChatServer.lastForm.get("input"));
		assertEquals(activity.deviceId, ChatServer.lastForm.get("uid"));
		ChatItem user = item(activity, 1);
		assertEquals(ItemType.USER, user.itemType);
		assertEquals(user.id, ChatServer.lastForm.get("sid"));
		BotMessageItem bot = (BotMessageItem) item(activity, 0);
		assertEquals("You said: hello there", bot.message);
		// The answer item links back to the user item it answers; speech is asynchronous, so the
		// spoken text is awaited.
		assertSame(user, bot.getUser());
		CardsTest.await(() -> VoiceApiServer.spokenTexts.contains("You said: hello there"));
	}

	@Test
	public void nullRecognitionResultAddsNothing() throws Exception {
		AlicoidActivity activity = start();
		int requests = ChatServer.requests;
		// A null recognition result adds no item and sends no request.
		activity.handleSpeechResult(null);
		assertEquals(0, activity.answerAdapter.getCount());
		assertEquals(requests, ChatServer.requests);
	}

	@Test
	public void yesWordAnswersTheQueuedMapOfferBeforeAnythingIsSent() throws Exception {
		AlicoidActivity activity = start();
		type(activity, "where is 52.5,13.4");
		assertTrue(item(activity, 0).message.contains(activity.getString(Strings.would_you_like_to_see_it_on_map)));
		int requests = ChatServer.requests;
		// The yes-word answers the queued offer on the device: the request count stays the same
		// and a view of the geo URI starts.
		type(activity, "yes");
		assertEquals(requests, ChatServer.requests);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString().startsWith("geo:52.5,13.4?z=12"));
		// answered: the next input goes to the server again
		type(activity, "yes");
		assertEquals(requests + 1, ChatServer.requests);
	}

	@Test
	public void aDeclinedQuestionIsOverAndALaterYesAnswersItsOwn() throws Exception {
		AlicoidActivity activity = start();
		type(activity, "facebook Baked plum cake today");
		// After "no" the last item is the server's echo, so the declined post question no longer
		// takes input.
		type(activity, "no");
		assertEquals("You said: no", item(activity, 0).message);
		type(activity, "where is 47.99,7.85");
		// This "yes" answers only the newer map offer: one map view starts and no post activity
		// follows.
		type(activity, "yes");
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("geo:47.99,7.85"));
		// nothing posted
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsTheError() throws Exception {
		AlicoidActivity activity = start();
		// The server command stores the address under "scheme", and the next request goes there,
		// fails, and shows error_communicator as a toast.
		type(activity, "set scheme to http://127.0.0.1:9/");
		assertEquals("http://127.0.0.1:9/", prefs().getString("scheme", null));
		type(activity, "hello");
		assertEquals(activity.getString(Strings.error_communicator), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followUpQuestionTakesTheAnswerWithItsPrefix() throws Exception {
		AlicoidActivity activity = start();
		type(activity, "question what now");
		assertEquals("what now?", item(activity, 0).message);
		// A question sets waitingForReply on the data handler.
		assertTrue(activity.dataHandler.waitingForReply);
		// the menu's help is a request of its own: the question still waits for its answer
		shadowOf(activity).clickMenuItem(Id.alicoidhelp);
		CardsTest.settle();
		assertEquals("Help", ChatServer.lastForm.get("input"));
		assertTrue(item(activity, 0).message.startsWith("Words I know"));
		type(activity, "fine");
		// The reply to the waiting question is sent with a "#" prefix; the next input goes out
		// plain.
		assertEquals("#fine", ChatServer.lastForm.get("input"));
		assertEquals("Your answer: fine", item(activity, 0).message);
		type(activity, "again");
		assertEquals("again", ChatServer.lastForm.get("input"));
	}

	private static boolean shown(String title) {
		// Looks for a showing AlertDialog with the given title among all shown dialogs;
		// String.valueOf turns a null title into "null", which no title here equals.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog
					&& title.equals(String.valueOf(((ShadowAlertDialog) Shadow.extract(d)).getTitle()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void askListensAgainAfterSpeakingAndQuestionDoesNot() throws Exception {
		AlicoidActivity activity = start();
		String noStt = activity.getString(Strings.no_stt);
		type(activity, "question what now");
		// onUtteranceCompleted with this id stands for the end of speech; after a question it must
		// not open voice input.
		activity.onUtteranceCompleted("alicoid talking");
		CardsTest.settle();
		assertFalse(shown(noStt));
		// "fine" answers the question before the "ask" command is typed.
		type(activity, "fine");
		activity.onUtteranceCompleted("alicoid talking");
		type(activity, "ask who is there");
		activity.onUtteranceCompleted("alicoid talking");
		CardsTest.settle();
		// voice input starts again: here no recognizer is installed, so it says so
		assertTrue(shown(noStt));
	}

	@Test
	public void answerCarriesMoodAndLabelAndSsOnlySpeaks() throws Exception {
		AlicoidActivity activity = start();
		type(activity, "quietly psst");
		// A spoken-only answer adds no bot item: the count stays 1, the user item alone.
		assertEquals(1, activity.answerAdapter.getCount());
		CardsTest.await(() -> VoiceApiServer.spokenTexts.contains("psst"));
		type(activity, "mood happy glad to help");
		// The mood reaches the bot item as extraText, and the label reaches the item's label
		// field.
		assertEquals("happy", ((BotMessageItem) item(activity, 0)).extraText);
		type(activity, "label L7 noted");
		assertEquals("L7", item(activity, 0).label);
	}

	@Test
	public void restartClearsTheConversation() throws Exception {
		AlicoidActivity activity = start();
		type(activity, "hello");
		type(activity, "restart");
		// "restart" empties the adapter.
		assertEquals(0, activity.answerAdapter.getCount());
	}

	@Test
	public void updateReplacesTheItemById() throws Exception {
		AlicoidActivity activity = start();
		type(activity, "hello");
		ChatItem earlier = activity.answerAdapter.getItemAt(0);
		type(activity, "update better words");
		// updu: the sent item's text; upd: the answer replaces the earlier request, under its id
		assertEquals(3, activity.answerAdapter.getCount());
		assertEquals("You said: hello", activity.answerAdapter.getItemAt(0).message);
		assertEquals("better words", item(activity, 1).message);
		assertEquals("Updated: better words", item(activity, 0).message);
		assertEquals(earlier.id, item(activity, 0).id);
	}

	@Test
	public void serverSetsPreferencesAndTopic() throws Exception {
		AlicoidActivity activity = start();
		type(activity, "option beep on");
		// Server options set preferences: "beep on" a boolean, "nickname = Sam" a string.
		assertTrue(prefs().getBoolean("beep", false));
		type(activity, "option nickname = Sam");
		assertEquals("Sam", prefs().getString("nickname", null));
		type(activity, "topic cooking");
		// The topic is stored in last_topic; the user item of the next request shows it as its
		// subtitle.
		assertEquals("cooking", prefs().getString("last_topic", null));
		type(activity, "next");
		assertEquals("cooking", item(activity, 1).subtitle);
	}

	@Test
	public void copyThatCopiesTheAnswerBeforeIt() throws Exception {
		AlicoidActivity activity = start();
		type(activity, "copy that");
		// With no earlier answer "copy that" fails with toast_copy_error.
		assertEquals(activity.getString(Strings.toast_copy_error), ShadowToast.getTextOfLatestToast());
		type(activity, "hello");
		// After "hello" it copies the answer before the command onto the clipboard.
		type(activity, "copy that");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("You said: hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void feedbackMenuMailsWithTheAppVersion() throws Exception {
		AlicoidActivity activity = start();
		shadowOf(activity).clickMenuItem(Id.alicoidfeedback);
		// Waits for both the "Feedback" request and a started activity, since either may come
		// first.
		CardsTest.await(() -> ChatServer.lastForm != null && "Feedback".equals(ChatServer.lastForm.get("input"))
				&& shadowOf(activity).peekNextStartedActivity() != null);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail may be a chooser around the send intent, so the subject is read from the inner
		// intent when one exists.
		Intent send = inner != null ? inner : mail;
		assertNotNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains(activity.getAppVersionName()));
	}
}
