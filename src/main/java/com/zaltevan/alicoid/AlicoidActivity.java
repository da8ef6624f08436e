package com.zaltevan.alicoid;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.licensing.LicenseChecker;
import com.zaltevan.alicoid.model.Label;
import com.zaltevan.alicoid.model.LookupResult;
import com.zaltevan.alicoid.model.Suggestion;
import com.zaltevan.alicoid.resources.Anim;
import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;
import com.zaltevan.alicoid.resources.Menu;
import com.zaltevan.alicoid.resources.Strings;
import com.zaltevan.alicoid.ui.AlicoidButton;
import com.zaltevan.alicoid.ui.chat.BotMessageItem;
import com.zaltevan.alicoid.ui.chat.ChatItem;
import com.zaltevan.alicoid.ui.chat.ClockItem;
import com.zaltevan.alicoid.ui.chat.ItemType;
import com.zaltevan.alicoid.ui.chat.TimerItem;
import com.zaltevan.alicoid.ui.chat.UserMessageItem;
import com.zaltevan.alicoid.ui.chat.WeatherItem;
import com.zaltevan.alicoid.ui.chat.WebViewItem;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the chat list, the mic button and the hub that the command processor, the
 * dialogs and the receivers talk to.
 */
public class AlicoidActivity extends Activity implements QueryListener {

	public static final String TAG = AlicoidActivity.class.getSimpleName();

	// ---- Chat, answers and the options menu ----

