/*
 * Shows suggested friends in a web view, with four tab views that each switch to a different
 * suggestion kind. A tab click clears every tab with initTabStatus, records an analytics event,
 * highlights the clicked tab, sets its description and reloads the page through roadUrl. Each tab
 * adds its own suggestion_type value to the base URL built in onCreate. Messages from the page
 * reach RecommendationFriendsPuddingWebViewListener, which opens a profile or a single photo. A
 * news receiver, registered in onResume and unregistered in onPause, passes badge counts through
 * MessagePushHandler to the title bar.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarix.pudding.receiver.PuddingNewsReceiver;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

public class RecommendationFriendsActivity extends BaseActivity implements
		TopTitleMenu.OnTopTitleAreaClickListener {
	
	private static final PLog Log = new PLog("RecommendationFriendsActivity");
	
	PuddingWebView mPuddingWebView = null;
	PuddingNewsReceiver mPushNewsReceiver = null;

	
	LinearLayout mLocationTab = null;
	TextView mLocationTabText = null;

	LinearLayout mPopularTab  = null;
	TextView mPopularTabText  = null;
	
	LinearLayout mProfileTab  = null;
	TextView mProfileTabText  = null;
	
	LinearLayout mTagTab      = null;
	TextView mTagTabText      = null;
	
	TextView mDescriptionTab = null;
	
	/**
	 * Base page address holding the token and user id, read once in onCreate; every tab appends
	 * "&suggestion_type=..." to it, so it must already carry a query string.
	 */
	String recommendationFriendsHtmlurl = null;
	
	/**
	 * Separator views whose visibility each tab handler sets; for example the location tab hides
	 * mLine1 and shows mLine2 and mLine3.
	 */
	LinearLayout mLine1 = null;
	LinearLayout mLine2 = null;
	LinearLayout mLine3 = null;
	

	/**
	 * Views, URL, web client, click listeners and the base-class setters are all set up before
	 * super.onCreate is called at the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.recommendation_friends_activity);
		
		mLocationTab = (LinearLayout)findViewById(R.id.ll_locationTab);
		mLocationTabText = (TextView)findViewById(R.id.tv_locationTabText);
		
		mPopularTab = (LinearLayout)findViewById(R.id.ll_popularTab);
		mPopularTabText = (TextView)findViewById(R.id.tv_popularTabText);
		
		mProfileTab = (LinearLayout)findViewById(R.id.ll_profileTab);
		mProfileTabText = (TextView)findViewById(R.id.tv_profileTabText);
		
		mTagTab = (LinearLayout)findViewById(R.id.ll_tagTab);
		mTagTabText = (TextView)findViewById(R.id.tv_tagTabText);
		
		mDescriptionTab = (TextView)findViewById(R.id.tv_descriptionTab);
		
		
		mPuddingWebView = (PuddingWebView)findViewById(R.id.wv_recommendationFriends);
		
		mLine1 = (LinearLayout)findViewById(R.id.ll_line1);
		mLine2 = (LinearLayout)findViewById(R.id.ll_line2);
		mLine3 = (LinearLayout)findViewById(R.id.ll_line3);
		
		// Storage directory plus "/suggestedFriends.html?token=…&user_id=…"; the values are
		// captured at creation, so later changes to the stored token or id are not picked up while
		// this activity lives.
		recommendationFriendsHtmlurl = PuddingSettings.getCurrentHtmlSroageDir()+"/suggestedFriends.html?token="+PuddingPreference.getUserToken()+"&user_id="+PuddingPreference.getUserId();	
		
        PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
        // The page's dialog requests go to the base class's openDlgHandler, while page messages go
        // to the listener set on the client below.
        mPuddingWebView.setDlgHandler(openDlgHandler);
        puddingWebViewClient.setPuddingWebListener(new RecommendationFriendsPuddingWebViewListener());
        mPuddingWebView.setWebViewClient(puddingWebViewClient);
        
        
       
        
    	// Opening state matches the location tab's URL and separators, including the device time
    	// zone; the tab background, text colour and description are not set here.
    	roadUrl(recommendationFriendsHtmlurl+"&suggestion_type=samezone&timezone="+PuddingUtil.getTimeZone());
    	mLine1.setVisibility(View.INVISIBLE);
    	
    	
    	// One event is recorded on opening and another on every tab click.
    	callKissMatrics();
    	
		//"근처 친구"
		mLocationTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resetting all four tabs first leaves only the clicked tab highlighted.
				initTabStatus();
				
				callKissMatrics();
				
				mLocationTab.setBackgroundResource(R.drawable.profile_tab_btn_sel4);
				mLocationTabText.setTextColor(Color.parseColor("#323232"));
				
				mDescriptionTab.setText(R.string.recommendation_friends_nearby_dsc);
				
				roadUrl(recommendationFriendsHtmlurl+"&suggestion_type=samezone&timezone="+PuddingUtil.getTimeZone());
				mLine1.setVisibility(View.INVISIBLE);
				mLine2.setVisibility(View.VISIBLE);
				mLine3.setVisibility(View.VISIBLE);
				
			}
		});
		

		//"인기 친구"
		mPopularTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				initTabStatus();
				
				callKissMatrics();
				
				mPopularTab.setBackgroundResource(R.drawable.profile_tab_btn_sel4);
				mPopularTabText.setTextColor(Color.parseColor("#323232"));
				
				mDescriptionTab.setText(R.string.recommendation_friends_popular_dsc);
				
				// Only the samezone request sends the time zone; hot, profileChanged and similar
				// send just the type.
				roadUrl(recommendationFriendsHtmlurl+"&suggestion_type=hot");
				mLine1.setVisibility(View.INVISIBLE);
				mLine2.setVisibility(View.INVISIBLE);
				mLine3.setVisibility(View.VISIBLE);
				
			}
		});
		
		
		//"프로필이 바뀐 친구"
		mProfileTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				initTabStatus();
				
				callKissMatrics();
				
				mProfileTab.setBackgroundResource(R.drawable.profile_tab_btn_sel4);
				mProfileTabText.setTextColor(Color.parseColor("#323232"));
				
				
				mDescriptionTab.setText(R.string.recommendation_friends_profile_dsc);
				
				roadUrl(recommendationFriendsHtmlurl+"&suggestion_type=profileChanged");
				
				mLine1.setVisibility(View.VISIBLE);
				mLine2.setVisibility(View.INVISIBLE);
				mLine3.setVisibility(View.INVISIBLE);
				
			}
		});

		//"태그가 유사한 친구"
		mTagTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initTabStatus();
				
				callKissMatrics();
				
				mTagTab.setBackgroundResource(R.drawable.profile_tab_btn_sel4);
				mTagTabText.setTextColor(Color.parseColor("#323232"));
				
				mDescriptionTab.setText(R.string.recommendation_friends_tag_dsc);
				
				roadUrl(recommendationFriendsHtmlurl+"&suggestion_type=similar");
				mLine1.setVisibility(View.VISIBLE);
				mLine2.setVisibility(View.VISIBLE);
				mLine3.setVisibility(View.INVISIBLE);
				
			}
		});
		

		mPushNewsReceiver = new PuddingNewsReceiver(new MessagePushHandler());
		
		super.setCurrentActivityClass(getClass());
		super.setTopTitleMenu(this);
		super.setBottomGNB();
		
		super.onCreate(savedInstanceState);		
	}
	
	/**
	 * Records the same SUGGESTED_EVENT with a null second argument for every tab, so the tabs are
	 * not told apart in the analytics.
	 */
	public void callKissMatrics(){
		KissMetrics km = KissMetrics.getInstance(getApplicationContext());
		km.recordEventWithID(KissMetrics.SUGGESTED_EVENT, null);
	}

	
	/**
	 * clearCache(true) also drops the WebView's disk cache, so each tab switch fetches the page
	 * anew.
	 */
	public void roadUrl(String url){
		mPuddingWebView.clearCache(true);
		mPuddingWebView.loadUrl(url);
	}
	
	/**
	 * Puts all tabs in the unselected look: no background, white text and an empty description;
	 * callers then highlight one tab.
	 */
	public void initTabStatus(){
		mLocationTab.setBackgroundDrawable(null);
		mPopularTab.setBackgroundDrawable(null);
		mProfileTab.setBackgroundDrawable(null);
		mTagTab.setBackgroundDrawable(null);
		
		mLocationTabText.setTextColor(Color.parseColor("#ffffff"));
		mPopularTabText.setTextColor(Color.parseColor("#ffffff"));
		mProfileTabText.setTextColor(Color.parseColor("#ffffff"));
		mTagTabText.setTextColor(Color.parseColor("#ffffff"));
		
		mDescriptionTab.setText("");
		
	}
	

    /**
     * The menu is rebuilt each time it is prepared; clearing it first stops the two items from
     * piling up on repeated opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        
        menu.add(Menu.NONE, Menu.FIRST+1, Menu.NONE, getString(R.string.option_menu_top)).setIcon(R.drawable.optionm_top);
        menu.add(Menu.NONE, Menu.FIRST+2, Menu.NONE, getString(R.string.option_menu_setting)).setIcon(R.drawable.optionm_setting);
        
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Only the first item is handled here: it calls the page's scrollTop JavaScript function, and
	 * every id is then passed on to the base class.
	 */
	@Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        int id = item.getItemId(); 
        switch (id) {
        case Menu.FIRST+1 :
            mPuddingWebView.loadUrl("javascript:scrollTop()");
        	break;
        }
        return super.onOptionsItemSelected(item); 
    } 

	@Override
	protected void onResume() {
		
		// The receiver only listens while resumed, so the badge count is read again from
		// preferences to cover news that arrived while paused.
		registerReceiver(mPushNewsReceiver, new IntentFilter("com.eltarix.pudding.receiver.NEWS"));
        setLeftTitleNewsCnt(PuddingPreference.getNowBadgeCount());
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mPushNewsReceiver);		
		super.onPause();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPuddingWebView = null;
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the web view's history first and leaves the activity only when there is no
		// page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mPuddingWebView.canGoBack()) { 
			mPuddingWebView.goBack(); 
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	} 	

	/**
	 * Left title button opens the news list; the right one opens ProfileMainActivity with no
	 * USER_ID extra.
	 */
	@Override
	public void onLeftButtonClick(View view) {
		Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRightButtonClick(View view) {
		Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
		startActivity(intent);
		
	}
	
    /**
     * Message type 1 carries the new news count as an Integer in obj; obj is cast before the
     * switch, so every message sent here must carry a non-null Integer.
     */
    public class MessagePushHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            int msgCnt = (Integer) msg.obj;
            switch (msgType) {
            case 1:
            	setLeftTitleNewsCnt(msgCnt);
            	break;
            default:
            	break;
            }
        }

		

    }
	
	/**
	 * Handles page messages: GOPROFILE opens the profile of user_id, and PHOTO opens a single
	 * photo. A null message is ignored, and the two action checks run one after the other.
	 */
	public class RecommendationFriendsPuddingWebViewListener implements PuddingWebListener {
        @Override
        public void callBackWeb(WebView wView, String url, PuddingWebMessage wMsg) {
            if (wMsg != null) {
                 Log.d("WebMessage=>" + wMsg.getActionName());
                if ("GOPROFILE".equals(wMsg.getActionName())) {
                    Log.d("user_id=>" + wMsg.getParamValue("user_id"));
                    Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
                    intent.putExtra("USER_ID", wMsg.getParamValue("user_id"));
                    startActivity(intent);
                }
                if ("PHOTO".equals(wMsg.getActionName())) {
                    Log.d("photo_id=>" + wMsg.getParamValue("photo_id"));
                    if (wMsg.getParamValue("photo_id") != null) {
                    	// The photo id travels as a long extra, so the string from the page is
                    	// converted here; the screen title is the recommendation label.
                    	long photoIdLong = StringUtil.StringToLong(wMsg.getParamValue("photo_id"));
                    	Intent intent = new Intent(getApplicationContext(), TimeLineSideActivity.class);
                    	intent.putExtra("FROM", "SINGLE");
                    	intent.putExtra("PHOTO_ID", photoIdLong);
                    	intent.putExtra("USER_NAME", getResources().getString(R.string.RecommendationFriends));
                    	startActivity(intent);
                    }
                }
            }
        }
    }
	

}
