/*
 * Shows an introduction page from the local HTML storage directory in a PuddingWebView, passing
 * the user token, user id and telecom name as query parameters. Page messages come back through
 * CommentPuddingWebViewListener, which opens external links or the help screen. The web cache is
 * cleared when the page loads, on pause and on each page message. Back steps through the web
 * history before it closes the screen.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

public class IntroduceActivity extends BaseActivity {
	private static final PLog	Log							= new PLog( "IntroduceActivity" );

	PuddingWebView				mPuddingWebView				= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and WebView are set up before super.onCreate, which runs last, after the
		// title setup.
		setContentView( R.layout.introduce_activity );

		mPuddingWebView = (PuddingWebView) findViewById( R.id.wv_introduce );

		String telco = PuddingUtil.getTelecomName(getApplicationContext());
		// Values are appended to the URL unchanged, for example
		// "<dir>/introductionMain.html?token=T&user_id=U&telco=C".
		String url = PuddingSettings.getCurrentHtmlSroageDir() +
					 "/introductionMain.html"																		+
					 "?token=" 			+ PuddingPreference.getUserToken() 												+
					 "&user_id=" 		+ PuddingPreference.getUserId()  											+
					 "&telco="			+ telco																			;

		PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
		mPuddingWebView.setDlgHandler(openDlgHandler);
		puddingWebViewClient.setPuddingWebListener(new CommentPuddingWebViewListener());
		mPuddingWebView.setWebViewClient(puddingWebViewClient);

		mPuddingWebView.clearCache(true);
		mPuddingWebView.loadUrl(url);
        super.setCurrentActivityClass(this.getClass());
        super.setTopTitleMenu();

        super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() {
		// Back moves through the page history first and closes the screen only when there is no
		// earlier page.
		if(mPuddingWebView.canGoBack()) {
			mPuddingWebView.goBack();
		}
		else {
		    finish();
		}
	}
	
	@Override
	protected void onPause() {
		mPuddingWebView.clearCache(true);
		super.onPause();
	}

	/**
	 * GOSAFARI opens the message's url in an outside viewer flagged NO_HISTORY, GOHELP opens it in
	 * SNSActivity under the URL extra, and any other action is ignored.
	 */
	public class CommentPuddingWebViewListener implements PuddingWebListener {
		@Override
		public void callBackWeb(WebView webview, String url, PuddingWebMessage pWebMessage)
        {
        	mPuddingWebView.clearCache(true);

            String actionName = pWebMessage.getActionName();

			if ( "GOSAFARI".equals(actionName) )
			{
				Log.d("url=>"+pWebMessage.getParamValue("url"));
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(pWebMessage.getParamValue("url"));
				i.setData(u);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(i);
			}
			
			if ( "GOHELP".equals(actionName) )
			{
				Log.d("url=>" + pWebMessage.getParamValue("url"));
				Intent intent = new Intent( getApplicationContext(), SNSActivity.class );
				intent.putExtra("URL", pWebMessage.getParamValue("url"));
				startActivity( intent );
			}
			
        }
	}
		
}
