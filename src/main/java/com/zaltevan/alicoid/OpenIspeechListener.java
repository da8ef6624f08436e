/*
 * Click listener that asks the activity's dataHandler to open a fixed web address.
 */
package com.zaltevan.alicoid;

import android.view.View;

final class OpenIspeechListener implements View.OnClickListener {
	final AlicoidActivity activity;

	OpenIspeechListener(AlicoidActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
        this.activity.dataHandler.openUrl("http://www.evvotor.org/");
	}
}// OpenIspeechListener
