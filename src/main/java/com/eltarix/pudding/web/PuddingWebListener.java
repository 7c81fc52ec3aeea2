/*
 * Single callback that gives the screen the WebView and the parsed page message together.
 */
package com.eltarix.pudding.web;

import android.webkit.WebView;

/**
 * PuddingWebViewClient 가 페이지에서 받은 메시지를 화면에 전달하는 리스너.
 * url 은 페이지가 보낸 원래 URL 이다.
 */
public interface PuddingWebListener {
	
	public void callBackWeb(WebView webView, String url, PuddingWebMessage webMessage);
}
