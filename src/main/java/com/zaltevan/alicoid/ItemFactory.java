/*
 * Creates chat items and adds them to the ChatAdapter this class extends, giving every item the
 * adapter's context before it is added. User messages and bot replies are built here from text,
 * while clock, timer, weather and web view items arrive already built and are only attached;
 * replaceItem swaps an existing item for a new one under the same id.
 */
package com.zaltevan.alicoid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltevan.alicoid.ui.chat.ActionType;
import com.zaltevan.alicoid.ui.chat.BotMessageItem;
import com.zaltevan.alicoid.ui.chat.ChatAdapter;
import com.zaltevan.alicoid.ui.chat.ChatItem;
import com.zaltevan.alicoid.ui.chat.ClockItem;
import com.zaltevan.alicoid.ui.chat.TimerItem;
import com.zaltevan.alicoid.ui.chat.UserMessageItem;
import com.zaltevan.alicoid.ui.chat.WeatherItem;
import com.zaltevan.alicoid.ui.chat.WebViewItem;

public class ItemFactory extends ChatAdapter {

	private static final String tag = ItemFactory.class.getSimpleName();
	public ItemFactory(final Context context) {
		super(context);
	}

	/**
	 * The subtitle is the stored last_topic, or empty if none; LocationSpeakTask sends it as topic
	 * for mail, SMS and sign steps.
	 */
	public final ChatItem createUserItem(final String text) {
		ChatItem chatItem = new UserMessageItem(text);
		chatItem.context = context;
		chatItem.actionType = ActionType.UNDEFINED;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		chatItem.subtitle = prefs.getString("last_topic"	, "");
		addItem(chatItem);
		return chatItem;
	}

	public final ChatItem createItem(final String text, final String extraText) {
		return createItem(text, extraText, null);
	}

	/**
	 * A null imageUrl selects the two-argument constructor, so the message has no image.
	 */
	public final ChatItem createItem(final String text,
			final String extraText, final String imageUrl) {

		ChatItem chatItem;
		if (imageUrl != null)
			chatItem = new BotMessageItem(text, extraText, imageUrl);
		else
			chatItem = new BotMessageItem(text, extraText);
		chatItem.context = context;
		addItem(chatItem);
		return chatItem;
	}

	public final ChatItem addClockItem(final ClockItem item) {
		item.context = context;
		addItem(item);
		return item;
	}

	public final ChatItem addTimerItem(final TimerItem item) {
		item.context = context;
		addItem(item);
		return item;
	}

	public final ChatItem addWeatherItem(final WeatherItem item) {
		item.context = context;
		addItem(item);
		return item;
	}

	public final ChatItem addWebViewItem(final WebViewItem item) {
		item.context = context;
		addItem(item);
		return item;
	}

	/**
	 * Returns null and changes nothing when no item has the id; otherwise the old item is removed
	 * and the replacement, given that id and the context, is added.
	 */
	public final ChatItem replaceItem(final String id,
			final ChatItem replaceWith) {
		ChatItem toBeReplaced = findById(id);
		if (toBeReplaced != null) {
			removeItem(toBeReplaced);
			replaceWith.id = id;
			replaceWith.context = context;
			addItem(replaceWith);
			return replaceWith;
		} else
			return null;
	}
}
