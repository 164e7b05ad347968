/*
 * Turns text into AES cipher bytes and back. encrypt returns raw bytes, which callers pass through
 * bytesToHex to get a storable string, and decrypt takes that hex string back to the plain bytes.
 * Each call builds its own Cipher from one fixed key and IV, so the same text always encrypts to
 * the same hex.
 */
package com.quaremex.sharedpremium;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encryption: AES/CBC with the key and IV that the backend shares. Cipher text
 * travels as hex.
 */
public class B0t1j0MCrypt {
	private static final String iv = "f3b1c9a07d2e4a68";
	private static final String SecretKey = "7e80e742510fc515";
	private final IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
	private final SecretKeySpec keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");

	public byte[] encrypt(String text) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
	}

	public byte[] decrypt(String code) throws Exception {
		return cipher(Cipher.DECRYPT_MODE).doFinal(hexToBytes(code));
	}

	/**
	 * A fresh Cipher per call keeps calls from sharing the state of an initialised cipher.
	 */
	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, keyspec, ivspec);
		return cipher;
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Each byte becomes exactly two lowercase digits, e.g. 10 gives 0a and -1 gives ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String str) {
		// Two characters make one byte, so an odd trailing character is dropped: "abc" gives the
		// single byte parsed from "ab". A non-hex pair makes Integer.parseInt throw
		// NumberFormatException.
		byte[] buffer = new byte[str.length() / 2];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return buffer;
	}
}
