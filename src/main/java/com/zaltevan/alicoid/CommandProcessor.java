/*
 * Turns a server reply into device actions for the chat activity that owns this processor.
 * processResponse parses the JSON object and walks its "a" array, dispatching on each item's "t"
 * code. The codes lead to chat messages, calls, SMS, mail, alarms, calendar entries, maps,
 * proximity alerts, cloud uploads, device toggles and service intents built from the reply.
 * Contacts are resolved through a local alias table first, then a contacts search, then a picker
 * or choice list; apps and devices follow a similar alias-then-score path. Public fields hold the
 * state of an unfinished request, such as the queued confirmation, the last mail or SMS and the
 * parked service intent, so that later calls from the activity can complete it.
 */
package com.zaltevan.alicoid;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zaltevan.alicoid.model.Label;
import com.zaltevan.alicoid.model.LookupResult;
import com.zaltevan.alicoid.model.Suggestion;
import com.zaltevan.alicoid.ui.MultiSelectListPreference;
import com.zaltevan.alicoid.ui.chat.ActionType;
import com.zaltevan.alicoid.ui.chat.ChatItem;
import com.zaltevan.alicoid.ui.chat.ClockItem;
import com.zaltevan.alicoid.ui.chat.ForecastMode;
import com.zaltevan.alicoid.ui.chat.ItemType;
import com.zaltevan.alicoid.ui.chat.TimerItem;
import com.zaltevan.alicoid.ui.chat.WeatherDay;
import com.zaltevan.alicoid.ui.chat.WeatherItem;
import com.zaltevan.alicoid.ui.chat.WebViewItem;

