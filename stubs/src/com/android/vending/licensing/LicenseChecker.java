package com.android.vending.licensing;

/**
 * Stand-in for the licence library's LicenseChecker and the licence server behind it. No licence
 * can be had here, so every check is refused: checkAccess answers with the callback's a().
 */
public final class LicenseChecker {
	public void checkAccess(l callback) {
		callback.a();
	}
}
