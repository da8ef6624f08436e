package com.google.api.a.e;

import com.google.api.client.util.FieldInfo;

/** Stand-in for google-http-client's FieldInfo (obfuscated name as y calls it), handing on to it. */
public final class x {
	private final FieldInfo field;

	x(FieldInfo field) {
		this.field = field;
	}

	public Object a(Object obj) {
		return field.getValue(obj);
	}

	public void a(Object obj, Object value) {
		field.setValue(obj, value);
	}
}
