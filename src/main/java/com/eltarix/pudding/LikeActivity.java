/*
 * Shows who liked a photo by loading myfriendsLike.html from the local HTML storage directory,
 * with the user token, user id and photo id as query parameters. LikePuddingWebViewListener
 * receives messages from the page, and a GOPROFILE message opens that user's profile screen. The
 * photo id comes from the LIKE_PHOTO_ID extra.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

public class LikeActivity extends BaseActivity {
	private static final PLog Log = new PLog("LikeActivity");
    
	PuddingWebView mPuddingWebView = null;
	Button mCommentVerify = null;
	RelativeLayout  mCommentInputArea = null;
	EditText mCommentText = null;
	
	/**
	 * Stays 0 when the intent has no LIKE_PHOTO_ID extra, and 0 is then sent as photo_id.
	 */
	long mPhotoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.like_activity);
        this.setCurrentActivityClass(this.getClass());
		this.setTopTitleMenu();

        mPuddingWebView = (PuddingWebView)findViewById(R.id.wv_like);

        Intent intent = this.getIntent();
    	if(intent != null) {
    		mPhotoId = intent.getLongExtra("LIKE_PHOTO_ID", 0);
    	}
		
		String token   = PuddingPreference.getUserToken();
		String user_id = PuddingPreference.getUserId();
				
		// Builds the query from the stored token and user id plus the photo id, for example
		// "token=T&user_id=U&photo_id=42".
		String param = "token="+token+"&user_id="+user_id+"&photo_id="+mPhotoId;
		
		String url = PuddingSettings.getCurrentHtmlSroageDir();
		url = url+"/myfriendsLike.html?"+param;

		PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
		puddingWebViewClient.setPuddingWebListener(new LikePuddingWebViewListener());
		mPuddingWebView.setDlgHandler(openDlgHandler);
		mPuddingWebView.setWebViewClient(puddingWebViewClient);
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
		// Dropped after destroy so the activity no longer holds the web view.
		mPuddingWebView = null;
	}

	public class LikePuddingWebViewListener implements PuddingWebListener {		
		@Override
		public void callBackWeb(WebView webview, String url, PuddingWebMessage pWebMessage)
        {
            String actionName = pWebMessage.getActionName();

            // Messages with a null or empty action name are ignored.
            if( (actionName != null) && (actionName.length() != 0) )
			{
				// The profile screen receives the user_id and token sent by the page, not the
				// stored login values.
				if ("GOPROFILE".equals(actionName)) {	        
					Log.d("user_id=>"+pWebMessage.getParamValue("user_id"));
		            String user_id = pWebMessage.getParamValue("user_id");
		            String user_token = pWebMessage.getParamValue("token");
				
		        	Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
		        	intent.putExtra("USER_ID", user_id);
		        	intent.putExtra("TOKEN", user_token);
			
					startActivity(intent);
				}	
			}	
        }
		
	}
}
