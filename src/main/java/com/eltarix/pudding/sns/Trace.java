/*
 * Error hands each message unchanged to one shared static PLog through its e method.
 */
package com.eltarix.pudding.sns;

import com.eltarix.pudding.util.PLog;

/**
 * Logging for the SNS classes, under the "Trace" tag through PLog.
 */
public class Trace {
	private static final PLog Log = new PLog("Trace");

	public static void Error(String msg) {
		Log.e(msg);
	}
}
