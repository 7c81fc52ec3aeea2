/*
 * Callback a screen implements to act when the page asks for a Facebook login.
 */
package com.eltarix.pudding.web;

/**
 * 페이지의 자바스크립트(puddingtoFBLogin.facebookLogin)가 페이스북 로그인을 요청할 때 불리는 리스너.
 * 지금은 "Login" 만 보낸다.
 */
public interface FacebookWebLoginListener {
	
	public void callBack(String facebookLogin);
}
