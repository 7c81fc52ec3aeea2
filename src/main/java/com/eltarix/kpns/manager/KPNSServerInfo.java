/*
 * Maps a server-type code to the full URL for each server call: device and group register and
 * unregister against the push API hosts, and device-ID issue against the 3rd party hosts. Each URL
 * is a host constant joined with a path constant at class load, and each getter switches on the
 * type code. KPNSSystemController reads the code from the kpnsServerType configuration value and
 * passes it in.
 */
package com.eltarix.kpns.manager;

/**
 * KPNSServerInfo
 * KPNS Manger에서 사용되는 URL관련 내용(디바이스 등록, 해제, 그룹 등록, 해제) 등의 URL을 관리하고 있다.
 */
public class KPNSServerInfo {

	/**
	 * KPNS Server URL 관리
	 */
	// AWS Real KPNS Server
	private static final String AWS_REAL_KPNS_SERVER 	= "http://aws-api.pns.example/";			// AWS KPNS server
	// REAL KPNS Server
	private static final String REAL_KPNS_SERVER 	= "http://api.pns.example/";				// 실제 서비스 KPNS server
	// TEST KPNS Server
	private static final String TEST_KPNS_SERVER 	= "http://test.api.pns.example/";			// TB KPNS Server
	// DEV KPNS Server
	private static final String DEV_KPNS_SERVER 	= "http://dev.api.pns.example/";			// Dev KPNS server

	/**
	 * 3rd party Server URL 관리
	 * 3rd party 서버를 하위 서버로 내부에서 사용하도록 정의하고 있다.
	 */
	// REAL 3rd party Server
	private static final String REAL_KC2DM_SERVER	= "http://api.c2dm.example/";
	// TEST 3rd party Server
	private static final String TEST_KC2DM_SERVER	= "http://test.api.c2dm.example/";
	// AWS REAL 3rd party Server
	private static final String AWS_REAL_KC2DM_SERVER	= "http://aws-api.c2dm.example/";
	// DEV 3rd party Server
	private static final String DEV_KC2DM_SERVER	= "http://dev.api.c2dm.example/";

	// KPNS path
	private static final String DEVICE_REGISTER_PATH	= "device/register.php";
	/**
	 * Paths carry no leading slash because every host constant ends with one, so joining gives
	 * host followed directly by the path.
	 */
	private static final String DEVICE_UNREGISTER_PATH	= "device/unregister.php";
	private static final String GROUP_REGISTER_PATH		= "group/register.php";
	private static final String GROUP_UNREGISTER_PATH	= "group/unregister.php";

	/**
	 * 디바이스 관련 기능 수행을 위한 URL 모음
	 * 디바이스 등록 URL, 디바이스 해제 URL, 그룹 등록 URL, 그룹 해제 URL
	 */
	/* 디바이스 등록 문자열 */
	private static final String AWS_REAL_DEVICE_REGISTER_URL  		= AWS_REAL_KPNS_SERVER + DEVICE_REGISTER_PATH;	// AWS CNS서버 디바이스 등록(real Service)
	/**
	 * Each operation has one URL per host (AWS real, real, test, dev), and every getter below
	 * picks among exactly these four.
	 */
	private static final String REAL_DEVICE_REGISTER_URL  		= REAL_KPNS_SERVER + DEVICE_REGISTER_PATH;		// 실제 서비스 디바이스 등록
	private static final String TEST_DEVICE_REGISTER_URL 		= TEST_KPNS_SERVER + DEVICE_REGISTER_PATH; 		// TB 서비스 디바이스 등록
	private static final String DEV_DEVICE_REGISTER_URL		= DEV_KPNS_SERVER  + DEVICE_REGISTER_PATH;		// 개발 서비스 디바이스 등록

