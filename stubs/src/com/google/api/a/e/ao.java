package com.google.api.a.e;

/** Stand-in for google-http-client's util.Preconditions (obfuscated name as DriveActivity calls it). */
public final class ao {
	private ao() {
	}

	/** checkArgument */
	public static void a(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}
}
