/*
 * Routes console output from page scripts to the app log, with source and line.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.eltarix.pudding.util.PLog;

/**
 * PuddingWebView 의 WebChromeClient.
 * 페이지 스크립트의 콘솔 메시지를 로그로 남긴다. 자바스크립트 alert 등은 WebView 기본 처리를 따른다.
 */
public class PuddingWebChromeClient extends WebChromeClient {
	
	private static final PLog Log = new PLog("PuddingWebChromeClient");
	
	Context mContext = null;
	
	public PuddingWebChromeClient(Context context) {
		mContext = context;
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message());
		// Returning true marks the message as handled, so WebView does not also print it to its
		// own console log.
		return true;
	}
}
