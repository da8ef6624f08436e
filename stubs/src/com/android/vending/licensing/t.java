package com.android.vending.licensing;

/**
 * Stand-in for the licence library's ResponseData (obfuscated name as the app calls it): a signed
 * licence response, kept as its raw data and its signature h.
 */
public final class t {
	private String raw;
	public String h;

	public static t a(String raw, String signature) {
		t response = new t();
		response.raw = raw;
		response.h = signature;
		return response;
	}

	/** The raw response data. */
	public String a() {
		return raw;
	}
}
