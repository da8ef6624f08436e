/*
 * On click, opens a fixed project web page in whatever app handles ACTION_VIEW, starting it from
 * the About activity.
 */
package com.zaltevan.alicoid;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutSiteClickListener implements View.OnClickListener {
	final About activity;

	AboutSiteClickListener(final About activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse("http://www.chatservice.example/alicoid/t.php?id=2");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
