/*
 * Writes KPNS log lines to logcat under the tag "KPNS", at a level picked by a one-letter code,
 * and does nothing while debug logging is off.
 */
package com.eltarix.kpns.manager.util;

import android.util.Log;

import com.eltarix.kpns.manager.KPNSConfig;

/**
 * KPNS 로그 출력. KPNSConfig.isDebug(설정 Config.isDebug에서 서비스가 읽어 둔 값)가 true일 때만 출력한다.
 */
public class KPNSLog {

	private static final String TAG = "KPNS";

	/**
	 * @param level 'd', 'i', 'w', 'e' 중 하나. 그 외의 값은 verbose로 출력한다.
	 * @param message 출력할 내용 (null은 "null"로 출력)
	 */
	public static void debug(char level, String message) {
		// The flag is read on every call, so it can be switched while the app runs.
		if (!KPNSConfig.isDebug) {
			return;
		}

		String msg = String.valueOf(message);
		switch (level) {
		case 'd':
			Log.d(TAG, msg);
			break;
		case 'i':
			Log.i(TAG, msg);
			break;
		case 'w':
			Log.w(TAG, msg);
			break;
		case 'e':
			Log.e(TAG, msg);
			break;
		default:
			Log.v(TAG, msg);
			break;
		}
	}
}
