/*
 * Passes a text fixed at construction to the activity's data handler each time the view is
 * clicked.
 */
package com.zaltevan.alicoid;

import android.view.View;

final class SendTextClickListener implements View.OnClickListener {
	private final String text;
	final AlicoidActivity activity;
	SendTextClickListener(AlicoidActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}
	@Override
	public final void onClick(View v) {
		activity.dataHandler.sendText(text);
	}
}
