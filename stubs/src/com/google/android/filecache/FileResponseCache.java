package com.google.android.filecache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for libs-for-android's FileResponseCache. Responses fetched through a handler from
 * toContentHandler are kept as one file each (header lines, a blank line, the body) at the path
 * getFile(URI) gives, and served from there while isStale does not call them stale. Other
 * connections pass the cache by.
 */
public abstract class FileResponseCache extends ResponseCache {
	private static final ThreadLocal<Boolean> capturing = new ThreadLocal<Boolean>();

	protected FileResponseCache() {
	}

	/** Staleness of a cached file; the cookie is what the subclass gives it a meaning for. */
	protected boolean isStale(File file, URI uri, String requestMethod, Map<String, List<String>> headers, Object cookie) {
		return false;
	}

	/** The file that holds the response for the URI. */
	protected abstract File getFile(URI uri);

	/** Wraps a handler so that the response it reads is fetched through, and kept in, the default cache. */
	public static ContentHandler toContentHandler(final ContentHandler handler) {
		return new ContentHandler() {
			@Override
			public Object getContent(URLConnection connection) throws IOException {
				final byte[] body = capture(connection);
				return handler.getContent(new BytesConnection(connection, body));
			}
		};
	}

	/** A handler that only fetches the response into the cache (for prefetching) and returns nothing. */
	public static ContentHandler toContentHandler(ResponseCache cache) {
		return new ContentHandler() {
			@Override
			public Object getContent(URLConnection connection) throws IOException {
				capture(connection);
				return null;
			}
		};
	}

	private static byte[] capture(URLConnection connection) throws IOException {
		capturing.set(Boolean.TRUE);
		try {
			connection.setUseCaches(true);
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			capturing.remove();
		}
	}

	@Override
	public CacheResponse get(URI uri, String requestMethod, Map<String, List<String>> requestHeaders) throws IOException {
		if (capturing.get() == null || !"GET".equals(requestMethod)) {
			return null;
		}
		File file = getFile(uri);
		if (!file.isFile() || isStale(file, uri, requestMethod, requestHeaders, null)) {
			return null;
		}
		final InputStream in = new FileInputStream(file);
		final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != -1;) {
			if (c != '\n') {
				line.append((char) c);
				continue;
			}
			if (line.length() == 0) {
				break;
			}
			int colon = line.indexOf(":");
			String key = headers.isEmpty() ? null : line.substring(0, colon);
			headers.put(key, Collections.singletonList(headers.isEmpty() ? line.toString() : line.substring(colon + 1).trim()));
			line.setLength(0);
		}
		return new SecureCacheResponse() {
			@Override
			public Map<String, List<String>> getHeaders() {
				return headers;
			}

			@Override
			public InputStream getBody() {
				return in;
			}

			@Override
			public String getCipherSuite() {
				return null;
			}

			@Override
			public List<Certificate> getLocalCertificateChain() {
				return null;
			}

			@Override
			public List<Certificate> getServerCertificateChain() {
				return new ArrayList<Certificate>();
			}

			@Override
			public Principal getPeerPrincipal() {
				return null;
			}

			@Override
			public Principal getLocalPrincipal() {
				return null;
			}
		};
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) throws IOException {
		if (capturing.get() == null || !(connection instanceof HttpURLConnection)) {
			return null;
		}
		HttpURLConnection http = (HttpURLConnection) connection;
		if (!"GET".equals(http.getRequestMethod()) || http.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		final File file = getFile(uri);
		file.getParentFile().mkdirs();
		final File part = new File(file.getPath() + ".part");
		final OutputStream out = new FileOutputStream(part);
		Writer header = new OutputStreamWriter(out, "UTF-8");
		header.write(http.getHeaderField(0) + "\n");
		String type = http.getContentType();
		if (type != null) {
			header.write("Content-Type: " + type + "\n");
		}
		header.write("\n");
		header.flush();
		return new CacheRequest() {
			@Override
			public OutputStream getBody() {
				return new FilterOutputStream(out) {
					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
					}

					@Override
					public void close() throws IOException {
						out.close();
						if (!part.renameTo(file)) {
							part.delete();
						}
					}
				};
			}

			@Override
			public void abort() {
				try {
					out.close();
				} catch (IOException e) {
					// the partial file goes anyway
				}
				part.delete();
			}
		};
	}

	/** The captured response handed on to the wrapped handler. */
	private static final class BytesConnection extends URLConnection {
		private final URLConnection source;
		private final byte[] body;

		BytesConnection(URLConnection source, byte[] body) {
			super(source.getURL());
			this.source = source;
			this.body = body;
		}

		@Override
		public void connect() {
		}

		@Override
		public InputStream getInputStream() {
			return new ByteArrayInputStream(body);
		}

		@Override
		public String getHeaderField(String name) {
			return source.getHeaderField(name);
		}
	}
}
