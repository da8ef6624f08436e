/*
 * Iterates a GenericData's entries: first every declared-field entry, then the unknownFields
 * entries, switching over once the field iterator runs dry.
 */
package com.google.api.a.e;

import java.util.Iterator;
import java.util.Map;

final class GenericDataEntryIterator implements Iterator {
	private final Iterator<Map.Entry<String, Object>> fieldIterator;
	final GenericData data;
	private boolean startedUnknown;
	private final Iterator<Map.Entry<String, Object>> unknownIterator;

	public final Object next() {
		if (!startedUnknown) {
			if (fieldIterator.hasNext()) {
				return fieldIterator.next();
			} else {
				// Set once, when next finds no field left; after that only unknownIterator is
				// used.
				startedUnknown = true;
			}
		}

		return unknownIterator.next();
	}

	GenericDataEntryIterator(GenericData owner, DataMapEntrySet fields) {
		data = owner;
		fieldIterator = fields.iterator();
		unknownIterator = owner.unknownFields.entrySet().iterator();
	}

	public final boolean hasNext() {
		return fieldIterator.hasNext() || unknownIterator.hasNext();
	}

	/**
	 * Removal goes to the iterator that gave the last entry, as startedUnknown records.
	 */
	public final void remove() {
		if (startedUnknown) {
			unknownIterator.remove();
		} else {
			fieldIterator.remove();
		}

	}
}
