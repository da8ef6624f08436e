package com.google.api.a.e;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/** Stand-in for google-http-client's GenericData.EntrySet (obfuscated name as y calls it): fields, then the other keys. */
final class aa extends AbstractSet<Map.Entry<String, Object>> {
	private final y owner;
	private final t fields;

	aa(y owner) {
		this.owner = owner;
		this.fields = new t(owner);
	}

	@Override
	public Iterator<Map.Entry<String, Object>> iterator() {
		return new z(owner, fields);
	}

	@Override
	public int size() {
		return fields.size() + owner.e.size();
	}
}
