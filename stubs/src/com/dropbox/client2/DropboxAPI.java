package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.CloudStore;

/**
 * Stand-in for the Dropbox SDK v1 API client, DropboxAPI. The v1 servers are gone, so this is a
 * small working replacement on this machine: the app folder is the stand-in folder "dropbox"
 * (standin.CloudStore); an upload stores the bytes there, and a share link is the link to the
 * stored copy. A session that is not signed in with the token the sign-in stand-in gave gets the
 * SDK's errors (unlinked, 401).
 */
public class DropboxAPI<S extends Session> {
	protected final S session;

	public DropboxAPI(S session) {
		this.session = session;
	}

	public S getSession() {
		return session;
	}

	/** An upload request for path, run by its upload(). */
	public UploadRequest putFileOverwriteRequest(String path, InputStream in, long length, ProgressListener listener) throws DropboxException {
		return new UploadRequest(stored(path), in, length, listener);
	}

	/** The link to the stored copy of path. */
	public DropboxLink share(String path) throws DropboxException {
		File file = stored(path);
		if (!file.isFile()) {
			throw new DropboxServerException(404, new DropboxServerException.Error("Path '" + path + "' not found", null));
		}
		return new DropboxLink(file.toURI().toString());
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

	/**
	 * An upload: upload() stores the stream's bytes (overwriting) in the stand-in folder and tells
	 * the listener the progress.
	 */
	public static class UploadRequest {
		private final File target;
		private final InputStream in;
		private final long length;
		private final ProgressListener listener;

		UploadRequest(File target, InputStream in, long length, ProgressListener listener) {
			this.target = target;
			this.in = in;
			this.length = length;
			this.listener = listener;
		}

		public void upload() throws DropboxException {
			target.getParentFile().mkdirs();
			byte[] buffer = new byte[8192];
			long sent = 0;
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						sent += n;
						if (listener != null)
							listener.onProgress(sent);
					}
				} finally {
					out.close();
					in.close();
				}
			} catch (IOException ex) {
				throw new DropboxIOException(ex);
			}
			if (sent != length) {
				throw new DropboxPartialFileException("sent " + sent + " of " + length + " bytes");
			}
		}
	}

	/** A share link: url = the share URL. */
	public static class DropboxLink {
		public final String url;

		DropboxLink(String url) {
			this.url = url;
		}
	}
}
