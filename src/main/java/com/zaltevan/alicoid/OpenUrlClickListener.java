/*
 * On click, opens the image activity's license string as a URI in whatever app handles
 * ACTION_VIEW.
 */
package com.zaltevan.alicoid;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenUrlClickListener implements View.OnClickListener {
	final ImageActivity activity;

	OpenUrlClickListener(final ImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse(activity.license);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
