/*
 * execute first calls credential.getToken(), so a request with no chosen account fails before any
 * disk access. It then runs the request on the account folder, named by the first 12 characters of
 * CloudStore.token for the account name. Files.insert writes the content and meta.properties into
 * a new id folder, get reads them back through load, and Permissions.insert rewrites that
 * meta.properties.
 */
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import standin.CloudStore;

/**
 * Stand-in for the Drive v2 client. Google's servers and sign-in can't be had, so this is a small
 * working replacement on this machine: each signed-in account has a folder under the stand-in
 * folder "drive" (standin.CloudStore); an inserted file is stored there under a new id with its
 * metadata, its link is the link to the stored copy, and a permission is recorded in that
 * metadata. A request without a chosen account throws the credential's recoverable error, and
 * an unknown id is "404 Not Found".
 */
public class Drive {
	private final GoogleAccountCredential credential;

	Drive(GoogleAccountCredential credential) {
		this.credential = credential;
	}

	public static class Builder {
		private final GoogleAccountCredential credential;

		/**
		 * transport and jsonFactory are ignored here, while the real builder uses them to send the
		 * HTTP requests.
		 */
		public Builder(HttpTransport transport, JsonFactory jsonFactory,
				GoogleAccountCredential credential) {
			this.credential = credential;
		}

		public Drive build() {
			return new Drive(credential);
		}
	}

	/** A request, run by execute(). */
	public abstract class Request<T> {
		public final T execute() throws IOException {
			credential.getToken();
			return run(new java.io.File(CloudStore.dir("drive"), CloudStore.token(credential.getSelectedAccountName()).substring(0, 12)));
		}

		abstract T run(java.io.File account) throws IOException;
	}

	public Files files() {
		return new Files();
	}

	public Permissions permissions() {
		return new Permissions();
	}

	public class Files {
		public Request<File> insert(final File body, final FileContent content) {
			return new Request<File>() {
				@Override
				File run(java.io.File account) throws IOException {
					String id = CloudStore.token(account.getName(), body.getTitle(), String.valueOf(System.nanoTime())).substring(0, 20);
					java.io.File folder = new java.io.File(account, id);
					folder.mkdirs();
					copy(new FileInputStream(content.getFile()), new FileOutputStream(new java.io.File(folder, body.getTitle())));
					Properties meta = new Properties();
					for (Map.Entry<String, Object> e : body.entrySet()) {
						if (e.getValue() != null)
							meta.setProperty(e.getKey(), e.getValue().toString());
					}
					meta.setProperty("id", id);
					store(folder, meta);
					return load(folder);
				}
			};
		}

		public Request<File> get(final String fileId) {
			return new Request<File>() {
				@Override
				File run(java.io.File account) throws IOException {
					return load(new java.io.File(account, fileId));
				}
			};
		}
	}

	public class Permissions {
		public Request<Permission> insert(final String fileId, final Permission permission) {
			return new Request<Permission>() {
				@Override
				Permission run(java.io.File account) throws IOException {
					java.io.File folder = new java.io.File(account, fileId);
					Properties meta = read(folder);
					String id = CloudStore.token(String.valueOf(permission.get("type")), String.valueOf(permission.get("value")));
					meta.setProperty("permission " + id, permission.get("type") + " " + permission.get("value") + " " + permission.get("role"));
					store(folder, meta);
					permission.put("id", id);
					return permission;
				}
			};
		}
	}

	private static File load(java.io.File folder) throws IOException {
		Properties meta = read(folder);
		File file = new File();
		for (String key : new String[] { "id", "title", "mimeType" }) {
			file.put(key, meta.getProperty(key));
		}
		String link = new java.io.File(folder, file.getTitle()).toURI().toString();
		file.put("alternateLink", link);
		file.put("downloadUrl", link);
		file.put("webContentLink", link);
		return file;
	}

	private static Properties read(java.io.File folder) throws IOException {
		Properties meta = new Properties();
		try {
			InputStream in = new FileInputStream(new java.io.File(folder, "meta.properties"));
			try {
				meta.load(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// The real client signals a missing file with GoogleJsonResponseException and status
			// 404; here it is a plain IOException whose message starts with 404.
			throw new IOException("404 Not Found: " + folder.getName());
		}
		return meta;
	}

	private static void store(java.io.File folder, Properties meta) throws IOException {
		OutputStream out = new FileOutputStream(new java.io.File(folder, "meta.properties"));
		try {
			meta.store(out, null);
		} finally {
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}
}
