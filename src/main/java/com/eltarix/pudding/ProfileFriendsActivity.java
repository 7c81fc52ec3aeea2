/*
 * Shows a user's following or follower list as a local HTML page in a PuddingWebView, and
 * switches, filters and re-sorts it through the page's URL and JavaScript. The tab buttons set
 * friend to "following" or "follow" and call setFollow, which restyles the tabs and reloads the
 * page. The search field's IME search action reloads the same page with an encoded search term.
 * The right title button flips arrange and calls the page's setListArrange. Page callbacks reach
 * CommentPuddingWebViewListener, which opens friend search or a tapped user's profile.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

public class ProfileFriendsActivity extends BaseActivity implements TextView.OnEditorActionListener, TopTitleMenu.OnTopTitleAreaClickListener {
	private static final PLog Log = new PLog("ProfileFriendsActivity");
	
	private Button mFollowBtn = null;
	private Button mFollowerBtn = null;
	private LinearLayout mFollowerLl = null;
	private EditText mSearchName = null;
	InputMethodManager mInputMethodManager = null;
	PuddingWebView mPuddingWebView = null;
	/**
	 * Dark text marks the selected tab and white text the other, as applied by setFollow.
	 */
	final String strColorSelected = "#323232";
	final String strColor = "#ffffff";
	/**
	 * Sent to the page as the type parameter; "following" selects the following tab and "follow"
	 * the follower tab.
	 */
	String friend = "";
	String selUserid = "";
	String userName = "";
	String url = "";
	/**
	 * Always 0 or 1, flipped by onRightButtonClick and passed to TopTitleMenu.createMenu.
	 */
	int arrange = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.profile_friends_activity);
		super.setCurrentActivityClass(getClass());
		super.setBottomGNB();
		mPuddingWebView = (PuddingWebView)findViewById(R.id.wv_profileFriends);
		PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
		mPuddingWebView.setDlgHandler(openDlgHandler);
		puddingWebViewClient.setPuddingWebListener(new CommentPuddingWebViewListener());
		mPuddingWebView.setWebViewClient(puddingWebViewClient);
		PuddingSettings.isSetting = true;
		Intent intent = getIntent();
		friend = intent.getStringExtra("FRIEND");
		selUserid = intent.getStringExtra("USER_ID");
		userName = intent.getStringExtra("USER_NAME");
		// A missing or empty USER_ID falls back to the logged-in user, so the owner_id parameter
		// is never blank. A missing USER_NAME falls back to the follower label used as the title.
		if(selUserid == null || "".equals(selUserid)) {
			selUserid = PuddingPreference.getUserId();
		}
		if(userName == null) {
			userName = getString(R.string.profile_follower);
		}
		Log.d("selUserid:"+selUserid+"-userName:"+userName);
		Log.d("friend:"+friend);
		mTopTitleMenu = (TopTitleMenu)findViewById(R.id.ttm_topTitleMenu);
		mTopTitleMenu.setOnTopTitleAreaClickListener(this);
		mTopTitleMenu.createMenu(getClass().getSimpleName(), userName, arrange);
		mFollowBtn = (Button)findViewById(R.id.btn_pfollow);
		mFollowerBtn = (Button)findViewById(R.id.btn_pfollower);
		mFollowerLl = (LinearLayout)findViewById(R.id.ll_pFriends);
		// setFollow, called a few lines below, overwrites this background to match the current
		// friend value.
		mFollowerLl.setBackgroundResource(R.drawable.profile_tab_btn_sel);
		mSearchName = (EditText)findViewById(R.id.et_psearch_name);
		mSearchName.setOnEditorActionListener(this);
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		setFollow();
		mFollowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				friend = "following";
				setFollow();
			}
		});
		mFollowerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				friend = "follow";
				setFollow();
			}
		});
		// The margin read from the layout is rescaled once by PuddingUtil; running this again
		// would rescale the already adjusted value.
		LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) mSearchName.getLayoutParams();
		Log.d("1leftMargin:"+lparam.leftMargin);
		lparam.leftMargin = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.leftMargin);
		Log.d("2leftMargin:"+lparam.leftMargin);
		mSearchName.setLayoutParams(lparam);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		// Items get ids 2 and 3; only id 2 is handled in onOptionsItemSelected, and 3 is left to
		// the base class.
		MenuItem itemRefresh = menu.add(0, 2, 0, getString(R.string.option_menu_top));
		itemRefresh.setIcon(R.drawable.optionm_top);
		MenuItem itemSetting = menu.add(0, 3, 0, getString(R.string.option_menu_setting));
		itemSetting.setIcon(R.drawable.optionm_setting);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case 2:
			// 맨위로
			mPuddingWebView.loadUrl("javascript:scrollTop()");
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void setFollow() {
		// Any non-null value other than "following" selects the follower style. A null or
		// "following" value gets the following style, though a null is still sent as type=null.
		if(friend != null && !friend.equals("following")) {
			mFollowerLl.setBackgroundResource(R.drawable.profile_tab_btn_sel2);
			mFollowBtn.setTextColor(Color.parseColor(strColor));
			mFollowerBtn.setTextColor(Color.parseColor(strColorSelected));
			mSearchName.setHint(getString(R.string.search_friends_follow_hint));
		} else {
			mFollowerLl.setBackgroundResource(R.drawable.profile_tab_btn_sel);
			mFollowBtn.setTextColor(Color.parseColor(strColorSelected));
			mFollowerBtn.setTextColor(Color.parseColor(strColor));
			mSearchName.setHint(getString(R.string.search_friends_following_hint));
		}
		// For example: <storage
		// dir>/myfriendFollowing.html?token=T&user_id=U&owner_id=O&type=following&menu=Profile.
		// The search box is emptied afterwards, so a tab switch always shows the unfiltered list.
		url = PuddingSettings.getCurrentHtmlSroageDir()+"/myfriendFollowing.html?token="+PuddingPreference.getUserToken()+"&user_id="+PuddingPreference.getUserId()+"&owner_id="+selUserid+"&type="+friend+"&menu=Profile";
		Log.d("ProfileFriendsActivity-url-owner_id:"+selUserid+"-type:"+friend);
		mPuddingWebView.clearCache(true);
		mPuddingWebView.loadUrl(url);
		mSearchName.setText("");
	}
	
	public void searchName() {
		String searchTag = mSearchName.getText().toString();
		// Blank or whitespace-only input is ignored. The search URL drops menu=Profile and adds
		// search, with only the search term URL-encoded.
		if(searchTag != null && !searchTag.trim().equals("")) {
			String url = PuddingSettings.getCurrentHtmlSroageDir()+"/myfriendFollowing.html?token="+PuddingPreference.getUserToken()+"&user_id="+PuddingPreference.getUserId()+"&owner_id="+selUserid+"&type="+friend+"&search="+StringUtil.getUrlEncodeString(searchTag);
			Log.d("ProfileFriendsActivity-search-url-owner_id:"+selUserid+"-type:"+friend); 
			mPuddingWebView.clearCache(true);
			mPuddingWebView.loadUrl(url);
		}
	}

	public class CommentPuddingWebViewListener implements PuddingWebListener {
		@Override
		public void callBackWeb(WebView webView, String url, PuddingWebMessage webMessage) {
			Log.d("WebMessage=>" + webMessage.getActionName());
			Log.d("URL=>" + webMessage.getParamValue("url"));
			
			// Both action names are checked independently; any other action from the page is only
			// logged.
			if("request/".equals(webMessage.getActionName())) {
				Intent intent = new Intent(getApplicationContext(), FindFriendsImprovementActivity.class);
				startActivity(intent);
			}
			
			if("GOPROFILE".equals(webMessage.getActionName())) {
				Log.d("user_id=>" + webMessage.getParamValue("user_id"));
				
				Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
				intent.putExtra("USER_ID", webMessage.getParamValue("user_id"));
				startActivity(intent);
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.d("actionId:"+actionId);
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH: {
			// Hides the keyboard of the focused view before searching. Returning false below
			// leaves the editor action unconsumed.
			mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			searchName();
			break;
		}
		default:
			break;
		}
		return false;
	}

	@Override
	public void onLeftButtonClick(View view) {
		Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRightButtonClick(View view) {
		// The page receives the old arrange value while the title menu gets the new one: from 0,
		// the menu is built with 1, the page gets setListArrange(0), and arrange becomes 1. The
		// url field is overwritten with this script, so it no longer holds the page address.
		if(arrange == 0) {
			mTopTitleMenu.createMenu(getClass().getSimpleName(), userName, 1);
			url = "javascript:setListArrange("+arrange+")";
			arrange = 1;
		}else {
			mTopTitleMenu.createMenu(getClass().getSimpleName(), userName, 0);
			url = "javascript:setListArrange("+arrange+")";
			arrange = 0;
		}
		Log.d("ProfileFriendsActivity-url:"+url);
		mPuddingWebView.loadUrl(url);
	}
}
