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

public class y extends AbstractMap implements Cloneable {

	public final ClassInfo f;

	Map<String, Object> e;

	public Object clone() {
		return b();
	}

	public Object put(Object obj, Object obj1) {
		return d((String) obj, obj1);
	}

	public y(EnumSet<Flags> enumset) {
		e = ArrayMap.create();
		f = ClassInfo.of(getClass(), enumset
				.contains(Flags.IGNORE_CASE));
	}

	public y() {
		this(EnumSet.noneOf(Flags.class));
	}

	public final Object get(Object obj) {
		Object result;
		if (!(obj instanceof String)) {
			result = null;
		} else {
			String s = (String) obj;
			FieldInfo fieldinfo = f.getFieldInfo(s);
			if (fieldinfo != null) {
				Object value = fieldinfo.getValue(this);
				result = value;
			} else {
				if (f.getIgnoreCase()) {
					String lowerCase = s.toLowerCase();
					s = lowerCase;
				}
				Object value = e.get(s);
				result = value;
			}
		}

		return result;
	}

	public final Object d(String s, Object obj) {
		FieldInfo fieldinfo = f.getFieldInfo(s);
		Object result;
		if (fieldinfo != null) {
			Object previous = fieldinfo.getValue(this);
			fieldinfo.setValue(this, obj);
			result = previous;
		} else {
			String lowerCase = s;

			if (f.getIgnoreCase())
				lowerCase = s.toLowerCase();
			Object o = e.put(lowerCase, obj);
			result = o;

		}
		return result;
	}

	public y b(String s, Object obj) {
		FieldInfo fieldinfo = f.getFieldInfo(s);
		if (fieldinfo != null) {
			fieldinfo.setValue(this, obj);
		} else {
			String lowerCase = s;
			if (f.getIgnoreCase())
				lowerCase = s.toLowerCase();
			e.put(lowerCase, obj);
		}

		return this;
	}

	public final void putAll(Map map) {
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
			b((String) entry.getKey(), entry.getValue());
		}

	}

	public final Object remove(Object obj) {
		Object result;
		if (!(obj instanceof String)) {
			result = null;
		} else {
			String s = (String) obj;
			if (f.getFieldInfo(s) != null) {
				throw new UnsupportedOperationException();
			}

			String trueKey = s;
			if (f.getIgnoreCase())
				trueKey = s.toLowerCase();
			Object o = e.remove(trueKey);
			result = o;

		}
		return result;
	}

	public Set<Map.Entry<String, Object>> entrySet() {
		return new aa(this);
	}

	public y b() {

		y dataMap = null;
		try {
			dataMap = (y) super.clone();
			Data.deepCopy(this, dataMap);
			dataMap.e = Data.clone(e);

		} catch (CloneNotSupportedException clonenotsupportedexception) {
			throw new IllegalStateException(clonenotsupportedexception);
		}

		return dataMap;
	}

}
