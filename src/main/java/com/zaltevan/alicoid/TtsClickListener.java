/*
 * A click starts the settings intent on the settings activity; when no activity can handle it, a
 * long toast shows instead.
 */
package com.zaltevan.alicoid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import com.zaltevan.alicoid.resources.Strings;

/**
 * Opens the platform's text-to-speech settings from the "tts" preference.
 */
final class TtsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	TtsClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	public final boolean onPreferenceClick(Preference preference) {
		try {
			activity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, Strings.tts_not_available, Toast.LENGTH_LONG).show();
		}
		// True marks the click as handled, whether the settings opened or the toast was shown.
		return true;
	}
}
