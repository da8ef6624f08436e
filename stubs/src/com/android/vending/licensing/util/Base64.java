package com.android.vending.licensing.util;

/** Stand-in for the licence library's Base64 decoder, handing on to android.util.Base64. */
public final class Base64 {
	private Base64() {
	}

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
