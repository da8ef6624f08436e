package com.android.vending.licensing;

/**
 * Stand-in for the licence library's LicenseCheckerCallback (obfuscated name as the app calls it):
 * a(t) allow, a() don't allow, b() no answer to be had.
 */
public interface l {
	void a(t response);

	void a();

	void b();
}
