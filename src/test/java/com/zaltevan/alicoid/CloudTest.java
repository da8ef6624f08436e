/*
 * Drives the cloud commands of AlicoidActivity end to end: uploads, share links, taking a photo,
 * and status posts. Before each test a fresh temporary folder is set as the CloudStore directory,
 * and a photo with unique content becomes the newest row in the media provider. Each command
 * starts a DriveActivity, DropboxActivity or FacebookActivity for a result. run builds that
 * activity from the started intent, waits until it finishes and hands its result back to the app.
 * The tests then compare the files written under CloudStore.dir with the photo's bytes and read
 * the app's last bot message.
 */
package com.zaltevan.alicoid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.google.api.services.drive.model.File;
import com.zaltevan.alicoid.resources.Strings;
import com.zaltevan.alicoid.ui.chat.BotMessageItem;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.CloudStore;
import standin.MediaStandIn;

/** Uploads, share links, photos and Facebook posts through the cloud activities and their stand-ins. */
@RunWith(AppTestRunner.class)
public class CloudTest {

	/**
	 * The photo file in the app's cache directory, and its content.
	 */
	java.io.File photo;
	/**
	 * The nanoTime makes the content unique in each run, so a match proves this run's upload and
	 * not a file left from earlier.
	 */
	byte[] bytes;

