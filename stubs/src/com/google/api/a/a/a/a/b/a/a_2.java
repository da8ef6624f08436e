package com.google.api.a.a.a.a.b.a;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import standin.CloudStore;

/**
 * Stand-in for google-api-client-android's GoogleAccountCredential (obfuscated name as
 * DriveActivity calls it). Google sign-in can't be had: the account chooser is the platform's
 * AccountManager chooser, and the OAuth token is computed locally from the chosen account and
 * the scope. Without an account a request asks for one (e, whose c() is the chooser intent).
 */
public class a_2 {
	private final Context context;
	private final String scope;
	private String accountName;

	public a_2(Context context, String scope) {
		this.context = context;
		this.scope = scope;
	}

	/** newChooseAccountIntent */
	public Intent a() {
		return AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null,
				null, null);
	}

	/** setSelectedAccountName */
	public a_2 a(String accountName) {
		this.accountName = accountName;
		return this;
	}

	/** getSelectedAccountName */
	public String b() {
		return accountName;
	}

	/** getToken: the account's token for the scope, or e when no account is chosen. */
	public String c() throws e {
		if (accountName == null) {
			throw new e(a());
		}
		return CloudStore.token("drive", accountName, scope);
	}
}
