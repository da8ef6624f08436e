/*
 * Fills the settings screen from one of two preference XML files depending on the platform level
 * and loads the calendar choices into the "calendars" preference; below Honeycomb it also wires a
 * TtsClickListener to the "tts" entry.
 */
package com.zaltevan.alicoid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zaltevan.alicoid.resources.Xml;

import java.util.HashMap;

/**
 * Settings screen built from a preference XML chosen by platform level; the "calendars" list is
 * filled from the map that loadCalendarMap returns.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addPreferencesFromResource(Xml.preferences_ics);

			MultiSelectListPreference pref = (MultiSelectListPreference)findPreference("calendars");
			// Map values become the shown entries and keys the stored values; both arrays come
			// from one map that is not changed between the reads, so position i of each belongs to
			// the same calendar.
			HashMap<String,String> items = loadCalendarMap();
			CharSequence[] entryValues = items.keySet().toArray(new CharSequence[0]);

			pref.setEntries(items.values().toArray(new CharSequence[0]));
			pref.setEntryValues(entryValues);
		} else {
			// older platforms lack MultiSelectListPreference, so the app's own one is used
			addPreferencesFromResource(Xml.preferences);	
			
			Preference tts = findPreference("tts");
			tts.setOnPreferenceClickListener(new TtsClickListener(SettingsActivity.this));
			
			com.zaltevan.alicoid.ui.MultiSelectListPreference pref = (com.zaltevan.alicoid.ui.MultiSelectListPreference)findPreference("calendars");
			HashMap<String,String> items = loadCalendarMap();
			CharSequence[] entryValues = items.keySet().toArray(new CharSequence[0]);

			pref.setEntries(items.values().toArray(new CharSequence[0]));
			pref.setEntryValues(entryValues);
		}
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false leaves the click unhandled here, so the preference's default handling
		// runs.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 6514 && resultCode == RESULT_OK) {
			String fileName = "File chosen: "+data.getData().getPath();
		}
	}

	private HashMap<String, String> loadCalendarMap() {
		// Each call builds a new CalendarLister on this activity, and the map it returns is used
		// as is.
		CalendarLister lister = new CalendarLister(this);
		return lister.loadCalendars(null);
	}
}
