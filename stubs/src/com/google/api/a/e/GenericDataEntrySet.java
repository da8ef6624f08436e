package com.google.api.a.e;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for google-http-client's GenericData.EntrySet, which it keeps to itself: the entries of a
 * GenericData, its fields that hold a value, then its unknown keys.
 */
final class GenericDataEntrySet extends AbstractSet<Map.Entry<String, Object>> {
	private final GenericData owner;
	private final DataMapEntrySet fields;

	GenericDataEntrySet(GenericData owner) {
		this.owner = owner;
		this.fields = new DataMapEntrySet(owner);
	}

	@Override
	public Iterator<Map.Entry<String, Object>> iterator() {
		return new GenericDataEntryIterator(owner, fields);
	}

	@Override
	public int size() {
		return fields.size() + owner.unknownFields.size();
	}
}
