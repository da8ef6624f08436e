package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Dropbox Android SDK's AuthActivity. The real one signs in through the Dropbox
 * app or web site, which can't be had: AndroidAuthSession.startAuthentication completes the
 * sign-in locally and leaves its answer here, in the extras the app reads
 * (ACCESS_TOKEN, ACCESS_SECRET, UID).
 */
public class AuthActivity extends Activity {
	public static Intent result;
}
