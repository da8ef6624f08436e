package org.evvotor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Layout: an int length of everything after it, a short entry count, then per entry a short key
 * length, UTF-8 key, short value length and value.
 */
public final class BinaryStore {

	public Hashtable<String, byte[]> entries;

	/**
	 * Provides a representation of the hashtable as a byte array.
	 * 
	 * @return The byte array representation of the binary store.
	 */
	public final byte[] toBytes() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			Vector<byte[]> entryList = new Vector<byte[]>();
			int totalBytes = 0;
			
			// Hashtable order is unspecified, so the entry order in the output varies. fromBytes
			// does not depend on it.
			for (String key : this.entries.keySet()) {
				byte[] val = this.getBytes(key);
				ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
				DataOutputStream entryOut = new DataOutputStream(entryBytes);

				byte[] keyBytes = key.getBytes("utf8");
				// Keys and values must stay under 32768 bytes, since fromBytes reads these lengths
				// as signed shorts.
				entryOut.writeShort(keyBytes.length);
				entryOut.write(keyBytes);
				entryOut.writeShort(val.length);
				entryOut.write(val);

				byte[] entry = entryBytes.toByteArray();
				entryList.addElement(entry);
				entryOut.close();
				entryBytes.close();
				totalBytes += entry.length;
			}

			// For one entry with key "ab" and a 3-byte value, the entry is 2+2+2+3 = 9 bytes. It
			// is written as 11, for 15 bytes in all.
			dos.writeInt(totalBytes + 2);
			dos.writeShort(this.entries.size());
			
			for (byte[] bytes : entryList) {
				dos.write(bytes);
			}

			return baos.toByteArray();
		} catch (Throwable t) {
			// The generic cast lets checked exceptions leave undeclared and unwrapped.
			throw rethrow(t);
		}
	}

	/**
	 * Adds a UTF-8 encoded string to the binary store.
	 * 
	 * @param key The key to be set.
	 * @param value The value to be set.
	 */
	public final Object putString(String key, String value) {
		Object previous = null;
		try {
			// Returns the previous value's bytes, or null both for a new key and when encoding
			// fails.
			previous = this.entries.put(key, value.getBytes("utf8"));
		} catch (Exception e) {
		}
		return previous;
	}

	/**
	 * Returns the byte array associated with the specified key.
	 * 
	 * @param key The key to lookup.
	 * @return The byte array associated with the key or null.
	 */
	private byte[] getBytes(String key) {
		return this.entries.get(key);
	}

	/**
	 * Returns the UTF-8 encoded string value associated with a key.
	 * 
	 * @param key The key to lookup.
	 * @return The UTF-8 encoded string value associated with the key.
	 */
	public final String getString(String key) {
		String val = null;
		try {
			// A missing key gives null, because the failing String constructor is caught.
			val = new String(this.getBytes(key), "utf8");
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * Loads a bytearray into the byteStore hashtable.
	 * 
	 * @param bytes The byte array to be loaded into the hastable.
	 * @throws IOException
	 */
	public static BinaryStore fromBytes(byte[] bytes) throws IOException {
		
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		DataInputStream inputStream = new DataInputStream(byteStream);
		int total = inputStream.readInt();
		BinaryStore store = new BinaryStore();
		
		// A mismatched length prefix returns null rather than throwing. Arrays under 4 bytes throw
		// EOFException from readInt.
		if (bytes.length - 4 != total) {
			return null;
		}
		
		short count = inputStream.readShort();
		
		for (int i = 0; i < count; i++) {
			short keyLength = inputStream.readShort();
			byte[] keyBytes = new byte[keyLength];
			inputStream.read(keyBytes);
			String key = new String(keyBytes, "utf8");
			
			short valueLength = inputStream.readShort();
			byte[] valueBytes = new byte[valueLength];
			inputStream.read(valueBytes);

			store.entries.put(key, valueBytes);
		}

		return store;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Initializes the binary store
	 */
	public BinaryStore() {
		this.entries = new Hashtable<String, byte[]>();
	}
}