	/* 디바이스 등록 해제 문자열 */
	private static final String AWS_REAL_DEVICE_UNREGISTER_URL  	= AWS_REAL_KPNS_SERVER + DEVICE_UNREGISTER_PATH;	// AWS CNS서버 디바이스 등록 해제(real Service)
	private static final String REAL_DEVICE_UNREGISTER_URL  	= REAL_KPNS_SERVER + DEVICE_UNREGISTER_PATH;	// 실제 서비스 디바이스 등록 해제
	private static final String TEST_DEVICE_UNREGISTER_URL 		= TEST_KPNS_SERVER + DEVICE_UNREGISTER_PATH; 	// TB 서비스 디바이스 등록 해제
	private static final String DEV_DEVICE_UNREGISTER_URL		= DEV_KPNS_SERVER  + DEVICE_UNREGISTER_PATH;	// 개발 서비스 디바이스 등록 해제

	/* 채널(그룹) 등록을 위한 문자열 */
	private static final String AWS_REAL_GROUP_REGISTER_URL  		= AWS_REAL_KPNS_SERVER + GROUP_REGISTER_PATH;	// AWS CNS서버 그룹 등록(real Service)
	private static final String REAL_GROUP_REGISTER_URL  		= REAL_KPNS_SERVER + GROUP_REGISTER_PATH;		// 실제 서비스 그룹(채널) 등록
	private static final String TEST_GROUP_REGISTER_URL 		= TEST_KPNS_SERVER + GROUP_REGISTER_PATH; 		// TB 서비스 그룹(채널) 등록
	private static final String DEV_GROUP_REGISTER_URL		= DEV_KPNS_SERVER  + GROUP_REGISTER_PATH;		// 개발 서비스 그룹(채널) 등록

	/* 채널(그룹) 해제를 위한 문자열 */
	private static final String AWS_REAL_GROUP_UNREGISTER_URL  		= AWS_REAL_KPNS_SERVER + GROUP_UNREGISTER_PATH;	// AWS CNS서버 그룹 해제(real Service)
	private static final String REAL_GROUP_UNREGISTER_URL  		= REAL_KPNS_SERVER + GROUP_UNREGISTER_PATH;		// 실제 서비스 그룹(채널) 해제
	private static final String TEST_GROUP_UNREGISTER_URL 		= TEST_KPNS_SERVER + GROUP_UNREGISTER_PATH; 	// TB 서비스 그룹(채널) 해제
	private static final String DEV_GROUP_UNREGISTER_URL		= DEV_KPNS_SERVER  + GROUP_UNREGISTER_PATH;		// 개발 서비스 그룹(채널) 해제


	/**
	 * This path is only joined with the 3rd party hosts, never with the push API hosts.
	 */
	private static final String GET_DEVICE_ID_PATH  		= "api/deviceRegister.php";

	/* addDeviceId 통신을 위한 문자열 */
	private static final String AWS_REAL_GET_DEVICE_ID_URL  		= AWS_REAL_KC2DM_SERVER + GET_DEVICE_ID_PATH;	// AWS용 3rd party Server의 DeviceID 요청
	/**
	 * Returned for URL_INFO_DEV_SERVER; it is built from DEV_KC2DM_SERVER.
	 */
	private static final String NEW_REAL_GET_DEVICE_ID_URL  	= DEV_KC2DM_SERVER + GET_DEVICE_ID_PATH;		// 새로운 서버
	private static final String REAL_GET_DEVICE_ID_URL  		= REAL_KC2DM_SERVER + GET_DEVICE_ID_PATH;		// 기존 서버
	private static final String TB_GET_DEVICE_ID_URL 	= TEST_KC2DM_SERVER + GET_DEVICE_ID_PATH; // TB servers 연동 URL


	/**
	 * Codes 0 to 4; no getter has a case for URL_INFO_3RD_PARTY_SERVER, so 4, like any other
	 * unlisted value, gets the real-server URL.
	 */
	public static final int URL_INFO_REAL_SERVER = 0;
	public static final int URL_INFO_TEST_SERVER = 1;
	public static final int URL_INFO_REAL_SERVER_AWS = 2;
	public static final int URL_INFO_DEV_SERVER = 3;
	public static final int URL_INFO_3RD_PARTY_SERVER = 4;

