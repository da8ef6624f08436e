/*
 * Click listener for the About screen that launches another installed app by its package name. If
 * that launch throws, it opens a web page in a viewer instead.
 */
package com.zaltevan.alicoid;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenAppOrWebsiteListener implements View.OnClickListener {
	final About about;

	OpenAppOrWebsiteListener(About about) {
		this.about = about;
	}

	public final void onClick(View v) {
        try {
            // A package that is not installed gives a null intent, and the catch takes any
            // exception from the launch.
            Intent launchIntent = this.about.getPackageManager().getLaunchIntentForPackage("com.mg.android");
            this.about.startActivity(launchIntent);
        } catch (Exception e) {
            Uri uri = Uri.parse("http://www.app-vendor.example/app/t.php?id=1");
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            this.about.startActivity(webIntent);
        }
    }
}// OpenAppOrWebsiteListener
