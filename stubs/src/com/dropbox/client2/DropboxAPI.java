package com.dropbox.client2;

import com.dropbox.client2.session.Session;

/** Stand-in for the Dropbox SDK v1 DropboxAPI (its readable name; the work is in a_2). */
public class DropboxAPI<S extends Session> extends a_2<S> {
	public DropboxAPI(S session) {
		super(session);
	}
}
