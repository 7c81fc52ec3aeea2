/*
 * Shows the block-management page from the local HTML storage directory in a web view, with the
 * user token and user id as query parameters. Messages from the page come back through an inner
 * listener, and GOPROFILE opens the profile of the user id the message carries. The web view is
 * given the base class's dialog handler for the shared progress dialog.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

/**
 * 차단 사용자 관리 
 * 차단 해제 페이지를 웹뷰로 보여준다.
 */
public class BlockManagementActivity extends BaseActivity {
	
	private static final PLog Log = new PLog("BlockManagementActivity");
	
	PuddingWebView mPuddingWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.block_management_activity);
	
		// web view initialize
		mPuddingWebView = (PuddingWebView) findViewById(R.id.wv_blockManagement);
		
		final String url = PuddingSettings.getCurrentHtmlSroageDir() + "/unBlock.html?token="
				+ PuddingPreference.getUserToken() + "&user_id=" + PuddingPreference.getUserId();
		
		// 웹 관련 리스너 구현
		PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
		
		// 다이얼로그 핸들러
		mPuddingWebView.setDlgHandler(openDlgHandler);

		puddingWebViewClient.setPuddingWebListener(new BlockManagementWebViewListener());
		mPuddingWebView.setWebViewClient(puddingWebViewClient);
		
		Log.d("url:" + url);
		// The cache is cleared before this load and again on every web message, so the page is
		// fetched fresh.
		mPuddingWebView.clearCache(true);
		mPuddingWebView.loadUrl(url);
		
		// The class must be registered before setTopTitleMenu, which reads its simple name; both
		// run after the views are inflated and before super.onCreate.
		super.setCurrentActivityClass(getClass());
		super.setTopTitleMenu();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPuddingWebView = null;
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Skips the base prepare logic, so this screen never adds the settings item.
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Web View 관련 리스너 클래스
	 * GOPROFILE 메시지를 받으면 해당 사용자의 프로필로 이동한다.
	 */
	public class BlockManagementWebViewListener implements PuddingWebListener {
		@Override
		public void callBackWeb(WebView webView, String url, PuddingWebMessage webMessage) {
			Log.d("URL=>" + url);
			Log.d("WebMessage=>" + webMessage.getActionName());
			
			mPuddingWebView.clearCache(true);
			
			// Any other action name is ignored after the cache is cleared.
			if ("GOPROFILE".equals(webMessage.getActionName())) {
				Log.d("user_id=>" + webMessage.getParamValue("user_id"));
				Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
				intent.putExtra("USER_ID", webMessage.getParamValue("user_id"));
				startActivity(intent);
			}
		}
	}	

}
