package com.android.vending.licensing;

/** Stand-in for the licence library's Obfuscator: reverses what was stored obfuscated under a key. */
public interface Obfuscator {
	String unobfuscate(String obfuscated, String key) throws ValidationException;
}
