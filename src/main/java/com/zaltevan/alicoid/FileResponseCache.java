package com.zaltevan.alicoid;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.ResponseCache;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/**
 * A response cache that keeps responses as files in the application's cache
 * directory.
 * 
 */
public class FileResponseCache extends com.google.android.filecache.FileResponseCache {
	private static final String tag = FileResponseCache.class.getSimpleName();

	private final Context context;

	private FileResponseCache(Context context) {
		this.context = context;
	}

	/**
	 * Install a response cache in your application Context if a cache is not
	 * already installed.
	 * 
	 * @param context the application context
	 */
	public static void install(Context context) {
		if (ResponseCache.getDefault() == null) {
			ResponseCache.setDefault(new FileResponseCache(context));
		}
	}

	@Override
	protected final boolean isStale(File cacheFile, URI uri,
			String requestMethod, Map<String, List<String>> headers, Object expirationDate) {
		// user-specified max age in milliseconds
		if (expirationDate instanceof Long) {
			Long maxAge = (Long) expirationDate;
			// how old the cached file is in milliseconds
			long age = System.currentTimeMillis() - cacheFile.lastModified();
			if (age > maxAge)
				return true;
		}
		return super.isStale(cacheFile, uri, requestMethod, headers,
				expirationDate);
	}

	@Override
	protected final File getFile(URI uri) {
		try {
			File cacheDirectory = context.getCacheDir();
			File parentDirectory = new File(cacheDirectory, "filecache");
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(String.valueOf(uri).getBytes("UTF-8"));
			byte[] hash = digest.digest();
			StringBuilder filename = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {
				filename.append(Integer.toHexString(0x100 | (0xFF & hash[i])).substring(1));
			}
			return new File(parentDirectory, filename.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e); // requires MD5
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e); // requires UTF-8
		}
	}
}
