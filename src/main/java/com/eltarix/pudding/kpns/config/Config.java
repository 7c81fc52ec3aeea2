/*
 * Holds fixed constants for the push configuration package: debug flag, package name, app id,
 * version, response format, key name and server type.
 */
package com.eltarix.pudding.kpns.config;

public final class Config {

	public static final boolean isDebug = false;

	public static final String packageName = "com.eltarix.pudding";
	
	public static final String appid = "1792";

	// 프로그램 버전
	public static final String v = "1";

	// 응답 포맷 (j: json)
	public static final String rt = "j";

	public static final String keyValue = "pudding.kpns.key";

	public static final int kpnsServerType = 0;

}
