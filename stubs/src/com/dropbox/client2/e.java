package com.dropbox.client2;

import com.dropbox.client2.a.c;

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

	public void a() throws com.dropbox.client2.a.a_2 {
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
			throw new c(ex);
		}
		if (sent != length) {
			throw new com.dropbox.client2.a.e("sent " + sent + " of " + length + " bytes");
		}
	}
}
