/*
 * Drives text-to-speech through the speech SDK under Robolectric, with media playback faked to
 * last 400 ms so that advancing the main looper 500 ms ends it. Before each test, freshEngine
 * clears the SpeechEngine singleton, so getInstance builds a new engine for the current
 * application. One test speaks a chat answer through the activity and checks the cached audio and
 * what happens when speech completes. Another test calls the engine directly and records
 * SpeechListener callbacks in an Events list to check queueing and each failure path. The
 * remaining tests show LoadingDialog over a bare Activity and check its timed close, its close
 * when the key is missing, and its Cancel button.
 */
package com.zaltevan.alicoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.evvotor.LoadingDialog;
import org.evvotor.SpeechEngine;
import org.evvotor.SpeechListener;
import org.evvotor.playback.SpeechPlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.VoiceApiServer;

/** Spoken answers through the speech SDK's engine and its loading dialog. */
@RunWith(AppTestRunner.class)
public class TtsTest {

	/** The events a SpeechListener hears, in order. */
	static final class Events extends SpeechListener {
		/**
		 * Each callback appends one tag, so a whole run can be compared as one string; the list is
		 * synchronized because CardsTest.await polls it while callbacks add to it.
		 */
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void onCompleted() {
			seen.add("done");
		}

		@Override
		public void onCancelled() {
			// The cancel test expects this tag as the last event once the dialog's Cancel reaches
			// the engine.
			seen.add("reset");
		}

		@Override
		public void onFailed(Exception e) {
			// The exception message is kept so failure causes can be told apart, e.g. "failed
			// unreadable audio" for the IOException registered below.
			seen.add("failed " + e.getMessage());
		}

		@Override
		public void onStarted() {
			seen.add("start");
		}

		@Override
		public void onIdle() {
			seen.add("idle");
		}
	}

