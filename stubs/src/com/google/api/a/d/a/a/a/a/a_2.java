package com.google.api.a.d.a.a.a.a;

import java.util.Iterator;

/** Stand-in for the Guava Joiner repackaged in google-api-client (obfuscated name as DriveActivity calls it). */
public class a_2 {
	private final String separator;

	public a_2(String separator) {
		this.separator = separator;
	}

	/** appendTo: the parts, joined by the separator. */
	public StringBuilder a(StringBuilder builder, Iterator<?> parts) {
		while (parts.hasNext()) {
			builder.append(parts.next());
			if (parts.hasNext())
				builder.append(separator);
		}
		return builder;
	}
}
