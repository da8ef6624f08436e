package com.google.api.a.e;

import com.google.api.client.util.FieldInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for google-http-client's DataMap.EntrySet, which it keeps to itself: the fields of a
 * GenericData that hold a value, read through google-http-client's ClassInfo and FieldInfo. Removing
 * an entry sets its field to null.
 */
final class DataMapEntrySet {
	private final GenericData owner;

	DataMapEntrySet(GenericData owner) {
		this.owner = owner;
	}

	private List<FieldInfo> setFields() {
		List<FieldInfo> fields = new ArrayList<FieldInfo>();
		for (String name : owner.classInfo.getNames()) {
			FieldInfo field = owner.classInfo.getFieldInfo(name);
			if (field.getValue(owner) != null) {
				fields.add(field);
			}
		}
		return fields;
	}

	int size() {
		return setFields().size();
	}

	Iterator<Map.Entry<String, Object>> iterator() {
		final Iterator<FieldInfo> fields = setFields().iterator();
		return new Iterator<Map.Entry<String, Object>>() {
			private FieldInfo current;

			@Override
			public boolean hasNext() {
				return fields.hasNext();
			}

			@Override
			public Map.Entry<String, Object> next() {
				current = fields.next();
				return new AbstractMap.SimpleEntry<String, Object>(current.getName(), current.getValue(owner));
			}

			@Override
			public void remove() {
				current.setValue(owner, null);
			}
		};
	}
}
