/*
 * Shows a local HTML page, named by the "URL" intent extra, inside a PuddingWebView and turns the
 * page's callbacks into screen changes. onCreate builds the page path under the current HTML
 * storage directory. It attaches a PuddingWebViewClient whose listener is
 * KnowingFriendsWebViewListener, and loads the page before handing setup to BaseActivity. A
 * "GOPROFILE" message from the page opens that user's profile, and the title bar buttons open the
 * news and profile screens.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

public class MutualFriendsActivity extends BaseActivity implements TopTitleMenu.OnTopTitleAreaClickListener {
    private final static PLog Log = new PLog("MutualFriendsActivity");
    
    PuddingWebView mPuddingWebView = null;
    String URL =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mutual_friends_activity);
        // The extra is a file name relative to the HTML storage directory. If it is missing, Java
        // string concatenation turns the path built below into one ending in "/null".
        URL = getIntent().getStringExtra("URL");
        
        mPuddingWebView = (PuddingWebView) findViewById(R.id.wv_mutualFriends);
        
        String url = PuddingSettings.getCurrentHtmlSroageDir() + "/" + URL;
        PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
        mPuddingWebView.setDlgHandler(openDlgHandler);
        
        puddingWebViewClient.setPuddingWebListener(new KnowingFriendsWebViewListener());
        mPuddingWebView.setWebViewClient(puddingWebViewClient);
        
        // Passing true drops cached disk files as well, so the page is read fresh each time this
        // screen is created.
        mPuddingWebView.clearCache(true);
        mPuddingWebView.loadUrl(url);

        // super.onCreate runs last, after the layout, the web view and the BaseActivity title and
        // bottom-bar settings are all in place.
        super.setCurrentActivityClass(getClass());
        super.setTopTitleMenu(this);
        super.setBottomGNB();
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // onPrepareOptionsMenu runs every time the menu opens. Clearing first keeps the two items
        // from piling up on each opening.
        menu.clear();
        menu.add(0, PuddingSettings.OPTION_MENU_TOP, 0, getString(R.string.option_menu_top)).setIcon(R.drawable.optionm_top);
        menu.add(0, PuddingSettings.OPTION_MENU_SETTING, 0, getString(R.string.option_menu_setting)).setIcon(R.drawable.optionm_setting);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case PuddingSettings.OPTION_MENU_TOP:
                // Calls the page's own scrollTop script function. The setting item has no case
                // here and is left to the base class.
                mPuddingWebView.loadUrl("javascript:scrollTop()");
                break;
            }
        return super.onOptionsItemSelected(item);
    }

    
    @Override
    protected void onDestroy() {
        mPuddingWebView = null;
        super.onDestroy();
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

    
    public class KnowingFriendsWebViewListener implements PuddingWebListener {

        @Override
        public void callBackWeb(WebView webView, String url, PuddingWebMessage webMessage) {

            // Only the exact, case-sensitive action name "GOPROFILE" leads anywhere; every other
            // message is just logged.
            Log.d("WebMessage=>" + webMessage.getActionName());
            Log.d("know=>" + url);
            
            if ("GOPROFILE".equals(webMessage.getActionName())) {
                Log.d("user_id=>" + webMessage.getParamValue("user_id"));
                Intent intent = new Intent(MutualFriendsActivity.this.getApplicationContext(), ProfileMainActivity.class);
                // The page's user_id parameter is forwarded unchanged as the "USER_ID" extra.
                intent.putExtra("USER_ID", webMessage.getParamValue("user_id"));
                MutualFriendsActivity.this.startActivity(intent);
            }
        }
    }
}
