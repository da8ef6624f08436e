package com.google.api.a.e;

/** Stand-in for google-http-client's util.Joiner: a is the joiner it wraps. */
public final class ad {
	public final com.google.api.a.d.a.a.a.a.a_2 a;

	public ad(com.google.api.a.d.a.a.a.a.a_2 wrapped) {
		this.a = wrapped;
	}
}
