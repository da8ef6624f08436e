/*
 * Decodes the response stream into a Bitmap; a null decode becomes an IOException, and the stream
 * is closed either way.
 */
package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Stand-in for libs-for-android's BitmapContentHandler: decodes the response into a Bitmap.
 */
public final class BitmapContentHandler extends ContentHandler {
	@Override
	public Bitmap getContent(URLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not an image: " + connection.getURL());
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
