/*
 * Dialog button listener that stores the Integer given at construction under "onlineNews" in the
 * default preferences and commits synchronously.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class OnlineNewsClickListener implements DialogInterface.OnClickListener {
	private final Integer onlineNewsValue;
	final AlicoidActivity activity;

	OnlineNewsClickListener(AlicoidActivity activity, Integer onlineNewsValue) {
		this.activity = activity;
		this.onlineNewsValue = onlineNewsValue;
	}

    public final void onClick(DialogInterface dialog, int whichButton) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity.getBaseContext());

        SharedPreferences.Editor editor = settings.edit();
        try {
            // putInt unboxes the Integer, so a null value throws here, is caught below, and leaves
            // the preferences unchanged.
            editor.putInt("onlineNews", this.onlineNewsValue);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}// OnlineNewsClickListener