	public CommandProcessor dataHandler;
	public ItemFactory answerAdapter;
	public Handler uiHandler;
	public AlicoidButton voiceSearchButton;
	ImageView logoImageView;
	public String deviceId;
	public String licenseKey;
	// the chat language, as LocationSpeakTask tells the server
	public String languageCode = java.util.Locale.getDefault().getLanguage().equals("es") ? "es" : "de";
	public Dialog currentDialog;
	ProgressDialog progressDialog;
	public boolean iSpeechBusy = false;
	public int speakingCount = 0;
	public Callback speakingListener;
	public boolean pendingSmsReadout = false;
	String sid = "";
	UserMessageItem lastUserItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceId = InstallationId.getInstallationId(this);
		setContentView(Layout.main);
		voiceSearchButton = (AlicoidButton) findViewById(Id.voiceSearchButton);
		logoImageView = (ImageView) findViewById(Id.iSpeechLogoSpeaking);
		logoImageView.setOnClickListener(new OpenIspeechListener(this));
		ListView list = (ListView) findViewById(Id.list);
		answerAdapter = new ItemFactory(this);
		list.setAdapter(answerAdapter);
		registerForContextMenu(list);
		uiHandler = new Handler();
		dataHandler = new CommandProcessor(this);
		reloadPreferences();
		initSpeechEngine();
		initVoiceInput();
		initCloud();
		initLocation();
		initBackground();
		initComm();
		initApps();
		if (getIntent().getBooleanExtra("showSplash", true)) {
			startActivity(new Intent(this, SplashScreen.class));
		}
		showWhatsNew();
		handleLaunchExtras(getIntent());
	}

	@Override
	protected void onDestroy() {
		stopBackground();
		stopVoiceInput();
		super.onDestroy();
	}

	public void onResult(String result) {
		postHideSpinner(); // the answer is in: the mic button stops waiting
		if ("error".equals(result)) {
			showMessage(getString(Strings.error_communicator));
			return;
		}
		try {
			dataHandler.processResponse(result);
			dataHandler.updatePos = null;
		} catch (JSONException e) {
			showMessage(getString(Strings.error_communicator));
		}
	}

	public Context getContext() {
		return this;
	}

	public String getToken() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString("token", "");
	}

	public boolean hasToken() {
		return getToken().length() > 0;
	}

	public void handleSpeechResult(ArrayList<String> results) {
		if (results == null || results.isEmpty()) {
			return;
		}
		String text = results.get(0);
		lastUserItem = (UserMessageItem) answerAdapter.createUserItem(text);
		sid = lastUserItem.id;
		if (dataHandler.waitingForReply) {
			// a queued question (map offer, choice list, ...) gets the first chance at the answer
			dataHandler.waitingForReply = false;
			if (dataHandler.commandQueue.dispatchMatching(text)) {
				return;
			}
			// an answer that is not the question's own (a no-word, or any other text) ends it
			dataHandler.commandQueue = new PendingCommandQueue(dataHandler);
		}
		if (dataHandler.prefix != null) {
			// the answer to the server's follow-up question ("restart") goes back marked with its prefix
			text = dataHandler.prefix + text;
			dataHandler.prefix = null;
		}
		sendQuery(text);
	}

	/** A request of the user's own (the menu's help, feedback): in the chat as typed, but no answer to a waiting question. */
	void sendUserQuery(String text) {
		lastUserItem = (UserMessageItem) answerAdapter.createUserItem(text);
		sid = lastUserItem.id;
		sendQuery(text);
	}

	public void sendQuery(String text) {
		new LocationSpeakTask(text, sid, lastLocation, deviceId, licenseKey, this).execute();
	}

	public ChatItem addBotMessage(String text, String utteranceId, String lang) {
		return addBotMessage(text, utteranceId, lang, null);
	}

	public ChatItem addBotMessage(String text, String utteranceId, String lang, String mood) {
		BotMessageItem item;
		if (dataHandler.updatePos != null && answerAdapter.findById(dataHandler.updatePos) != null) {
			// an "upd" answer takes the place of the item it names
			item = new BotMessageItem(text, mood);
			answerAdapter.replaceItem(dataHandler.updatePos, item);
			dataHandler.updatePos = null;
		} else {
			item = (BotMessageItem) answerAdapter.createItem(text, mood);
		}
		item.setUser(lastUserItem);
		speakIn(text, lang);
		return item;
	}

	public void addMessage(ArrayList<String> messages, ItemType type, String lang) {
		for (String message : messages) {
			answerAdapter.createItem(message, null);
		}
	}

	public void addItem(WeatherItem item) {
		answerAdapter.addWeatherItem(item);
	}

	public void addItem(ClockItem item) {
		answerAdapter.addClockItem(item);
	}

	public void addItem(TimerItem item) {
		answerAdapter.addTimerItem(item);
	}

	public void addItem(WebViewItem item) {
		answerAdapter.addWebViewItem(item);
	}

	public void updateItemMessage(String sid, String msg) {
		ChatItem item = answerAdapter.findById(sid);
		if (item != null) {
			item.message = msg;
			answerAdapter.notifyDataSetChanged();
		}
	}

	public void restartConversation() {
		answerAdapter.clear();
		lastUserItem = null;
		sid = "";
	}

	public void copyLastItemToClipboard() {
		// the last item before the request that asked for the copy
		for (int i = answerAdapter.getCount() - 1; i >= 0; i--) {
			ChatItem item = answerAdapter.getItemAt(i);
			if (item != lastUserItem && item.message != null) {
				copyToClipboard(this, item.message);
				return;
			}
		}
		showMessage(getString(Strings.toast_copy_error));
	}

	public void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("alicoid", text));
		showMessage(getString(Strings.toast_copy));
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showProgress(String message) {
		progressDialog = ProgressDialog.show(this, "", message, true);
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public String getAppVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public void reloadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		usePhoneSpeakerOnCall = prefs.getBoolean("usePhoneSpeakerOnCall", false);
		beepEnabled = prefs.getBoolean("beep", false);
	}

	public void speak(String text) {
		speakIn(text, languageCode);
	}

	private void speakIn(String text, String lang) {
		speakingCount++;
		// a connected headset hears the answer (SCO is switched off again after speaking)
		if (bluetoothScoActive)
			setBluetoothSco(true);
		speakWithEngine(text, lang);
	}

	public void say(String text) {
		speak(text);
	}

	public void onUtteranceCompleted(String utteranceId) {
		if (speakingCount > 0) {
			speakingCount--;
		}
		if (speakingListener != null) {
			speakingListener.onCallback();
		}
		if (pendingSmsReadout && speakingCount == 0) {
			finish();
		} else if (dataHandler.restartFlag && speakingCount == 0) {
			// the server asked a question and wants the answer spoken: listen again
			dataHandler.restartFlag = false;
			toggleVoiceInput();
		}
	}

	public void fadeInLogo() {
		logoImageView.setVisibility(View.VISIBLE);
		logoImageView.startAnimation(AnimationUtils.loadAnimation(this, Anim.fade_in));
	}

	public void fadeOutLogo() {
		Animation fadeOut = AnimationUtils.loadAnimation(this, Anim.fade_out);
		fadeOut.setAnimationListener(new HideImageAnimationListener(this, logoImageView));
		logoImageView.startAnimation(fadeOut);
	}

	public void postDisableButton() {
		uiHandler.post(new DisableButtonRunnable(this));
	}

	public void postHideSpinner() {
		uiHandler.post(new EnableButtonRunnable(this));
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(Menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Id.alicoidsettings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case Id.alicoidfeedback:
			sendUserQuery(getString(Strings.feedback));
			return true;
		case Id.alicoidhelp:
			sendUserQuery(getString(Strings.help));
			return true;
		case Id.alicoidaddtext:
			EditText input = new EditText(this);
			// not the currentDialog: a typed choice closes the open choice dialog
			new AlertDialog.Builder(this).setTitle(Strings.addTextTitle).setView(input)
					.setPositiveButton(android.R.string.ok, new AddTextListener(this, input))
					.setNegativeButton(android.R.string.cancel, null).show();
			return true;
		case Id.alicoidabout:
			startActivity(new Intent(this, About.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (handleCommResult(requestCode, resultCode, data)) return;
		if (handleCloudResult(requestCode, resultCode, data)) return;
		if (handleVoiceResult(requestCode, resultCode, data)) return;
		handleLocationResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		createChatContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (handleChatContextItem(item)) return true;
		return super.onContextItemSelected(item);
	}

	// ---- Calls, messages, mail and maps ----

	public AudioManager audioManager;
	public boolean usePhoneSpeakerOnCall = false;

	private void initComm() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	/** the words that pick entry 1 to 9 of a choice list: the digits and the number words */
	String choiceWords() {
		StringBuilder words = new StringBuilder("1 2 3 4 5 6 7 8 9");
		for (int id = Strings.number1a; id <= Strings.number9c; id++) {
			words.append(' ').append(getString(id));
		}
		return words.toString();
	}

	/** shows a choice dialog and queues the spoken choice of its entries */
	private void showChoices(int title, CharSequence[] items, android.content.DialogInterface.OnClickListener listener,
			String command, List<Object> args) {
		currentDialog = new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).show();
		dataHandler.commandQueue.enqueue(command, args, choiceWords());
	}

	// kind: 1 call, 2 mail, 3 SMS, 4 proximity alert
	public void showContactChoices(LinkedList<LookupResult> contacts, int kind) {
		CharSequence[] items = new CharSequence[contacts.size() + (kind == 4 ? 2 : 1)];
		for (int i = 0; i < contacts.size(); i++) {
			items[i] = contacts.get(i).title;
		}
		items[contacts.size()] = getString(Strings.show_all_contacts);
		if (kind == 4) {
			items[contacts.size() + 1] = getString(Strings.no_contact);
		}
		String[] commands = { "", "callContact", "sendMailContact", "sendSMSContact", "addContactProxAlert" };
		showChoices(Strings.suggest_contact, items, new ContactActionClickListener(this, contacts.size(), kind, contacts),
				commands[kind], new ArrayList<Object>(Arrays.asList(contacts)));
	}

	public void showPhoneChoices(LinkedList<Suggestion> numbers) {
		CharSequence[] items = new CharSequence[numbers.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = android.provider.ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),
					numbers.get(i).priority, "") + ": " + numbers.get(i).text;
		}
		showChoices(Strings.number_list_title, items, new CallNumberClickListener(this, numbers), "doCallNumberList",
				new ArrayList<Object>(Arrays.asList(numbers)));
	}

	public void showMailChoices(LinkedList<Label> emails) {
		CharSequence[] items = new CharSequence[emails.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = emails.get(i).name;
		}
		// the spoken choice puts the chosen address into the only label of this result
		LookupResult result = new LookupResult();
		result.title = dataHandler.lastMailTo;
		result.labels.add(new Label());
		showChoices(Strings.mail_list_title, items, new SendMailClickListener(this, emails), "sendMail",
				new ArrayList<Object>(Arrays.asList(emails, result)));
	}

	public void launchPicker(int requestCode) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				requestCode);
	}

	public void navigateTo(String to, String sygic) {
		Intent nav;
		if (sygic.length() > 0 && !sygic.equals("0") && !sygic.equals("null")) {
			nav = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("com.sygic.aura://" + sygic));
		} else {
			nav = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("google.navigation:q=" + android.net.Uri.encode(to)));
		}
		try {
			startActivity(nav);
		} catch (android.content.ActivityNotFoundException e) {
			dataHandler.say(getString(nav.getData().getScheme().equals("google.navigation") ? Strings.error_couldnt_find_navigation
					: Strings.sygicError));
		} catch (Exception e) {
			dataHandler.say(getString(Strings.error_couldnt_start_navigation));
		}
	}

	// 1001 call, 1002 SMS, 1003 mail: a contact picked; 1007 a mail attachment picked
	private boolean handleCommResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode < 1001 || requestCode > 1003) && requestCode != 1007) {
			return false;
		}
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return true;
		}
		CommandProcessor processor = dataHandler;
		if (requestCode == 1007) {
			lastFilePath = pickedFilePath(data);
			processor.sendMail(processor.lastMailTo, processor.lastMailSubj, processor.lastMailMsg, lastFilePath);
			return true;
		}
		LookupResult contact = processor.loadContact(data.getData().getLastPathSegment());
		if (contact.title == null) {
			return true;
		}
		switch (requestCode) {
		case 1001:
			processor.addContactAlias(contact, processor.callTarget);
			processor.callContact(contact, processor.callTarget, processor.callType);
			break;
		case 1002:
			processor.addContactAlias(contact, processor.lastContact);
			processor.sendSms(contact, processor.lastContact, processor.lastSmsBody, processor.smsMode);
			break;
		case 1003:
			processor.addContactAlias(contact, processor.lastMailTo);
			processor.sendMailToContact(contact, processor.lastMailTo, processor.lastMailSubj, processor.lastMailMsg,
					processor.lastMailAttachment);
			break;
		}
		return true;
	}

	// ---- Apps and FHEM ----

	public ArrayList<String> pendingSpeechResults = new ArrayList<String>();
	public Messenger serviceMessenger;
	public boolean serviceBound = false;

	/** the andFHEM service that takes the readings requests; its package is the installed andFHEM */
	static final String FHEM_SERVICE = "li.klass.fhem.service.ExternalApiService";
	FhemServiceConnection fhemConnection;
	/** the pending get: device, reading, default value, say pattern */
	String[] fhemGet;

	/** binds andFHEM when it is installed, which answers with its devices */
	private void initApps() {
		if (dataHandler.isFhemInstalled()) {
			bindFhemService();
		}
	}

	/** labels of the suggestions, each map's "label" */
	private static CharSequence[] suggestionLabels(LinkedList<HashMap<String, String>> list, String showAll) {
		CharSequence[] items = new CharSequence[list.size() + 1];
		for (int i = 0; i < list.size(); i++) {
			items[i] = list.get(i).get("label");
		}
		items[list.size()] = showAll;
		return items;
	}

	private static List<CharSequence> sortedLabels(Map values) {
		return new ArrayList<CharSequence>(new java.util.TreeSet<CharSequence>(values.keySet()));
	}

	public void showAppSuggestions(LinkedList<HashMap<String, String>> list, HashMap<String, String> packages, String app) {
		CharSequence[] items = suggestionLabels(list, getString(Strings.show_all_apps));
		showChoices(Strings.suggest_app, items, new AppLaunchClickListener(this, list.size(), packages, app, list), "launchApp",
				new ArrayList<Object>(Arrays.asList(Arrays.copyOf(items, list.size()), packages, app, list)));
		dataHandler.commandQueue.enqueue("showList", new ArrayList<Object>(Arrays.asList(null, packages, app)),
				items[list.size()].toString().toLowerCase());
	}

	/** the full list of apps; a pick launches it and saves key as its alias */
	public void showAliasDialog(Map values, String key) {
		List<CharSequence> labels = sortedLabels(values);
		currentDialog = new AlertDialog.Builder(this).setTitle(Strings.package_list_title)
				.setItems(labels.toArray(new CharSequence[0]), new AppAliasSaveListener(this, labels, values, key)).show();
	}

	public void showDeviceSuggestions(LinkedList<HashMap<String, String>> list, HashMap<String, String> packages,
			String label, String reading, String defaultVal, String say) {
		CharSequence[] items = suggestionLabels(list, getString(Strings.show_all_devices));
		showChoices(Strings.suggest_device, items,
				new FhemDeviceClickListener(this, list.size(), packages, label, reading, defaultVal, say, list), "fhem",
				new ArrayList<Object>(Arrays.asList(Arrays.copyOf(items, list.size()), packages, label, list, reading,
						defaultVal, say)));
		dataHandler.commandQueue.enqueue("showListDevices",
				new ArrayList<Object>(Arrays.asList(null, packages, label, reading, defaultVal, say)),
				items[list.size()].toString().toLowerCase());
	}

	/** the full list of devices; label is the name to bind, reading the reading to get (null: send the command) */
	public void showDeviceDialog(Map values, String label, String reading, String defaultVal, String say) {
		List<CharSequence> labels = sortedLabels(values);
		// DeviceAliasSaveListener takes the reading first, then the label
		currentDialog = new AlertDialog.Builder(this).setTitle(Strings.device_list_title).setItems(
				labels.toArray(new CharSequence[0]),
				new DeviceAliasSaveListener(this, labels, values, reading, label, defaultVal, say)).show();
	}

	private void bindFhemService() {
		String pkg = "li.klass.fhem";
		try {
			getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			pkg = "li.klass.fhempremium";
		}
		fhemConnection = new FhemServiceConnection(this);
		bindService(new Intent().setClassName(pkg, FHEM_SERVICE), fhemConnection, Context.BIND_AUTO_CREATE);
	}

	public void sendFhemGet(String device, String reading, String defaultVal, String say) {
		fhemGet = new String[] { device, reading, defaultVal, say };
		if (serviceBound) {
			sendToFhemService();
		} else if (fhemConnection == null) {
			bindFhemService();
		}
	}

	/** asks andFHEM for its devices and the pending reading */
	public void sendToFhemService() {
		for (int what = 1; what <= (fhemGet == null ? 1 : 2); what++) {
			android.os.Message msg = android.os.Message.obtain(null, what);
			if (what == 2) {
				msg.getData().putString("device", fhemGet[0]);
				msg.getData().putString("reading", fhemGet[1]);
				msg.getData().putString("say", fhemGet[3]);
			}
			msg.replyTo = new Messenger(new ActivityMessageHandler(this, (byte) 0));
			try {
				serviceMessenger.send(msg);
			} catch (android.os.RemoteException e) {
				dataHandler.say(getString(Strings.error_no_andfhem));
			}
		}
	}

	/** says the value that andFHEM answered (or the default value) with the say pattern */
	public void handleNumericAnswer(ArrayList<String> data, String say) {
		String value = data == null || data.isEmpty() ? fhemGet[2] : data.get(0);
		fhemGet = null;
		String text = say == null ? value : String.format(say, value);
		dataHandler.sayIn(text, languageCode);
	}

	// ---- Timers and Wake-on-LAN ----

	public void refreshTimerItems() {
		// rebinds the cards, so each running countdown writes to the view now shown for it
		answerAdapter.notifyDataSetChanged();
	}

	public void sendWakeOnLan(String pcname) {
		EditText input = new EditText(this);
		currentDialog = new AlertDialog.Builder(this).setTitle(Strings.addMacTitle)
				.setMessage(Strings.addMacMessage).setView(input)
				.setPositiveButton(android.R.string.ok, new SaveWolDeviceListener(this, input, pcname))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	// ---- Location ----

	public Location lastLocation;

	private void initLocation() {
		new LocationTracker(this);
		// the tap on the "left the search area" notification asks for the places around here
		if (getIntent().getBooleanExtra("refreshProximity", false)) {
			sendQuery(getIntent().getStringExtra("refreshmsg"));
		}
	}

	private boolean handleLocationResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1004) {
			return false;
		}
		// the contact picked for a proximity reminder, as a pick in the contact dialog (kind 4)
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			LookupResult contact = dataHandler.loadContact(data.getData().getLastPathSegment());
			if (contact.title != null) {
				dataHandler.addContactAlias(contact, dataHandler.lastLabel);
				dataHandler.proxContact(contact, dataHandler.lastLabel, dataHandler.lastProxMessage,
						dataHandler.lastProxMode, dataHandler.lastProxAlt);
			}
		}
		return true;
	}

	// ---- Uploads, share links, photos, Facebook ----

	public String lastFilePath;
	public String lastImagePath;

	private void initCloud() {
		new InitLastTouchedFileTask(this, (byte) 0).execute();
	}

	private boolean handleCloudResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1005: // a file picked for upload
			if (resultCode == RESULT_OK && pickedFilePath(data) != null) {
				dataHandler.uploadFile(pickedFilePath(data));
			}
			return true;
		case 1006: // a file picked for a share link, with what gl asked for it
			if (resultCode == RESULT_OK && pickedFilePath(data) != null) {
				dataHandler.shareFileWithDetails(pickedFilePath(data), dataHandler.lastTo, dataHandler.lastMode,
						dataHandler.lastSubject, dataHandler.lastMessage);
			}
			return true;
		case 1008: // the photo is taken: it is the last touched file, and the pending command goes on
			if (resultCode == RESULT_OK) {
				lastFilePath = dataHandler.photoUri.getPath();
				if (dataHandler.pendingNext != null) {
					String next = dataHandler.pendingNext;
					dataHandler.pendingNext = null;
					sendQuery(next);
				}
			}
			return true;
		case 5555:
			if (resultCode == RESULT_OK) {
				dataHandler.sayIn(getString(Strings.facebook_update_ok), languageCode);
			} else if (resultCode == 2 && data != null) {
				int result = data.getIntExtra("Result", 500);
				dataHandler.sayIn(getString(result == 506 ? Strings.facebook_error_506
						: result == 999 ? Strings.facebook_error_999 : Strings.facebook_error_500), languageCode);
			}
			return true;
		case 5556:
		case 5557:
			handleUploadResult(resultCode, data);
			return true;
		}
		return false;
	}

	/**
	 * Result of DropboxActivity/DriveActivity: an upload is told (or, when it was made for a share
	 * link, the link is asked for next); a link goes into the mail or SMS that gl asked for, else to
	 * the clipboard. A link to a file that isn't uploaded yet (404) uploads it first.
	 */
	private void handleUploadResult(int resultCode, Intent data) {
		if (data == null || !data.hasExtra("file")) {
			if (resultCode != RESULT_OK) {
				dataHandler.sayIn(getString(Strings.dropbox_update_error), languageCode);
			}
			return;
		}
		String file = data.getStringExtra("file");
		String to = data.getStringExtra("to");
		String by = data.getStringExtra("by");
		String subj = data.getStringExtra("subj");
		String msg = data.getStringExtra("msg");
		boolean wasShare = data.getBooleanExtra("wasShare", false);
		if (resultCode != RESULT_OK) {
			if (data.getIntExtra("error", 0) == 404) {
				dataHandler.uploadFileWithMail(file, to, by, subj, msg, true);
			}
			return;
		}
		if (data.getIntExtra("mode", 0) == 1) {
			lastImagePath = file;
			if (wasShare) {
				dataHandler.shareFileWithDetails(file, to, by, subj, msg);
			} else {
				dataHandler.sayIn(getString(Strings.dropbox_update_ok), languageCode);
			}
			return;
		}
		String url = data.getStringExtra("url");
		String text = msg == null ? url : msg + " " + url;
		if (to != null && "mail".equals(by)) {
			dataHandler.sendMail(to, subj == null ? "" : subj, text, null);
		} else if (to != null && "sms".equals(by)) {
			dataHandler.sendSmsToName(to, text, 2);
		} else {
			copyToClipboard(this, url);
		}
	}

	/** The file path of a picker's result (a file: or a MediaStore content: uri). */
	private String pickedFilePath(Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		android.net.Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		android.database.Cursor cursor = getContentResolver().query(uri,
				new String[] { android.provider.MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// ---- Voice input and licence ----

	/** Salt of the obfuscator that the stored licence responses are read with. */
	public static byte[] licenseSalt = new byte[] { 36, 57, 120, 18, -69, 116, 81, -56, 88, 26, -101, -10, -120, 93,
			-36, -6, -83, 87, -87, -19 };
	static final int REQUEST_LICENSE_ACCOUNT = 1009;
	public LicenseChecker licenseChecker;
	public com.android.vending.licensing.l licenseCheckerCallback;
	public SpeechRecognizer speechRecognizer;
	public boolean recognitionActive = false;
	public boolean beepEnabled = false;
	public boolean fromService = false;
	private boolean trialLoginTried = false;

	private void initVoiceInput() {
		licenseCheckerCallback = new LicenseCallback(this);
		licenseChecker = new LicenseChecker();
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		speechRecognizer.setRecognitionListener(new VoiceRecognitionListener(this));
		voiceSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleVoiceInput();
			}
		});
	}

	private void stopVoiceInput() {
		speechRecognizer.destroy();
	}

	/** Starts listening (after the licence and recognizer checks), or stops while recording. */
	public void toggleVoiceInput() {
		if (voiceSearchButton.isRecording()) {
			uiHandler.post(new StopListeningRunnable(this));
		} else {
			uiHandler.post(new SpeechRecognitionCheckStarter(this));
		}
	}

	/** Called off the UI thread: the recognizer is started on it. */
	public void startVoiceRecognition() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		uiHandler.post(new StartListeningRunnable(this, intent));
	}

	/** The recognizer is still busy with an earlier utterance: the button waits for its answer. */
	public void postPendingState() {
		postDisableButton();
	}

	public void postErrorDialog(int titleRes, int msgRes) {
		uiHandler.post(new ErrorDialogRunnable(this, titleRes, msgRes));
	}

	/**
	 * The one sink of the licence and trial outcomes: "" (licence refused, or no trial token) shows
	 * the licence dialog, "trial" the trial notice, "data|signature" of an allowed licence is kept as
	 * licenseKey, and anything else is a trial token, stored for the queries.
	 */
	public void handleLicenseResult(String result) {
		if ("trial".equals(result)) {
			currentDialog = new AlertDialog.Builder(this).setTitle(Strings.trial_title).setMessage(Strings.trial_text)
					.setPositiveButton(Strings.ok, null).show();
		} else if (result.length() == 0) {
			currentDialog = new AlertDialog.Builder(this)
					.setTitle(trialLoginTried ? Strings.trial_login_title : Strings.no_licence)
					.setMessage(trialLoginTried ? Strings.trial_login_failed : Strings.licence_failed)
					.setPositiveButton(Strings.trial_login, new DismissRetryListener(this))
					.setNegativeButton(Strings.cancel, new ExitDialogListener(this))
					.setCancelable(false).show();
		} else if (result.contains("|")) {
			licenseKey = result;
		} else {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("token", result).commit();
		}
	}

	/** Trial login: the user picks a Google account, whose token TokenFetchTask then fetches. */
	public void fetchLicenseAccount() {
		trialLoginTried = true;
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false,
				getString(Strings.trial_login_choose_account), null, null, null);
		startActivityForResult(intent, REQUEST_LICENSE_ACCOUNT);
	}

	private boolean handleVoiceResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_LICENSE_ACCOUNT) {
			return false;
		}
		if (resultCode == RESULT_OK && data != null) {
			new TokenFetchTask(this, uiHandler).execute(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
		} else {
			handleLicenseResult("");
		}
		return true;
	}

	// ---- Broadcasts, Bluetooth, screen ----

	public boolean bluetoothScoActive = false;

	InnerBroadcastReceiver innerReceiver;
	android.os.PowerManager.WakeLock wakeLock;

	/** The app's own broadcasts (say, SMS, voice start, screen) reach the running activity. */
	private void initBackground() {
		innerReceiver = new InnerBroadcastReceiver(this);
		android.content.IntentFilter filter = new android.content.IntentFilter();
		for (String action : new String[] { "startVoiceRecognition", "startVoiceRecognitionFromService", "say",
				"keepScreenOn", "keepScreenOff", "sayMessage" }) {
			filter.addAction("com.zaltevan.alicoid." + action);
		}
		// every sender adds the default category
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(innerReceiver, filter);
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("useMediaButton", false)) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(
					new android.content.ComponentName(this, RemoteControlReceiver.class));
		}
		initBluetoothSco();
	}

	private void stopBackground() {
		unregisterReceiver(innerReceiver);
		allowScreenOff();
	}

	/** What a receiver started the app for: a text to say, an SMS to read, voice input to start. */
	private void handleLaunchExtras(Intent intent) {
		if (intent.hasExtra("say")) {
			say(intent.getStringExtra("say"));
		}
		if (intent.hasExtra("Message")) {
			String text = intent.getStringExtra("Message");
			String user = intent.getStringExtra("MessageFrom");
			// as the running app reads it, and the app closes again once it is read
			if (intent.getBooleanExtra("AskBeforeSMS", false)) {
				say(String.format(getString(Strings.new_message2), user));
				ArrayList<Object> words = new ArrayList<Object>();
				words.add(String.format(getString(Strings.new_message3), text));
				words.add("quit");
				dataHandler.commandQueue.enqueue("say", words, getString(Strings.positive_answers));
			} else {
				say(String.format(getString(Strings.new_message1), user, text));
				pendingSmsReadout = true;
			}
		}
		if (intent.getBooleanExtra("autoStart", false)) {
			acquireWakeLock();
			toggleVoiceInput();
		}
	}

	public void setBluetoothSco(boolean on) {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (on) {
			audio.startBluetoothSco();
		} else {
			audio.stopBluetoothSco();
		}
		audio.setBluetoothScoOn(on);
	}

	public void initBluetoothSco() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.getProfileProxy(this, new BluetoothHeadsetListener(this), BluetoothProfile.HEADSET);
		}
	}

	/** Wakes the screen and keeps it on (hands-free start), until allowScreenOff. */
	public void acquireWakeLock() {
		if (wakeLock == null) {
			wakeLock = ((android.os.PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
					android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK | android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP,
					TAG);
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void allowScreenOff() {
		setKeepScreenOn(this, false);
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public static void setKeepScreenOn(Activity activity, boolean on) {
		if (on) {
			activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** In a call, or ringing. */
	public static boolean isPhoneBusy(Context context) {
		int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
		return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE;
	}

	// ---- What's new, news, chat item menu ----

	/**
	 * Shows the what's new dialog once per app version: its button stores the version.
	 */
	private void showWhatsNew() {
		int versionCode;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt("whatsNewShown", 0) != versionCode) {
			new AlertDialog.Builder(this).setTitle(Strings.whats_new_title).setMessage(Strings.whats_new_text)
					.setPositiveButton(android.R.string.ok, new SaveWhatsNewShownListener(this)).show();
		}
	}

	/**
	 * Shows the server's news unless its version was already confirmed.
	 */
	public void showNewsDialog(String msg, Integer version) {
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt("onlineNews", 0) >= version) {
			return;
		}
		new AlertDialog.Builder(this).setMessage(android.text.Html.fromHtml(msg))
				.setPositiveButton(android.R.string.ok, new OnlineNewsClickListener(this, version)).show();
	}

	/**
	 * Sends the corrected chat item back to the server: its old text goes as old_input (unless
	 * the server labelled it), mode 2 when the correction is to be saved, else 1.
	 */
	public void applyCorrection(ChatItem item, String text, boolean save) {
		if (item.label == null) {
			item.label = item.message;
		}
		item.message = text;
		answerAdapter.notifyDataSetChanged();
		resendItem(item, save ? 2 : 1);
	}

	private void resendItem(ChatItem item, int mode) {
		new LocationSpeakTask(item, deviceId, licenseKey, this, mode).execute();
	}

	private void createChatContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(Strings.context_menu_title);
		getMenuInflater().inflate(Menu.context_menu, menu);
	}

	private boolean handleChatContextItem(MenuItem menuItem) {
		if (!(menuItem.getMenuInfo() instanceof android.widget.AdapterView.AdapterContextMenuInfo)) {
			return false;
		}
		int position = ((android.widget.AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position;
		ChatItem item = answerAdapter.getItemAt(position);
		String text = item.message == null ? "" : android.text.Html.fromHtml(item.message).toString();
		switch (menuItem.getItemId()) {
		case Id.edit:
			showEditDialog(item, text);
			return true;
		case Id.suggest:
			showEditDialog(item, "");
			return true;
		case Id.removeedit:
			resendItem(item, -1);
			return true;
		case Id.share:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(share, getString(Strings.share_with)));
			return true;
		case Id.copy:
			copyToClipboard(this, text);
			return true;
		case Id.remove:
			answerAdapter.removeItem(item);
			return true;
		case Id.remove_all:
			answerAdapter.clear();
			return true;
		}
		return false;
	}

	private void showEditDialog(ChatItem item, String text) {
		View view = getLayoutInflater().inflate(Layout.edit_item_view, null);
		EditText input = (EditText) view.findViewById(Id.editTextField);
		input.setText(text);
		boolean bot = item.itemType == ItemType.BOT || item.itemType == ItemType.BOT_IMAGE;
		currentDialog = new AlertDialog.Builder(this)
				.setTitle(bot ? Strings.correctionTitleBot : Strings.correctionTitleUser).setView(view)
				.setPositiveButton(android.R.string.ok, new ConfirmInputListener(this, input, item,
						(android.widget.CheckBox) view.findViewById(Id.chkSave)))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	// ---- Speech output ----

	org.evvotor.SpeechEngine speechEngine;
	SpeechCallbacks speechCallbacks;

	private void initSpeechEngine() {
		speechCallbacks = new SpeechCallbacks(this);
		try {
			speechEngine = org.evvotor.SpeechEngine.getInstance(this);
		} catch (org.evvotor.exception.InitializationException e) {
			android.util.Log.e(TAG, "speech engine not available");
		}
	}

	private void speakWithEngine(String text, String lang) {
		if (speechEngine == null) {
			speechCallbacks.onFailed(new org.evvotor.exception.InitializationException());
			return;
		}
		// the chat language picks the voice
		speechEngine.speak(text, lang, speechCallbacks);
	}
}
