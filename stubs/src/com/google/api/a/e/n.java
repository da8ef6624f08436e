package com.google.api.a.e;

import com.google.api.client.util.ClassInfo;
import com.google.api.client.util.FieldInfo;

/** Stand-in for google-http-client's ClassInfo (obfuscated name as y calls it), handing on to it. */
public final class n {
	final ClassInfo b;

	private n(ClassInfo info) {
		b = info;
	}

	public static n a(Class<?> underlyingClass, boolean ignoreCase) {
		return new n(ClassInfo.of(underlyingClass, ignoreCase));
	}

	/** The field of that name, or null. */
	public x a(String name) {
		FieldInfo field = b.getFieldInfo(name);
		return field == null ? null : new x(field);
	}

	/** Whether names are matched ignoring case. */
	public boolean a() {
		return b.getIgnoreCase();
	}
}
