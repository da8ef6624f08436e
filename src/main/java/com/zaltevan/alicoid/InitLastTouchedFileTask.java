/*
 * Background task that fills the activity's lastFilePath from dataHandler.lastPicturePath only
 * while it is still null, so a path that is already set is kept.
 */
package com.zaltevan.alicoid;

import android.os.AsyncTask;

final class InitLastTouchedFileTask extends AsyncTask {
	final AlicoidActivity activity;

	private InitLastTouchedFileTask(AlicoidActivity activity) {
		this.activity = activity;
	}

	InitLastTouchedFileTask(AlicoidActivity activity, byte marker) {
		this(activity);
	}

	protected final Object doInBackground(Object... params) {
		if (this.activity.lastFilePath == null){
			this.activity.lastFilePath = this.activity.dataHandler.lastPicturePath();
		}
		return null;
	}
}