	/**
	 * @param serverType
	 * @return deviceRegisterURL
	 */
	public static String getDeviceRegisterURL(int serverType) {
		// Example: getDeviceRegisterURL(2) matches URL_INFO_REAL_SERVER_AWS and returns the AWS
		// host joined with device/register.php.
		switch(serverType) {
			case URL_INFO_REAL_SERVER :
				return REAL_DEVICE_REGISTER_URL;
			case URL_INFO_REAL_SERVER_AWS :
				return AWS_REAL_DEVICE_REGISTER_URL;
			case URL_INFO_TEST_SERVER :
				return TEST_DEVICE_REGISTER_URL;
			case URL_INFO_DEV_SERVER :
				return DEV_DEVICE_REGISTER_URL;
		}
		// Fallback for unlisted codes such as 4 or -1; no value leads to null or an exception.
		return REAL_DEVICE_REGISTER_URL;
	}

	/**
	 * @param serverType
	 * @return deviceUnregisterURL
	 */
	public static String getDeviceUnregisterURL(int serverType) {
		// Same code-to-host mapping as the register getter, with the unregister path.
		switch(serverType) {
			case URL_INFO_REAL_SERVER :
				return REAL_DEVICE_UNREGISTER_URL;
			case URL_INFO_REAL_SERVER_AWS :
				return AWS_REAL_DEVICE_UNREGISTER_URL;
			case URL_INFO_TEST_SERVER :
				return TEST_DEVICE_UNREGISTER_URL;
			case URL_INFO_DEV_SERVER :
				return DEV_DEVICE_UNREGISTER_URL;
		}
		return REAL_DEVICE_UNREGISTER_URL;
	}

	/**
	 * @param serverType
	 * @return groupRegisterURL
	 */
	public static String getGroupRegisterURL(int serverType) {
		// Same code-to-host mapping, with the group register path.
		switch(serverType) {
			case URL_INFO_REAL_SERVER :
				return REAL_GROUP_REGISTER_URL;
			case URL_INFO_REAL_SERVER_AWS :
				return AWS_REAL_GROUP_REGISTER_URL;
			case URL_INFO_TEST_SERVER :
				return TEST_GROUP_REGISTER_URL;
			case URL_INFO_DEV_SERVER :
				return DEV_GROUP_REGISTER_URL;
		}
		return REAL_GROUP_REGISTER_URL;
	}

	/**
	 * @param serverType
	 * @return groupUnregisterURL
	 */
	public static String getGroupUnregisterURL(int serverType) {
		// Same code-to-host mapping, with the group unregister path.
		switch(serverType) {
			case URL_INFO_REAL_SERVER :
				return REAL_GROUP_UNREGISTER_URL;
			case URL_INFO_REAL_SERVER_AWS :
				return AWS_REAL_GROUP_UNREGISTER_URL;
			case URL_INFO_TEST_SERVER :
				return TEST_GROUP_UNREGISTER_URL;
			case URL_INFO_DEV_SERVER :
				return DEV_GROUP_UNREGISTER_URL;
		}
		return REAL_GROUP_UNREGISTER_URL;
	}

	/**
	 * @param serverType
	 * @return DeviceIDURL
	 */
	public static String getDeviceIDURL(int serverType) {
		// Uses the 3rd party hosts: test gives TB_GET_DEVICE_ID_URL and dev gives
		// NEW_REAL_GET_DEVICE_ID_URL.
		switch(serverType) {
			case URL_INFO_REAL_SERVER :
				return REAL_GET_DEVICE_ID_URL;
			case URL_INFO_REAL_SERVER_AWS :
				return AWS_REAL_GET_DEVICE_ID_URL;
			case URL_INFO_TEST_SERVER :
				return TB_GET_DEVICE_ID_URL;
			case URL_INFO_DEV_SERVER :
				return NEW_REAL_GET_DEVICE_ID_URL;
		}
		// Unlisted codes, including 4, fall back to the real 3rd party server.
		return REAL_GET_DEVICE_ID_URL;
	}
}
