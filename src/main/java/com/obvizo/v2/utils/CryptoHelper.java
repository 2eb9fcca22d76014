package com.obvizo.v2.utils;

import java.security.MessageDigest;

/**
 * Hashes (file names of cached downloads, ids of images in pages).
 */
public class CryptoHelper {

	/**
	 * @return the MD5 of the text, in lower-case hexadecimal
	 */
	public static String toMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Masking makes the byte unsigned, so each byte gives exactly two hex digits; the
			// result is always 32 characters.
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// The checked exceptions are rewrapped unchecked; a null text also ends up here,
			// wrapped.
			throw new RuntimeException(e);
		}
	}
}
