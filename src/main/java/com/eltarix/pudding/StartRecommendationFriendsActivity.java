/*
 * Shows a suggested-friends web page to a user who has just signed in, then sends them on
 * according to how many people they follow. onCreate builds a local HTML URL carrying the user's
 * token, id and timezone. It gives the web view a progress-dialog handler, a follow-count listener
 * and a web client, then loads the page. Tapping the right title button calls a JavaScript
 * function inside the page. The count later handed to FollowCountListener decides whether the
 * timeline or the popular screen opens next. The options menu offers a reload.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.web.FollowCountWebListener;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

public class StartRecommendationFriendsActivity extends BaseActivity implements TopTitleMenu.OnTopTitleAreaClickListener  {
	 
	 
	private static final PLog Log = new PLog(StartRecommendationFriendsActivity.class.getSimpleName());
	
	PuddingWebView mStartRecommendationFriendsWv = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.start_recommendation_friends_activity);
	    mStartRecommendationFriendsWv = (PuddingWebView) findViewById(R.id.wv_startRecommendationFriends);
	    
	    String recommendationFriendsHtmlurl = null;
        
    	// The page is a file under the HTML storage directory, and the session and user values
    	// travel as query parameters; suggestion_type is always "first" here.
    	recommendationFriendsHtmlurl = PuddingSettings.getCurrentHtmlSroageDir() + "/suggestedFriends.html?"
    			+ "token=" + PuddingPreference.getUserToken() 
    			+ "&user_id=" + PuddingPreference.getUserId()
    			+ "&suggestion_type=first"
    			+ "&timezone=" + PuddingUtil.getTimeZone();
        
    	
    	PuddingWebViewClient webViewClient = new PuddingWebViewClient(getApplicationContext());
    	mStartRecommendationFriendsWv.setDlgHandler(openDlgHandler);
    	mStartRecommendationFriendsWv.setFollowCountWebListrner(new FollowCountListener());
    	webViewClient.setPuddingWebListener(new RecommendationFriendsPuddingWebViewListener());
    	mStartRecommendationFriendsWv.setWebViewClient(webViewClient);
    	
    	// Passing true also drops disk-cached files, so the page is read fresh from storage on
    	// every creation.
    	mStartRecommendationFriendsWv.clearCache(true);
    	mStartRecommendationFriendsWv.loadUrl(recommendationFriendsHtmlurl);
    
    	// These preferences are set on every creation, whether or not the page loads.
    	PuddingPreference.setFirstLogin(true);
    	PuddingPreference.setSuggestFriendLayer(true);
	    super.setCurrentActivityClass(getClass());
	    super.setTopTitleMenu(this);
	    KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.STARTED_EVENT, null);
    }
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the back key sets this shared static flag; every key event still goes on to the
			// default handling.
			PuddingSettings.mIsClose = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * A message with what == 1 opens the progress dialog. Any other value cancels the countdown,
	 * if one exists, and closes the dialog. Returning false lets Handler also run its own
	 * handleMessage.
	 */
	protected Handler openDlgHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				openProgressDialog();
			} else {
				if(mCountDown != null) {
					mCountDown.cancel();
				}
					
				closeProgressDialog();
			}
			return false;
		}
	});	
	
	public class RecommendationFriendsPuddingWebViewListener implements PuddingWebListener {
		
		/**
		 * Null messages are ignored; for others the action name is logged.
		 */
		public void callBackWeb(WebView webView, String messageStr, PuddingWebMessage msg) {
			
			if(msg != null) {
				
				Log.d("WebMessage=>" + msg.getActionName());
				
				if("GOPROFILE".equals(msg.getActionName())) {
					
				} 
				
				if("PHOTO".equals(msg.getActionName())) {
					
				}
			}
			
		}

	}
	
	public class FollowCountListener implements FollowCountWebListener {
		
		/**
		 * With "3", cnt is 3, so the timeline opens with CLEAR_TOP and this screen finishes. With
		 * "0", the popular screen opens with SIGNUP=FIRST and this screen stays on the back stack.
		 * A null count does nothing.
		 */
		public void callBack(String count) {
			
			if(count != null) {
				int cnt = StringUtil.StringToInt(count);
				if(cnt >= 1) {
					Intent tlIntent = new Intent(getApplicationContext(), TimeLineActivity.class);
					tlIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(tlIntent);
					finish();			
				} else {
					Intent puddingIntent = new Intent(getApplicationContext(), PopularActivity2.class);
					puddingIntent.putExtra("SIGNUP", "FIRST");
		        	startActivity(puddingIntent);
				}
			}
		}
	}
	
	@Override
	public void onLeftButtonClick(View clickedView) {
	}

	@Override
	public void onRightButtonClick(View clickedView) {
		
		// Loading a javascript: URL runs this function in the current page instead of navigating
		// away.
		String method = "javascript:kth.puddingto.suggestedFriends.getFollowingFriends()";
		mStartRecommendationFriendsWv.loadUrl(method);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	 
		// The menu is cleared first because this runs each time the menu is shown, and without it
		// the refresh item would be added again.
		menu.clear();
		MenuItem item1 = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.option_menu_refresh));
		item1.setIcon(R.drawable.optionm_refresh);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
	
		switch (id) {
        	// Id 1 is the refresh item added in onPrepareOptionsMenu.
        	case 1:
        		mStartRecommendationFriendsWv.reload();
        		break;
        	
        	default:
        		break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
