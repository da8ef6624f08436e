package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import standin.CloudStore;

/**
 * Stand-in for google-api-client-android's GoogleAccountCredential. Google sign-in can't be had:
 * the account chooser is the platform's AccountManager chooser, and the OAuth token is computed
 * locally from the chosen account and the scope. Without an account a request asks for one
 * (UserRecoverableAuthIOException, whose intent is the chooser).
 */
public class GoogleAccountCredential {
	private final Context context;
	private final String scope;
	private String accountName;

	public GoogleAccountCredential(Context context, String scope) {
		this.context = context;
		this.scope = scope;
	}

	public Intent newChooseAccountIntent() {
		return AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null,
				null, null);
	}

	public GoogleAccountCredential setSelectedAccountName(String accountName) {
		this.accountName = accountName;
		return this;
	}

	public String getSelectedAccountName() {
		return accountName;
	}

	/** The account's token for the scope, or UserRecoverableAuthIOException when no account is chosen. */
	public String getToken() throws UserRecoverableAuthIOException {
		if (accountName == null) {
			throw new UserRecoverableAuthIOException(newChooseAccountIntent());
		}
		return CloudStore.token("drive", accountName, scope);
	}
}
