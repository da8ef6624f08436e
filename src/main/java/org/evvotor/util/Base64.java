/*
 * Converts bytes to and from standard Base64 text with '=' padding. A static initializer fills a
 * 64-character alphabet and a 128-entry reverse table. encode reads the alphabet and decode reads
 * the reverse table, so both rely on that initializer having run.
 */
package org.evvotor.util;

public final class Base64 {

	private static final String lineSeparator = System.getProperty("line.separator");

	// maps for character to binary encode/decode lookups
	//
	private static char[] ALPHABET = new char[64];
	private static byte[] DECODE_TABLE = new byte[128];

	static {
		int i, j, c = 'A';

		for (i = 0, j = 0; c <= 'Z'; c++) {
			ALPHABET[j++] = (char)c;
		}

		for (c = 'a'; c <= 'z'; c++) {
			ALPHABET[j++] = (char)c;
		}

		for (c = '0'; c <= '9'; c++) {
			ALPHABET[j++] = (char)c;
		}

		ALPHABET[j++] = '+';
		ALPHABET[j++] = '/';

		// Every code not in the alphabet stays -1, which decode treats as an illegal character.
		for (i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = -1;
		}

		for (i = 0; i < ALPHABET.length; i++) {
			// Each alphabet character is below 128, so its char code is a valid index into the
			// reverse table.
			DECODE_TABLE[ALPHABET[i]] = (byte)i;
		}
	}


	/**
	 * Encode <code>data</code> using Base64 encoding.
	 *
	 * @param data byte-array to be encoded
	 * @return an array of chars containing Base64 data
	 */
	public static char[] encode(byte[] data) {

		int total = data.length;

		// number of chars for encoded data
		//
		int bytes = ((total*4)+2)/3;

		// since we know the final size of our
		// character array we can allocate it now.
		//
		char[] ret = new char[((total + 2) / 3) * 4];

		int stop = total;
		int outIndex = 0;
		int inIndex = 0;

		while (inIndex < stop) {
			int i0 = data[inIndex++] & 0xff;
			// Missing trailing input bytes count as zero, so the final group still yields four
			// 6-bit values.
			int i1 = inIndex < stop ? data[inIndex++] & 0xff : 0;
			int i2 = inIndex < stop ? data[inIndex++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;
			ret[outIndex++] = ALPHABET[o0];
			ret[outIndex++] = ALPHABET[o1];
			// positions past the data length are padded
			ret[outIndex] = outIndex<bytes ? ALPHABET[o2] : '=';
			outIndex++;
			ret[outIndex] = outIndex<bytes ? ALPHABET[o3] : '=';
			outIndex++;
		}
		return ret;
	}


	public static byte[] decode(String data) {
		char[] chars = data.toCharArray();

		int length = chars.length;

		if ((length % 4) != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}

		// Padding is stripped before sizing, so "QUJDRA==" leaves 6 characters and (3*6)/4 = 4
		// output bytes.
		while ((length > 0) && (chars[0 + length - 1] == '=')) {
			length--;
		}

		int newLength = (3 * length) / 4;

		byte[] ret = new byte[newLength];
		int stop = length;
		int outIndex = 0;
		int i = 0;

		while (i < stop) {
			char i0 = chars[i++];
			char i1 = chars[i++];
			// A short final group is filled with 'A', which decodes to 0 and adds no bits.
			char i2 = i < stop ? chars[i++] : 'A';
			char i3 = i < stop ? chars[i++] : 'A';

			// Chars above 127 would index past the end of the 128-entry table.
			if ((i0 > 127) || (i1 > 127) || (i2 > 127) || (i3 > 127)) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}

			int b0 = DECODE_TABLE[i0];
			int b1 = DECODE_TABLE[i1];
			int b2 = DECODE_TABLE[i2];
			int b3 = DECODE_TABLE[i3];

			if ((b0 < 0) || (b1 < 0) || (b2 < 0) || (b3 < 0)) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}

			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;

			ret[outIndex++] = (byte)o0;

			// These checks stop the last group from writing past the length computed from the
			// unpadded input.
			if (outIndex < ret.length) {
				ret[outIndex++] = (byte)o1;
			}

			if (outIndex < ret.length) {
				ret[outIndex++] = (byte)o2;
			}
		}

		return ret;
	}
}
