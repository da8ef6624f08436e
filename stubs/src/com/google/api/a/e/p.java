package com.google.api.a.e;

import com.google.api.client.util.Data;

/** Stand-in for google-http-client's Data (obfuscated name as y calls it), handing on to it. */
public final class p {
	private p() {
	}

	public static void a(Object src, Object dst) {
		Data.deepCopy(src, dst);
	}

	public static <T> T c(T data) {
		return Data.clone(data);
	}
}
