/*
 * Lists the user's own followings or followers in a web view, with two tabs to switch lists, a
 * name search box and a banner counting pending follow requests. The field follow holds the
 * current list type, "following" or "follow", and goes into the type parameter of every URL built
 * by follower, searchName and onResume, so each tab click sets it before calling follower.
 * onResume chooses the list from the "NEW_FRIEND" extra and registers a news-push receiver, which
 * onPause unregisters; MessagePushHandler updates the title bar badge from those pushes. On the
 * follower list, privacyFollowCountLayout asks PrivacyController for the request count, and
 * FollowListRequestCountHandler shows the banner only when that count is above zero.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.controller.PrivacyController;
import com.eltarix.pudding.data.Privacy;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.receiver.PuddingNewsReceiver;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

public class MyFriendsActivity extends BaseActivity implements TextView.OnEditorActionListener,
        TopTitleMenu.OnTopTitleAreaClickListener {
    private final static PLog Log = new PLog("MyFriendsActivity");

    PuddingWebView mPuddingWebView = null;
    private Button mFollowBtn = null;
    private Button mFollowerBtn = null;
    private LinearLayout mFollowerLl = null;
    private EditText mSearchName = null;

    InputMethodManager mInputMethodManager = null;
    PuddingNewsReceiver mPushNewsReceiver = null;
    private RelativeLayout mFollowerRequestCountRl;
    private TextView mFollowRequestListContentTv;

    /**
     * Tab label colors: the dark value marks the selected tab and white marks the other one.
     */
    final String mStrColorSelected = "#323232";
    final String mStrColor = "#ffffff";
    /**
     * Set to "follow" by the follower tab and to "following" by the follow tab. Its starting value
     * means the first onResume without the extra loads the following list.
     */
    String follow = "following";
    
    PrivacyController mPrivacyController = null;
    Privacy mPrivacy = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        setContentView(R.layout.myfriends_activity);

        mPuddingWebView = (PuddingWebView) findViewById(R.id.wv_myFriends);

        PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
        mPuddingWebView.setDlgHandler(openDlgHandler);
        puddingWebViewClient.setPuddingWebListener(new CommentPuddingWebViewListener());
        mPuddingWebView.setWebViewClient(puddingWebViewClient);
        
        mFollowBtn = (Button) findViewById(R.id.btn_follow);
        mFollowerBtn = (Button) findViewById(R.id.btn_follower);
        mFollowerLl = (LinearLayout) findViewById(R.id.ll_myFriends);
        // Starts with the following tab's background, which matches the starting value of follow.
        mFollowerLl.setBackgroundResource(R.drawable.profile_tab_btn_sel);

        mSearchName = (EditText) findViewById(R.id.et_search_name);
        mSearchName.setOnEditorActionListener(this);
        
        mFollowerRequestCountRl = (RelativeLayout) findViewById(R.id.relativeLayoutFollowRequestCount);
        mFollowRequestListContentTv = (TextView) findViewById(R.id.textViewPrivateFollowRequestListContent);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) mSearchName.getLayoutParams();
        Log.d("1leftMargin:" + lparam.leftMargin);
        // The layout margin is rescaled through PuddingUtil for the current device before it is
        // applied again.
        lparam.leftMargin = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(),
                lparam.leftMargin);
        Log.d("2leftMargin:" + lparam.leftMargin);
        mSearchName.setLayoutParams(lparam);

        // 뉴스 Push 수신 시 타이틀 바의 뉴스 갯수 갱신
        mPushNewsReceiver = new PuddingNewsReceiver(new MessagePushHandler());

        mFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                callKissMatrics();
                
                // Blanks the old list so it is not shown while the other list loads.
                mPuddingWebView.clearView();
                follow = "following";
                follower();
                // follow was set to "following" two lines above, so this test always passes and
                // the request banner is always hidden on this tab.
                if ("following".equals(follow)) {
                    mFollowerRequestCountRl.setVisibility(View.GONE);
                }
                
            }

        });

        mFollowerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                callKissMatrics();
                
                mPuddingWebView.clearView();
                follow = "follow";       
                follower();
                // Hides the banner, then asks for a fresh request count for the follower list.
                privacyFollowCountLayout();
            }
        });

        // The same event is recorded once on creation and again on each tab click.
        callKissMatrics();

        super.setCurrentActivityClass(getClass());
        super.setTopTitleMenu(this);
        super.setBottomGNB();
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Records MY_FRIENDS_EVENT with null as the second argument.
     */
    public void callKissMatrics(){
        KissMetrics.getInstance(this.getApplicationContext()).recordEventWithID(KissMetrics.MY_FRIENDS_EVENT, null);
    }

    @Override
    protected void onDestroy() {
        mPuddingWebView = null;
        mFollowBtn = null;
        mFollowerBtn = null;
        mFollowerLl = null;
        mPushNewsReceiver = null;

        super.onDestroy();
    }

    /**
     * follow follower
     */
    public void follower() {
        // Any value other than "follow" is treated as the following list.
        if ("follow".equals(follow)) {
            mSearchName.setHint(getString(R.string.search_friends_follow_hint));
            mFollowerLl.setBackgroundResource(R.drawable.profile_tab_btn_sel2);
            mFollowBtn.setTextColor(Color.parseColor(mStrColor));
            mFollowerBtn.setTextColor(Color.parseColor(mStrColorSelected));
        } else {
            mSearchName.setHint(getString(R.string.search_friends_following_hint));
            mFollowerLl.setBackgroundResource(R.drawable.profile_tab_btn_sel);
            mFollowBtn.setTextColor(Color.parseColor(mStrColorSelected));
            mFollowerBtn.setTextColor(Color.parseColor(mStrColor));
        }

        // The user's own id is used for both user_id and owner_id. For example, with follow set to
        // "follow", the query ends "&type=follow&menu=My_Friends". The token and the ids go in
        // without URL encoding.
        String url = PuddingSettings.getCurrentHtmlSroageDir()
                + "/myfriendFollowing.html?token=" + PuddingPreference.getUserToken() + "&user_id="
                + PuddingPreference.getUserId() + "&owner_id=" + PuddingPreference.getUserId()+ "&type=" + follow + "&menu=My_Friends";

        Log.d("ProfileFriendsActivity-url:" + url);

        mPuddingWebView.clearCache(true);
        mPuddingWebView.loadUrl(url);

        // Empties the search box so an old query does not appear to apply to the newly loaded
        // list.
        mSearchName.setText("");
    }

    /**
     * search
     */
    public void searchName() {
        String searchTag = mSearchName.getText().toString();
        // Blank or whitespace-only input does nothing, and the current list stays as it is.
        if (searchTag == null || searchTag.trim().equals("")) {
            // 리스트 리로딩 필요
        } else {
            // The length test uses the untrimmed text. For example, " a" has length 2 and goes on
            // to search, while "a" only shows a toast.
            if (searchTag.length() < 2)
                MessageUtil.PhotoSNSToastShort(getApplicationContext(),
                        getString(R.string.find_friends));
            else {
                // Same base as the list URL but without the menu parameter. The query is
                // URL-encoded through StringUtil, so typing "kim" adds "&search=kim".
                String url = PuddingSettings.getCurrentHtmlSroageDir()
                        + "/myfriendFollowing.html?token=" + PuddingPreference.getUserToken()
                        + "&user_id=" + PuddingPreference.getUserId() + "&owner_id="
                        + PuddingPreference.getUserId() + "&type=" + follow + "&search="
                        + StringUtil.getUrlEncodeString(searchTag);

                Log.d("ProfileFriendsActivity-search-url:" + url);

                mPuddingWebView.clearCache(true);
                mPuddingWebView.loadUrl(url);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();
        menu.add(0, PuddingSettings.OPTION_MENU_TOP, 0, getString(R.string.option_menu_top)).setIcon(R.drawable.optionm_top);
        menu.add(0, PuddingSettings.OPTION_MENU_SETTING, 0, getString(R.string.option_menu_setting)).setIcon(R.drawable.optionm_setting);

        // The menu gets the same two fixed items as the other screens, and the return value comes
        // from the base class's onCreateOptionsMenu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case PuddingSettings.OPTION_MENU_TOP:
                // Calls the page's scrollTop script; any other item is left to the base class.
                mPuddingWebView.loadUrl("javascript:scrollTop()");
                break;
            }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        Intent intent = getIntent();
        String fromNewFriedns = "N";
        if (intent != null) {
            fromNewFriedns = intent.getStringExtra("NEW_FRIEND");
        }
        // A missing extra, or a missing intent, is treated as "N", meaning the user did not come
        // from New Friends.
        if (fromNewFriedns == null)
            fromNewFriedns = "N";

        // fromNewFriedns : 새로운 친구(Y/N) => Y의 경우 New Friends에서 진입
        if (fromNewFriedns.equalsIgnoreCase("Y")) {
            follow = "follow";       
            follower();
            privacyFollowCountLayout();
        } else if (fromNewFriedns.equalsIgnoreCase("N") && "following".equals(follow)){
            // Loads the same URL that follower() builds for "following", but leaves the tab colors
            // and the search text untouched, because they already show that state.
            mFollowerRequestCountRl.setVisibility(View.GONE);
            mSearchName.setHint(getString(R.string.search_friends_following_hint));
            String url = PuddingSettings
            .getCurrentHtmlSroageDir()
            + "/myfriendFollowing.html?token="
            + PuddingPreference.getUserToken()
            + "&user_id="
            + PuddingPreference.getUserId()
            + "&owner_id="
            + PuddingPreference.getUserId()
            + "&type=following&menu=My_Friends";
            mPuddingWebView.clearCache(true);
            mPuddingWebView.loadUrl(url);
        } else if ("follow".equals(follow) && fromNewFriedns.equalsIgnoreCase("N")) {
            follower();
            privacyFollowCountLayout();
        }

        // The registration is paired with the unregisterReceiver in onPause. Unregistering a
        // receiver that is not registered throws, so these two calls must stay matched.
        registerReceiver(mPushNewsReceiver, new IntentFilter("com.eltarix.pudding.receiver.NEWS"));

        // Sets the badge from the stored count, so pushes received while the screen was paused
        // still show up.
        setLeftTitleNewsCnt(PuddingPreference.getNowBadgeCount());

        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mPushNewsReceiver);
        super.onPause();
    }

    @Override
    public void onLeftButtonClick(View view) {
        // Latest News
        Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRightButtonClick(View view) {
        // My Profile
        Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.d("actionId:" + actionId);
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                // Hides the keyboard before searching. Both paths return false, so the event is
                // not reported as consumed.
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                searchName();
                break;
            default:
                return false;
        }
        return false;
    }

    /*
     * 뉴스 푸시 받을때 좌상단 뉴스 표출 갯수
     */
    public class MessagePushHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            // obj is cast before what is checked, so any message sent to this handler has to carry
            // an Integer in obj.
            int msgCnt = (Integer) msg.obj;
            switch (what) {
                case PuddingSettings.KPNS_RECEIVER_HANDLER_NEWS_COUNT:
                    setLeftTitleNewsCnt(msgCnt);
                    break;
            }
        }
    };
    
    public void privacyFollowCountLayout() {
        // The banner is hidden first, so it only reappears when a fresh count above zero arrives.
        // The count is requested only on the follower list.
        mFollowerRequestCountRl.setVisibility(View.GONE);
        if ("follow".equals(follow)) {
            // Each request uses a new controller paired with a new handler.
            mPrivacyController = new PrivacyController(new FollowListRequestCountHandler());
            mPrivacyController.getMyPrivacyFollowListCount();
        }
    }
    
    public class FollowListRequestCountHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                case PuddingSettings.PRIVACY_FOLLOW_LIST_SUCCESS:
                    Log.d("PRIVACY_FOLLOW_LIST_SUCCESS");
                    
                    mPrivacy = (Privacy) msg.obj;
                    mPrivacy.getCount();
                    Log.d("FollowRequestCount" + mPrivacy.getCount());
                    // For example, with a count of 3, a bold colored "3" is inserted into the
                    // string resource through StringUtil.getMsgformat, and the result is rendered
                    // with Html.fromHtml.
                    if(mPrivacy.getCount() > 0) {
                        mFollowerRequestCountRl.setVisibility(View.VISIBLE);
                        String followRequestContent = StringUtil.getMsgformat(getString(R.string.my_firends_follow_request_list),
                                "<B><font color=\"#e22059\">" + mPrivacy.getCount()+"</font></B>");
                        
                        Log.d("followRequestContent", followRequestContent);
                        
                        mFollowRequestListContentTv.setText(Html.fromHtml(followRequestContent));
                        
                        // Each success replaces the previous click listener. Tapping the banner
                        // opens the follow request screen.
                        mFollowerRequestCountRl.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MyFriendsActivity.this, FollowRequestActivity.class); 
                                MyFriendsActivity.this.startActivity(intent);                               
                            }
                        });
                    }
                    break;

                case PuddingSettings.PRIVACY_FOLLOW_LIST_FAIL:
                    Log.d("PRIVACY_FOLLOW_LIST_FAIL");
                    PuddingNetException pne = (PuddingNetException) msg.obj;
                    // The failure is reported through applyPuddingNetException with code -120 only
                    // when an exception object came with the message. The banner stays hidden
                    // either way.
                    if (pne != null) {
                        PuddingUtil.applyPuddingNetException(getApplicationContext(),
                                -120, pne);
                    }
                    break;
            }

        }
    }
    
    /**
     * The two ifs are checked separately, but since an action name can equal only one of the two
     * strings, at most one screen is started per message.
     */
    public class CommentPuddingWebViewListener implements PuddingWebListener {
   
        @Override
        public void callBackWeb(WebView webView, String url, PuddingWebMessage webMessage) {
            
            Log.d("WebMessage=>" + webMessage.getActionName());
            Log.d("URL=>" + webMessage.getParamValue("url"));

            if ("request/".equals(webMessage.getActionName())) {
                Intent intent = new Intent(MyFriendsActivity.this.getApplicationContext(), FindFriendsImprovementActivity.class);
                MyFriendsActivity.this.startActivity(intent);
            }
            if ("GOPROFILE".equals(webMessage.getActionName())) {
                Log.d("user_id=>" + webMessage.getParamValue("user_id"));
                Intent intent = new Intent(MyFriendsActivity.this.getApplicationContext(), ProfileMainActivity.class);
                intent.putExtra("USER_ID", webMessage.getParamValue("user_id"));
                MyFriendsActivity.this.startActivity(intent);
            }
        }
    }
}
