/*
 * Map view of an object: names that match a declared field, as ClassInfo describes it, are read
 * and written on the object itself, and every other key is kept in unknownFields. Each lookup asks
 * classInfo first and falls back to the extra map only when no field matches. When the class
 * ignores case, the fallback key is lowercased. entrySet hands both parts to GenericDataEntrySet.
 */
package com.google.api.a.e;

import com.google.api.client.util.ArrayMap;
import com.google.api.client.util.ClassInfo;
import com.google.api.client.util.Data;
import com.google.api.client.util.FieldInfo;
import com.google.api.client.util.GenericData.Flags;

import java.util.AbstractMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GenericData extends AbstractMap implements Cloneable {

	public final ClassInfo classInfo;

	/**
	 * Keys with no declared field; when the class ignores case, they are stored lowercased.
	 */
	Map<String, Object> unknownFields;

	public Object clone() {
		return copy();
	}

	public Object put(Object key, Object value) {
		return put((String) key, value);
	}

	public GenericData(EnumSet<Flags> flags) {
		unknownFields = ArrayMap.create();
		classInfo = ClassInfo.of(getClass(), flags
				.contains(Flags.IGNORE_CASE));
	}

	public GenericData() {
		this(EnumSet.noneOf(Flags.class));
	}

	public final Object get(Object name) {
		Object result;
		if (!(name instanceof String)) {
			result = null;
		} else {
			String fieldName = (String) name;
			FieldInfo fieldInfo = classInfo.getFieldInfo(fieldName);
			if (fieldInfo != null) {
				result = fieldInfo.getValue(this);
			} else {
				// Only the unknown-field key is lowercased here; the field lookup above uses the
				// name as given.
				if (classInfo.getIgnoreCase()) {
					fieldName = fieldName.toLowerCase();
				}
				result = unknownFields.get(fieldName);
			}
		}

		return result;
	}

	/**
	 * Returns the old value: either the field's value read before setValue, or what
	 * unknownFields.put gave back.
	 */
	public final Object put(String fieldName, Object value) {
		FieldInfo fieldInfo = classInfo.getFieldInfo(fieldName);
		Object result;
		if (fieldInfo != null) {
			Object previous = fieldInfo.getValue(this);
			fieldInfo.setValue(this, value);
			result = previous;
		} else {
			String key = fieldName;

			if (classInfo.getIgnoreCase())
				key = fieldName.toLowerCase();
			result = unknownFields.put(key, value);

		}
		return result;
	}

	/**
	 * Stores the same way as put but returns this, so calls can be chained.
	 */
	public GenericData set(String fieldName, Object value) {
		FieldInfo fieldInfo = classInfo.getFieldInfo(fieldName);
		if (fieldInfo != null) {
			fieldInfo.setValue(this, value);
		} else {
			String key = fieldName;
			if (classInfo.getIgnoreCase())
				key = fieldName.toLowerCase();
			unknownFields.put(key, value);
		}

		return this;
	}

	/**
	 * Each key is cast to String, so a map with any other key type throws ClassCastException.
	 */
	public final void putAll(Map map) {
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			set((String) entry.getKey(), entry.getValue());
		}

	}

	public final Object remove(Object name) {
		Object result;
		if (!(name instanceof String)) {
			result = null;
		} else {
			String fieldName = (String) name;
			// A declared field can only be overwritten, never removed, so its name throws rather
			// than falling through to unknownFields.
			if (classInfo.getFieldInfo(fieldName) != null) {
				throw new UnsupportedOperationException();
			}

			String trueKey = fieldName;
			if (classInfo.getIgnoreCase())
				trueKey = fieldName.toLowerCase();
			result = unknownFields.remove(trueKey);

		}
		return result;
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		return new GenericDataEntrySet(this);
	}

	public GenericData copy() {

		GenericData result = null;
		try {
			result = (GenericData) super.clone();
			Data.deepCopy(this, result);
			// super.clone copies fields shallowly, so without this line the copy and this object
			// would share one unknownFields map.
			result.unknownFields = Data.clone(unknownFields);

		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}

		return result;
	}

}
