/*
 * Encrypts UTF-8 text with AES under a key built from the UTF-8 bytes of Config.keyValue and
 * returns Base64; only encryption is offered, and getKey rebuilds the key spec on every call.
 */
package com.eltarix.pudding.util;

import android.util.Base64;

import com.eltarix.pudding.kpns.config.Config;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the app's key from kpns.config.Config, the same cipher the push
 * payloads use. Text is UTF-8 and the cipher text Base64.
 */
public class AesUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * The Base64 text ends with a line break, which callers trim.
	 */
	public static String encrypt(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		byte[] secret = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(secret, Base64.DEFAULT);
	}

	private static SecretKeySpec getKey() throws Exception {
		// The key length is that of the UTF-8 bytes of keyValue, which must be 16, 24 or 32 bytes,
		// or cipher.init throws.
		return new SecretKeySpec(Config.keyValue.getBytes("UTF-8"), "AES");
	}
}
