package com.google.api.a.e;

/**
 * Stand-in for google-http-client's util.Joiner, whose constructor is private: this one has the public
 * constructor DriveActivity calls. wrapped is the Guava joiner it wraps.
 */
public final class Joiner {
	public final com.google.api.client.repackaged.com.google.common.base.Joiner wrapped;

	public Joiner(com.google.api.client.repackaged.com.google.common.base.Joiner wrapped) {
		this.wrapped = wrapped;
	}
}
