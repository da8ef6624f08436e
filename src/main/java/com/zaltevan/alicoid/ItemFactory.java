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

	public final ChatItem createDefaultItem(final String input) {
		ChatItem chatItem = new UserMessageItem(input);
		chatItem.context = context;
		chatItem.actionType = ActionType.UNDEFINED;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		chatItem.subtitle = prefs.getString("last_topic"	, "");
		addItem(chatItem);
		return chatItem;
	}

	public final ChatItem createItem(final String mood, final String text) {
		return createItemWithArg(mood, text, null);
	}

	public final ChatItem createItemWithArg(final String mood,
			final String text, final String url) {

		ChatItem chatItem;
		if (url != null)
			chatItem = new BotMessageItem(mood, text, url);
		else
			chatItem = new BotMessageItem(mood, text);
		chatItem.context = context;
		addItem(chatItem);
		return chatItem;
	}

	public final ChatItem attachEvent(final ClockItem item) {
		item.context = context;
		addItem(item);
		return item;
	}

	public final ChatItem attachMessage(final TimerItem item) {
		item.context = context;
		addItem(item);
		return item;
	}

	public final ChatItem attachRequest(final WeatherItem item) {
		item.context = context;
		addItem(item);
		return item;
	}

	public final ChatItem attachUpdate(final WebViewItem item) {
		item.context = context;
		addItem(item);
		return item;
	}

	public final ChatItem replaceItem(final String mood,
			final ChatItem replaceWith) {
		ChatItem toBeReplaced = findById(mood);
		if (toBeReplaced != null) {
			removeItem(toBeReplaced);
			replaceWith.id = mood;
			replaceWith.context = context;
			addItem(replaceWith);
			return replaceWith;
		} else
			return null;
	}
}
