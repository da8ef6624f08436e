/*
 * Dialog button listener that records the installed app's versionCode under "whatsNewShown" in the
 * default preferences.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

final class SaveWhatsNewShownListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;

	SaveWhatsNewShownListener(AlicoidActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity.getBaseContext());

        SharedPreferences.Editor editor = settings.edit();
        try {
            // The lookup of this app's own package comes before putInt. If it throws, the trace is
            // printed and nothing is written or committed.
            PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(
                    this.activity.getPackageName(), PackageManager.GET_META_DATA);
            editor.putInt("whatsNewShown", packageInfo.versionCode);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
