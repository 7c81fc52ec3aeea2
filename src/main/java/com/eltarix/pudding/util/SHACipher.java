/*
 * Returns CryptSHA1.getCryptSHA1 applied to the string, unchanged.
 */
package com.eltarix.pudding.util;

/**
 * One-way hashing of identifiers such as the device id.
 */
public class SHACipher {

	/**
	 * Lowercase hex SHA-1 of the UTF-8 bytes of str.
	 */
	public static String sha1(String str) {
		return CryptSHA1.getCryptSHA1(str);
	}
}
