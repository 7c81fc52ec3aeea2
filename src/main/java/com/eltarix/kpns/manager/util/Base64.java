/*
 * Wraps android.util.Base64: encode writes one unbroken line, and decode reads the standard
 * alphabet with default flags.
 */
package com.eltarix.kpns.manager.util;

/**
 * KPNSAesUtil이 암호문을 문자열로 주고받을 때 쓰는 표준 Base64 (줄바꿈 없음).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
