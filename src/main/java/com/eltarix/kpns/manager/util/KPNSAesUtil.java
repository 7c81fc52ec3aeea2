/*
 * Encrypts and decrypts strings with AES, using a key read from the app's generated Config class
 * through KPNSUtil.getConfigurationValues and carrying ciphertext as Base64 text. Both methods
 * build the same key and transformation, so getAESDecrypt restores a string from getAESEncrypt
 * only while the configured key stays the same. Checked crypto exceptions are logged through
 * KPNSLog instead of being thrown to the caller.
 */
package com.eltarix.kpns.manager.util;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class KPNSAesUtil {

	public static String getAESEncrypt(Context context, String plainText) {
		
		// The configured string's bytes are the raw AES key; Cipher.init rejects keys that are not
		// 16, 24 or 32 bytes long.
		byte[] keyBytes = ((String)KPNSUtil.getConfigurationValues(context, "keyValue")).getBytes();
		Key key = new SecretKeySpec(keyBytes, "AES");
		String transformation = "AES/ECB/PKCS5Padding";
		Cipher cipher = null;
		
		try {
			cipher = Cipher.getInstance(transformation);
		} catch (NoSuchAlgorithmException e) {
			KPNSLog.debug('e', e.getMessage());
		} catch (NoSuchPaddingException e) {
			KPNSLog.debug('e', e.getMessage());
		}
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			KPNSLog.debug('e', e.getMessage());
		}
		// Encryption works on the platform-default encoding of the text, and decryption rebuilds
		// the string with the same default, so both sides must agree on it.
		byte[] byteText = plainText.getBytes();
		byte[] byteSecretText = null;
		try {
			byteSecretText = cipher.doFinal(byteText);
		} catch (IllegalBlockSizeException e) {
			KPNSLog.debug('e', e.getMessage());
		} catch (BadPaddingException e) {
			KPNSLog.debug('e', e.getMessage());
		}
		
		return Base64.encode(byteSecretText);
	}
	
	public static String getAESDecrypt(Context context, String cipherText) {
		
		byte[] keyBytes = ((String)KPNSUtil.getConfigurationValues(context, "keyValue")).getBytes();
		Key key = new SecretKeySpec(keyBytes, "AES");
		String transformation = "AES/ECB/PKCS5Padding";
		Cipher cipher = null;
		
		try {
			cipher = Cipher.getInstance(transformation);
		} catch (NoSuchAlgorithmException e) {
			KPNSLog.debug('e', e.getMessage());
		} catch (NoSuchPaddingException e) {
			KPNSLog.debug('e', e.getMessage());
		}
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			KPNSLog.debug('e', e.getMessage());
		}
		byte[] byteCipherText = Base64.decode(cipherText);
		// byteText starts as the decoded input, so if doFinal throws, the method returns those
		// bytes as a string instead of null.
		byte[] byteText = byteCipherText;
		try {
			byteText = cipher.doFinal(byteCipherText);
		} catch (IllegalBlockSizeException e) {
			KPNSLog.debug('e', e.getMessage());
		} catch (BadPaddingException e) {
			KPNSLog.debug('e', e.getMessage());
		}
		
		return new String(byteText);
	}

}
