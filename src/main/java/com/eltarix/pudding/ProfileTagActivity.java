/*
 * Shows a user's profile tags in a web page built from a local HTML file and sends tag taps from
 * that page to the timeline screen. onCreate resolves whose tags to show, builds the page URL with
 * the session token and both user ids, and attaches a PuddingWebViewClient whose listener is
 * ProfileTagListener. The page calls back through that listener, and SELECTTAG actions start
 * TimeLineSideActivity. The Back key first steps back through the web view's history before the
 * activity handles it.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

import java.net.URLDecoder;

public class ProfileTagActivity extends BaseActivity {
	private static final PLog Log = new PLog("LoginActivity");

	PuddingWebView mPuddingWebView = null;
	
	/**
	 * owner_id is always the logged-in user, while user_id is the profile being viewed.
	 */
	String owner_id = "";
	String user_id = "";
	String tag_str = "";

	/** BEGIN - Activity 생명 주기(lifecycle) **/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.profile_tag_activity);

		super.setCurrentActivityClass(this.getClass()); // 각각의 Activity 클래스 설정
		super.setTopTitleMenu();
		super.setBottomGNB();

		Intent intent = getIntent();
		user_id = intent.getStringExtra("USER_ID");
		tag_str = intent.getStringExtra("TAG_STR");
		
		owner_id = PuddingPreference.getUserId();
		
		// With no USER_ID extra, or an empty one, the screen falls back to the logged-in user's
		// own tags.
		if(user_id == null || "".equals(user_id))
			user_id = PuddingPreference.getUserId();
		
		Log.d("owner_id:"+owner_id + "-user_id:"+user_id+"-tag_str:"+tag_str);
		
		mPuddingWebView = (PuddingWebView) findViewById(R.id.wv_profiletag_view);
		
		// The logged-in user goes in the user_id parameter and the viewed profile goes in
		// owner_id; for example, viewing user "42" while signed in as "7" sends
		// user_id=7&owner_id=42.
		String url = PuddingSettings.getCurrentHtmlSroageDir()+"/profileTag.html?token="+PuddingPreference.getUserToken() +"&user_id="+PuddingPreference.getUserId()+"&owner_id="+user_id+"&tag_str="+tag_str;

		PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
		
		// openDlgHandler is set on the view before any page loads, so dialogs the page requests
		// have a handler from the start.
		mPuddingWebView.setDlgHandler(openDlgHandler);

		puddingWebViewClient.setPuddingWebListener(new ProfileTagListener());

		mPuddingWebView.setWebViewClient(puddingWebViewClient);

		// the full url carries the user token, so only the page is logged
		Log.d("url:"+PuddingSettings.getCurrentHtmlSroageDir()+"/profileTag.html");
		mPuddingWebView.loadUrl(url);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		// Item ids 2 and 3 are matched by number in onOptionsItemSelected; only 2 is handled
		// there.
		menu.add(0, 2, 0, getString(R.string.option_menu_top)).setIcon(
				R.drawable.optionm_top);
		menu.add(0, 3, 0, getString(R.string.option_menu_setting)).setIcon(
				R.drawable.optionm_setting);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case 2: // Top
			// Calls the page's own scrollTop() script rather than scrolling the view natively.
			this.mPuddingWebView.loadUrl("javascript:scrollTop()");
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is cleared after the base class finishes destroying.
		mPuddingWebView = null;
	}

	/** BEGIN - Android Event Methods **/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the web view's history first and is consumed; only at the first page
		// does it reach the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPuddingWebView.canGoBack()) {
			mPuddingWebView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** END - Android Event Methods **/

	/** BEGIN - WEB Script call Back Method **/
	public class ProfileTagListener implements PuddingWebListener {
		@Override
		public void callBackWeb(WebView webView, String url,
				PuddingWebMessage webMessage) {
			
			Log.d("url=>" + url);
			Log.d("WebMessage.getActionName()=>"+webMessage.getActionName());
			Log.d("type=>" + webMessage.getParamValue("type"));
			Log.d("title=>" + webMessage.getParamValue("title"));
			Log.d("poi_id=>" + webMessage.getParamValue("poi_id"));
			
			// Only action names that start with SELECTTAG lead anywhere; every other callback is
			// logged and ignored.
			if (webMessage.getActionName().startsWith("SELECTTAG")) {
				Intent intent = new Intent(getApplicationContext(), TimeLineSideActivity.class);
				// The full action name is passed on as FROM, so the receiving screen can tell
				// SELECTTAG variants apart.
				intent.putExtra("FROM", webMessage.getActionName());

				// 태그 타입
				intent.putExtra("TYPE", webMessage.getParamValue("type"));
				// 태그 정보, as the page sent it (URL-encoded); TimeLineApi encodes it for the request
				intent.putExtra("TITLE", URLDecoder.decode(webMessage.getParamValue("title")));
				// 타임라인용 poi_id
				intent.putExtra("POI_ID", webMessage.getParamValue("poi_id"));
				
				// The viewed user, not necessarily the logged-in one, is passed on so the timeline
				// filters that profile.
				intent.putExtra("USER_ID", user_id);
				startActivity(intent);
			}
		}

	}
}
