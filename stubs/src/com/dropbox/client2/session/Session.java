package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK v1 session type (its servers are gone; see DropboxAPI's stand-in):
 * only the access types the app names.
 */
public interface Session {

	enum AccessType {
		APP_FOLDER
	}

	AppKeyPair getAppKeyPair();

	AccessTokenPair getAccessTokenPair();
}
