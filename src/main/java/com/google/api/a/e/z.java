package com.google.api.a.e;

import java.util.Iterator;
import java.util.Map;

final class z implements Iterator {
	private final Iterator<Map.Entry<String, Object>> c;
	final y a;
	private boolean b;
	private final Iterator<Map.Entry<String, Object>> d;

	public final Object next() {
		if (!b) {
			if (c.hasNext()) {
				return (java.util.Map.Entry) c.next();
			} else {
				b = true;
			}
		}

		return (java.util.Map.Entry) d.next();
	}

	z(y owner, t fields) {
		a = owner;
		c = fields.a();
		d = owner.e.entrySet().iterator();
	}

	public final boolean hasNext() {
		return c.hasNext() || d.hasNext();
	}

	public final void remove() {
		if (b) {
			d.remove();
		} else {
			c.remove();
		}

	}
}
