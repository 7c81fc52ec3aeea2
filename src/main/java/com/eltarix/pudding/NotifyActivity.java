/*
 * Shows a notice page in a web view. onCreate builds a local notice.html URL carrying the stored
 * user token and id, attaches a web client whose listener ignores every page message, clears the
 * cache and loads the page. The base activity setup runs only afterwards, with super.onCreate
 * called last. The back key steps back through the page history before falling through to the base
 * activity.
 */
package com.eltarix.pudding;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

/**
 * 공지사항 Activity 
 */
public class NotifyActivity extends BaseActivity {
	private static final PLog Log = new PLog("NotifyActivity"); //$NON-NLS-1$
	
	PuddingWebView mPuddingWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.notify_activity);
		
		mPuddingWebView = (PuddingWebView) findViewById(R.id.wv_notify);

		
		// Query values are appended as they are, e.g. <storage dir>/notice.html?token=T&user_id=U.
		StringBuilder queryString = new StringBuilder();
		queryString.append(PuddingSettings.getCurrentHtmlSroageDir());
		queryString.append("/notice.html");
		queryString.append("?token=").append(PuddingPreference.getUserToken()); //$NON-NLS-1$
		queryString.append("&user_id=").append(PuddingPreference.getUserId()); //$NON-NLS-1$
		
		String url = queryString.toString();
		
		PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
		mPuddingWebView.setDlgHandler(openDlgHandler);
		

		puddingWebViewClient.setPuddingWebListener(
				new NotifyWebViewListener());
		mPuddingWebView.setWebViewClient(puddingWebViewClient);
		
		// 토큰이 로그에 남지 않도록 경로만 기록한다.
		Log.d("url:" + PuddingSettings.getCurrentHtmlSroageDir() + "/notice.html"); //$NON-NLS-1$ //$NON-NLS-2$
		// Clearing the cache, including disk files, before loading means the page is read fresh
		// rather than from a cached copy.
		mPuddingWebView.clearCache(true);
		mPuddingWebView.loadUrl(url);
		
		super.setCurrentActivityClass(getClass());
		
		super.setTopTitleMenu();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mPuddingWebView = null;
	}

	/**
	 * back key event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// Returns true when the web view handles back by going one page back; otherwise the base
		// activity decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPuddingWebView.canGoBack()) {
			mPuddingWebView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	public class NotifyWebViewListener implements PuddingWebListener{
		@Override
		public void callBackWeb(WebView webView, String url, PuddingWebMessage webMessage) {
		}
	}
}
