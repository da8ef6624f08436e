package com.zaltevan.alicoid;

import static com.zaltevan.alicoid.CardsTest.lastBotText;
import static com.zaltevan.alicoid.CardsTest.start;
import static com.zaltevan.alicoid.CardsTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.zaltevan.alicoid.resources.Strings;

import java.lang.reflect.Field;

import org.evvotor.SpeechEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import standin.ContactsStandIn;
import standin.VoiceApiServer;

/** Calls, SMS, WhatsApp, sharing, clipboard, e-mail, maps, navigation, links and intents. */
@RunWith(AppTestRunner.class)
public class CommTest {

	@Before
	public void contactsAndAFreshSpeechEngine() throws Exception {
		// Registers ContactsStandIn under the contacts authority, so rows inserted by contact()
		// and the app's own contact lookups go to the same provider.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		// Clears SpeechEngine's private static instance through reflection, so the next use builds
		// an engine for this test's application rather than keeping one from an earlier test.
		Field instance = SpeechEngine.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Every media source reports MediaInfo(10, 0), a 10 ms duration with no preparation delay,
		// so sounds the app plays finish almost at once without real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
	}

	/** Adds a contact with its numbers (Phone type, number; type null: an e-mail address). */
	static long contact(String name, Object... entries) {
		// The contact row holds only a display name; parseId reads the new row's id from the URI
		// that insert returns, and each data row below carries that id as contact_id.
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ContactsContract.Contacts.CONTENT_URI, values));
		// Entries are read in (type, value) pairs, so an odd count fails on entries[i + 1]; for
		// example, ("Carl", TYPE_HOME, "0401", TYPE_WORK, "0402") gives two phone rows.
		for (int i = 0; i < entries.length; i += 2) {
			// A null in the type slot marks an e-mail pair, and its type is always set to home, so
			// Finn's two addresses are both home addresses.
			boolean mail = entries[i] == null;
			values = new ContentValues();
			values.put("contact_id", id);
			values.put("mimetype", mail ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
			// data2 holds the phone or mail type and data1 the number or address, the columns
			// behind the Phone and Email type and value constants.
			values.put("data2", mail ? Email.TYPE_HOME : (Integer) entries[i]);
			values.put("data1", (String) entries[i + 1]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
		// The returned id lets a test build the contact's URI, as the contact picker test does for
		// its result.
		return id;
	}

	/** Waits until the text was spoken (texts only spoken show no chat item). */
	static void said(String text) throws InterruptedException {
		// The text must equal one element of spokenTexts, so a spoken sentence that only contains
		// it never matches.
		CardsTest.await(() -> VoiceApiServer.spokenTexts.contains(text));
	}

	/** Waits for the next activity the app starts. */
	static Intent next(Activity activity) throws InterruptedException {
		// The one-element array lets the lambda keep the intent it found; the first check stops a
		// later poll from calling getNextStartedActivity again, which would take the next queued
		// intent (or null) and lose the one already found.
		Intent[] started = new Intent[1];
		CardsTest.await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// The intent has been removed from the shadow's queue, so a later next() or
		// getNextStartedActivity sees only newer starts.
		return started[0];
	}

	/** Waits for a choice dialog and gives its entries. */
	static CharSequence[] choices() throws InterruptedException {
		// A dialog without a list gives null items, so the wait goes on until a choice dialog is
		// the latest one shown.
		CardsTest.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
	}

	/**
	 * Expects a direct ACTION_CALL rather than a dialer screen, with the URI built by
	 * concatenation: "0301" must give "tel:0301".
	 */
	static void assertCalls(String number, Intent call) {
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	@Test
	public void mapOfferOpensMapsAfterAYesWord() throws Exception {
		AlicoidActivity activity = start(new Intent());
		type(activity, "where is 52.5, 13.4");
		// The coordinates come back as a question; no activity may start until it is answered.
		assertTrue(lastBotText(activity).contains(activity.getString(Strings.would_you_like_to_see_it_on_map)));
		assertNull(shadowOf(activity).getNextStartedActivity());
		type(activity, "yes");
		// A yes-word answers the offer: both the map centre and the query hold the coordinates, at
		// zoom 12.
		assertEquals("geo:52.5,13.4?z=12&q=52.5,13.4", next(activity).getDataString());
	}

	@Test
	public void mapShowsTheLabelAndNavigationStarts() throws Exception {
		AlicoidActivity activity = start(new Intent());
		type(activity, "map 52.5 13.4 Berlin");
		// The word after the coordinates becomes the query's label in parentheses.
		assertEquals("geo:52.5,13.4?z=12&q=52.5,13.4(Berlin)", next(activity).getDataString());
		type(activity, "navigate to Cologne Cathedral");
		// The destination is URI-encoded, so the space becomes %20.
		assertEquals("google.navigation:q=Cologne%20Cathedral", next(activity).getDataString());
	}

	@Test
	public void oneNumberIsCalledOnTheSpeakerUntilIdle() throws Exception {
		contact("Bob", Phone.TYPE_MOBILE, "0301");
		// The speaker preference must be set before the activity starts the call.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("usePhoneSpeakerOnCall", true).commit();
		AlicoidActivity activity = start(new Intent());
		type(activity, "call bob");
		assertCalls("0301", next(activity));
		said(activity.getString(Strings.calling, "Bob"));
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isSpeakerphoneOn());
		// An idle phone-state broadcast stands for the end of the call; idling the main looper
		// runs the app's receiver before the audio asserts.
		activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isSpeakerphoneOn());
		// After the call the speaker is off and the audio mode is back to normal.
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void severalNumbersAskAndASpokenNumberPicks() throws Exception {
		// Carl has two numbers, so a call asks which one; Dora has only a home number.
		contact("Carl", Phone.TYPE_HOME, "0401", Phone.TYPE_WORK, "0402");
		contact("Dora", Phone.TYPE_HOME, "0501");
		AlicoidActivity activity = start(new Intent());
		type(activity, "call carl");
		assertEquals(2, choices().length);
		// The spoken word "two" picks the second of the two entries, the work number 0402, and
		// closes the dialog.
		type(activity, "two");
		assertCalls("0402", next(activity));
		assertFalse(activity.currentDialog.isShowing());
		// the asked type is missing: a yes-word calls the one number there is
		type(activity, "call dora mobile");
		// Asking for a mobile number Dora lacks gives the mismatch message and no call until a
		// yes-word.
		assertEquals(activity.getString(Strings.call_type_mismatch, "Dora"), lastBotText(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		type(activity, "yes");
		assertCalls("0501", next(activity));
	}

	@Test
	public void aPickedContactIsCalledAndItsAliasLearned() throws Exception {
		// "annie" matches neither name exactly, so both are offered, with "show all contacts" as
		// the third item.
		contact("Anna Berg", Phone.TYPE_MOBILE, "0601");
		contact("Anne Smith", Phone.TYPE_MOBILE, "0602");
		AlicoidActivity activity = start(new Intent());
		type(activity, "call annie");
		CharSequence[] items = choices();
		assertEquals(activity.getString(Strings.show_all_contacts), items[2]);
		// The order of the two names is not fixed, so the index is found by checking item 0;
		// clicking Anne Smith must call 0602.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items[0].equals("Anne Smith") ? 0 : 1);
		assertCalls("0602", next(activity));
		// the tap answered the choice: the next input (its "on" is in "one") goes to the server
		type(activity, "meet on the lawn");
		// The server's echo shows that "meet on the lawn" was not taken as an answer to the
		// finished choice.
		assertEquals("You said: meet on the lawn", lastBotText(activity));
		// The learned alias makes the second "call annie" call at once, without a dialog.
		type(activity, "call annie");
		assertCalls("0602", next(activity));
		// Forgetting the alias brings the three-item choice back.
		type(activity, "forget contact annie");
		type(activity, "call annie");
		assertEquals(3, choices().length);
	}

	@Test
	public void aNameNotFoundOpensTheContactPicker() throws Exception {
		AlicoidActivity activity = start(new Intent());
		type(activity, "call zoe");
		// No Zoe exists, so the app speaks the not-found text and opens a contact picker.
		said(activity.getString(Strings.contact_not_found_show_list, "zoe"));
		Intent pick = next(activity);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The contact is inserted only now, so the picked URI points to a real row when the result
		// arrives.
		long zoe = contact("Zoe", Phone.TYPE_MOBILE, "0701");
		// receiveResult delivers the picked contact's URI to the activity as the result of the
		// pick intent.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, zoe)));
		// The picked contact's number is called, and the next "call zoe" calls it again without
		// the picker.
		assertCalls("0701", next(activity));
		type(activity, "call zoe");
		assertCalls("0701", next(activity));
	}

	@Test
	public void smsIsSentOrComposedByMode() throws Exception {
		contact("Bob", Phone.TYPE_MOBILE, "0301");
		contact("Eve", Phone.TYPE_HOME, "0801");
		AlicoidActivity activity = start(new Intent());
		// "sms now" sends through SmsManager straight away; the shadow keeps the last message's
		// address and text.
		type(activity, "sms now bob: see you");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0301", sent.getDestinationAddress());
		assertEquals("see you", sent.getText());
		// Without "now" the app opens a composer with an smsto: URI and the text in sms_body.
		type(activity, "sms bob: later");
		Intent composer = next(activity);
		assertEquals("smsto:0301", composer.getDataString());
		assertEquals("later", composer.getStringExtra("sms_body"));
		// Eve has only a home number, so nothing is sent and the no-mobile-number text is spoken.
		type(activity, "sms eve: hi");
		said(activity.getString(Strings.no_mobile_number, "Eve"));
	}

	@Test
	public void whatsappShareCopyLinkAndIntent() throws Exception {
		AlicoidActivity activity = start(new Intent());
		type(activity, "whatsapp hello there");
		// The started intent wraps the WhatsApp intent in EXTRA_INTENT; the package and text are
		// read from that inner intent.
		Intent wa = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", wa.getPackage());
		assertEquals("hello there", wa.getStringExtra(Intent.EXTRA_TEXT));
		type(activity, "share good news");
		// Sharing also wraps its send intent in EXTRA_INTENT, carrying the text after "share".
		assertEquals("good news", ((Intent) next(activity).getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT));
		type(activity, "copy some text");
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// "copy" puts the rest of the input on the clipboard as the first item of the primary
		// clip.
		assertEquals("some text", clip.getPrimaryClip().getItemAt(0).getText().toString());
		type(activity, "open http://www.appsite.example/x");
		// "open" starts a view of the given address.
		assertEquals("http://www.appsite.example/x", next(activity).getDataString());
		type(activity, "intent x#Intent;S.k=v");
		// An intent string the app cannot open ends in a spoken "Cannot open" with the input, not
		// an activity start.
		said("Cannot open x#Intent;S.k=v");
	}

	@Test
	public void mailAsksForTheAddressAndTakesAPickedAttachment() throws Exception {
		// Finn has two e-mail addresses and no phone number.
		contact("Finn", null, "finn@home.example", null, "finn@work.example");
		AlicoidActivity activity = start(new Intent());
		// "mail NAME subject SUBJECT: BODY": with two addresses the app speaks choose_mail and
		// offers both, and "2" picks the second.
		type(activity, "mail finn subject Plans: see you at 8");
		said(activity.getString(Strings.choose_mail));
		assertEquals(2, choices().length);
		type(activity, "2");
		Intent mail = next(activity);
		// The mail goes out as ACTION_SEND typed message/rfc822, with the subject and body split
		// at the colon.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "finn@work.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Plans", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("see you at 8", mail.getStringExtra(Intent.EXTRA_TEXT));
		// A trailing "with choice" asks for an attachment first: a pick intent starts before any
		// mail, and the body stays "look".
		type(activity, "mail x@y.example subject Pic: look with choice");
		Intent pick = next(activity);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Only after the picked file's URI comes back is the mail started, carrying that URI in
		// EXTRA_STREAM.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
		mail = next(activity);
		assertArrayEquals(new String[] { "x@y.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("look", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("file:///sdcard/a.jpg"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		type(activity, "feedback");
		// The "feedback" command's mail subject is built from the app's version name.
		assertEquals(activity.getString(Strings.feedback_mail_subject, activity.getAppVersionName()),
				next(activity).getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
