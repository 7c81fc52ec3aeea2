/*
 * Static builders for the three KC2DM messages the client sends. Each sets the transport type and
 * the message type, then a header holding only the fields that message uses.
 */
package com.eltarix.kpns.netty;

import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.Body;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.Header;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.MsgType;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.Trans;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.TransType;

/**
 * KPNSClientHandler가 PPS로 보내는 KC2DM 메시지를 만든다.
 */
public class GPBWrapper {

	/**
	 * 접속 등록 요청 (eRequest / eRegisterCon)
	 * @param did DRS에서 받은 Device ID
	 * @param appId 설정의 App ID
	 */
	public static KC2DM setRegisterConForRequest(String did, int appId) {
		// Only did and appid go into the header; no transaction is set.
		return KC2DM.newBuilder()
				.setTranstype(TransType.eRequest)
				.setMsgtype(MsgType.eRegisterCon)
				.setHeader(Header.newBuilder().setDid(did).setAppid(appId))
				.build();
	}

	/**
	 * 연결 확인 요청 (eRequest / eAlive)
	 * @param did DRS에서 받은 Device ID
	 * @param transId 이번 요청의 transaction id
	 */
	public static KC2DM setAliveForRequest(String did, int transId) {
		// Carries a transaction id in place of an app id.
		return KC2DM.newBuilder()
				.setTranstype(TransType.eRequest)
				.setMsgtype(MsgType.eAlive)
				.setHeader(Header.newBuilder().setDid(did).setTrans(Trans.newBuilder().setId(transId)))
				.build();
	}

	/**
	 * 푸시 수신 응답 (eResponse / eSendPush). 받은 푸시의 transaction id로 결과 0(수신)을 보낸다.
	 * @param kc2dm 서버에서 받은 eSendPush 요청
	 */
	public static KC2DM setPushResultForResponse(KC2DM kc2dm) {
		// The reply copies only the push's transaction id and carries no did; a push without a
		// header or trans reads as id 0, the protobuf default.
		return KC2DM.newBuilder()
				.setTranstype(TransType.eResponse)
				.setMsgtype(MsgType.eSendPush)
				.setHeader(Header.newBuilder().setTrans(Trans.newBuilder().setId(kc2dm.getHeader().getTrans().getId())))
				.setBody(Body.newBuilder().setResult(0))
				.build();
	}
}
