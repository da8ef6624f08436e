package com.google.api.a.e;

import java.util.AbstractMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class y extends AbstractMap implements Cloneable {

	public final n f;

	Map<String, Object> e;

	public Object clone() {
		return b();
	}

	public Object put(Object obj, Object obj1) {
		return d((String) obj, obj1);
	}

	public y(EnumSet<ab> enumset) {
		e = a_2.a();
		f = n.a(getClass(), enumset
				.contains(ab.IGNORE_CASE));
	}

	public y() {
		this(EnumSet.noneOf(ab.class));
	}

	public final Object get(Object obj) {
		Object result;
		if (!(obj instanceof String)) {
			result = null;
		} else {
			String s = (String) obj;
			x fieldinfo = f.a(s);
			if (fieldinfo != null) {
				Object value = fieldinfo.a(this);
				result = value;
			} else {
				if (f.a()) {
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
		x fieldinfo = f.a(s);
		Object result;
		if (fieldinfo != null) {
			Object previous = fieldinfo.a(this);
			fieldinfo.a(this, obj);
			result = previous;
		} else {
			String lowerCase = s;

			if (f.a())
				lowerCase = s.toLowerCase();
			Object o = e.put(lowerCase, obj);
			result = o;

		}
		return result;
	}

	public y b(String s, Object obj) {
		x fieldinfo = f.a(s);
		if (fieldinfo != null) {
			fieldinfo.a(this, obj);
		} else {
			String lowerCase = s;
			if (f.a())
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
			if (f.a(s) != null) {
				throw new UnsupportedOperationException();
			}

			String trueKey = s;
			if (f.a())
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
			p.a(this, dataMap);
			dataMap.e = p.c(e);

		} catch (CloneNotSupportedException clonenotsupportedexception) {
			throw new IllegalStateException(clonenotsupportedexception);
		}

		return dataMap;
	}

}