import java.io.File;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandProcessor {

	public static final String TAG = CommandProcessor.class.getSimpleName();
	/**
	 * Owning activity; every UI, speech, query and activity-start call goes through it.
	 */
	AlicoidActivity ctx;
	/**
	 * Holds actions that wait for the user's confirmation; each enqueue pairs a command name and
	 * its arguments with the positive_answers string.
	 */
	public PendingCommandQueue commandQueue;

	/**
	 * Phone number type asked for by the last call request: -1 means the label is itself a number,
	 * 0 accepts any type, and other values are compared with each suggestion's priority.
	 */
	public int callType = 0;
	/**
	 * Label the last call was requested with.
	 */
	public String callTarget;
	/**
	 * Together with lastSmsBody and smsMode, records the last SMS request as set by sendSms and
	 * sendSmsToName.
	 */
	public String lastContact;
	/**
	 * lastLabel and the lastProx fields keep the arguments of the last proximity-by-contact
	 * request from proxContactByLabel.
	 */
	public String lastLabel;
	public String lastProxMessage;
	/**
	 * lastTo, lastMode, lastSubject and lastMessage keep the recipient details of the last gl
	 * share item.
	 */
	public String lastTo;
	/**
	 * Last mail recipient, subject, body and attachment; sendMailToContact also writes them to
	 * preferences, and the constructor reads them back.
	 */
	public String lastMailTo;
	public String lastMailSubj;
	public String lastMailMsg;
	public String lastProxMode;
	public String lastSubject;
	public String lastMessage;
	public String lastMode;
	public String lastSmsBody;
	/**
	 * Service named by the last upl item; null or "cloud" makes getCloudActivityClass and
	 * getCloudRequestCode fall back to the cloud preference.
	 */
	public String cloudService;
	public int lastProxAlt;
	public String lastMailAttachment;
	/**
	 * Service intent parked by sendFhemCommand when its label has no binding; applyDevice and
	 * resolveDevice fill in %DEV% and start it.
	 */
	public Intent pendingIntent;
	/**
	 * 1 sends the SMS at once, 2 opens the compose screen; sendSms does nothing for other values.
	 */
	public int smsMode;
	/**
	 * Set to "#" whenever a spoken reply item carries a restart field.
	 */
	public String prefix;
	/**
	 * Follow-up value from a tp item, kept after takePhoto returns.
	 */
	public String pendingNext = null;
	/**
	 * Cleared at the start of each processResponse call; true only when the restart field handled
	 * last was 2.
	 */
	public boolean restartFlag = false;
	/**
	 * Only ever set to true in this class, each time a confirmation is queued, a choice list is
	 * shown or a restart arrives.
	 */
	public boolean waitingForReply = false;
	/**
	 * True while the user must pick or confirm a number, false once a call is placed directly.
	 */
	public boolean choseNumber = false;
	/**
	 * Position value from the last upd item, set before that item's content is processed.
	 */
	public String updatePos = null;
	/**
	 * File URI handed to the camera by takePhoto.
	 */
	public Uri photoUri = null;

	/**
	 * Builds the confirmation queue around this processor and restores the last mail fields, which
	 * read as the empty string when nothing was saved.
	 */
	public CommandProcessor(AlicoidActivity owner) {
		this.ctx = owner;
		commandQueue = new PendingCommandQueue(this);
		lastMailTo = getPreference("lastMailTo");
		lastMailSubj = getPreference("lastMailSubj");
		lastMailMsg = getPreference("lastMailMsg");
		lastMailAttachment = getPreference("lastMailAttachment");
	}

	/**
	 * The cast makes the array the format-argument list itself, so each string fills its own
	 * placeholder in the resource text.
	 */
	private String getString(int resId, String... args) {
		return ctx.getString(resId, (Object[]) args);
	}

	public final String getString(int resId) {
		return ctx.getString(resId);
	}

	/**
	 * interprets the given response and runs the commands it contains
	 * 
	 * @throws JSONException
	 */
	public final void processResponse(String response) throws JSONException {
		// Malformed JSON or a missing "a" array throws JSONException to the caller before any item
		// runs.
		JSONObject json = new JSONObject(response);
		int type = 0;
		restartFlag = false;
		// Each element is one action; its "t" string selects a branch below, and its other fields
		// are that branch's arguments.
		JSONArray replies = json.getJSONArray("a");
		for (int i = 0; i < replies.length(); i++) {
			JSONObject currentItem = replies.getJSONObject(i);
			String responseType = replies.getJSONObject(i).getString("t");
			// s adds a chat message with optional mood and label; ss only passes the text to say.
			if (responseType.equals("s") || responseType.equals("ss")) {
				String text = replies.getJSONObject(i).getString("text");
				if (!replies.getJSONObject(i).isNull("meta")) {
					JSONObject meta = replies.getJSONObject(i).getJSONObject(
							"meta");
					// A meta object with both lat and lng appends a map question and queues
					// showMaps with lat, lng and z, or the string "12" when z is absent.
					if (meta.length() > 0 && !meta.isNull("lat")
							&& !meta.isNull("lng")) {
						text += " " + getString(R.string.would_you_like_to_see_it_on_map)
								+ " ";
						List<Object> args = new ArrayList<Object>();
						args.add(meta.get("lat"));
						args.add(meta.get("lng"));
						if (meta.has("z"))
							args.add(meta.get("z"));
						else
							args.add("12");
						// Drops any earlier pending map offer so only the newest one answers a
						// yes.
						commandQueue.removeCommand("showMaps");
						commandQueue.enqueue("showMaps", args,
								getString(R.string.positive_answers));
						waitingForReply = true;
					}
				}
				type = 0;
				// A restart field marks that a reply is expected and sets the # prefix; 2 sets
				// restartFlag, while 1 or any other value clears it.
				if (!replies.getJSONObject(i).isNull("restart")) {
					waitingForReply = true;
					this.prefix = "#";
					type = replies.getJSONObject(i).getInt("restart");
					switch (type) {
					case 1:
						restartFlag = false;
						break;

					case 2:
						restartFlag = true;
						break;
					default:
						restartFlag = false;
					}
				}

				String nextLang;
				// Without an l field the activity's current language code is used.
				if (!replies.getJSONObject(i).isNull("l")) {
					nextLang = replies.getJSONObject(i).getString("l");
				} else {
					nextLang = ctx.languageCode;
				}
				if (responseType.equals("s")) {
					ChatItem it;
					// With a mood in p the message goes straight to addBotMessage; otherwise sayIn
					// uses the same sender name.
					if (replies.getJSONObject(i).has("p")) {
						String mood = replies.getJSONObject(i).getString("p");
						it = ctx.addBotMessage(text, "alicoid talking",
								nextLang, mood);
					} else {
						it = sayIn(text, nextLang);
					}
					// The o field becomes the new chat item's label.
					if (!replies.getJSONObject(i).isNull("o")) {
						it.label = replies.getJSONObject(i).getString("o");
					}
				} else if (responseType.equals("ss")) {
					say(text);
				}

			} else if (responseType.equals("ms")) {
				// ms: JSON null fields read back as the string "null" through getString, so a null
				// mode keeps the default 2, the compose screen, and a null body becomes empty.
				String smsbody = replies.getJSONObject(i).getString("text");
				String number = replies.getJSONObject(i).getString("to");
				int smsmode = 2;

				String modeNumber = replies.getJSONObject(i).getString("mode");
				if (!modeNumber.equals("null")) {
					smsmode = Integer.parseInt(modeNumber);
				}

				if (smsbody.equals("null"))
					smsbody = "";

				this.sendSmsToName(number, smsbody, smsmode);
			} else if (responseType.equals("wa")) {
				// wa: sends the text, with "null" read as empty, through a chooser limited to one
				// fixed package.
				String smsbody = replies.getJSONObject(i).getString("text");
				if (smsbody.equals("null"))
					smsbody = "";

				final Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
				whatsappIntent.setType("text/plain");
				whatsappIntent.setPackage("com.whatsapp");
				whatsappIntent.putExtra(Intent.EXTRA_TEXT, smsbody);
				ctx.startActivity(Intent.createChooser(whatsappIntent, ""));

			} else if (responseType.equals("m")) {
				// m: the attachment field holds a path or a token. LASTUPLOAD and LASTTOUCHED take
				// the activity's remembered paths when they are set, LASTPIC takes the newest
				// gallery image, and SELECT defers sending.
				String attach = null;
				if (replies.getJSONObject(i).has("attachment")) {
					attach = replies.getJSONObject(i).getString("attachment");

					if (attach.equals("LASTUPLOAD")) {
						if (ctx.lastImagePath != null)
							attach = ctx.lastImagePath;
					} else if (attach.equals("LASTPIC")) {
						attach = lastPicturePath();
					} else if (attach.equals("SELECT")) {

						// SELECT stores the mail parts and opens the picker with request 1007;
						// attach stays "SELECT", so the check below skips sending for now.
						lastMailMsg = replies.getJSONObject(i)
								.getString("text");
						lastMailSubj = replies.getJSONObject(i)
								.getString("subj");
						lastMailTo = replies.getJSONObject(i).getString("to");
						say(getString(R.string.choose_picture));
						ctx.launchPicker(1007);
					} else if (attach.equals("LASTTOUCHED")) {
						if (ctx.lastFilePath != null) {
							attach = ctx.lastFilePath;
						}
					}
					// An empty path, as lastPicturePath returns when no image exists, means no
					// attachment.
					if (attach != null && attach.equals("")) {
						attach = null;
					}
				}
				if (attach == null || !attach.equals("SELECT")) {
					sendMail(replies.getJSONObject(i).getString("to"), replies.getJSONObject(i)
							.getString("subj"), replies
							.getJSONObject(i).getString("text"),
							attach);
				}
			} else if (responseType.equals("a")) {

				// a: h and m are absolute values or +N offsets from now. At 14:50, h "+1" and m
				// "+30" give 15:50 and then 16:20, so 16 and 20 are used; h "7" with m "30" sets
				// 07:30 today; h "7" with m "+15" sets 07:00 and then adds 15 minutes. Both values
				// must be non-empty for substring(0,1).
				String hours = replies.getJSONObject(i).getString("h");
				String minutes = replies.getJSONObject(i).getString("m");
				java.util.Calendar d = new GregorianCalendar();
				int year = d.get(Calendar.YEAR);
				int month = d.get(Calendar.MONTH);
				int day = d.get(Calendar.DAY_OF_MONTH);
				int hourOfDay = d.get(Calendar.HOUR_OF_DAY);
				int minute = d.get(Calendar.MINUTE);

				if(hours.substring(0,1).equals("+")){

					d.add(Calendar.HOUR_OF_DAY,Integer.parseInt(hours.substring(1)));
				}else{
					// Setting the hour also zeroes the minute, which the next step then sets or
					// offsets.
					d.set(year, month, day, Integer.parseInt(hours),0);
				}
				if(minutes.substring(0,1).equals("+")){
					d.add(Calendar.MINUTE, Integer.parseInt(minutes.substring(1)));
				}else{
					d.set(Calendar.MINUTE, Integer.parseInt(minutes));
				}
				// Only relative input is read back from the calendar, so carries into the next
				// hour or day are applied; the result has no leading zero, e.g. "5" rather than
				// "05".
				if(hours.substring(0, 1).equals("+")||minutes.substring(0, 1).equals("+")){
					minute = d.get(Calendar.MINUTE);
					hourOfDay = d.get(Calendar.HOUR_OF_DAY);
					minutes = String.valueOf(minute);
					hours = String.valueOf(hourOfDay);
				}
				
				
				// Uses the platform alarm intent when some activity handles it; otherwise tries a
				// fixed vendor clock component.
				if (hasActivity(ctx, AlarmClock.ACTION_SET_ALARM)) {

					try {
						Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
						intent.putExtra(AlarmClock.EXTRA_HOUR,
								Integer.parseInt(hours));
						intent.putExtra(AlarmClock.EXTRA_MINUTES,
								Integer.parseInt(minutes));
						String message = "";
						if (message != "") {
							intent.putExtra(AlarmClock.EXTRA_MESSAGE, message);
						}
						// The skip-UI extra is only added from Honeycomb on.
						if (AlicoidApplication.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
							intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
						}
						ctx.startActivity(intent);
						// A minute of exactly "0" is blanked before it fills msg_alarm_ok, so the
						// confirmation names only the hour.
						if (minutes.equals("0"))
							minutes = "";

						say(getString(R.string.msg_alarm_ok,  hours, minutes));
					} catch (Exception e) {
						// If even this message cannot be spoken, a generic one is tried.
						try {
							speak(getString(R.string.error_device_doesnt_support_alarm));
						} catch (Exception aei) {
							speak(getString(R.string.error_didnt_understand));
						}

					}

				} else { 
					try {

						PackageManager pm;
						pm = ctx.getPackageManager();
						Intent intent = new Intent(Intent.ACTION_MAIN)
								.addCategory(Intent.CATEGORY_LAUNCHER);
						ComponentName cn = new ComponentName(
								"com.sec.android.app.clockpackage",
								"com.sec.android.app.clockpackage.ClockPackage");
						// getActivityInfo throws when the component is not installed, which lands
						// in the catch and is only logged.
						pm.getActivityInfo(cn,
								PackageManager.GET_META_DATA);
						intent.setComponent(cn);
						ctx.startActivity(intent);

						say(getString(R.string.error_device_doesnt_support_alarm_samsung));

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else if (responseType.equals("r") ) {
				// r: 0 silences the ringer and posts a chat note in the default locale language, 1
				// restores normal ringing, and other values do nothing.
				Integer ringerMode = Integer.parseInt(replies.getJSONObject(i)
						.getString("m"));

				switch (ringerMode) {
				case 0:
					ctx.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					ArrayList<String> cockpitItems = new ArrayList<String>();
					cockpitItems.add(getString(R.string.silence_on));
					ctx.addMessage(cockpitItems, ItemType.BOT, Locale.getDefault().getLanguage());
					break;
				case 1:
					ctx.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					speak(getString(R.string.silence_off));
					break;
				}
			} else if (responseType.equals("i")) {
				// i: lic defaults to empty; a non-empty url is remembered as the last touched file
				// and shown in ImageActivity.
				String lic = "";
				if (replies.getJSONObject(i).has("lic")) {
					lic = replies.getJSONObject(i).getString("lic");
				}
				String url = replies.getJSONObject(i).getString("u");
				if (!url.equals("")) {
					ctx.lastFilePath = url;
					Intent imageIntent = new Intent(ctx.getApplicationContext(),
							ImageActivity.class);
					imageIntent.putExtra("url", url);
					imageIntent.putExtra("lic", lic);
					ctx.startActivity(imageIntent);
				}

			} else if (responseType.equals("g")) {
				// g: lat and lng arrive as strings; a missing z passes null, which openMap turns
				// into zoom 12.
				openMap(Double.parseDouble(currentItem.getString("lat")), Double.parseDouble(currentItem
								.getString("lng")), currentItem.has("z") ? Integer
								.parseInt(currentItem.getString("z"))
								: null, currentItem.has("label") ? currentItem
								.getString("label") : null);

			} else if (responseType.equals("rl")) {
				// rl: needs a known location; LocationSpeakTask receives the text, sid, location,
				// device id and license key.
				String sid = replies.getJSONObject(i).getString("sid");
				if (ctx.lastLocation != null) {
					LocationSpeakTask locationTask = new LocationSpeakTask(replies
							.getJSONObject(i).getString("text"),
							sid, ctx.lastLocation, ctx.deviceId,
							ctx.licenseKey, ctx);
					locationTask.execute();
				} else {
					speak(getString(R.string.error_no_position));
				}
			} else if (responseType.equals("nav")) {
				this.ctx.navigateTo(replies.getJSONObject(i).getString("to"),
						replies.getJSONObject(i).getString("sygic"));
			} else if (responseType.equals("lic")) {
				replies.getJSONObject(i).getString("send").toString()
						.equals("0");
			} else if (responseType.equals("cal")) {
				// cal defaults to add mode; get reads events, and any other mode inserts one.
				String calMode  = "add";
				if( replies.getJSONObject(i).has("mode")){
					calMode = replies.getJSONObject(i).getString("mode");
				}
				
				if (calMode.equals("get")) {
					Calendar beginTime;
					Date fromTime;
					Date toTime;
					int limit  = 0;
					String search = "";
					// The default window for get runs from now to the next midnight: the calendar
					// is cut to today's 00:00:00.000 and moved one day on. from and to, as epoch
					// millisecond strings, replace either end; limit defaults to 0 and search to
					// empty.
					beginTime = new GregorianCalendar();
					fromTime = beginTime.getTime();
					beginTime.set(Calendar.HOUR_OF_DAY, 0);
					beginTime.set(Calendar.MINUTE, 0);
					beginTime.set(Calendar.SECOND, 0);
					beginTime.set(Calendar.MILLISECOND, 0);
					beginTime.add(Calendar.DAY_OF_MONTH, 1);
					toTime = beginTime.getTime();
					if( replies.getJSONObject(i).has("from")){
						fromTime = new Date(Long.valueOf(replies.getJSONObject(i).getString("from")));
					}
					if( replies.getJSONObject(i).has("to")){
						toTime = new Date(Long.valueOf(replies.getJSONObject(i).getString("to")));
					}
					if( replies.getJSONObject(i).has("limit")){
						limit = Integer.valueOf(replies.getJSONObject(i).getString("limit"));
					}
					if( replies.getJSONObject(i).has("search")){
						search  = replies.getJSONObject(i).getString("search");
					}
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(ctx.getApplicationContext());

					// Below Ice Cream Sandwich the calendars preference is a joined string; with
					// no ids a fixed message is shown and continue moves on to the next reply
					// item.
					if (AlicoidApplication.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
						String[] calIdValues = MultiSelectListPreference
								.splitValues(prefs.getString("calendars", ""));
						HashSet<String> calIds = new HashSet<String>(
								Arrays.asList(calIdValues));
						if (calIds.size() == 0) {
							ctx.showMessage(
									"Bitte w\u00e4hle zuerst die zu durchsuchenden Kalender in den Einstellungen aus.");
							continue;
						}
					}
					// A non-empty string set of calendar ids is also required; continue again
					// skips only this item.
					Set<String> idset = prefs.getStringSet("calendars",
							new HashSet<String>());
					if (idset.size() == 0) {
						ctx.showMessage(
								"Bitte w\u00e4hle zuerst die zu durchsuchenden Kalender in den Einstellungen aus.");
						continue;
					}

					// CalendarEventLoader receives this processor, the window, the limit and the
					// search text.
					CalendarEventLoader calendarEventLoader = new CalendarEventLoader(
							this, fromTime, toTime, limit, search);

					calendarEventLoader.execute();
				} else { // insert mode

					// Insert mode: start and end are epoch milliseconds as strings, and msg is the
					// event title.
					String msg = replies.getJSONObject(i).getString("msg");
					long begin = Long.parseLong(replies.getJSONObject(i)
							.getString("start"));
					long end = Long.parseLong(replies.getJSONObject(i)
							.getString("end"));
					// From Ice Cream Sandwich on, an insert intent with CalendarContract extras is
					// tried first, then the same intent switched to ACTION_EDIT; the error is
					// spoken only if neither resolves.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						PackageManager pMan = ctx.getPackageManager();
						Intent intent = new Intent(Intent.ACTION_INSERT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra(Events.TITLE, msg);
						intent.putExtra(
								android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME,
								begin);
						intent.putExtra(
								android.provider.CalendarContract.EXTRA_EVENT_END_TIME,
								end);

						final List<ResolveInfo> apps = pMan
								.queryIntentActivities(intent,
										PackageManager.MATCH_DEFAULT_ONLY);
						if (apps.size() > 0) {
							ctx.startActivity(intent);
						} else {
							intent.setAction(Intent.ACTION_EDIT);
							List<ResolveInfo> editApps = pMan
									.queryIntentActivities(intent,
											PackageManager.MATCH_DEFAULT_ONLY);
							if (editApps.size() > 0) {
								ctx.startActivity(intent);
							} else {
								speak(getString(R.string.error_android_version_doesnt_support_calendar));
							}
						}

					} else if (hasActivity(ctx, Intent.ACTION_EDIT)) {
						// Older versions use an edit intent with plain beginTime, endTime and
						// title extras, and only when some activity handles ACTION_EDIT.
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", begin);
						intent.putExtra("endTime", end);
						intent.putExtra("title", msg);
						ctx.startActivity(intent);
					} else {
						speak(getString(R.string.error_android_version_doesnt_support_calendar));
					}
				}

			} else if (responseType.equals("o")) {
				// o with app CAL tries three fixed calendar launch components in turn; any
				// exception from one start falls through to the next, and the spoken error follows
				// the last failure.
				if (replies.getJSONObject(i).getString("app")
						.equals("CAL")) {
					Intent calendarIntent = new Intent();
					ComponentName component;
					component = new ComponentName("com.google.android.calendar",
							"com.android.calendar.LaunchActivity");
					try {
						calendarIntent.setComponent(component);
						ctx.startActivity(calendarIntent);
					} catch (Exception e) {
						try {
							component = new ComponentName("com.htc.calendar",
									"com.htc.calendar.LaunchActivity");
							calendarIntent.setComponent(component);
							ctx.startActivity(calendarIntent);
						} catch (Exception e2) {
							try {
								component = new ComponentName(
										"com.android.calendar",
										"com.android.calendar.LaunchActivity");
								calendarIntent.setComponent(component);
								ctx.startActivity(calendarIntent);
							} catch (Exception e3) {
								speak(getString(R.string.error_device_doesnt_support_calendar));
							}
						}
					}

				}
			} else if (responseType.equals("sh")) {
				// sh: offers msg as plain text through a share chooser.
				String msg = replies.getJSONObject(i).getString("msg");

				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);    
				ctx.startActivity(Intent.createChooser(shareIntent,
						getString(R.string.share_with)));
			} else if (responseType.equals("fb")) {

				// fb: a non-empty message is queued as a postFacebook confirmation and read back;
				// an empty message or FORGETFB does nothing.
				String msg = replies.getJSONObject(i).getString("msg");
				if (!msg.equals("") && !msg.equals("FORGETFB")) {
					List<Object> args = new ArrayList<Object>();
					args.add(msg);
					commandQueue.enqueue("postFacebook", args,
							getString(R.string.positive_answers));
					waitingForReply = true;
					speak(getString(R.string.confirm_status_update) + "\n\"" + msg + "\"");
				}

			} else if (responseType.equals("l")) {

				// l: msg is a package name, or "unknown" to look the app up by its spoken name.
				String msg = replies.getJSONObject(i).getString("msg");
				String name = replies.getJSONObject(i).getString("name");

				if (msg.equals("unknown")) {
					launchApp(name);
				} else {
					launchPackage(name, msg);
				}
			} else if (responseType.equals("c")) {

				// c: type is parsed from a string; -1 dials name as a number.
				this.callContact(replies.getJSONObject(i).getString("name"),
						Integer.valueOf(replies.getJSONObject(i)
								.getString("type")));
			} else if (responseType.equals("dc")) {

				// dc: contact aliases are stored lower-cased, so the name is lower-cased to match;
				// if the table is missing, onCreate builds it.
				String name = replies.getJSONObject(i).getString("name");
				AliasDatabaseHelper cAlias = new AliasDatabaseHelper(
						ctx.getApplicationContext());

				SQLiteDatabase aliasdb = cAlias.getWritableDatabase();
				try {
					aliasdb.delete("contact_aliases", "label = ?",
							new String[] { name.toLowerCase() });
				} catch (SQLiteException eOpenHelper) {
					cAlias.onCreate(aliasdb);
				}
				aliasdb.close();

			} else if (responseType.equals("dp")) {

				// dp: app aliases are stored as given, so the name is matched without changing
				// case.
				String name = replies.getJSONObject(i).getString("name");
				PackageDbHelper aliasDB = new PackageDbHelper(
						ctx.getApplicationContext());
				SQLiteDatabase aliasdb = aliasDB.getWritableDatabase();
				try {
					aliasdb.delete("aliases", "label = ?",
							new String[] { name });
				} catch (SQLiteException eOpenHelper) {
					aliasDB.onCreate(aliasdb);
				}
				aliasdb.close();

			} else if (responseType.equals("url")) {
				this.openUrl(replies.getJSONObject(i).getString("url"));
			} else if (responseType.equals("new")) {
				// new: version -1 means no dialog is shown.
				String msg = replies.getJSONObject(i).getString("msg");
				Integer version = replies.getJSONObject(i).getInt("version");
				if (version != -1) {
					ctx.showNewsDialog(msg, version);
				}
			} else if (responseType.equals("upd")) {
				// upd: content is itself a full reply string, processed by a nested call after
				// updatePos is set; that nested call resets restartFlag again.
				String content = replies.getJSONObject(i)
						.getString("content");
				this.updatePos = replies.getJSONObject(i).getString("pos");
				processResponse(content); // load the update
			} else if (responseType.equals("updu")) {
				String itemSid = replies.getJSONObject(i).getString("sid");
				String itemMsg = replies.getJSONObject(i).getString("msg");
				ctx.updateItemMessage(itemSid, itemMsg);
			} else if (responseType.equals("weather")) {
				// weather: data is an object keyed "0", "1" and so on in day order, each with tn,
				// tx, symbol, weekday, condition and datetime. type current or forecast sets the
				// period; other values leave it unset.
				WeatherItem weatherItem = new WeatherItem(this);
				JSONObject data = replies.getJSONObject(i).getJSONObject("data");
				weatherItem.city = replies.getJSONObject(i).getString("city");
				weatherItem.message = replies.getJSONObject(i).getString("msg");
				String period = replies.getJSONObject(i).getString("type");

				if (period.equals("current")){
					weatherItem.setPeriod(ForecastMode.CURRENT);
				}else if (period.equals("forecast")){
					weatherItem.setPeriod(ForecastMode.FORECAST);
				}

				List<WeatherDay> days = new ArrayList<WeatherDay>();

				for (Integer d = 0; d < data.length(); d++) {
					float minTemp = Float.parseFloat(data.getJSONObject(d.toString()).getString("tn"));
					float maxTemp = Float.parseFloat(data.getJSONObject(d.toString()).getString("tx"));
					String iconName = data.getJSONObject(d.toString()).getString("symbol");
					String weekday = data.getJSONObject(d.toString()).getString("weekday");
					String condition = data.getJSONObject(d.toString()).getString("condition");
					String dateText = data.getJSONObject(d.toString()).getString("datetime");
					// datetime is parsed with a trailing general time zone; a parse failure leaves
					// that day's date null rather than dropping the day.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
					Date date = null;
					try {
						date = dateFormat.parse(dateText);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					days.add(new WeatherDay(minTemp,maxTemp,iconName,weekday,condition,date));
				}
				weatherItem.setDays(days);
				ctx.addItem(weatherItem);

			} else if (responseType.equals("set")) {
				// set stores a plain string preference; tpc stores last_topic the same way.
				this.savePreference(
						replies.getJSONObject(i).getString("name"),
						replies.getJSONObject(i).getString("value"));
			} else if (responseType.equals("setitype")) {
				// setitype changes the action type of the chat item named by sid.
				String mode = replies.getJSONObject(i).getString("type");
				this.setButtonAction(replies.getJSONObject(i).getString("sid"), mode);

			} else if (responseType.equals("tpc")) {
				this.savePreference("last_topic",
						replies.getJSONObject(i).getString("data"));

			
			} else if (responseType.equals("clock")) {

				// clock: data is epoch seconds, scaled to milliseconds for Time.set.
				Time time = new Time();
				time.set(replies.getJSONObject(i).getLong("data") * 1000);
				ClockItem clockItem = new ClockItem(time);

				clockItem.message = replies.getJSONObject(i).getString("msg");
				clockItem.formatPattern = replies.getJSONObject(i)
						.getString("pattern");
				ctx.addItem(clockItem);

			} else if (responseType.equals("timer")) {
				// timer: h, m and s follow the alarm rules, absolute or +N, and the timer gets the
				// millisecond gap to now. At 14:50:00, h "+0", m "+5" and s "+0" give 14:55:00 and
				// a gap of about 300000. An absolute time already past gives a negative gap.
				String hours = replies.getJSONObject(i).getString("h");
				String minutes = replies.getJSONObject(i).getString("m"); 
				String seconds = replies.getJSONObject(i).getString("s");
				java.util.Calendar d = new GregorianCalendar();
				int year = d.get(Calendar.YEAR);
				int month = d.get(Calendar.MONTH);
				int day = d.get(Calendar.DAY_OF_MONTH);
				int hourOfDay = d.get(Calendar.HOUR_OF_DAY);
				int minute = d.get(Calendar.MINUTE);
				int second= d.get(Calendar.SECOND);

				if(hours.substring(0,1).equals("+")){

					d.add(Calendar.HOUR_OF_DAY,Integer.parseInt(hours.substring(1)));
				}else{
					d.set(year, month, day, Integer.parseInt(hours),0);
				}
				if(minutes.substring(0,1).equals("+")){
					d.add(Calendar.MINUTE, Integer.parseInt(minutes.substring(1)));
				}else{
					d.set(Calendar.MINUTE, Integer.parseInt(minutes));
				}
				if(seconds.substring(0, 1).equals("+")){
					d.add(Calendar.SECOND, Integer.parseInt(seconds.substring(1)));
				}else{
					d.set(Calendar.SECOND, Integer.parseInt(seconds));
				}
				if(hours.substring(0, 1).equals("+")||minutes.substring(0, 1).equals("+")||seconds.substring(0, 1).equals("+")){
					second = d.get(Calendar.SECOND);
					minute = d.get(Calendar.MINUTE);
					hourOfDay = d.get(Calendar.HOUR_OF_DAY);
					seconds = String.valueOf(second);
					minutes = String.valueOf(minute);
					hours = String.valueOf(hourOfDay);
				}



				// now is taken after the target, so the gap falls a few milliseconds short of the
				// exact offset.
				Calendar now = new GregorianCalendar();
				long diff = d.getTimeInMillis() - now.getTimeInMillis();

				TimerItem timer = new TimerItem(diff);

				timer.message = replies.getJSONObject(i).getString("msg");
				// Fixed remaining-time text with two %s slots.
				timer.remainingFormat = "Noch %s:%s!";
				ctx.addItem(timer);

			} else if (responseType.equals("ctimer")) {
				// ctimer only asks the activity to refresh its timer items.
				ctx.refreshTimerItems();
				
			} else if (responseType.equals("prox")) {
				// prox: mode remove drops the alerts for msg; any other mode adds one alert at
				// lat, lng with that mode, the alt value and the radius, under id 0.
				String msg = replies.getJSONObject(i).getString("msg");
				String mode = replies.getJSONObject(i).getString("m");

				if (mode.equals("remove")) {
					new ProximityAlertManager(ctx).removeProximityAlerts(msg);
				} else {
					double lat = replies.getJSONObject(i).getDouble("lat");
					double lng = replies.getJSONObject(i).getDouble("lng");
					int radius = replies.getJSONObject(i).getInt("radius");
					int alt = replies.getJSONObject(i).getInt("alt");
					new ProximityAlertManager(ctx).addProximityAlert(lat, lng, msg, mode, alt, Long.valueOf(0L),radius);
				}
			} else if (responseType.equals("proxcontact")) {
				// proxcontact: c is a contact label, resolved by proxContactByLabel before the
				// alert request is sent.
				String msg = replies.getJSONObject(i).getString("msg");
				String mode = replies.getJSONObject(i).getString("m");
				String contactName = replies.getJSONObject(i).getString("c");
				int alt = replies.getJSONObject(i).getInt("alt");
				proxContactByLabel(msg, mode, contactName, alt);
			} else if (responseType.equals("proxcontainer")) {
				// proxcontainer: the p array lists member points, which addProximityGroup
				// registers under one id together with a refresh alert around lat, lng.
				String msg = replies.getJSONObject(i).getString("msg");
				Long id = replies.getJSONObject(i).getLong("id");
				int alt = replies.getJSONObject(i).getInt("alt");
				Integer radius = replies.getJSONObject(i).getInt("radius");
				double lat = replies.getJSONObject(i).getDouble("lat");
				double lng = replies.getJSONObject(i).getDouble("lng");
				JSONArray proxpoints = replies.getJSONObject(i).getJSONArray("p");

				addProximityGroup(msg, id, radius, lat, lng, alt, proxpoints);

			} else if (responseType.equals("sa")) {
				// sa: uri is an intent URI; onerror is spoken if it cannot be started.
				openUri(currentItem.getString("uri"), currentItem.getString("onerror"));

			} else if (responseType.equals("sys")) {
				controlDevice(currentItem.getString("dev"), currentItem.getString("mode"));

			} else if (responseType.equals("wol")) {
				// wol wakes the named machine; woldel clears its stored MAC.
				wakeOnLan(currentItem.getString("name"));

			} else if (responseType.equals("woldel")) {
				// An empty value makes wakeOnLan hand the name to the activity again.
				this.savePreference("wol_" + currentItem.getString("name"), "");

			} else if (responseType.equals("setpref")) {
				// setpref: type 1 stores a string and type 2 a boolean.
				this.savePreferenceTyped(currentItem.getString("name"),
						currentItem.getString("val"), currentItem.getInt("type"));
			} else if (responseType.equals("html")) {
				String msg = replies.getJSONObject(i).getString("msg");
				String html = replies.getJSONObject(i).getString("html");
				WebViewItem webItem = new WebViewItem(msg, html);
				ctx.addItem(webItem);
			} else if (responseType.equals("rc")) {
				ctx.restartConversation();
			} else if (responseType.equals("cc")) {
				// cc: "lastItem" copies the last chat item; any other data is copied as text.
				String data = replies.getJSONObject(i).getString("data");
				if (data.equals("lastItem")) {
					ctx.copyLastItemToClipboard();
				} else {
					ctx.copyToClipboard(ctx, data);
				}
			} else if (responseType.equals("upl")) {
				// upl: service picks the cloud activity for this and later uploads. file defaults
				// to lasttouched; select opens picker 1005 and lastTaken uploads the newest
				// gallery image, while other file values do nothing.
				String file = "lasttouched";
				cloudService = replies.getJSONObject(i).getString("service");
				if (replies.getJSONObject(i).has("file")) {
					file = replies.getJSONObject(i).getString("file");
				}
				if (file.equals("select")) {
					ctx.launchPicker(1005);
				} else if (file.equals("lastTaken")) {
					uploadFileWithMail(lastPicturePath(), null, null, null, null, false);
				} else if (file.equals("lasttouched")) {
					uploadFile(ctx.lastFilePath);
				}
			} else if (responseType.equals("tp")) {
				String next = null;
				if (replies.getJSONObject(i).has("next")) {
					next = replies.getJSONObject(i).getString("next");
				}
				takePhoto(next);
			} else if (responseType.equals("gl")) {
				// gl: shares a file through the cloud activity in mode 2; mode defaults to
				// clipboard and file to lasttouched.
				String mode = "clipboard";
				String file = "lasttouched";
				if (replies.getJSONObject(i).has("mode")) {
					mode = replies.getJSONObject(i).getString("mode");
				}
				if (replies.getJSONObject(i).has("file")) {
					file = replies.getJSONObject(i).getString("file");
				}
				// With to, the recipient and mode are kept in fields; subj and msg overwrite
				// lastSubject and lastMessage only when present. lastUploaded falls back to the
				// last touched file when no upload path is known.
				if (replies.getJSONObject(i).has("to")) {
					lastTo = replies.getJSONObject(i).getString("to");
					lastMode = mode;
					String subj = null;
					String msg = null;
					if (replies.getJSONObject(i).has("subj")) {
						subj = replies.getJSONObject(i).getString("subj");
						lastSubject = subj;
					}
					if (replies.getJSONObject(i).has("msg")) {
						msg = replies.getJSONObject(i).getString("msg");
						lastMessage = msg;
					}
					if (file.equals("select")) {
						ctx.launchPicker(1006);
					} else if (file.equals("lastTaken")) {
						uploadLastFile(lastTo, lastMode, subj, msg, file);
					} else if (file.equals("lasttouched")
							|| (file.equals("lastUploaded") && ctx.lastImagePath == null)) {
						shareFileWithDetails(ctx.lastFilePath, lastTo, mode, subj, msg);
					} else if (file.equals("lastUploaded")) {
						shareFileWithDetails(ctx.lastImagePath, lastTo, mode, subj, msg);
					}
				} else {
					// Without to, the remembered recipient and mode are cleared and the file is
					// shared without details.
					lastTo = null;
					lastMode = null;
					if (file.equals("select")) {
						ctx.launchPicker(1006);
					} else {
						uploadLastFile(null, null, null, null, file);
					}
				}
			} else if (responseType.equals("sint")) {
				// sint: builds an explicit service intent from pck, cls and evt, then for each key
				// in extras sends that extra's value as the command. The same intent is reused,
				// with AlicoidKey naming the extra that holds the current command.
				String pack = null;
				String cls = null;
				String action = null;
				JSONObject apiExtras = new JSONObject();

				Intent serviceIntent = new Intent();
				if(replies.getJSONObject(i).has("pck")){
					pack = replies.getJSONObject(i).getString("pck");
				}
				if(replies.getJSONObject(i).has("cls")){
					cls = replies.getJSONObject(i).getString("cls");
				}

				if(replies.getJSONObject(i).has("evt")){
					action = replies.getJSONObject(i).getString("evt");
				}

				if(replies.getJSONObject(i).has("extras")){
					apiExtras = replies.getJSONObject(i).getJSONObject("extras");
				}
				serviceIntent.setClassName(pack, cls);
				serviceIntent.setAction(action);

				Iterator<String> iter = apiExtras.keys();
				while(iter.hasNext()){
					String key = iter.next();
					String myAction = apiExtras.getString(key);
					
					String replace = null;
					String label = null;
					if(replies.getJSONObject(i).has("replace")){
						replace = replies.getJSONObject(i).getString("replace");
					}
					if(replies.getJSONObject(i).has("label")){
						label = replies.getJSONObject(i).getString("label");
					}
					serviceIntent.putExtra("AlicoidKey", key);
					// an unsent command also skips the following response item
					if (!sendFhemCommand(myAction, replace, label, serviceIntent)) {
						i++;
					}
				}
			}
			else if (responseType.equals("fhemget")) {

				// fhemget: reads device, reading, defaultVal and say; a stored binding for device
				// supplies the real name passed to sendFhemGet.
				String device = null;
				String reading = null;
				String defaultVal = null;
				String say =  null;
				if(replies.getJSONObject(i).has("device")){
					device = replies.getJSONObject(i).getString("device");
				}
				if(replies.getJSONObject(i).has("reading")){
					reading = replies.getJSONObject(i).getString("reading");
				}
				if(replies.getJSONObject(i).has("defaultVal")){
					defaultVal = replies.getJSONObject(i).getString("defaultVal");
				}
				if(replies.getJSONObject(i).has("say")){
					say = replies.getJSONObject(i).getString("say");
				}

				// This return leaves processResponse, so later items of the same reply are not
				// processed.
				if (!isFhemInstalled()) {

					speak(getString(R.string.error_no_andfhem));
					return;
				} else {
					BindingStore dbstore = new BindingStore(
							ctx.getApplicationContext());
					dbstore.open();
					
					List<Binding> bindings = dbstore.findBindings(device);
					// The first binding wins; without one, resolveDevice takes over and the return
					// also ends processing of this reply.
					if (bindings.size() > 0) {
						Binding binding = bindings.get(0);
						String dev = binding.value;
						if (dev != null) {
							ctx.sendFhemGet(dev, reading, defaultVal, say);
						}
					} else {
						Log.e(TAG, "label not found, please select... ");
						this.resolveDevice(device, reading, defaultVal, say);
						return;
					}
				}
			}
		}
	}

	
	
	/**
	 * Sends one command template through serviceIntent and returns false when it is held back.
	 * Only replace "fhem" acts; any other value sends nothing and returns true. With a binding for
	 * label, %DEV% is replaced by the bound name, e.g. "set %DEV% on" with "lamp1" gives "set
	 * lamp1 on", stored under the extra named by AlicoidKey. Without a binding the intent is
	 * parked in pendingIntent for resolveDevice and applyDevice, and false is returned, as it also
	 * is when the app is missing.
	 */
	private boolean sendFhemCommand(String myAction, String replace,
			String label, Intent serviceIntent) {

		if ("fhem".equals(replace)) {

			if (!isFhemInstalled()) {
				speak(getString(R.string.error_no_andfhem));
				return false;
			} else {
				BindingStore dbstore = new BindingStore(
						ctx.getApplicationContext());
				dbstore.open();
				List<Binding> bindings = dbstore.findBindings(label);
				if( bindings.size() <= 0) {
					Log.e(TAG, "label not found, please select... ");
					// The label and the raw template travel on the parked intent, so the %DEV%
					// replacement can happen once a device is chosen.
					serviceIntent.putExtra("AlicoidLabel", label);
					serviceIntent.putExtra(serviceIntent.getStringExtra("AlicoidKey"), myAction);
					this.pendingIntent = serviceIntent;
					this.resolveDevice(label, null, null, null);
					return false;
				} else {
					Binding device = bindings.get(0);
					ArrayList<String> options = ctx.pendingSpeechResults;
					if (options.size() > 0) {
						for (String option : options) {
							option.split("\\|");
						}
					}

					String dev = device.value;
					if (dev != null) {
						String command = myAction.replace("%DEV%", dev);
						Log.e(TAG, "New FHEM Command: " + command);
						serviceIntent.putExtra(serviceIntent.getStringExtra("AlicoidKey"), command);
						ctx.startService(serviceIntent);
					}
				}
			}
		}
		return true;
	}

	/**
	 * True when either of two fixed package names is installed; getPackageInfo throws
	 * NameNotFoundException for a missing one.
	 */
	public final boolean isFhemInstalled() {
		PackageManager pm = ctx.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("li.klass.fhem", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}

		if (!app_installed) {
			try {
				pm.getPackageInfo("li.klass.fhempremium",
						PackageManager.GET_ACTIVITIES);
				app_installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				app_installed = false;
			}

		}
		return app_installed;
	}

	/**
	 * Each point in proxpoints gets an enter alert of radius 150 whose text is msg plus " bei "
	 * plus the point's name, all under the same id; a point with a bad field is skipped. One
	 * refresh alert around lat, lng with the given radius is added last.
	 */
	private void addProximityGroup(String msg, Long id, Integer radius,
			Double lat, Double lng, int alt, JSONArray proxpoints) {

		for (int i = 0; i < proxpoints.length(); i++) {

			try {
				
				String place = proxpoints.getJSONObject(i).getString("name");
				Double pointLat = proxpoints.getJSONObject(i).getDouble("lat");
				Double pointLng = proxpoints.getJSONObject(i).getDouble("lng");
				new ProximityAlertManager(ctx).addProximityAlert(pointLat.doubleValue(), pointLng.doubleValue(),
						msg + " bei " + place, "enter", alt,id,150);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		new ProximityAlertManager(ctx).addProximityAlert(lat.doubleValue(), lng.doubleValue(), msg, "refresh", alt,id,radius.intValue());
	}

	/**
	 * A null title opens the contact picker with request 1004. Otherwise the request goes back to
	 * the server as an ADDPROXCONTACT query, ending with street, city and postcode, or with
	 * PROXGEO NONE when all three are null. For label home, mode enter, msg hi and alt 0 that is
	 * "ADDPROXCONTACT PROXNAME home PROXMODE enter PROXMSG hi PROXALT 0 PROXGEO NONE".
	 */
	public final void proxContact(LookupResult contact, String label, String msg,
			String mode, int alt) {
		if (contact.title == null) {
			say(getString(R.string.contact_not_found_show_list, label));
			pickContact(1004);
		} else {

			if (contact.text == null && contact.source == null
					&& contact.url == null) {
				ctx.sendQuery(String.format(
						"ADDPROXCONTACT PROXNAME %s PROXMODE %s PROXMSG %s PROXALT %s PROXGEO NONE",
						label, mode, msg, alt));
			} else {
				ctx.sendQuery(String
						.format("ADDPROXCONTACT PROXNAME %s PROXMODE %s PROXMSG %s PROXALT %s PROXGEO %s %s %s",
								label, mode, msg, alt, contact.text,
								contact.source, contact.url));
			}
		}
	}

	/**
	 * Resolves label to a contact. An alias row gives the contact id directly; otherwise the
	 * contacts search decides, with several matches shown as choices of kind 4, one match used at
	 * once, and none passed on as an empty result so that proxContact opens the picker.
	 */
	private void proxContactByLabel(String msg, String mode, String label,
			int alt) {
		Cursor nextRow = null;
		lastLabel = label;
		lastProxMessage = msg;
		lastProxMode = mode;
		lastProxAlt = alt;
		AliasDatabaseHelper cAlias = new AliasDatabaseHelper(
				ctx.getApplicationContext());

		SQLiteDatabase aliasdb = cAlias.getWritableDatabase();
		try {
			String sql = "select contact_id from contact_aliases WHERE label = ?";

			// addContactAlias stores labels lower-cased, so the label is lower-cased for the
			// lookup.
			nextRow = aliasdb.rawQuery(sql, new String[] { label.toLowerCase() });
		} catch (SQLiteException eOpenHelper) {
			// A missing table is created; the cursor then stays null and the search path below is
			// used.
			cAlias.onCreate(aliasdb);
		} catch (Exception e) {
		}
		if (nextRow != null && nextRow.getCount() > 0) {
			nextRow.moveToFirst();
			LookupResult contact = loadContact(nextRow.getString(0));
			nextRow.close();
			aliasdb.close();
			if (contact.title != null) {
				proxContact(contact, label, msg, mode, alt);
			}

		} else {
			if (nextRow != null) {
				nextRow.close();
			}
			aliasdb.close();
			LinkedList<LookupResult> contacts = findContacts(label);
			if (contacts.size() > 1) {
				ctx.showContactChoices(contacts, 4);
			} else if (contacts.size() == 1) {
				proxContact(contacts.getFirst(), label, msg, mode, alt);
			} else {
				proxContact(new LookupResult(), label, msg, mode, alt);
			}
		}
	}

	/**
	 * Same resolution order as proxContactByLabel, with choice kind 1; type -1 skips it and dials
	 * label as a number.
	 */
	private void callContact(String label, int type) {
		callType = type;
		callTarget = label;
		Cursor nextRow = null;
		if (type == -1) {
			callNumber(label);
		} else {

			AliasDatabaseHelper cAlias = new AliasDatabaseHelper(
					ctx.getApplicationContext());

			SQLiteDatabase aliasdb = cAlias.getWritableDatabase();
			try {
				String sql = "select contact_id from contact_aliases WHERE label = ?";

				nextRow = aliasdb.rawQuery(sql, new String[] { label.toLowerCase() });
			} catch (SQLiteException eOpenHelper) {
				cAlias.onCreate(aliasdb);
			} catch (Exception e) {
			}
			if (nextRow.getCount() > 0) {
				nextRow.moveToFirst();
				String id = nextRow.getString(0);
				LookupResult contact = loadContact(id);
				nextRow.close();
				aliasdb.close();
				if (contact.title != null) {
					callContact(contact, label, type);
				}

			} else {
				nextRow.close();
				aliasdb.close();
				LinkedList<LookupResult> contacts = findContacts(label);

				if (contacts.size() > 1) {
					ctx.showContactChoices(contacts, 1);
				} else if (contacts.size() == 1) {
					callContact(contacts.getFirst(), label, type);
				} else {
					callContact(new LookupResult(), label, type);
				}
			}
		}

	}

	/**
	 * calls the given contact, letting the user pick a number if needed.
	 * 
	 * @param contact
	 *            the contact to call
	 * @param type
	 *            the wanted phone number type; 0 = any
	 */
	public final void callContact(LookupResult contact, String label, int type) {
		// Suggestion priority holds the phone TYPE set by readContacts. With several numbers and a
		// type, the first number of that type is dialled, and no match or type 0 shows the number
		// list. With a single number, a matching type or type 0 dials at once, while a mismatch
		// queues a call confirmation. A null title opens the picker with request 1001.
		callType = type;
		callTarget = label;
		if (contact.title == null) {
			say(getString(R.string.contact_not_found_show_list, label));
			pickContact(1001);
		} else if (contact.suggestions.size() > 1) {
			if (type != 0) {
				for (Suggestion suggestion : contact.suggestions) {
					if (suggestion.priority == type) {
						say(getString(R.string.calling, contact.title));
						choseNumber = false;
						placeCall(suggestion);
						return;
					}
				}
				// if it does not exists, let the user pick a phone from the list
				say(getString(R.string.no_number_of_type_use_other));
				waitingForReply = true;
				choseNumber = true;
				ctx.showPhoneChoices(contact.suggestions);

			} else {
				say(getString(R.string.choose_number));
				choseNumber = true;
				waitingForReply = true;
				ctx.showPhoneChoices(contact.suggestions);
			}
		} else {
			if (contact.suggestions != null && !contact.suggestions.isEmpty()) {
				Suggestion phone;
				try {
					phone = contact.suggestions.getFirst();
				} catch (Exception e) {
					say(getString(R.string.error_no_phone));
					return;
				}
				if (phone.priority == type || type == 0) {
					say(getString(R.string.calling, contact.title));
					choseNumber = false;
					placeCall(phone);
				} else {
					// ask the users for confirmation
					List<Object> args = new ArrayList<Object>();
					args.add(phone);
					commandQueue.enqueue("call", args, getString(R.string.positive_answers));
					waitingForReply = true;
					choseNumber = true;
					speak(getString(R.string.call_type_mismatch, contact.title));
				}

			} else {
				say(getString(R.string.error_no_phone));
			}
		}
	}

	/**
	 * Shows progress and starts PackageIndexer on its own thread with the wanted app name;
	 * launchApp calls it when the package table is empty or its size differs from the installed
	 * count.
	 */
	private void fillAliasDatabase(final String app) {
		ctx.showProgress(getString(R.string.one_moment_please));
		ctx.speak(getString(R.string.please_wait_filling_database));
		new PackageIndexer(this, app).start();
	}

	/**
	 * Starts the app named by app. An exact row in the aliases table wins. Otherwise the packages
	 * table is used only if its row count equals the number of installed applications; if not, or
	 * if it is empty, fillAliasDatabase rebuilds it. With a usable table, a label whose lower-case
	 * form equals app is launched, and otherwise up to five best-scored packages are shown as
	 * suggestions.
	 */
	public final void launchApp(final String app) {

		Cursor nextRow = null;
		LinkedList<HashMap<String, String>> list = new LinkedList<HashMap<String, String>>();
		HashMap<String, String> packages = new HashMap<String, String>();
		HashMap<String, String> packagesReverse = new HashMap<String, String>();
		HashMap<String, String> packagesReverseLC = new HashMap<String, String>();
		PackageDbHelper aliasDB = new PackageDbHelper(ctx.getApplicationContext());

		SQLiteDatabase aliasdb = aliasDB.getWritableDatabase();
		try {
			String sql = "select package from aliases WHERE label = ?";

			nextRow = aliasdb.rawQuery(sql, new String[] { app });
		} catch (SQLiteException eOpenHelper) {
			aliasDB.onCreate(aliasdb);
		}
		if (nextRow.getCount() > 0) {
			nextRow.moveToFirst();
			final String pkg = nextRow.getString(0);
			nextRow.close();
			try {
				ctx.postHideSpinner();
				aliasdb.close();
				Intent appIntent = ctx.getPackageManager()
						.getLaunchIntentForPackage(pkg);
				ctx.startActivity(appIntent);
			} catch (Exception e) {
				speak(getString(R.string.couldnt_start_app, app));
			}
		
		}else{ 
		nextRow.close();
		aliasdb.close();
		PackageDbHelper packageHelper = new PackageDbHelper(ctx.getApplicationContext());
		SQLiteDatabase packagedb;
		packagedb = packageHelper.getWritableDatabase();
		try {
			String sql = "select label,package from packages ORDER BY label ASC";
			nextRow = packagedb.rawQuery(sql, new String[] {});
		} catch (SQLiteException eOpenHelper) {
			packageHelper.onCreate(packagedb);
			nextRow = null;
		}
		if (nextRow != null && nextRow.getCount() > 0) {
				// A row count equal to the installed application count is the only check that the
				// table is current.
				if (ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA).size() == nextRow.getCount()){
				nextRow.moveToFirst();
				while (!nextRow.isAfterLast()){
					// Three maps: label to package for scoring, package to label for the
					// suggestion texts, and lower-case label to package for the exact match.
					packages.put(nextRow.getString(0), nextRow.getString(1));
					packagesReverse.put(nextRow.getString(1), nextRow.getString(0));
					packagesReverseLC.put(nextRow.getString(0).toLowerCase(), nextRow.getString(1));
					nextRow.moveToNext();
				}
					packagedb.close();	
				if (packagesReverseLC.get(app) != null){
					String pkg = packagesReverseLC.get(app);
					try {
						ctx.postHideSpinner();
						Intent appIntent = ctx.getPackageManager()
								.getLaunchIntentForPackage(pkg);
						ctx.startActivity(appIntent);} catch (Exception e1) {
							speak(getString(R.string.couldnt_start_app, app));				
							}
					return;
				}
				
			    ScoreSorter scores = new ScoreSorter();
			    // sortByStringScore gets label-to-package pairs; only keys that are package names
			    // are kept, in the map's order, and at most five reach showAppSuggestions.
			    TreeMap<String, Float> scoresSorted = scores.sortByStringScore(app, packages);
			    Integer count = 0;
			    for (Map.Entry<String, Float> entry : scoresSorted.entrySet()){
			    	if (packagesReverse.containsKey(entry.getKey())){
				    	final HashMap<String, String> entries = new HashMap<String, String>();
			    		entries.put("label", packagesReverse.get(entry.getKey()));
			    		entries.put("pkg", entry.getKey());
			    		list.addLast(entries);
			    		count++;
				    	if(count == 5){
					    	ctx.showAppSuggestions(list,packages,app);
					    	return;
				    	}
			    	}
			    }
			    ctx.showAppSuggestions(list,packages,app);	
				return;
		}else{
			fillAliasDatabase(app);
			packagedb.close();
		}
		}else{
			packagedb.close();
			fillAliasDatabase(app);
		}
		}
	}

	/**
	 * Any failure in getting or starting the package's launch intent is reported with
	 * couldnt_find_app and name.
	 */
	private void launchPackage(String name, String pkg) {
				try {
					ctx.postHideSpinner();
					PackageManager pm = ctx.getPackageManager();
					Intent appIntent = pm
							.getLaunchIntentForPackage(pkg);
					ctx.startActivity(appIntent);
				} catch (Exception e) {
					speak(getString(R.string.couldnt_find_app, name));
				}
	}

	/**
	 * Launches the chosen package, then stores label to package exactly as given, the form
	 * launchApp looks up.
	 */
	public final void saveAppAlias(String name, String pkg, String label) {
		launchPackage(name, pkg);

		PackageDbHelper aliasDB = new PackageDbHelper(ctx.getApplicationContext());

		SQLiteDatabase aliasdb = aliasDB.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("package", pkg);
		values.put("label", label);
		try {
			aliasdb.insert("aliases", null, values);
		} catch (SQLiteException eOpenHelper) {
			aliasDB.onCreate(aliasdb);
		}
		aliasdb.close();
	}

	/**
	 * Completes a parked command: the %DEV% template stored under pendingIntent's AlicoidKey extra
	 * is filled with dev and started, and label is bound to dev so the next request finds it.
	 * Requires pendingIntent to have been set by sendFhemCommand.
	 */
	public final void applyDevice(String dev, String label) {
		String command = pendingIntent.getStringExtra(pendingIntent.getStringExtra("AlicoidKey")).replace("%DEV%", dev);
		pendingIntent.putExtra(pendingIntent.getStringExtra("AlicoidKey"), command);
		ctx.startService(pendingIntent);
		saveBinding(label, dev);
	}

	/**
	 * Inserts a type 1 binding from label to dev, then reads the new row back by its insert id
	 * through readBinding.
	 */
	public final void saveBinding(String label, String dev) {
		BindingStore store = new BindingStore(ctx.getApplicationContext());
		store.open();
		ContentValues values = new ContentValues();
		values.put("_name", label);
		values.put("_val", dev);
		values.put("_type", Integer.valueOf(1));
		long insertId = store.database.insert("bindings", null, values);
		Cursor cursor = store.database.query("bindings", store.columns,
			      "_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		BindingStore.readBinding(cursor);
		cursor.close();
		store.helper.close();
	}

	/**
	 * Finds the device for label, then either starts pendingIntent with it when reading is null or
	 * asks for the reading via sendFhemGet. A stored type 1 binding is used first. Otherwise the
	 * activity's pendingSpeechResults are read as name|label entries; an entry whose name or label
	 * equals label, ignoring case, is used at once, and else up to five best-scored devices are
	 * offered.
	 */
	private void resolveDevice(String label, String reading, String defaultVal, String say) {
		Cursor nextRow = null;
		LinkedList<HashMap<String, String>> list = new LinkedList<HashMap<String, String>>();

		BindingsDatabaseHelper bindingsDatabaseHelper = new BindingsDatabaseHelper(ctx.getApplicationContext());
		SQLiteDatabase bindingdb = bindingsDatabaseHelper.getWritableDatabase();
		try {
			String sql = "select _val from bindings WHERE _name = ? AND _type = ?";
			nextRow = bindingdb.rawQuery(sql, new String[] { label, String.valueOf(1) });
		} catch (SQLiteException eOpenHelper) {
			bindingsDatabaseHelper.onCreate(bindingdb);
		}
		if (nextRow.getCount() <= 0) {
			bindingdb.close();
			ArrayList<String> options = ctx.pendingSpeechResults;
			for (String option : options) {
				Log.e(TAG, option);
			}
			HashMap<String, String> devicesByLabel = new HashMap<String, String>();
			HashMap<String, String> labelsByDevice = new HashMap<String, String>();
			if (options.size() > 0) {
				for (String dev : options) {
					// E.g. "lamp.kitchen|kitchen light" gives device lamp.kitchen with label
					// kitchen light; a missing or empty label part falls back to the name.
					String[] cands = dev.split("\\|");
					String name = cands[0];
					String msg_after = cands.length > 1 ? cands[1] : "";
					if (msg_after.equals("")) {
						msg_after = name;
					}
					devicesByLabel.put(msg_after, name);
					labelsByDevice.put(name, msg_after);
					if (name.toLowerCase().equals(label.toLowerCase())
							|| msg_after.toLowerCase().equals(
									label.toLowerCase())) {
						if (reading == null){
							String command = pendingIntent.getStringExtra(pendingIntent.getStringExtra("AlicoidKey")).replace("%DEV%", name);
							pendingIntent.putExtra(pendingIntent.getStringExtra("AlicoidKey"), command);
							try {
								ctx.startService(pendingIntent);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(TAG, e.toString());
								speak(getString(R.string.couldnt_find_device, label));
							}
						}else{
							ctx.sendFhemGet(name, reading, defaultVal, say);
						}
						return;
					}
				}
			}

			ScoreSorter scores = new ScoreSorter();
			// Scoring gets label-to-device pairs; the keys kept are device names, at most five, in
			// the map's order.
			TreeMap<String, Float> scoresSorted = scores.sortByStringScore(
					label, devicesByLabel);
			Integer count = 0;
			for (Map.Entry<String, Float> entry : scoresSorted.entrySet()) {
				if (labelsByDevice.containsKey(entry.getKey())) {
					final HashMap<String, String> entries = new HashMap<String, String>();
					entries.put("label", labelsByDevice.get(entry.getKey()));
					entries.put("device", entry.getKey());
					list.addLast(entries);
					count++;
					if (count == 5) {
						ctx.showDeviceSuggestions(list, devicesByLabel, label, reading, defaultVal, say);
						return;
					}
				}
			}
			ctx.showDeviceSuggestions(list, devicesByLabel, label, reading, defaultVal, say);
			return;
		} else {
			nextRow.moveToFirst();
			String dev = nextRow.getString(0);
			try {
				ctx.postHideSpinner();
				bindingdb.close();
				if (reading == null){
					String command = pendingIntent.getStringExtra(pendingIntent.getStringExtra("AlicoidKey")).replace("%DEV%", dev);
					pendingIntent.putExtra(pendingIntent.getStringExtra("AlicoidKey"), command);
					ctx.startService(pendingIntent);
				}else{
					ctx.sendFhemGet(dev, reading, defaultVal, say);
				}
				

			} catch (Exception e) {
				speak(getString(R.string.couldnt_find_device, label));
			}
		

		}
		
	}

	/**
	 * contact.count holds the contact id, as readContacts sets it; the label is lower-cased like
	 * every alias lookup.
	 */
	public final void addContactAlias(LookupResult contact, String label) {
		AliasDatabaseHelper cAlias = new AliasDatabaseHelper(
				ctx.getApplicationContext());

		SQLiteDatabase aliasdb = cAlias.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("contact_id", Integer.valueOf(contact.count));
		values.put("label", label.toLowerCase());
		try {
			aliasdb.insert("contact_aliases", null, values);
		} catch (SQLiteException eOpenHelper) {
			cAlias.onCreate(aliasdb);
		}
		aliasdb.close();
	}

	/**
	 * let alicoid speak the given message
	 * 
	 **/
	private ChatItem speak(String text) {
		// Adds a bot chat message in the device's default language through sayIn.
		return sayIn(text, Locale.getDefault().getLanguage());
	}

	/**
	 * let alicoid speak the given message in the given language
	 * 
	 * @param text
	 * @param lang
	 **/
	public final ChatItem sayIn(String text, String lang) {
		return ctx.addBotMessage(text, "alicoid talking", lang);
	}

	/**
	 * let alicoid speak the given message
	 * 
	 * @param text
	 */
	public final void say(String text) {
		ctx.speak(text);
	}

	/** sends the given text to the server as the user's query */
	public final void sendText(String text) {
		ctx.sendQuery(text);
	}

	/**
	 * True when at least one default activity handles a bare intent carrying only this action.
	 */
	private static boolean hasActivity(final Context context, final String action) {
		final PackageManager pm;
		pm = context.getPackageManager();
		return !pm.queryIntentActivities(new Intent(action),
				PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
	
	/**
	 * Builds one text of all events joined by <br/>, headed by a one-event line or a count line,
	 * and speaks it. Time-of-day-only events contribute just their label. Others are placed by day
	 * of year: the same day and the next day use the today and tomorrow patterns with H:mm, a day
	 * number below today plus 7 uses the weekday name, and anything else the full dd.MM.yyyy date.
	 * All-day events leave out the time.
	 */
	public final void announceEvents(List<ScheduledEvent> events) {
		if (events.size() == 0) {
			speak(getString(R.string.no_events));
		} else {
			String evTts = getString(R.string.you_got_one_event) + "<br/>";
			if (events.size() > 1) {
				evTts = String.format(
						getString(R.string.you_got_multiple_events),
						events.size()) + "<br/>";
			}
			for (ScheduledEvent e : events) {
				if (e.timeOfDayOnly) {
					evTts += e.label + "<br/>";
				} else {
					String evFormat = getString(R.string.event_default_pattern) + "<br/>";
					Date d = new Date(e.time);
					SimpleDateFormat sdfEvStart = new SimpleDateFormat(
							"dd.MM.yyyy H:mm");
					String s = sdfEvStart.format(d);
					if(e.allDay){
						evFormat = getString(R.string.event_default_allday_pattern)+"<br/>";
						sdfEvStart = new SimpleDateFormat("dd.MM.yyyy");
						s = sdfEvStart.format(d);
					}
					Calendar today = Calendar.getInstance();
					Calendar evDate = Calendar.getInstance();
					evDate.setTimeInMillis(e.time);
					if (today.get(Calendar.DAY_OF_YEAR) == evDate
							.get(Calendar.DAY_OF_YEAR)) {
						
						if(e.allDay){
							evFormat = getString(R.string.event_today_allday) + "<br/>";
							evTts += String.format(evFormat ,e.label);
						}else{
							evFormat = getString(R.string.event_today) + "<br/>";
							sdfEvStart = new SimpleDateFormat("H:mm");
							s = sdfEvStart.format(d);
							evTts += String.format(evFormat, s, e.label);
						}
						
					} else if (today.get(Calendar.DAY_OF_YEAR) + 1 == evDate
							.get(Calendar.DAY_OF_YEAR)) {
						if(e.allDay){
							evFormat = getString(R.string.event_tomorrow_allday) + "<br/>";
							evTts += String.format(evFormat ,e.label);
						}else{
							evFormat = getString(R.string.event_tomorrow) + "<br/>";
							sdfEvStart = new SimpleDateFormat("H:mm");
							s = sdfEvStart.format(d);
							evTts += String.format(evFormat, s, e.label);
						}
					} else if (today.get(Calendar.DAY_OF_YEAR) + 7 > evDate
							.get(Calendar.DAY_OF_YEAR)) {
						// With today at day 100, an event on day 105 passes 107 > 105 and is named
						// by its weekday; an event on day 108 gets the full date.
						if(e.allDay){
							evFormat = getString(R.string.event_default_allday_pattern) + "<br/>";
							sdfEvStart = new SimpleDateFormat("EEEE");
							s = sdfEvStart.format(d);
							evTts += String.format(evFormat, s, e.label);						
						}else{
							sdfEvStart = new SimpleDateFormat("EEEE H:mm");
							s = sdfEvStart.format(d);
							evTts += String.format(evFormat, s, e.label);
						}
						
					} else {
						evTts += String.format(evFormat, s, e.label);
					}
				}
				
			}
			speak(evTts);
		}
	}

	/**
	 * Opens url with whatever handles ACTION_VIEW for it.
	 */
	public final void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ctx.startActivity(intent);
	}

	/**
	 * Builds a geo URI with zoom z, or 12 when z is null or not positive, and a query at the same
	 * point, labelled when label is non-empty: 48.1, 11.5, null, null gives
	 * geo:48.1,11.5?z=12&q=48.1,11.5. A missing maps app and any other failure are spoken as
	 * different errors.
	 */
	public final void openMap(Double lat, Double lng, Integer z, String label) {
		Integer realZoom;
		if (z != null && z.intValue() > 0) {
			realZoom = z.intValue();
		} else {
			realZoom = 12;
		}
		String location;
		if (label == null || label.equals("")) {
			location = String.format("geo:%s,%s?z=%s&q=%s,%s", lat, lng, realZoom, lat, lng);
		} else {
			location = String.format("geo:%s,%s?z=%s&q=%s,%s(%s)", lat, lng, realZoom, lat, lng, label);
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			speak(getString(R.string.error_couldnt_find_maps));
		} catch (Exception e) {
			speak(getString(R.string.error_maps_crashed));
		}
	}

	/**
	 * Parses uri as an intent URI with no flags; each failure speaks errorText, and unexpected
	 * exceptions also show it as a toast.
	 */
	private void openUri(String uri, String errorText){
		try{
			Intent intent;
			intent = Intent.parseUri(uri, 0);
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			speak(errorText);
		} catch (URISyntaxException e1) {
			speak(errorText);
		} catch (Exception e) {
			speak(errorText);
			Toast.makeText(ctx, errorText, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Opens FacebookActivity with the message and an empty action, expecting a result under
	 * request 5555.
	 */
	public final void openFacebookPost(String msg) {
		Intent intent = new Intent(ctx.getApplicationContext(), FacebookActivity.class);
		intent.putExtra("msg", msg);
		intent.putExtra("action", "");
		ctx.startActivityForResult(intent, 5555);
	}

	/**
	 * Turns each row of a contacts cursor into a LookupResult and closes the cursor. count takes
	 * the contact id; a postal query fills text, source and url with street, city and postcode,
	 * the last address row winning; every phone becomes a Suggestion with its number type as
	 * priority, and every email a Label with its type as id.
	 */
	private LinkedList<LookupResult> readContacts(Cursor cursor) {
		LinkedList<LookupResult> res = null;

		res = new LinkedList<LookupResult>();
		ContentResolver cr = ctx.getContentResolver();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				LookupResult contact = new LookupResult();
				contact.title = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				contact.count = Integer.parseInt(id);
				Cursor postal = cr.query(
						ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.StructuredPostal.DATA4,
								ContactsContract.CommonDataKinds.StructuredPostal.DATA7,
								ContactsContract.CommonDataKinds.StructuredPostal.DATA9},
						ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
								+ "=? AND "
								+ ContactsContract.Data.MIMETYPE
								+ "=?",
						new String[] {
								String.valueOf(id),
								ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE },
						null);
				while (postal.moveToNext()) {
					contact.text = postal
							.getString(postal
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA4));
					
					contact.url = postal
							.getString(postal
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA9));
					
					contact.source = postal
							.getString(postal
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA7));
				}
				postal.close();
				Cursor phones = cr
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + id, null, null);
				while (phones.moveToNext()) {

					String number = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					int type = phones
							.getInt(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					Suggestion s = new Suggestion();
					s.priority = type;
					s.text = number;
					contact.suggestions.add(s);
				}
				phones.close();
				Cursor emails = cr.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = "
								+ id, null, null);
				while (emails.moveToNext()) {
					String email = emails
							.getString(emails
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					int type = emails
							.getInt(emails
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
					Label l = new Label();
					l.id = type;
					l.name = email;
					contact.labels.add(l);
				}
				emails.close();
				res.add(contact);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return res;
	}

	/**
	 * load contact info for the given id and return it as a LookupResult object
	 * 
	 * @return
	 */
	public final LookupResult loadContact(String id) {
		// An unknown id yields a fresh LookupResult, which callers treat as not found through its
		// title.
		Cursor c;
		ContentResolver cr = ctx.getContentResolver();
		c = cr.query(
				ContactsContract.Contacts.CONTENT_URI,
				null,
				ContactsContract.Contacts._ID + " = ?",
				new String[] { id },
				null);
		LinkedList<LookupResult> contacts = readContacts(c);
		if (!contacts.isEmpty()) {
			return contacts.get(0);
		}
		return new LookupResult();
	}

	/**
	 * search a contact for the given name string, return the result in a
	 * LookupResult object
	 * 
	 * @param name
	 * @return
	 */
	private LinkedList<LookupResult> findContacts(String name) {
		// First tries a LIKE match on the display name, with the name quoted by sqlEscapeString
		// and no wildcards. With no rows, every contact with a phone number is scored against that
		// quoted name by ScoreSorter, and up to five are loaded in full in the map's order.
		LinkedList<LookupResult> res = new LinkedList<LookupResult>();
		Uri uri;
		Cursor cursor;
		ContentResolver cr = ctx.getContentResolver();
		name = DatabaseUtils.sqlEscapeString(name);
		uri = ContactsContract.Contacts.CONTENT_URI;
		cursor = cr.query(uri, null,
				ContactsContract.Contacts.DISPLAY_NAME + " LIKE " + name, null, null);
		if (cursor.getCount() > 0) {
			res = readContacts(cursor);
		} else {
			HashMap<Integer, HashMap<Integer, Object>> myContacts = new HashMap<Integer, HashMap<Integer, Object>>();
			String[] projection = new String[] {
					ContactsContract.Contacts._ID,
					Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER, };
			cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection,
					ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
							+ "='1'", null, null);
			if (cursor.moveToFirst()) {
				ScoreSorter scores = new ScoreSorter();
				while (!cursor.isAfterLast()) {
					String displayName = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					Integer id = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID)));
					HashMap<Integer, Object> contact = new HashMap<Integer, Object>();
					contact.put(1, displayName);
					myContacts.put(id, contact);
					cursor.moveToNext();
				}
				TreeMap<Integer, HashMap<Integer, Object>> scoresSorted = scores.sortByScore(name, myContacts);

				Integer count = 0;
				LookupResult result = null;
				for (Map.Entry<Integer, HashMap<Integer, Object>> entry : scoresSorted.entrySet()) {
					result = loadContact(entry.getKey().toString());
					res.addLast(result);
					count++;
					if (count == 5) {
						break;
					}
				}
			}
		}
		return res;
	}

	/**
	 * send an sms to the given contact with the given parameters
	 * 
	 * @param contact
	 *            the recipient
	 * @param label
	 *            the name the recipient was asked for by
	 * @param body
	 *            the sms text
	 * @param mode
	 *            1: send directly, 2: show gui to the user first
	 */
	public final void sendSms(LookupResult contact, String label, String body, int mode) {
		// Only a mobile-type number is used; a contact without one gets no_mobile_number. Mode 1
		// also records the text in the sent SMS provider; mode 2 leaves the body out when it is a
		// single space. With a null title, the alias table is tried and otherwise the picker opens
		// with request 1002.
		Cursor nextRow = null;
		String number = null;
		smsMode = mode;
		lastSmsBody = body;
		lastContact = label;
		if (contact.title != null) {
			for (Suggestion suggestion : contact.suggestions) {
				if (suggestion.priority == Phone.TYPE_MOBILE) {
					number = suggestion.text;
					break;
				}
			}
			if (number == null) {
				say(getString(R.string.no_mobile_number,contact.title));
				return;
			} else {
				switch (mode) {
				case 1:
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(number, null, body, null,
								null);
						ContentValues values = new ContentValues();
						values.put("address", number);
						values.put("body", body);
						ctx.getContentResolver()
								.insert(Uri.parse("content://sms/sent"), values);
					} catch (Exception e) {
						speak(getString(R.string.error_while_sending_sms));
					}
					break;
				case 2:
					try {
						Intent sms = new Intent(Intent.ACTION_SENDTO, Uri
								.parse("smsto:" + number));
						if (!body.equals(" ")) {
							sms.putExtra("sms_body", body);
						}
						ctx.startActivity(sms);
					} catch (Exception e) {
						speak(getString(R.string.error_while_building_sms));
					}
					break;
				}
			}
		} else {
			AliasDatabaseHelper cAlias = new AliasDatabaseHelper(
					ctx.getApplicationContext());

			SQLiteDatabase aliasdb = cAlias.getWritableDatabase();
			try {
				String sql = "select contact_id from contact_aliases WHERE label = ?";

				nextRow = aliasdb
						.rawQuery(sql, new String[] { label.toLowerCase() });
			} catch (SQLiteException eOpenHelper) {
				cAlias.onCreate(aliasdb);
			}
			if (nextRow.getCount() > 0) {
				nextRow.moveToFirst();
				String name = nextRow.getString(0);
				LookupResult result = loadContact(name);
				nextRow.close();
				aliasdb.close();
				if (result.title != null) {
					sendSms(result, label, body, mode);
				}
			} else {
				say(getString(R.string.contact_not_found_show_list, label));
				pickContact(1002);
				nextRow.close();
				aliasdb.close();
				return;
			}

		}
	}

	/**
	 * Resolves label like callContact, with choice kind 3, and hands over to sendSms. A single
	 * match with no phone numbers sends nothing.
	 */
	public final void sendSmsToName(String label, String body, int mode) {
		smsMode = mode;
		lastSmsBody = body;
		lastContact = label;
		Cursor nextRow = null;
		AliasDatabaseHelper cAlias = new AliasDatabaseHelper(
				ctx.getApplicationContext());

		SQLiteDatabase aliasdb = cAlias.getWritableDatabase();
		try {
			String sql = "select contact_id from contact_aliases WHERE label = ?";

			nextRow = aliasdb
					.rawQuery(sql, new String[] { label.toLowerCase() });
		} catch (SQLiteException eOpenHelper) {
			cAlias.onCreate(aliasdb);
		} catch (Exception e) {
		}
		if (nextRow.getCount() > 0) {
			nextRow.moveToFirst();
			String id = nextRow.getString(0);
			LookupResult contact = loadContact(id);
			nextRow.close();
			aliasdb.close();
			if (contact.title != null) {
				sendSms(contact, label, body, mode);
			}
		} else {
			nextRow.close();
			aliasdb.close();
			LinkedList<LookupResult> contacts = findContacts(label);

			if (contacts.size() > 1) {
				ctx.showContactChoices(contacts, 3);
			} else if (contacts.size() == 1) {
				LookupResult c = contacts.getFirst();
				if (!c.suggestions.isEmpty()) {
					for (Suggestion suggestion : c.suggestions) {
						if (suggestion.priority == Phone.TYPE_MOBILE) {
							sendSms(c, label, body, mode);
							return;
						}
					}
					sendSms(c, label, body, mode);
				}
			} else {
				sendSms(new LookupResult(), label, body, mode);
			}
		}
	}

	/**
	 * starts a call to the given telephone number.
	 * 
	 * @param phone
	 *            the telephone number to call
	 */
	void placeCall(Suggestion phone) {
		// Preferences are reloaded first so the speaker setting is current; when it is set, a
		// CallStateReceiver is registered and audio is switched to in-call mode with the speaker
		// on before the call starts.
		String telUri = "tel:" + phone.text;
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
		this.ctx.reloadPreferences();
		if (ctx.usePhoneSpeakerOnCall) {
			IntentFilter callStateIntentFilter = new IntentFilter();
			callStateIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			ctx.registerReceiver(new CallStateReceiver(this), callStateIntentFilter); 
			ctx.audioManager.setMode(AudioManager.MODE_IN_CALL);
			ctx.audioManager.setSpeakerphoneOn(true);
		} 
		
		ctx.startActivity(call);
	}

	/**
	 * calls the given telephone number
	 * 
	 * @param tel
	 *            the telephone number to call
	 */
	public final void callNumber(String tel) {
		// Wraps the raw number in a Suggestion without a type.
		Suggestion phone = new Suggestion();
		phone.text = tel;
		placeCall(phone);
	}

	/**
	 * sends an email without attachment to the given address
	 * 
	 * @param to
	 *            the email target
	 * @param subject
	 *            the subject, or "ALICOIDCURRENTVER" for the subject line of a
	 *            feedback mail
	 * @param body
	 *            the email body
	 */
	public final void sendMailWithoutFile(String to, String subject, String body) {
		sendMail(to, subject, body, null);
	}

	/**
	 * Records the request, swaps the ALICOIDCURRENTVER marker for the feedback subject with the
	 * app version, then resolves to. A valid address becomes a one-label contact; any other text
	 * goes to the alias table, then the search with choice kind 2, and no match reaches
	 * sendMailToContact as an empty result.
	 */
	public final void sendMail(String to, String subject, String body,
			String attachment) {
		lastMailSubj = subject;
		lastMailTo = to;
		lastMailMsg = body;
		lastMailAttachment = attachment;
		if (subject.equals("ALICOIDCURRENTVER")) {
			String version = ctx.getAppVersionName();
			subject = getString(R.string.feedback_mail_subject, version);
		}
		if (Patterns.EMAIL_ADDRESS.matcher(to).matches()) {
			LookupResult result = new LookupResult();
			Label l = new Label();
			l.name = to;
			result.labels.add(l);
			result.title = to;
			sendMailToContact(result, to, subject, body, attachment);
		} else {

			Cursor nextRow = null;
			AliasDatabaseHelper cAlias = new AliasDatabaseHelper(
					ctx.getApplicationContext());

			SQLiteDatabase aliasdb = cAlias.getWritableDatabase();
			try {
				String sql = "select contact_id from contact_aliases WHERE label = ?";

				nextRow = aliasdb
						.rawQuery(sql, new String[] { to.toLowerCase() });
			} catch (SQLiteException eOpenHelper) {
				cAlias.onCreate(aliasdb);
			} catch (Exception e) {
			}
			if (nextRow.getCount() > 0) {
				nextRow.moveToFirst();
				String id = nextRow.getString(0);
				LookupResult result = loadContact(id);
				nextRow.close();
				aliasdb.close();
				if (result.title != null) {
					sendMailToContact(result, to, subject, body, attachment);
				}
			} else {
				nextRow.close();
				aliasdb.close();
				LinkedList<LookupResult> contacts = findContacts(to);
				if (contacts.size() > 1) {
					ctx.showContactChoices(contacts, 2);
				} else if (contacts.size() == 1) {
					sendMailToContact(contacts.getFirst(), to, subject, body, attachment);
				} else {
					sendMailToContact(new LookupResult(), to, subject, body, attachment);
				}
			}
		}
	}

	public final void sendMailToContact(LookupResult result, String label,
			String subject, String body, String attachment) {
		lastMailTo = label;
		lastMailSubj = subject;
		lastMailMsg = body;
		lastMailAttachment = attachment;
		savePreference("lastMailMsg", body);
		savePreference("lastMailSubj", subject);
		savePreference("lastMailTo", label);
		savePreference("lastMailAttachment", attachment);
		Cursor nextRow = null;
		if (result.title != null) {
			if (result.labels.size() > 1) {
				say(getString(R.string.choose_mail));
				ctx.showMailChoices(result.labels);
			} else {
				if (result.labels == null || result.labels.isEmpty()) {
					say(getString(R.string.error_no_mail));
					return;
				}
				Label mailTo;
				try {
					mailTo = result.labels.getFirst();
				} catch (Exception e) {
					say(getString(R.string.error_no_mail));
					return;
				}
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.name });
				email.putExtra(Intent.EXTRA_TEXT, body);
				email.putExtra(Intent.EXTRA_SUBJECT, subject);
				if (attachment != null) {
					attachment = "file://" + attachment;
					Uri uri = Uri.parse(attachment);
					email.putExtra(Intent.EXTRA_STREAM, uri);
					String extension = MimeTypeMap.getFileExtensionFromUrl(uri
							.toString());
					String mimeType = null;
					if (extension != null) {
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						mimeType = mime.getMimeTypeFromExtension(extension);
					}
					email.setType(mimeType);
				}
				email.setType("message/rfc822");
				try {
					ctx.startActivity(email);
				} catch (ActivityNotFoundException e) {
					say(getString(R.string.couldnt_start_app, mailTo.name));
				}
			}
		} else {
			AliasDatabaseHelper cAlias = new AliasDatabaseHelper(
					ctx.getApplicationContext());

			SQLiteDatabase aliasdb = cAlias.getWritableDatabase();
			try {
				String sql = "select contact_id from contact_aliases WHERE label = ?";

				nextRow = aliasdb
						.rawQuery(sql, new String[] { label.toLowerCase() });
			} catch (SQLiteException eOpenHelper) {
				cAlias.onCreate(aliasdb);
			}
			if (nextRow.getCount() <= 0) {
				say(getString(R.string.contact_not_found_show_list, label));
				pickContact(1003);
				nextRow.close();
				aliasdb.close();
				return;
			} else {
				nextRow.moveToFirst();
				String id = nextRow.getString(0);
				LookupResult aliasContact = loadContact(id);
				nextRow.close();
				aliasdb.close();
				if (aliasContact.title != null) {
					sendMailToContact(aliasContact, label, subject, body, attachment);
				} else {
					say(getString(R.string.contact_not_found_show_list, label));
					pickContact(1003);
				}
			}

		}

	}

	/**
	 * Opens the system contact picker; requestCode marks which flow the returned result belongs
	 * to.
	 */
	private void pickContact(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		ctx.startActivityForResult(intent, requestCode);
	}

	/**
	 * maps a spoken number word to its digit
	 * 
	 * @return the digit 1 to 9, or 0 if the word is not known
	 */
	int digitFromWord(String word) {
		// Each digit has three accepted spellings from resources, checked from 1 up to 9.
		if (word.equals(getString(R.string.number1a)) || word.equals(getString(R.string.number1b))
				|| word.equals(getString(R.string.number1c))) {
			return 1;
		}
		if (word.equals(getString(R.string.number2a)) || word.equals(getString(R.string.number2b))
				|| word.equals(getString(R.string.number2c))) {
			return 2;
		}
		if (word.equals(getString(R.string.number3a)) || word.equals(getString(R.string.number3b))
				|| word.equals(getString(R.string.number3c))) {
			return 3;
		}
		if (word.equals(getString(R.string.number4a)) || word.equals(getString(R.string.number4b))
				|| word.equals(getString(R.string.number4c))) {
			return 4;
		}
		if (word.equals(getString(R.string.number5a)) || word.equals(getString(R.string.number5b))
				|| word.equals(getString(R.string.number5c))) {
			return 5;
		}
		if (word.equals(getString(R.string.number6a)) || word.equals(getString(R.string.number6b))
				|| word.equals(getString(R.string.number6c))) {
			return 6;
		}
		if (word.equals(getString(R.string.number7a)) || word.equals(getString(R.string.number7b))
				|| word.equals(getString(R.string.number7c))) {
			return 7;
		}
		if (word.equals(getString(R.string.number8a)) || word.equals(getString(R.string.number8b))
				|| word.equals(getString(R.string.number8c))) {
			return 8;
		}
		if (word.equals(getString(R.string.number9a)) || word.equals(getString(R.string.number9b))
				|| word.equals(getString(R.string.number9c))) {
			return 9;
		}
		return 0;
	}

	/**
	 * commit writes synchronously, so the value is stored before the next reply item runs.
	 */
	public final void savePreference(String key, String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx.getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Type 1 stores a string and type 2 a boolean, where only "true" in any case gives true; other
	 * types commit with no change.
	 */
	private void savePreferenceTyped(String key, String value, int type) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx.getBaseContext());
		SharedPreferences.Editor editor = settings.edit();
		switch (type) {
		case 1:
			editor.putString(key, value);
			break;
		case 2:
			editor.putBoolean(key, Boolean.parseBoolean(value));
			break;
		default:
			break;
		}
		editor.commit();
	}

	/**
	 * Missing keys read as the empty string, which wakeOnLan and the constructor rely on.
	 */
	private String getPreference(String key) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx.getBaseContext());
		return settings.getString(key, "");
	}

	/**
	 * Sets the action type of the chat item with id sid; an unknown sid or type leaves everything
	 * unchanged.
	 */
	private void setButtonAction(String sid, String type) {
		ChatItem item = ctx.answerAdapter.findById(sid);
		if (item != null) {
			if (type.equals("mail_to")) {
				item.actionType = ActionType.MAIL_TO;
			} else if (type.equals("mail_subj")) {
				item.actionType = ActionType.MAIL_SUBJ;
			} else if (type.equals("mail_text")) {
				item.actionType = ActionType.MAIL_TEXT;
			} else if (type.equals("sms_to")) {
				item.actionType = ActionType.SMS_TO;
			} else if (type.equals("sms_msg")) {
				item.actionType = ActionType.SMS_MSG;
			} else if (type.equals("sign")) {
				item.actionType = ActionType.SIGN;
			}
		}
	}

	/**
	 * bt turns Bluetooth on or off, app close sets pendingSmsReadout, button simulates a media
	 * key, and wifi sets or flips Wi-Fi. Unknown devices or modes do nothing.
	 */
	private void controlDevice(String dev, String mode) {
		boolean targetState = false;
		boolean toggled = false;
		if (dev.equals("bt")) {
			if (mode.equals("on")) {
				setBluetooth(true);
			} else if (mode.equals("off")) {
				setBluetooth(false);
			}
		} else if (dev.equals("app")) {
			if (mode.equals("close")) {
				ctx.pendingSmsReadout = true;
			}
		} else if (dev.equals("button")){
			Intent intent = null;
			long eventtime = SystemClock.uptimeMillis();
			int keyCode = -1;
			if (mode.equals("play")) {
				keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
			}else if (mode.equals("stop")) {
				keyCode = KeyEvent.KEYCODE_MEDIA_STOP;
			}else if (mode.equals("next")){
				keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
			}else if (mode.equals("prev")){
				keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
			}
			// Media keys go out as an ordered broadcast of a down event followed by an up event
			// with the same key code, the pair a physical press produces.
			if (keyCode >= 0){
				// down
				intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
				KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_DOWN, keyCode, 0);
				intent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
				ctx.sendOrderedBroadcast(intent, null);

				// up
				intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
				KeyEvent upEvent = new KeyEvent(eventtime, eventtime,
						KeyEvent.ACTION_UP, keyCode, 0);
				intent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);

				ctx.sendOrderedBroadcast(intent, null);
			}
		} else if (dev.equals("wifi")) {
			if (mode.equals("on"))
				targetState = true;
			else if (mode.equals("off"))
				targetState = false;
			else if (mode.equals("switch")) {
				// switch flips the current state as read by isWifiEnabled.
				targetState = !isWifiEnabled();
				toggled = true;
			} else
				return;

			try {
				WifiManager mainWifi = (WifiManager) ctx
						.getSystemService(Context.WIFI_SERVICE);
				mainWifi.setWifiEnabled(targetState);
			} catch (Exception e) {
				if (toggled) {
					say(getString(R.string.error));
				} else {
					say(getString(R.string.error));
				}
			}
		}
	}

	/**
	 * Any failure reads as disabled.
	 */
	private boolean isWifiEnabled() {
		WifiManager mainWifi;
		boolean res = false;
		try {
			mainWifi = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			res = mainWifi.isWifiEnabled();
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Without an adapter nothing happens; enabling also calls initBluetoothSco and disabling turns
	 * SCO off.
	 */
	private void setBluetooth(boolean enabled) {
		// Turn Bluetooth on or off
		BluetoothAdapter mainBluetooth = BluetoothAdapter.getDefaultAdapter();
		if (mainBluetooth != null) {
			if (enabled) {
				mainBluetooth.enable();
				ctx.initBluetoothSco();
			} else {
				mainBluetooth.disable();
				ctx.setBluetoothSco(false);
			}
		}
	}

	/**
	 * A MAC stored under wol_ plus the name is woken directly by WakeOnLanThread; without one, the
	 * activity's sendWakeOnLan handles the name.
	 */
	public final void wakeOnLan(String pcname) {
		String mac = getPreference("wol_" + pcname);
		if (mac.equals(""))
			ctx.sendWakeOnLan(pcname);
		else
			new WakeOnLanThread(this, pcname, mac).start();
	}

	/**
	 * Returns the file path of the newest image by DATE_TAKEN, or the empty string when none
	 * exists or the query fails; callers treat the empty string as no file.
	 */
	public final String lastPicturePath() {
		final String[] imageColumns = { Images.Media._ID,
				Images.Media.DATA, Images.Media.BUCKET_DISPLAY_NAME,
				Images.Media.DATE_TAKEN, Images.Media.MIME_TYPE };
		final String imageOrderBy = Images.Media.DATE_TAKEN + " DESC";
		try {
			final Cursor imageCursor = ctx.getContentResolver().query(
					Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null,
					imageOrderBy);
			if (imageCursor != null && imageCursor.getCount() > 0) {
				if (imageCursor.moveToFirst()) {
					String imageLocation = imageCursor.getString(1);
					imageCursor.close();
					return imageLocation;
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public final void uploadFile(String attachment) {
		uploadFileFlagged(attachment, false);
	}

	public final void uploadFileFlagged(String attachment, boolean wasShare) {
		uploadFileWithMail(attachment, null, null, null, null, wasShare);
	}

	/**
	 * Starts the cloud activity in mode 1 for the file; to and by are passed only together, subj
	 * and msg only when set. A null or empty path speaks error_pic_not_found.
	 */
	public final void uploadFileWithMail(String attachment, String to, String by,
			String subj, String msg, boolean wasShare) {
		if (attachment != null && !attachment.equals("")) {
			Intent intent = new Intent(ctx.getApplicationContext(),
					getCloudActivityClass());
			intent.putExtra("file", attachment);
			intent.putExtra("mode", 1);
			intent.putExtra("wasShare", wasShare);
			if (to != null && by != null) {
				intent.putExtra("to", to);
				intent.putExtra("by", by);
			}
			if (subj != null) {
				intent.putExtra("subj", subj);
			}
			if (msg != null) {
				intent.putExtra("msg", msg);
			}
			ctx.startActivityForResult(intent, getCloudRequestCode());
		} else {
			this.speak(getString(R.string.error_pic_not_found));
		}
	}

	/**
	 * mode picks the newest gallery image, the last uploaded path or the last touched path; any
	 * other value leaves an empty path, which ends in the not-found message.
	 */
	private void uploadLastFile(String to, String by, String subj, String msg, String mode) {
		String attachment = "";
		if (mode.equals("lastTaken")) {
			attachment = lastPicturePath();
		} else if (mode.equals("lastUploaded")){
			attachment = ctx.lastImagePath;
		} else if (mode.equals("lasttouched")){
			attachment = ctx.lastFilePath;
		}
		shareFileWithDetails(attachment, to, by, subj, msg);
	}

	public final void shareFile(String attachment) {
		shareFileWithDetails(attachment, null, null, null, null);
	}
	
	/**
	 * Same as uploadFileWithMail except that the mode is 2 and wasShare is always true.
	 */
	public final void shareFileWithDetails(String attachment, String to, String by, String subj, String msg) {
		if (attachment != null && !attachment.equals("")) {
			Intent intent = new Intent(ctx.getApplicationContext(),
					getCloudActivityClass());
			intent.putExtra("file", attachment);
			intent.putExtra("mode", 2);
			intent.putExtra("wasShare", true);
			if (to != null && by != null) {
				intent.putExtra("to", to);
				intent.putExtra("by", by);
			}
			if (subj != null) {
				intent.putExtra("subj", subj);
			}
			if (msg != null) {
				intent.putExtra("msg", msg);
			}
			ctx.startActivityForResult(intent, getCloudRequestCode());
		} else {
			this.speak(getString(R.string.error_pic_not_found));
		}
	}

	/**
	 * Asks the camera to write IMG_ plus a yyyyMMdd_HHmmss stamp plus .jpg in the public pictures
	 * folder, keeping the URI in photoUri and any follow-up in pendingNext, under request 1008.
	 */
	private void takePhoto(String next) {
		File file;
		if(next != null){
			this.pendingNext = next;
		}
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = "IMG_"+ simpleDateFormat.format( new Date()) + ".jpg";
        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        ContentValues values = new ContentValues();
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(Images.Media.DESCRIPTION, "Image captured by Alicoid");
		photoUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		ctx.startActivityForResult(intent, 1008);
	}

	/**
	 * An explicit service from the last upl item wins; null or cloud defers to the cloud
	 * preference. dropbox gives DropboxActivity and every other case DriveActivity.
	 * getCloudRequestCode mirrors this choice with 5556 for DropboxActivity and 5557 for
	 * DriveActivity, so the two must change together.
	 */
	private Class<?> getCloudActivityClass() {
		if (cloudService == null || cloudService.equals("cloud")) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ctx.getBaseContext());
			if (prefs.getString("cloud", "").equals("dropbox")) {
				return DropboxActivity.class;
			} else if (prefs.getString("cloud", "").equals("drive")) {
				return DriveActivity.class;
			}
		} else if (cloudService.equals("dropbox")) {
			return DropboxActivity.class;
		} else if (cloudService.equals("drive")) {
			return DriveActivity.class;
		}
		return DriveActivity.class;
	}
	
	private int getCloudRequestCode() {
		if (cloudService == null || cloudService.equals("cloud")) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ctx.getBaseContext());
			if (prefs.getString("cloud", "").equals("dropbox")) {
				return 5556;
			} else if (prefs.getString("cloud", "").equals("drive")) {
				return 5557;
			}
		} else if (cloudService.equals("dropbox")) {
			return 5556;
		} else if (cloudService.equals("drive")) {
			return 5557;
		}
		return 5557;
	}
	
	public final ContentResolver getContentResolver() {
		return ctx.getContentResolver();
	}

	public final Context getContext() {
		return ctx.getApplicationContext();
	}
}
