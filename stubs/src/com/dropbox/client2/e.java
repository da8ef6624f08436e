package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Dropbox SDK v1 UploadRequest: a() stores the stream's bytes (overwriting) in
 * the stand-in folder and tells the listener the progress.
 */
public class e {
	private final File target;
	private final InputStream in;
	private final long length;
	private final f listener;

	e(File target, InputStream in, long length, f listener) {
		this.target = target;
		this.in = in;
		this.length = length;
		this.listener = listener;
	}

	public void a() throws DropboxException {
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
						listener.a(sent);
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