	/** A fresh stand-in folder, and a newest photo in the media store. */
	@Before
	public void photo() throws Exception {
		// Each test gets its own empty folder, so files from another test cannot satisfy an
		// assertion.
		System.setProperty("standin.cloud.dir", Files.createTempDirectory("cloud").toString());
		photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
		bytes = ("jpeg " + System.nanoTime()).getBytes("UTF-8");
		Files.write(photo.toPath(), bytes);
		// Registers MediaStandIn for the "media" authority, so the app's MediaStore queries find
		// the row inserted below.
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, photo.getPath());
		// The date taken is now, so this row is the newest photo.
		row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** Runs the activity that the app started for a result (a Drive account picked if given), and hands its result back. */
	static Intent run(AlicoidActivity app, Class<? extends Activity> type, Intent drivePick) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		// Fails at once if the app started a different activity than the test expects.
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		Activity cloud = Robolectric.buildActivity(type, started.intent).setup().get();
		if (drivePick != null) {
			// The cloud activity first asks for an account; the given intent is returned to that
			// request as its RESULT_OK answer.
			shadowOf(cloud).receiveResult(shadowOf(cloud).getNextStartedActivityForResult().intent, Activity.RESULT_OK, drivePick);
		}
		// The result code and intent are only final once the activity is finishing.
		CardsTest.await(cloud::isFinishing);
		CardsTest.settle();
		// The cloud activity's result goes back through the request the app started, as a real
		// result would.
		shadowOf(app).receiveResult(started.intent, shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());
		CardsTest.settle();
		// Returned so tests can look at the extras the cloud activity set.
		return shadowOf(cloud).getResultIntent();
	}

	static String lastBotText(AlicoidActivity app) {
		// Skips other card types and takes the newest bot text message, so later non-text items do
		// not get in the way.
		return CardsTest.last(app, BotMessageItem.class).message;
	}

	@Test
	public void newestPhotoIsUploadedToEitherService() throws Exception {
		AlicoidActivity app = CardsTest.start(new Intent());
		CardsTest.type(app, "upload photo to dropbox");
		run(app, DropboxActivity.class, null);
		assertArrayEquals(bytes, Files.readAllBytes(new java.io.File(CloudStore.dir("dropbox"), "Photos/IMG_1.jpg").toPath()));
		assertEquals(app.getString(Strings.dropbox_update_ok), lastBotText(app));
		// Uploading also remembers the file as the app's last image path.
		assertEquals(photo.getPath(), app.lastImagePath);

		CardsTest.type(app, "upload photo to drive");
		run(app, DriveActivity.class, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "anna@example.com"));
		// The Drive upload keeps the file's remote id in preferences under "id " plus the local
		// path; the id names the folder the file lands in.
		String id = PreferenceManager.getDefaultSharedPreferences(app).getString("id " + photo.getPath(), null);
		// Only one account folder is expected, so the first entry is taken.
		java.io.File account = CloudStore.dir("drive").listFiles()[0];
		assertArrayEquals(bytes, Files.readAllBytes(new java.io.File(account, id + "/IMG_1.jpg").toPath()));
		assertEquals(app.getString(Strings.dropbox_update_ok), lastBotText(app));
	}

	/** A Drive upload that fails (the photo is gone) ends with an error that the app tells. */
	@Test
	public void failedDriveUploadIsTold() throws Exception {
		AlicoidActivity app = CardsTest.start(new Intent());
		// The photo's row stays in the media provider but the file is gone, so the upload has to
		// fail.
		photo.delete();
		CardsTest.type(app, "upload photo to drive");
		run(app, DriveActivity.class, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "anna@example.com"));
		assertEquals(app.getString(Strings.dropbox_update_error), lastBotText(app));
	}

	/** The link of a file Dropbox doesn't hold yet (404) uploads it first; the link then goes into the mail. */
	@Test
	public void shareLinkByMailUploadsAMissingFileFirst() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("cloud", "dropbox").commit();
		AlicoidActivity app = CardsTest.start(new Intent());
		CardsTest.type(app, "link by mail to x@example.com see this");
		// The first run asks for the link and gets 404 back, together with the mail subject
		// carried along.
		Intent missing = run(app, DropboxActivity.class, null);
		assertEquals(404, missing.getIntExtra("error", 0));
		assertEquals("Link", missing.getStringExtra("subj"));
		// The second run has to come back with mode 1.
		assertEquals(1, run(app, DropboxActivity.class, null).getIntExtra("mode", 0));
		// The third run yields the link; its path points at the uploaded copy, whose bytes are
		// compared with the photo.
		String url = run(app, DropboxActivity.class, null).getStringExtra("url");
		assertArrayEquals(bytes, Files.readAllBytes(Paths.get(Uri.parse(url).getPath())));
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("x@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Link", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The link is appended to the typed text after a space.
		assertEquals("see this " + url, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Nothing uploaded or touched yet: the file is not found. */
	@Test
	public void noLastFileIsNotFound() throws Exception {
		AlicoidActivity app = CardsTest.start(new Intent());
		CardsTest.type(app, "link upload by clipboard");
		assertEquals(app.getString(Strings.error_pic_not_found), lastBotText(app));
		// Clearing the last file path and the chat list makes sure the second answer is judged on
		// its own.
		app.lastFilePath = null;
		app.answerAdapter.clear();
		CardsTest.type(app, "upload file");
		assertEquals(app.getString(Strings.error_pic_not_found), lastBotText(app));
	}

	@Test
	public void photoIsTakenThenTheNextCommandRuns() throws Exception {
		AlicoidActivity app = CardsTest.start(new Intent());
		CardsTest.type(app, "photo then upload to drive");
		ShadowActivity.IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is started with this request code; the result below is delivered for the same
		// intent.
		assertEquals(1008, camera.requestCode);
		// A RESULT_OK with no data is enough: the app already knows where the photo goes.
		shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, null);
		CardsTest.settle();
		// After the photo, the rest of the command ("upload to drive") runs with the new photo's
		// path as the file.
		Intent upload = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(DriveActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(app.dataHandler.photoUri.getPath(), upload.getStringExtra("file"));
	}

	@Test
	public void yesWordPostsTheStatusToTheFeed() throws Exception {
		AlicoidActivity app = CardsTest.start(new Intent());
		CardsTest.type(app, "facebook off to the lake");
		// The status is only posted after the confirming word.
		CardsTest.type(app, "yes");
		run(app, FacebookActivity.class, null);
		List<String> feed = Files.readAllLines(new java.io.File(CloudStore.dir("facebook"), "feed.txt").toPath());
		// The last line of the feed file holds the posted text.
		assertEquals("off to the lake", feed.get(feed.size() - 1));
		assertEquals(app.getString(Strings.facebook_update_ok), lastBotText(app));
	}

	/** A stored token the server refuses logs in again once and then posts; the same post again is 506. */
	@Test
	public void refusedTokenLogsInAgainAndADuplicateIsRefused() throws Exception {
		// The stored token "old" is expected to be refused, so the activity has to log in again
		// before posting.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("FacebookToken", "old").commit();
		// The same intent is used for both runs, so the second post is identical to the first.
		Intent post = new Intent(RuntimeEnvironment.getApplication(), FacebookActivity.class).putExtra("msg", "hi").putExtra("action", "");
		FacebookActivity first = Robolectric.buildActivity(FacebookActivity.class, post).setup().get();
		CardsTest.await(first::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		FacebookActivity again = Robolectric.buildActivity(FacebookActivity.class, post).setup().get();
		CardsTest.await(again::isFinishing);
		// The repeated post ends with result code 2 and a "Result" extra of 506.
		assertEquals(2, shadowOf(again).getResultCode());
		assertEquals(506, shadowOf(again).getResultIntent().getIntExtra("Result", 0));
	}

	/** GenericData shows a model's keyed fields and its unknown keys as one map. */
	@Test
	public void genericDataMapsFieldsAndUnknownKeys() {
		File file = new File().setTitle("a.jpg");
		file.put("colour", "red");
		// A value put under a known field name has to reach that field, so getMimeType sees it.
		file.put("mimeType", "image/png");
		assertEquals("image/png", file.getMimeType());
		// A value set through the setter has to be readable by its key.
		assertEquals("a.jpg", file.get("title"));
		Map<String, Object> copy = new HashMap<String, Object>();
		// Iterating over entrySet must yield both the known fields and the extra "colour" key.
		for (Map.Entry<String, Object> e : file.entrySet()) {
			copy.put(e.getKey(), e.getValue());
		}
		assertEquals("red", copy.get("colour"));
		assertEquals("a.jpg", copy.get("title"));
		assertTrue(copy.containsKey("mimeType"));
	}
}
