/*
 * Holds process-wide settings for the push client: mutable static fields that other classes write
 * and read as shared state, plus fixed suffixes, timeouts and retry delays. The suffixes are
 * appended to the app's package name to form action and permission strings, as kpnsServiceStart
 * does with SUFFIX_START_SERVICE.
 */
package com.eltarix.kpns.manager;

public class KPNSConfig {
	//----------------------------------------------
	public static String packageName;
	/**
	 * These statics start at Java defaults (null, 0, false) until some caller assigns them, so
	 * readers must allow for unset values.
	 */
	public static String dfid;
	public static String did;
	public static String host;
	public static int port;
	public static int transId;
	public static String appId;
	public static boolean isServiceAlive;
	public static boolean isDebug;
	public static boolean isNetStatusChange;
	public static int heartBeatTime;
	// 메시지 리시버용 ACTION
	public static final String SUFFIX_KEEPALIVE					= ".kpns.KEEPALIVE";
	public static final String SUFFIX_DEVICEID_PERMISSION		= ".permission.KPNS_DEVICEID";
	public static final String SUFFIX_MESSAGE_PERMISSION		= ".permission.KPNS_MESSAGE";
	public static final String SUFFIX_START_SERVICE				= ".kpns.START_SERVICE";
	public static final String SUFFIX_CONNECTIVITY_CHANGE		= ".kpns.CONNECTIVITY_CHANGE";
	public static final String SUFFIX_CONFIG_CLASS				= ".kpns.config.Config";

	/**
	 * Both HTTP timeouts are in milliseconds, 15 seconds each.
	 */
	public static final int HTTP_CONNECT_TIMEOUT	= 15000;		// 연결시 타임아웃
	public static final int HTTP_READ_TIMEOUT		= 15000;		// Response Time out
	public static final int NETWORK_RETRY_TIMES		= 3;			// 커넥션이 처리되지 않은 경우 재시도 횟수
	public static final int COMMON_THREAD_SLEEPTIME = 5 * 1000;		// 쓰레드 Sleep 시간 @ms

	/**
	 * Unlike the millisecond values above, these two retry delays are in seconds.
	 */
	public static final int RETRY_NETCHANGE_FIRST_DELAY		= 5;	// KC2DM 연결에 대한 재시도 지연시간(sec)
	public static final int RETRY_PPS_FIRST_DELAY			= 30;	// PPS 연결에 대한 재시도 지연시간(sec)

	// KPNS Server HeartBeat time
	public static final int DEFAULT_KPNS_HEARTBEAT_INTERVAL_WIFI = 15;			// WIFI heartbeat 기본 간격(min)
	public static final int DEFAULT_KPNS_HEARTBEAT_INTERVAL_ETC_WIFI          = 28;					// 외부 연동용(3rd party사용) WIFI 모드에서의 heartbeat 기본 간격(min)
	public static final int DEFAULT_KPNS_HEARTBEAT_INTERVAL_ETC_WIFI_KOR      = 58;					// 외부 연동용(3rd party사용) WIFI이지만 한국서비스 경우
}
