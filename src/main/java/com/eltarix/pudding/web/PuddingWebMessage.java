/*
 * Holds one action name and a map of named parameters; callers fill the map with setParamValue and
 * read values back by name.
 */
package com.eltarix.pudding.web;

import java.util.HashMap;

/**
 * 웹페이지가 앱으로 보내는 메시지.
 * "puddingsns://LOGINOK?token=T&user_id=U" 처럼 스킴 뒤의 액션명과 쿼리 파라메터를 담는다.
 * 파라메터 값은 페이지가 보낸 그대로(URL 인코딩된 채로) 보관한다.
 */
public class PuddingWebMessage {
	
	String mActionName = null;							// 액션명 (LOGINOK, CLOSE, GOPROFILE, request/ ...)
	HashMap<String, String> mParams = new HashMap<String, String>();	// 파라메터 이름/값
	
	public PuddingWebMessage(String actionName) {
		mActionName = actionName;
	}
	
	public String getActionName() {
		return mActionName;
	}
	
	/**
	 * 파라메터가 없으면 null 을 돌려준다.
	 */
	public String getParamValue(String name) {
		return mParams.get(name);
	}
	
	public void setParamValue(String name, String value) {
		// Setting a name that is already present replaces its value, so only the last value for
		// each name is kept.
		mParams.put(name, value);
	}
}
