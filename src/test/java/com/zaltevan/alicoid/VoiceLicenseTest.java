/*
 * Tests the mic button's voice input and the licence and trial dialogs of AlicoidActivity. The
 * start helper optionally saves a token and optionally registers an activity for the
 * recognize-speech intent, then starts the activity. dialogShows scans the shown AlertDialogs by
 * message and stores the match in the static dialog field, which pressButton then clicks, so
 * dialogShows must find a dialog before pressButton is called. Recognizer callbacks are fired by
 * hand through ShadowSpeechRecognizer, and one drawing test reads back a pixel of the recording
 * level band.
 */
package com.zaltevan.alicoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.zaltevan.alicoid.resources.Strings;
import com.zaltevan.alicoid.ui.AlicoidButton;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Voice input with the mic button, and the licence and trial flow. */
@RunWith(AppTestRunner.class)
public class VoiceLicenseTest {

	/**
	 * A null token leaves preferences as they are, so the licence check runs; a token saved under
	 * "token" skips it, as the mic test shows.
	 */
	static AlicoidActivity start(String token, boolean recognizerInstalled) throws Exception {
		if (token != null) {
			// commit writes the token synchronously, so it is in place before the activity reads
			// preferences.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("token", token).commit();
		}
		if (recognizerInstalled) {
			// A resolvable ACTION_RECOGNIZE_SPEECH activity is what counts as an installed
			// recognizer; without one, the mic shows the install hint. The package and class names
			// only have to be present.
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.example.recognizer";
			info.activityInfo.name = "Recognize";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
		}
		return CardsTest.start(new Intent());
	}

	/** Whether an alert dialog with this message shows; it becomes the one pressButton acts on. */
	private static boolean dialogShows(int messageId) {
		// A dialog that has been dismissed stays in getShownDialogs, so isShowing filters it out;
		// the message is compared as a String against the resolved resource.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && shown.isShowing() && RuntimeEnvironment.getApplication()
					.getString(messageId).equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
				// This side effect sets the target of the next pressButton.
				dialog = (AlertDialog) shown;
				return true;
			}
		}
		return false;
	}

	/**
	 * Set only by dialogShows and never reset, so it holds the last match across tests in this
	 * class.
	 */
	private static AlertDialog dialog;

	private static void pressButton(int which) {
		dialog.getButton(which).performClick();
		// Runs whatever the click posted to the main looper before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void micPressSendsSpeechToTheChatAndShowsTheAnswer() throws Exception {
		final AlicoidActivity activity = start("test-token", true);
		// The click starts the recognizer; the wait holds until one exists and has been handed its
		// intent.
		activity.voiceSearchButton.performClick();
		CardsTest.await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
				&& shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
		// with a token the licence check is skipped and the trial notice shows
		CardsTest.await(() -> dialogShows(Strings.trial_text));
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// Ready for speech followed by an RMS of 30 puts the button into its recording state.
		recognizer.triggerOnReadyForSpeech(new Bundle());
		recognizer.triggerOnRmsChanged(30f);
		assertTrue(activity.voiceSearchButton.isRecording());
		// End of speech turns the button into a disabled spinner until the answer arrives.
		recognizer.triggerOnEndOfSpeech();
		assertFalse(activity.voiceSearchButton.isEnabled()); // the spinner, until the answer
		Bundle results = new Bundle();
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("hello");
		// The recognized text goes under RESULTS_RECOGNITION, the key the activity reads heard
		// speech from.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
		recognizer.triggerOnResults(results);
		// Item 0 is the user's words, and item 1 is the answer, which echoes them.
		CardsTest.await(() -> activity.answerAdapter.getCount() >= 2);
		assertEquals("hello", activity.answerAdapter.getItemAt(0).message);
		assertTrue(activity.answerAdapter.getItemAt(1).message.contains("hello"));
		CardsTest.await(() -> activity.voiceSearchButton.isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recordingLevelBandIsAtItsLightEndMidHeight() {
		AlicoidButton button = new AlicoidButton(RuntimeEnvironment.getApplication());
		// A 72x72 layout fixes the drawing size; pixel (67,36) sits at the right edge at half
		// height, where the band is sampled.
		button.layout(0, 0, 72, 72);
		button.setRecording(true);
		button.setRmsdB(30f);
		Bitmap drawn = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(drawn));
		// the level band has faded to its light end at half height
		assertTrue(Integer.toHexString(drawn.getPixel(67, 36)), Color.red(drawn.getPixel(67, 36)) > 140);
	}

	@Test
	public void micPressWithoutRecognizerShowsInstallHint() throws Exception {
		// No recognizer was registered, so the click shows the install hint instead of listening.
		start("test-token", false).voiceSearchButton.performClick();
		CardsTest.await(() -> dialogShows(Strings.stt_must_be_installed));
	}

	@Test
	public void refusedLicenceOffersTrialLoginWhichFailsThenExit() throws Exception {
		// With no token, the licence check runs, and here it is refused.
		AlicoidActivity activity = start(null, true);
		activity.voiceSearchButton.performClick();
		CardsTest.await(() -> dialogShows(Strings.licence_failed));
		// The positive button offers the trial and starts an account chooser for a result.
		pressButton(AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Answering the chooser with RESULT_OK and an account name starts the trial login, which
		// fails and stores no token.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "someone@example.com"));
		CardsTest.await(() -> dialogShows(Strings.trial_login_failed));
		assertFalse(activity.hasToken());
		// The negative button of the failure dialog exits by finishing the activity.
		pressButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void licenceResultsAreKeptWhereTheQueriesReadThem() throws Exception {
		AlicoidActivity activity = start(null, false);
		// A response|signature result is kept in licenseKey and sets no token, while a plain
		// string becomes the token that getToken returns.
		activity.handleLicenseResult("response-data|signature");
		assertEquals("response-data|signature", activity.licenseKey);
		assertFalse(activity.hasToken());
		activity.handleLicenseResult("trial-token");
		assertEquals("trial-token", activity.getToken());
	}
}
