/*
 * Loads the local email sign-up page in a web view and handles the messages it sends back.
 * LoginWebViewListener stores the login details on a LOGINOK action and returns RESULT_OK. A CLOSE
 * action opens AppStartActivity instead, and any other action reloads the address.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

import java.net.URLEncoder;

public class SignUpActivity extends BaseActivity {	
	private static final PLog Log = new PLog("SignUpActivity");
	
	PuddingWebView mPuddingWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		setCurrentActivityClass(getClass());
		mPuddingWebView = (PuddingWebView)findViewById(R.id.wv_login_view);
		
		String cid = PuddingUtil.getDeviceID(getApplicationContext());
		// The OS version follows "Android" with no separator; version 4.0.3 gives
		// "os=Android4.0.3". The model is URL-encoded as well.
		String url = PuddingSettings.getCurrentHtmlSroageDir() + "/singupEmail.html?client_id=" + cid + "&os=Android"+URLEncoder.encode(PuddingUtil.getOSVersion())+"&terminal=" + StringUtil.getUrlEncodeString(PuddingUtil.getModel());

		PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
		mPuddingWebView.setDlgHandler(openDlgHandler);
		puddingWebViewClient.setPuddingWebListener(new LoginWebViewListener());
		mPuddingWebView.setWebViewClient(puddingWebViewClient);
		
		Log.d("url:" + url);
		mPuddingWebView.clearCache(true);
		mPuddingWebView.loadUrl(url);      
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
		mPuddingWebView = null;
	}	
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mPuddingWebView.canGoBack()) { 
			mPuddingWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	} 	
	
    /**
     * Returning false keeps the options menu from showing on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {		
        return false;
    }

	public class LoginWebViewListener implements PuddingWebListener {
		@Override
    	public void callBackWeb(WebView wView, String url, PuddingWebMessage wMsg) {
			Log.d("WebMessage=>" + wMsg.getActionName());
			Log.d("user_id=>" + wMsg.getParamValue("user_id"));
			Log.d("url=>" + url);
			
			// LOGINOK matches anywhere in the action name, while CLOSE must start it. Token, id
			// and name are stored only when present, so a missing one keeps its earlier stored
			// value.
			if (wMsg.getActionName().indexOf("LOGINOK") != -1) {				
				if (wMsg.getParamValue("token") != null) {
					PuddingPreference.setUserToken(wMsg.getParamValue("token"));
				}
				if (wMsg.getParamValue("user_id") != null) {
					PuddingPreference.setUserId(wMsg.getParamValue("user_id"));
				}
				if (wMsg.getParamValue("user_name") != null) {
					PuddingPreference.setUserName(wMsg.getParamValue("user_name"));
				}
				// Validity state 200, onKpns and the login flag are all set before RESULT_OK tells
				// the caller that sign-up succeeded.
				PuddingSettings.validState = 200;
				PuddingSettings.onKpns();
				PuddingPreference.setIsLogin(true);
				
				setResult(RESULT_OK);
				finish();
			} else if (wMsg.getActionName().startsWith("CLOSE"))  {
				Intent intent = new Intent(getApplicationContext(), AppStartActivity.class);
			    startActivity(intent);
				finish();
			} else {
				mPuddingWebView.loadUrl(url);
			}			
		}
	}
	
}
