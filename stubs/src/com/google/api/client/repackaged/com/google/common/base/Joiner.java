package com.google.api.client.repackaged.com.google.common.base;

import java.util.Iterator;

/** Stand-in for the repackaged Guava Joiner of the Google client libraries, with the public constructor DriveActivity calls. */
public class Joiner {
	private final String separator;

	public Joiner(String separator) {
		this.separator = separator;
	}

	/** The parts, joined by the separator. */
	public StringBuilder appendTo(StringBuilder builder, Iterator<?> parts) {
		while (parts.hasNext()) {
			builder.append(parts.next());
			if (parts.hasNext())
				builder.append(separator);
		}
		return builder;
	}
}
