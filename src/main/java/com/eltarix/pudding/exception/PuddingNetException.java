/*
 * Checked exception for network and data failures that carries a string code, an optional meta
 * code and its own message. Both constructors log the values through PLog at debug level before
 * storing them. The code constants are plain strings, and the class itself never checks that a
 * given code is one of them.
 */
package com.eltarix.pudding.exception;

import com.eltarix.pudding.util.PLog;

/**
 *
 * Network 예외
 *
 */
public class PuddingNetException extends Exception {

	private static final PLog Log = new PLog(PuddingNetException.class.getSimpleName());
	//============================================================
	// 예외코드
	//============================================================
	// 기타
	public static final String ETC_EX = "1000";
	// 네트워크에러
	public static final String NETWORK_EX = "1001";
	// 소켓타임아웃 에러
	public static final String SOCKET_TIMEOUT_EX = "1002";
	// IO 에러
	public static final String IO_EX = "1003";
	// HTTP Response 예외
	public static final String HTTP_RESPONSE_EX = "1004";
	// Json 파싱 예외
	public static final String DATA_PARSING_EX = "1005";
	// Http Response Meta Data 파싱 예외
	public static final String DATA_RESPONSE_META_EX = "1006";
	// Data Null 예외
	public static final String DATA_NULL_EX = "1007";
	// bitmap null 예외
	public static final String BITMAP_NULL_EX = "2005";
	// jsonSyntaxException 예외
	public static final String JSON_SYNTAX_EX = "1105";
	//============================================================
	// http 코드 정의
	//============================================================
	public static final String DATA_RESPONSE_COMMENT_WRITE_OVER = "412";

	//============================================================
	// 멤버
	//============================================================
	String mCode = ETC_EX;
	/**
	 * These are the defaults used when a constructor does not set a field; the two-argument
	 * constructor leaves mMetaCode at this value.
	 */
	String mMetaCode = "";
	String mMessage = "";

	//============================================================
	// 생성자
	//============================================================
	public PuddingNetException(String code, String msg) {
		super(msg);
		Log.d("PuddingNetException-code:"+code+"-msg:"+msg);
		mCode = code;
		mMessage = msg;
	}

	public PuddingNetException(String code, String metaCode, String msg) {
		super(msg);
		Log.d("PuddingNetException-code:"+code+"-metaCode:"+metaCode+"-msg:"+msg);
		mCode = code;
		mMetaCode = metaCode;
		mMessage = msg;
	}

	//============================================================
	// getter / setter
	//============================================================

	public String getCode() {
		return mCode;
	}

	/**
	 * Setters let a handler rewrite the code after construction, while the debug line logged by
	 * the constructor still shows the original values.
	 */
	public void setCode(String code) {
		this.mCode = code;
	}

	public String getMetaCode() {
		return mMetaCode;
	}

	public void setMetaCode(String metaCode) {
		this.mMetaCode = metaCode;
	}

	/**
	 * Returns mMessage instead of Throwable's stored detail, so a later setMessage changes what
	 * getMessage reports even though the value passed to super stays as constructed.
	 */
	@Override
	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}
}
