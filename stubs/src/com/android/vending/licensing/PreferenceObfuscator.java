package com.android.vending.licensing;

import android.content.SharedPreferences;

/**
 * Stand-in for the licence library's PreferenceObfuscator: reads preferences that were stored
 * obfuscated, and gives the default for a missing value or one that does not unobfuscate.
 */
public class PreferenceObfuscator {
	private final SharedPreferences preferences;
	private final AESObfuscator obfuscator;

	public PreferenceObfuscator(SharedPreferences preferences, AESObfuscator obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
	}

	public String getString(String key, String defValue) {
		String value = preferences.getString(key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return obfuscator.unobfuscate(value, key);
		} catch (ValidationException e) {
			return defValue;
		}
	}
}
