package com.google.api.a.e;

import com.google.api.client.util.ArrayMap;

/** Stand-in for google-http-client's ArrayMap factory (obfuscated name as y calls it), handing on to it. */
public final class a_2 {
	private a_2() {
	}

	public static <K, V> ArrayMap<K, V> a() {
		return ArrayMap.create();
	}
}
