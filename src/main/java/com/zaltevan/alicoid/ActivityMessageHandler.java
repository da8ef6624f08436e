/*
 * Routes two kinds of message from other threads to the activity on this handler's thread. What 1
 * stores the bundle's "data" string list as pendingSpeechResults and logs it. What 2 passes that
 * list and the "say" text to handleNumericAnswer. Other codes fall through to the base Handler.
 */
package com.zaltevan.alicoid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

final class ActivityMessageHandler extends Handler {
	final AlicoidActivity activity;

	private ActivityMessageHandler(AlicoidActivity activity) {
		this.activity = activity;
	}

	ActivityMessageHandler(AlicoidActivity activity, byte marker) {
		this(activity);
	}

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Bundle bundle = msg.getData();
                this.activity.pendingSpeechResults = bundle.getStringArrayList("data");
                Log.e("alicoid", this.activity.pendingSpeechResults.toString());
                break;
            case 2:
                ArrayList<String> data = msg.getData().getStringArrayList("data");
                String say = msg.getData().getString("say");
                // Either value is null if the sender left its key out, and it is passed on as it
                // is.
                this.activity.handleNumericAnswer(data, say);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
