package com.zaltevan.alicoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Strings;
import com.zaltevan.alicoid.ui.chat.ChatItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CalendarStandIn;
import standin.ChatServer;
import standin.ContactsStandIn;

/** Settings and its name screens, About, what's new and news, the chat item context menu. */
@RunWith(AppTestRunner.class)
public class ScreensTest {

	@Test
	public void calendarsChosenInSettingsDecideTheAgenda() throws Exception {
		// without a calendar provider there is no calendar to choose
		assertEquals(0, ((MultiSelectListPreference) Robolectric.buildActivity(SettingsActivity.class).setup().get()
				.findPreference("calendars")).getEntries().length);
		Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		Calendar at = Calendar.getInstance();
		// Each calendar gets one event tomorrow, starting in the 10 o'clock hour (minutes kept
		// from now) and lasting 3600000 ms, one hour.
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(Calendar.HOUR_OF_DAY, 10);
		for (String[] entry : new String[][] { { "Work", "Dentist" }, { "Home", "Party" } }) {
			ContentValues calendar = new ContentValues();
			calendar.put("name", entry[0]);
			calendar.put("calendar_displayName", entry[0]);
			calendar.put("calendar_color", "0");
			calendar.put("visible", "1");
			long id = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar));
			ContentValues event = new ContentValues();
			event.put("calendar_id", id);
			event.put("title", entry[1]);
			event.put("dtstart", at.getTimeInMillis());
			event.put("dtend", at.getTimeInMillis() + 3600000L);
			app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
		}
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		MultiSelectListPreference calendars = (MultiSelectListPreference) settings.findPreference("calendars");
		assertEquals(2, calendars.getEntries().length);
		// the app's own list (older platforms) may take its entries before their values
		new com.zaltevan.alicoid.ui.MultiSelectListPreference(settings).setEntries(calendars.getEntries());
		// The Home entry is looked up by its text, because the order of the entries is not fixed
		// here.
		int home = Arrays.asList(calendars.getEntries()).indexOf("Home");
		// Position 0 of the preference screen is taken to be the calendars preference, whose click
		// opens the multi-choice dialog.
		settings.getPreferenceScreen().onItemClick(settings.getListView(), null, 0, 0);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Only Home is ticked before OK. Idling the looper then lets the choice be saved before
		// the agenda is asked for.
		choice.getListView().performItemClick(null, home, home);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlicoidActivity activity = CardsTest.start(new Intent());
		CardsTest.type(activity, "agenda tomorrow");
		String spoken = CardsTest.lastBotText(activity);
		assertTrue(spoken, spoken.contains("Party"));
		assertFalse(spoken, spoken.contains("Dentist"));
	}

	/** Swipes the first row of the list to the right, most of the list's width. */
	static void swipeFirstRow(ListView list) {
		// Idles first so the list is laid out and child 0 exists.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		// For example, a list at (0,0) that is 480 px wide with 100 px rows gives a press at
		// (5,50) that moves to (389,50).
		float x = at[0] + 5, y = at[1] + list.getChildAt(0).getHeight() / 2f, to = x + list.getWidth() * 0.8f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, to, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, to, y, 0));
		// Lets two seconds of looper time pass so any delayed removal or animation runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Opens the screen, sees the stored row, swipes it away: the hint shows and the store is empty. */
	static void listsAndSwipeDeletes(Class<? extends Activity> screen, String shown, int hint, Runnable storeEmpty) {
		// setup runs create, start and resume, so the list is filled before its first item is
		// read.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		assertEquals(shown, list.getAdapter().getItem(0));
		assertEquals(View.GONE, controller.get().findViewById(hint).getVisibility());
		swipeFirstRow(list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, controller.get().findViewById(hint).getVisibility());
		// The screen is paused before the store is checked, so a write it makes on pause is
		// checked too.
		controller.pause();
		storeEmpty.run();
	}

	@Test
	public void nameScreensListTheirEntriesAndSwipeDeletesThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each name screen shows its row as label followed by the stored value in parentheses. For
		// contacts, that value is the contact's display name, looked up by id.
		new PackageDbHelper(app).getWritableDatabase()
				.execSQL("INSERT INTO aliases (label, package) VALUES (?, ?)", new Object[] { "mail", "com.example.mail" });
		listsAndSwipeDeletes(SettingsAppsActivity.class, "mail (com.example.mail)", Id.hint_apps,
				() -> assertEquals(0, count(new PackageDbHelper(app).getReadableDatabase(), "aliases")));

		CardsTest.Recorder contacts = CardsTest.Recorder.around(ContactsStandIn.class, ContactsContract.AUTHORITY);
		ContentValues anna = new ContentValues();
		anna.put("display_name", "Anna Berg");
		long annaId = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, anna));
		new AliasDatabaseHelper(app).getWritableDatabase()
				.execSQL("INSERT INTO contact_aliases (label, contact_id) VALUES (?, ?)", new Object[] { "mum", annaId });
		listsAndSwipeDeletes(SettingsContactsActivity.class, "mum (Anna Berg)", Id.hint_contacts,
				() -> assertEquals(0, count(new AliasDatabaseHelper(app).getReadableDatabase(), "contact_aliases")));
		// The recorder around the contacts provider confirms that the screen closed every cursor
		// it opened.
		assertTrue(contacts.allClosed());

		BindingStore store = new BindingStore(app);
		store.open();
		store.database.execSQL("INSERT INTO bindings (_name, _val, _type) VALUES (?, ?, ?)", new Object[] { "lamp", "wz_lamp", 1 });
		listsAndSwipeDeletes(SettingsFHEMActivity.class, "lamp (wz_lamp)", Id.hint_fhem, () -> {
			// A fresh store is opened for the check, so it reads what was written to the database
			// rather than the screen's state.
			BindingStore check = new BindingStore(app);
			check.open();
			assertEquals(0, check.findBindings("lamp").size());
		});

		// a missing table is made, and the screen shows its hint
		SQLiteDatabase db = new PackageDbHelper(app).getWritableDatabase();
		// With its table dropped, each screen must still open and show its hint.
		db.execSQL("DROP TABLE aliases");
		assertEquals(View.VISIBLE, Robolectric.buildActivity(SettingsAppsActivity.class).setup().get()
				.findViewById(Id.hint_apps).getVisibility());
		db.execSQL("DROP TABLE contact_aliases");
		assertEquals(View.VISIBLE, Robolectric.buildActivity(SettingsContactsActivity.class).setup().get()
				.findViewById(Id.hint_contacts).getVisibility());
	}

	static long count(SQLiteDatabase db, String table) {
		// Counts the table's rows with DatabaseUtils.queryNumEntries.
		return DatabaseUtils.queryNumEntries(db, table);
	}

	@Test
	public void aboutLinksOpenTheAppOrTheirPages() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// The two images start a view intent, and the test checks only its URL.
		about.findViewById(Id.image1).performClick();
		assertEquals("http://www.chatservice.example/alicoid/t.php?id=2",
				shadowOf(about).getNextStartedActivity().getDataString());
		// the app isn't installed: its web page opens
		about.findViewById(Id.image2).performClick();
		assertEquals("http://www.app-vendor.example/app/t.php?id=1", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void whatsNewShowsOncePerVersionAndNewsOncePerNewsVersion() throws Exception {
		AlicoidActivity first = CardsTest.start(new Intent());
		// The first start shows the what's-new dialog. After OK and an idle the version is
		// recorded. Resetting the recorded dialogs means a null after the second start proves none
		// was shown.
		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.getString(Strings.whats_new_title), shadowOf(whatsNew).getTitle().toString());
		whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
		AlicoidActivity second = CardsTest.start(new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		second.showNewsDialog("Version <b>2</b> is out", 7);
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		// The news text is shown as HTML, so the bold tags drop out of the message.
		assertEquals("Version 2 is out", shadowOf(news).getMessage().toString());
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK stores the news version under "onlineNews", and the same version shown again opens no
		// dialog.
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(second).getInt("onlineNews", 0));
		ShadowAlertDialog.reset();
		second.showNewsDialog("Version 2 is out", 7);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Picks a context menu item on the chat item at the position. */
	static boolean pick(AlicoidActivity activity, int position, int itemId) {
		ListView list = (ListView) activity.findViewById(Id.list);
		// The child index and the adapter position are both taken from position, so this holds
		// only while the list is not scrolled. The info also uses the position as the row id.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
		// The returned item reports the built info, because onContextItemSelected reads the row
		// from getMenuInfo.
		return activity.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void editedItemIsSentBackWithModeAndOldInput() throws Exception {
		AlicoidActivity activity = CardsTest.start(new Intent());
		CardsTest.type(activity, "helo");
		// The user's item is the first chat item. It is changed in place, so the same object must
		// show the new text afterwards.
		ChatItem user = activity.answerAdapter.getItemAt(0);
		assertTrue(pick(activity, 0, Id.edit));
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(Strings.correctionTitleUser), shadowOf(edit).getTitle().toString());
		EditText field = (EditText) edit.findViewById(Id.editTextField);
		assertEquals("helo", field.getText().toString());
		field.setText("hello");
		((CheckBox) edit.findViewById(Id.chkSave)).setChecked(true);
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CardsTest.settle();
		assertEquals("hello", user.message);
		assertEquals("Noted: helo -> hello (mode 2)", CardsTest.lastBotText(activity));
		// a bot answer to the menu's help is corrected with the help request as q
		shadowOf(activity).clickMenuItem(Id.alicoidhelp);
		CardsTest.settle();
		// The last item is the bot's answer to the help menu item. Its correction is sent with the
		// help request text as the "q" field.
		assertTrue(pick(activity, activity.answerAdapter.getCount() - 1, Id.edit));
		edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(Id.editTextField)).setText("Try: weather in Berlin");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CardsTest.settle();
		assertEquals(activity.getString(Strings.help), ChatServer.lastForm.get("q"));
	}

	@Test
	public void itemIsCopiedSharedRemovedAndAllRemoved() throws Exception {
		AlicoidActivity activity = CardsTest.start(new Intent());
		CardsTest.type(activity, "<b>one</b>");
		// The bot's reply is the second item. Its text has the bold tags removed, and copy and
		// share both use that plain text.
		ChatItem second = activity.answerAdapter.getItemAt(1);
		assertTrue(pick(activity, 1, Id.copy));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("You said: one", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(pick(activity, 1, Id.share));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Share starts a chooser that wraps the intent carrying EXTRA_TEXT.
		assertEquals("You said: one", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		int before = activity.answerAdapter.getCount();
		// Removing item 0 shifts the bot reply to position 0. remove_all then empties the adapter.
		assertTrue(pick(activity, 0, Id.remove));
		assertEquals(before - 1, activity.answerAdapter.getCount());
		assertEquals(second, activity.answerAdapter.getItemAt(0));
		assertTrue(pick(activity, 0, Id.remove_all));
		assertEquals(0, activity.answerAdapter.getCount());
	}
}
