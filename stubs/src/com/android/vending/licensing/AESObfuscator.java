package com.android.vending.licensing;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the licence library's AESObfuscator: AES-CBC with a key derived (PBKDF2) from the
 * salt, the package name and the device id. A value holds a header and its preference key before
 * the data, so a value moved to another key or another device does not validate.
 */
public class AESObfuscator {
	private static final String HEADER = "com.android.vending.licensing.AESObfuscator-1|";
	private static final byte[] IV = new byte[16];

	private final SecretKey secret;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
			secret = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/** Reverses what was stored obfuscated under the key. */
	public String unobfuscate(String obfuscated, String key) throws ValidationException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
			String plain = new String(cipher.doFinal(Base64.decode(obfuscated)), "UTF-8");
			String prefix = HEADER + key;
			if (!plain.startsWith(prefix)) {
				throw new ValidationException("Header not found (invalid data or key): " + obfuscated);
			}
			return plain.substring(prefix.length());
		} catch (Base64DecoderException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			throw new ValidationException(e.getMessage() + ": " + obfuscated);
		}
	}
}
