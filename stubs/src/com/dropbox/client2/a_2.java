package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.InputStream;

import standin.CloudStore;

/**
 * Stand-in for the Dropbox SDK v1 API client (DropboxAPI, obfuscated name as DropboxTransferTask
 * calls it). The v1 servers are gone, so this is a small working replacement on this machine: the
 * app folder is the stand-in folder "dropbox" (standin.CloudStore); an upload stores the bytes
 * there, and a share link is the link to the stored copy. A session that is not signed in with
 * the token the sign-in stand-in gave gets the SDK's errors (unlinked, 401).
 */
public class a_2<S extends Session> {
	protected final S session;

	public a_2(S session) {
		this.session = session;
	}

	public S getSession() {
		return session;
	}

	/** putFileOverwriteRequest: an upload request for path, run by its a(). */
	public e a(String path, InputStream in, long length, f listener) throws DropboxException {
		return new e(stored(path), in, length, listener);
	}

	/** share: the link to the stored copy of path. */
	public d a(String path) throws DropboxException {
		File file = stored(path);
		if (!file.isFile()) {
			throw new DropboxServerException(404, new DropboxServerException.Error("Path '" + path + "' not found", null));
		}
		return new d(file.toURI().toString());
	}

	private File stored(String path) throws DropboxException {
		if (session.getAccessTokenPair() == null) {
			throw new DropboxUnlinkedException("no access token");
		}
		if (!session.getAccessTokenPair().key.equals(AndroidAuthSession.tokenKey(session.getAppKeyPair()))) {
			throw new DropboxServerException(401, new DropboxServerException.Error("Unauthorized", "This app wasn't authenticated properly."));
		}
		return new File(CloudStore.dir("dropbox"), path);
	}
}
