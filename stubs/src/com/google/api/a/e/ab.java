package com.google.api.a.e;

/** Stand-in for google-http-client's GenericData.Flags (obfuscated name as y calls it). */
public enum ab {
	IGNORE_CASE
}
