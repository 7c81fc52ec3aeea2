/*
 * Defines the broadcast action strings used to deliver a device ID, a message payload and PPS
 * registration results, and the extra keys under which each value travels in the Intent. Unlike
 * the KPNSConfig suffixes, these actions are full fixed strings and are not prefixed with the
 * package name. Senders and receivers must share these constants, because a mismatched action is
 * not received and a mismatched extra key reads as absent.
 */
package com.eltarix.kpns.manager;

/**
 * KPNSIntentManager
 * KPNS Manger에서 정의하고 있는 Intent에 관련된 액션을 정의하고 있다.
 * Intent에 전달되는 내용은 접두어가 EXTRA_NAME으로 시작하도록 하고 있다.
 */
public class  KPNSIntentManager {
	/**
	 * KPNS Manger에 구축된 ACTION
	 */
	public static final String ACTION_DEVICEID_RECEIVED = "com.eltarix.kpns.receiver.intent.RECEIVE_DEVICEID";
	public static final String ACTION_MESSAGE_RECEIVED = "com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE";
	public static final String ACTION_KPNS_PPS_RESTART_REGISTRY_RECEIVED = "com.eltarix.kpns.receiver.intent.PPS_RESTART_REG_RECEIVED";
	public static final String ACTION_KPNS_PPS_RESTART_UNREGISTRY_RECEIVED = "com.eltarix.kpns.receiver.intent.PPS_RESTART_UNREG_RECEIVED";
	public static final String ACTION_KPNS_PPS_RESULT_RECEIVED = "com.eltarix.kpns.receiver.intent.PPS_RESULT_RECEIVED";

	/**
	 * KPNS Manger에 구축된 ACTION에 따른 데이터를 전달하기 위한 EXTRA NAME
	 */
	public static final String EXTRA_NAME_DEVICE_ID = "did";				// 단말기 식별 코드
	public static final String EXTRA_NAME_MESSAGE_PAYLOAD = "payload";	// 서버에서 전달된 메세지 내용을 전달
	public static final String EXTRA_NAME_MESSAGE_TRANSATION_ID = "trans_id";	// 전달된 메세지의 고유 아이디를 전달
	public static final String EXTRA_NAME_KPNS_SERVER_RESULT = "result";	// PPS 결과
	public static final String EXTRA_NAME_KPNS_SERVER_REGISTRY = "registry";	// PPS 등록 information
	public static final String EXTRA_NAME_PRE_DEVICE_ID = "pre_did";		// 통계적 사용을 위한 Pre device Id
}