	/** A new engine for this test's application (the engine is one per process), and a player that plays 400 ms. */
	@Before
	public void freshEngine() throws Exception {
		// SpeechEngine keeps one static instance per process; setting it to null makes the next
		// getInstance bind to this test's application instead of an earlier test's.
		Field instance = SpeechEngine.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Every data source reports a 400 ms duration, so the 500 ms looper idles in the tests
		// carry playback past its end and trigger completion.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	@Test
	public void answerIsFetchedSpokenAndItsEndRunsTheCompletionRules() throws Exception {
		AlicoidActivity activity = CardsTest.start(new Intent());
		// The reset callback and the pending SMS readout give the end of speech completion work;
		// the last four asserts check its effects.
		activity.speakingListener = new ActivityResetCallback(activity, activity);
		activity.pendingSmsReadout = true;
		CardsTest.type(activity, "hello there");
		// Busy turns true only once the answer's audio has been fetched and handed to the player.
		CardsTest.await(() -> activity.iSpeechBusy);
		assertEquals("You said: hello there", VoiceApiServer.spokenTexts.get(VoiceApiServer.spokenTexts.size() - 1));
		// The cached file starts with a RIFF header, whatever its .mp3 name suggests.
		byte[] audio = Files.readAllBytes(new File(activity.getCacheDir(), "ispeechtts.mp3").toPath());
		assertEquals("RIFF", new String(audio, 0, 4, "US-ASCII"));
		assertEquals(1, activity.speakingCount);
		assertFalse(activity.isFinishing());
		// 500 ms passes the faked 400 ms duration, so the player reports completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		CardsTest.await(() -> !activity.iSpeechBusy);
		// Completion drops the count back to 0, clears the listener, leaves the data handler
		// waiting for a reply and finishes the activity.
		assertEquals(0, activity.speakingCount);
		assertNull(activity.speakingListener);
		assertTrue(activity.dataHandler.waitingForReply);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void textsQueueAndFailuresReachTheFailureCallback() throws Exception {
		AlicoidActivity activity = CardsTest.start(new Intent());
		SpeechEngine engine = SpeechEngine.getInstance(activity);
		Events events = new Events();
		// A text of one space completes at once without playback, so "done" is the first event
		// recorded.
		engine.speak(" ", "en", events);
		assertEquals("done", events.seen.get(0));
		// The second text is queued behind the first and does not start until the first has ended.
		engine.speak("one", "en", events);
		engine.speak("two", "de", events);
		CardsTest.await(() -> events.seen.contains("start"));
		// Firing the player's error listener fails the first text; the engine reports it as
		// "MediaPlayer Error: (what,extra)" with the two numbers passed here.
		shadowOf(SpeechPlayer.mediaPlayer).invokeErrorListener(1, -1004);
		// Four events: the blank text's done, the first start, its failure, and the start of the
		// queued "two".
		CardsTest.await(() -> events.seen.size() == 4);
		assertEquals("failed MediaPlayer Error: (1,-1004)", events.seen.get(2));
		// the second text plays after the first failed
		assertEquals("two", VoiceApiServer.spokenTexts.get(VoiceApiServer.spokenTexts.size() - 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		CardsTest.await(() -> events.seen.size() == 6);
		// After "two" plays out, "idle" follows its "done", which shows the queue is empty.
		assertEquals("[done, start, failed MediaPlayer Error: (1,-1004), start, done, idle]", events.seen.toString());
		// audio the player can't open
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(activity.getCacheDir(), "ispeechtts.mp3")
				.getAbsolutePath()), new IOException("unreadable audio"));
		// The player now throws the registered IOException when it opens the cache file, so the
		// message reaches onFailed as event 6, right after event 5, "start".
		engine.speak("three", "en", events);
		CardsTest.await(() -> events.seen.size() == 8);
		assertEquals("failed unreadable audio", events.seen.get(6));
		// fetched audio that can't be saved
		File saved = new File(activity.getCacheDir(), "ispeechtts.mp3");
		// Putting a directory where the file goes makes saving the fetched audio fail; the
		// reported message begins with that path.
		assertTrue(saved.delete() && saved.mkdir());
		engine.speak("four", "en", events);
		CardsTest.await(() -> events.seen.size() == 10);
		// The actual event is passed as the assertion message, so a mismatch shows what arrived.
		assertTrue(events.seen.get(8), events.seen.get(8).startsWith("failed " + saved.getAbsolutePath()));
	}

	@Test
	public void loadingDialogStaysOneAndAHalfSecondsThenFinishesItsOwner() throws Exception {
		Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingDialog dialog = new LoadingDialog(owner);
		dialog.setOwnerActivity(owner);
		dialog.show();
		// the engine reports loaded at once; the dialog stays for the rest of 1.5 s
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertFalse(owner.isFinishing());
		// Polling lets the rest of the 1.5 s pass; when the dialog closes, it finishes its owner.
		CardsTest.await(() -> !dialog.isShowing());
		assertTrue(owner.isFinishing());
	}

	@Test
	public void loadingDialogWithoutAValidKeyClosesAsAFailedLoad() throws Exception {
		Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
		// Removing the API key from the package meta-data makes loading fail, which must close the
		// dialog and finish the owner.
		shadowOf(owner.getPackageManager()).getInternalMutablePackageInfo(owner.getPackageName())
				.applicationInfo.metaData.remove("org.evvotor.API_KEY");
		LoadingDialog dialog = new LoadingDialog(owner);
		dialog.setOwnerActivity(owner);
		dialog.show();
		CardsTest.await(() -> !dialog.isShowing());
		assertTrue(owner.isFinishing());
	}

	@Test
	public void loadingDialogCancelCancelsTheEngine() throws Exception {
		Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
		Events events = new Events();
		// Speaking first gives the engine work in progress for Cancel to cancel.
		SpeechEngine.getInstance(owner).speak("a long text", "en", events);
		LoadingDialog dialog = new LoadingDialog(owner);
		dialog.setOwnerActivity(owner);
		dialog.show();
		ArrayList<View> cancel = new ArrayList<View>();
		// The Cancel button is found by its visible text in the dialog's view tree.
		dialog.getWindow().getDecorView().findViewsWithText(cancel, "Cancel", View.FIND_VIEWS_WITH_TEXT);
		cancel.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(owner.isFinishing());
		// The cancel reaches the listener's onCancelled, so "reset" is the newest event.
		assertEquals("reset", events.seen.get(events.seen.size() - 1));
	}
}
