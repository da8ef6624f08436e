package standin;

import java.io.File;

/**
 * Stand-in folder of the cloud services (Dropbox, Google Drive, Facebook), whose servers can't be
 * had: their stand-ins in stubs/ store uploads and feed posts under this folder on this machine.
 * It is the system property "standin.cloud.dir", else "standin-cloud" in the temp directory.
 */
public final class CloudStore {

	private CloudStore() {
	}

	/** The folder of one service, created on first use. */
	public static File dir(String service) {
		File root = new File(System.getProperty("standin.cloud.dir",
				new File(System.getProperty("java.io.tmpdir"), "standin-cloud").getPath()));
		File dir = new File(root, service);
		dir.mkdirs();
		return dir;
	}

	/** A token computed from the given parts (hex of their SHA-1), so the same input signs in alike. */
	public static String token(String... parts) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
			for (String part : parts) {
				md.update(String.valueOf(part).getBytes("UTF-8"));
				md.update((byte) 0);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
