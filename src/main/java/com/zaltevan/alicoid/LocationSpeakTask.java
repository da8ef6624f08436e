/*
 * Sends one chat query to the bot server as a form POST in the background and gives the raw reply
 * text to a QueryListener. The item constructor resends an existing chat item with a mode, its
 * tags and details about it; the text constructor sends new input with an optional location.
 * doInBackground runs fetchReply, which builds the fields, posts them and joins the response
 * lines, and onPostExecute passes that string, or "error" when the reply can't be read, to
 * listener.onResult.
 */
package com.zaltevan.alicoid;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.zaltevan.alicoid.ui.chat.BotMessageItem;
import com.zaltevan.alicoid.ui.chat.ChatItem;
import com.zaltevan.alicoid.ui.chat.UserMessageItem;

public final class LocationSpeakTask extends AsyncTask<Object, Object, String> {

	public String userId = "";

	private String input = null;

	private Location location = null;

	private String redirect = null;

	private QueryListener listener = null;

	public String result = "";

	private String body = "";

	private static int maxAttempts = 10;

	private static int timeoutMillis = 10000;

	/**
	 * Set only by the item constructor; it gates the mode, matches[] and item fields in the
	 * request.
	 */
	private boolean fromItem = false;

	private ChatItem sourceItem = null;

	private String oldInput = null;

	private int mode;
	
	private String sessionId;

	@Override
	public final String doInBackground(Object... args) {
		return (fetchReply());
	}

	@Override
	protected final void onPostExecute(String data) {
		listener.onResult(data);
	}

	/**
	 * Input is the item's message, old_input its label and sid the item's id; location stays null,
	 * so no coordinates are sent.
	 */
	public LocationSpeakTask(ChatItem item, String userId, String redirect,
			QueryListener listener, int mode) {
		if (item != null)
			if (item.message != null)
				this.input = item.message;
		this.location = null;
		this.userId = userId;
		this.redirect = redirect;
		this.listener = listener;
		this.fromItem = true;
		this.sourceItem = item;
		this.oldInput = item.label;
		this.mode = mode;
		this.sessionId = item.id;
	}

	/**
	 * fromItem stays false here, so only text, session, user, optional location, redirect and
	 * token are sent.
	 */
	public LocationSpeakTask(String text, String sessionId, Location location,
			String userId, String redirect, QueryListener listener) {
		this.input = text;
		this.location = location;
		this.userId = userId;
		this.redirect = redirect;
		this.listener = listener;
		this.sessionId  = sessionId;
	}

	/**
	 * Builds the form from the task's fields, posts it synchronously and returns the joined reply
	 * lines, or "error" if the response can't be read.
	 */
	private String fetchReply() {
		HttpResponse response = null;
		HttpClient client = new DefaultHttpClient();
		SharedPreferences prefs = null;
		String scheme = "http://";
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(listener
					.getContext());
			// The "scheme" preference picks the protocol, https when unset; if reading it throws,
			// plain http is used.
			scheme = prefs.getString("scheme", "https://");

		} catch (Exception ex) {
			scheme = "http://";
		}
		// Tries again so prefs is set for the last_topic lookup below when the first read failed.
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(listener
					.getContext());
		String botName = "Alicoid";
		String lang = "de";
		// A Spanish locale sends Conchita with lang es; any other language, e.g. en, sends Alicoid
		// with lang de.
		if (Locale.getDefault().getLanguage().equals("es")) {
			botName = "Conchita";
			lang = "es";
		}

		HttpPost post = new HttpPost(scheme
				+ "www.chatservice.example/alicoid/src/alicoid.php");
		String lastTopic = "";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
		nvps.add(new BasicNameValuePair("v", "28"));
		nvps.add(new BasicNameValuePair("botname", botName));
		nvps.add(new BasicNameValuePair("lang", lang));
		nvps.add(new BasicNameValuePair("uid", userId));
		nvps.add(new BasicNameValuePair("sid", sessionId));
		nvps.add(new BasicNameValuePair("input", input));

		// Each tag is sent as a repeated matches[] field; tags [a, b] add two fields.
		if (this.fromItem)
			if (this.sourceItem != null)
				if (this.sourceItem.tags != null)
					if (this.sourceItem.tags.size() > 0) {
						for (String item : this.sourceItem.tags) {
							nvps.add(new BasicNameValuePair("matches[]", item));
						}
					}

		String tid = "";
		if (fromItem) {
			nvps.add(new BasicNameValuePair("mode", Integer.toString(mode)));
			// Any other mode, e.g. 0 or 3, sends only the mode field.
			if (mode == 1 || mode == 2 || mode == -1 || mode == -2) {
				switch (sourceItem.itemType) {

				// A bot reply sends the user message it answered as q.
				case BOT:
				case BOT_IMAGE:
					BotMessageItem botMessage = (BotMessageItem) sourceItem;
					String q = botMessage.getUser().message;
					nvps.add(new BasicNameValuePair("q", q));
					break;

				// tid is the id of the item this user message replies to, or empty when it replies
				// to none.
				case USER:
					UserMessageItem userMessage = (UserMessageItem) sourceItem;
					if (userMessage.getReplyTo() != null) {
						tid = userMessage.getReplyTo().id;
					}
					switch (userMessage.actionType) {
					// Mail, SMS and sign steps also send the item's topic and the stored
					// last_topic.
					case MAIL_TO:
					case MAIL_SUBJ:
					case MAIL_TEXT:
					case SMS_TO:
					case SMS_MSG:
					case SIGN:
						lastTopic = prefs.getString("last_topic", "");
						nvps.add(new BasicNameValuePair("topic",
								userMessage.subtitle));
						nvps.add(new BasicNameValuePair("last_topic", lastTopic));
						break;
					}
					break;
				}
				nvps.add(new BasicNameValuePair("itemtype", sourceItem.itemType
						.toString()));
				nvps.add(new BasicNameValuePair("tid", tid));
				nvps.add(new BasicNameValuePair("old_input", oldInput));
			}
		}

		if (location != null) {
			nvps.add(new BasicNameValuePair("lat", Double.toString(location
					.getLatitude())));
			nvps.add(new BasicNameValuePair("lng", Double.toString(location
					.getLongitude())));
		}

		if (redirect != null) {
			nvps.add(new BasicNameValuePair("rd", redirect));
		}

		if (listener.hasToken()) {
			nvps.add(new BasicNameValuePair("token", listener.getToken()));
		}

		// If encoding fails, no entity is set and the post goes out without a body.
		try {
			post.setEntity(new UrlEncodedFormEntity(nvps));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// On failure response stays null; opening the reader then throws and the catch-all below
		// returns "error".
		try {
			response = client.execute(post);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			response = null;
			e.printStackTrace();

		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
			return "error";
		} catch (IOException e3) {
			e3.printStackTrace();
			return "error";
		} catch (Exception e3) {
			e3.printStackTrace();
			return "error";
		}
		String line = null;
		try {
			// Each line is appended after a space, so lines a and b give " a b"; line breaks are
			// dropped.
			while ((line = reader.readLine()) != null) {
				body += " " + line;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "error";
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		} finally {
			// closes the response stream and the connection
			client.getConnectionManager().shutdown();
		}

		return body;
	}
}
