/*
 * getCryptSHA1 hashes the UTF-8 bytes of a string with SHA-1 and turns the 20-byte digest into 40
 * lowercase hex characters through toHex.
 */
package com.eltarix.pudding.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of a string, as lowercase hex.
 */
public class CryptSHA1 {

	/**
	 * The UTF-8 bytes of str are hashed; "abc" gives "a9993e364706816aba3e25717850c26c9cd0d89d".
	 */
	public static String getCryptSHA1(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			return toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions become unchecked, since every Java platform must provide
			// SHA-1 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops the sign bits that >> copies from a negative byte: 0xA9 (-87) gives
			// "a" then "9".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
