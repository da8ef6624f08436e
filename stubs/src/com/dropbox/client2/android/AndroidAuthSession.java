package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import standin.CloudStore;

/**
 * Stand-in for the Dropbox Android SDK's session (the v1 service and its sign-in are gone).
 * startAuthentication signs in locally: the token is computed from the app's own key pair, and the
 * answer is left in AuthActivity.result as the real AuthActivity leaves it.
 */
public class AndroidAuthSession implements Session {
	private final AppKeyPair appKeyPair;
	private AccessTokenPair accessTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		this(appKeyPair, type, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		this.appKeyPair = appKeyPair;
		this.accessTokenPair = accessTokenPair;
	}

	public void startAuthentication(Context context) {
		Intent result = new Intent();
		result.putExtra("ACCESS_TOKEN", tokenKey(appKeyPair));
		result.putExtra("ACCESS_SECRET", CloudStore.token("dropbox secret", appKeyPair.key, appKeyPair.secret));
		result.putExtra("UID", CloudStore.token("dropbox uid", appKeyPair.key).substring(0, 8));
		AuthActivity.result = result;
	}

	/** The token key that a sign-in with this app key pair gets. */
	public static String tokenKey(AppKeyPair appKeyPair) {
		return CloudStore.token("dropbox token", appKeyPair.key, appKeyPair.secret);
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	@Override
	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	@Override
	public AppKeyPair getAppKeyPair() {
		return appKeyPair;
	}
}
