/*
 * Shows a web page whose address, TYPE and USER_STATE come from the launching intent. For TYPE
 * "FLICKR" the local CustomWebViewClient drives navigation; otherwise PuddingWebViewClient with
 * FlickrLoginWebViewListener does. In both paths a redirect to an address starting with
 * "puddingto-android-flickr" is handed back to the caller as the result, and the activity
 * finishes. The top title is hidden for "news" and "FLICKR". Back presses walk web history, with
 * special routing between the help FAQ and question pages.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

public class SNSActivity extends BaseActivity {
	
	private static final PLog Log = new PLog("SNSActivity");
	
	PuddingWebView mPuddingWebView = null;
	
	String URL = null;
	/**
	 * getStringExtra replaces the empty default and may return null, which onBackPressed checks
	 * for.
	 */
	String uState = "";
	String TYPE = null;

	View TopTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		setContentView(R.layout.sns_activity);
		
		Intent intent = getIntent();
		URL = intent.getStringExtra("URL");
		TYPE = intent.getStringExtra("TYPE");
		uState = intent.getStringExtra("USER_STATE");
		
		mPuddingWebView = (PuddingWebView)findViewById(R.id.wv_findFriends);
		PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
		mPuddingWebView.setDlgHandler(openDlgHandler);
		puddingWebViewClient.setPuddingWebListener(new FlickrLoginWebViewListener());
		if("FLICKR".equals(TYPE)){
			mPuddingWebView.setWebViewClient(new CustomWebViewClient());
		}else{
			mPuddingWebView.setWebViewClient(puddingWebViewClient);
		}
		
		// Cache is cleared before the single load so the page comes fresh from the network.
		mPuddingWebView.clearCache(true);
		
		if("news".equals(TYPE)||"FLICKR".equals(TYPE)){
			TopTitle = findViewById(R.id.ttm_topTitleMenu);
			TopTitle.setVisibility(View.GONE);
		}

		Log.d("url:" + URL);		
		mPuddingWebView.loadUrl(URL);
		
		// Title menu set without a click listener, unlike activities that pass themselves.
		super.setCurrentActivityClass(getClass());
		super.setTopTitleMenu();
		
		super.onCreate(savedInstanceState);							
	}
	
	/**
	 * When USER_STATE is "VALID", exitApplication is called first and the web history checks below
	 * still run afterwards. With history, FAQ index pages finish the activity and SMS or mail
	 * question pages return to the FAQ index; any other page goes back one step. With no history,
	 * the activity finishes.
	 */
	@Override 
	public void onBackPressed() {
		if(uState != null){
			if(uState.equals("VALID")){
				PuddingUtil.exitApplication(this);
			}
		}
		if (mPuddingWebView.canGoBack()) {
			Log.d(mPuddingWebView.getUrl());
			// Korean and English FAQ index pages are matched by exact address or with a nodeId
			// query.
			if ("http://help.portal.example/faq/global/korean/mIndex.jsp".equals(mPuddingWebView.getUrl()) || 
					mPuddingWebView.getUrl().contains("http://help.portal.example/faq/global/korean/mIndex.jsp?nodeId=") || 
					"http://help.portal.example/faq/global/english/mIndex.jsp".equals(mPuddingWebView.getUrl()) ||
					mPuddingWebView.getUrl().contains("http://help.portal.example/faq/global/english/mIndex.jsp?nodeId=")) {
				finish();
			} else if ("http://help.portal.example/global/korean/mSMSQuestion.jsp".equals(mPuddingWebView.getUrl()) || 
					mPuddingWebView.getUrl().contains("http://help.portal.example/global/korean/mSMSQuestion.jsp?nodeId=") ||
					"http://help.portal.example/global/english/mSMSQuestion.jsp".equals(mPuddingWebView.getUrl()) || 
					mPuddingWebView.getUrl().contains("http://help.portal.example/global/english/mSMSQuestion.jsp?nodeId=") ||
					"http://help.portal.example/global/korean/mMailQuestion.jsp".equals(mPuddingWebView.getUrl()) ||
					mPuddingWebView.getUrl().contains("http://help.portal.example/global/korean/mMailQuestion.jsp?nodeId=") ||
					"http://help.portal.example/global/english/mMailQuestion.jsp".equals(mPuddingWebView.getUrl()) ||
					mPuddingWebView.getUrl().contains("http://help.portal.example/global/english/mMailQuestion.jsp?nodeId=")) {
				// A current language of "ko" picks the Korean FAQ index; any other language picks
				// the English one.
				if ("ko".equals(PuddingSettings.getCurrentLanguage())) { 
					mPuddingWebView.loadUrl("http://help.portal.example/faq/global/korean/mIndex.jsp?nodeId=NODE0000001075&TBID=TBOX20120117000000");
				} else {
					mPuddingWebView.loadUrl("http://help.portal.example/faq/global/english/mIndex.jsp?nodeId=NODE0000001077&TBID=TBOX20120119000000");
				}
			} else {
				mPuddingWebView.goBack();
			}
		} else {
			finish();
		}
	} 
	
		
	/**
	 * Hands the callback address to the caller as the URL extra with RESULT_OK when it has the
	 * app's scheme; any other address is loaded into the same view.
	 */
	public class FlickrLoginWebViewListener implements PuddingWebListener {
		@Override
    	public void callBackWeb(WebView wView, String url, PuddingWebMessage wMsg) {	
			Log.d("URL=>" + url);
			if(url.startsWith("puddingto-android-flickr")){
				Intent returnIntent = new Intent();
				returnIntent.putExtra("URL",url);
				setResult(RESULT_OK,returnIntent);
				finish();				
			}else{
				wView.loadUrl(url);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPuddingWebView = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * No items of its own; the base class's menu creation result is returned.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		return super.onCreateOptionsMenu(menu);	
	}
	
    private class CustomWebViewClient extends WebViewClient {
    	private boolean isFirst = true;    	
        
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isConsumed = false;
            
            if (view != null && url != null) {
            	// The progress dialog opens for every handled address and is closed in
            	// onPageFinished.
            	openProgressDialog();
            	if(url.startsWith("puddingto-android-flickr")){
    				Intent returnIntent = new Intent();
    				returnIntent.putExtra("URL",url);
    				setResult(RESULT_OK,returnIntent);
    				finish();				
    			}else if (url.startsWith("tel:")) {
	            	// ACTION_DIAL only opens the dialer with the number filled in; market and
	            	// mailto addresses go to outside apps the same way.
	            	Intent goTelIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	            	goTelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goTelIntent);
	            } else if (url.startsWith("market://")) {
	            	Intent goMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            	goMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goMarketIntent);
	            }else if (url.startsWith("mailto:")) {
	            	Intent goSendMailIntent = new Intent(Intent.ACTION_SENDTO , Uri.parse(url)); 
	            	goSendMailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goSendMailIntent);
	            }else {
            		view.loadUrl(url);
	            }
				// True is returned whenever view and url are non-null, so the WebView never
				// navigates by itself; plain addresses are loaded explicitly above.
				isConsumed = true;
            	
            }           
            return isConsumed;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // D-pad left and right move back and forward in web history when possible; other keys
            // are left to the WebView.
            boolean isConsumed = false;
            int code = event.getKeyCode();
            if (code == KeyEvent.KEYCODE_DPAD_LEFT && view.canGoBack()) {
                view.goBack();
                isConsumed = true;
            } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT && view.canGoForward()) {
                view.goForward();
                isConsumed = true;
            }
            return isConsumed;
        }

       
        @Override
        public void onPageFinished(WebView view, String url) {
            closeProgressDialog();    		
            super.onPageFinished(view, url);     
        }

     
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }



	
}
