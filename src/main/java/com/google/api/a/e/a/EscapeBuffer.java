/*
 * Gives each thread its own 1024-char scratch array, made on first get.
 */
package com.google.api.a.e.a;

final class EscapeBuffer extends ThreadLocal<char[]> {
	@Override
	protected final char[] initialValue() {
		return new char[1024];
	}
}
