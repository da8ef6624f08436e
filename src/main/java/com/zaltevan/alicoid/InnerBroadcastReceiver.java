/*
 * Receives broadcast actions for the activity and maps each one to an activity call. These start
 * voice input, speak text, keep the screen on or allow it off, and announce an incoming message.
 * Each handled action sets RESULT_OK, while unknown actions return before that point.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltevan.alicoid.resources.Strings;

import java.util.ArrayList;
import java.util.List;

final class InnerBroadcastReceiver extends BroadcastReceiver {
	final AlicoidActivity activity;

	InnerBroadcastReceiver(AlicoidActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Both start actions share one branch. fromService is assigned only after the wake lock
		// and toggleVoiceInput calls, and is true only for the service action.
		if (intent.getAction().equals("com.zaltevan.alicoid.startVoiceRecognition")
				|| intent.getAction().equals(
						"com.zaltevan.alicoid.startVoiceRecognitionFromService")) {
			this.activity.acquireWakeLock();
			this.activity.toggleVoiceInput();
			this.activity.fromService = intent.getAction().equals("com.zaltevan.alicoid.startVoiceRecognitionFromService");
		} else if (intent.getAction().equals("com.zaltevan.alicoid.say")) {
			String msgText = intent.getStringExtra("say");
			this.activity.say(msgText);
		} else if (intent.getAction().equals("com.zaltevan.alicoid.keepScreenOn")) {
			// The cast needs getContext to return an Activity.
			AlicoidActivity.setKeepScreenOn((Activity) this.activity.getContext(), true);
		} else if (intent.getAction().equals("com.zaltevan.alicoid.keepScreenOff")) {
			this.activity.allowScreenOff();
		} else if (intent.getAction().equals("com.zaltevan.alicoid.sayMessage")) {
			Log.e("alicoid", "Received Broadcast in receiver");
			// Nothing is spoken while isPhoneBusy is true, but the result code is still set.
			if (!AlicoidActivity.isPhoneBusy(context)) {
				String text = intent.getStringExtra("Message");
				String user = intent.getStringExtra("MessageFrom");
				// When asking first, only the sender is spoken. The text is offered through
				// commandQueue.enqueue, and waitingForReply marks that an answer is pending.
				if (intent.getBooleanExtra("AskBeforeSMS", false)) {
					// new_message2 is formatted with the sender and new_message3 with the text.
					// The text is queued as a "say" command with positive_answers as the third
					// argument.
					this.activity.say(String.format(this.activity.getString(Strings.new_message2), user));
					String smsText = String.format(this.activity.getString(Strings.new_message3), text);
					List<Object> words = new ArrayList<Object>();
					words.add(smsText);
					this.activity.dataHandler.commandQueue.enqueue("say", words, this.activity.getString(Strings.positive_answers));
					this.activity.dataHandler.waitingForReply = true;
				} else {
					// Without the ask flag, sender and text are spoken together in one
					// new_message1 string.
					this.activity.say(String.format(this.activity.getString(Strings.new_message1),
									user, text));
				}
			}

		} else {
			// unknown actions leave the result code untouched
			return;
		}
		// Reached by every handled action, including a message skipped because the phone is busy.
		setResultCode(Activity.RESULT_OK);
	}
}
