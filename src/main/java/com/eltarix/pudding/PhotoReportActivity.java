/*
 * Shows a report form for a photo or a user in a PuddingWebView. onCreate builds a reportUser.html
 * URL in the local HTML directory from the stored token, client id and user id, adds the report
 * type and target id, and loads it. The page signals back through PuddingWebViewClient, and a
 * CLOSE action from it acts like the back button.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

public class PhotoReportActivity extends BaseActivity {
    private static final PLog Log = new PLog(PhotoReportActivity.class.getSimpleName());

    public static final String REPORT_TYPE_USER = "USER";
    public static final String REPORT_TYPE_PHOTO = "PHOTO";

    PuddingWebView mPuddingWebView = null;
    /**
     * The intent value replaces this default. If REPORT_FROM_TYPE is missing, getStringExtra gives
     * null, the PHOTO check fails and the user form is built.
     */
    String mReportFromType = REPORT_TYPE_PHOTO;
    String mReportUserId = "";
    String mReportPhotoId = "";

    String mToken = "";
    String mUserId = "";
    String mClientId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_report_activity);

        setCurrentActivityClass(getClass());
        setTopTitleMenu();

        mPuddingWebView = (PuddingWebView) findViewById(R.id.wv_userReport);

        Intent intent = getIntent();
        if (null != intent) {
            mReportFromType = intent.getStringExtra("REPORT_FROM_TYPE");
            mReportUserId = intent.getStringExtra("REPORT_USER_ID");
            mReportPhotoId = intent.getStringExtra("REPORT_PHOTO_ID");
        }

        mToken = PuddingPreference.getUserToken();
        mUserId = PuddingPreference.getUserId();
        mClientId = PuddingPreference.getClientId();

        String url = null;
        // Login values are joined into the query as they are. A photo report for id 55 ends with
        // "...reportUser.html?token=..&client_id=..&user_id=..&type=photo&target_id=55".
        String param = "token=" + mToken + "&client_id=" + mClientId + "&user_id=" + mUserId;

        if (REPORT_TYPE_PHOTO.equals(mReportFromType)) {
            url = PuddingSettings.getCurrentHtmlSroageDir() + "/" + "reportUser.html?" + param + "&type=photo&target_id=" + mReportPhotoId;
        } else {
            url = PuddingSettings.getCurrentHtmlSroageDir() + "/" + "reportUser.html?" + param + "&type=user&target_id=" + mReportUserId;
        }

        // The listener must be set on the client before the page can report actions; the view's
        // dialog handler is attached first.
        PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
        mPuddingWebView.setDlgHandler(openDlgHandler);
        puddingWebViewClient.setPuddingWebListener(new UserReportPuddingWebViewListener());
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
        // Drops the view reference once the activity is destroyed.
        mPuddingWebView = null;

    }

    /**
     * Only the CLOSE action is handled; other page actions are ignored.
     */
    public class UserReportPuddingWebViewListener implements PuddingWebListener {
        public void callBackWeb(WebView aWebView, String aWebUrl, PuddingWebMessage aMessage) {
            if (aMessage.getActionName() != null && "CLOSE".equals(aMessage.getActionName())) {
                onBackPressed();
            }
        }
    }

}
