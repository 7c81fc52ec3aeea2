/*
 * Routes WebView navigation for the app's web screens. shouldOverrideUrlLoading sends phone,
 * market and mail links and one tab link to Android activities, and turns other URLs into a
 * PuddingWebMessage for the PuddingWebListener. onPageStarted handles login, disconnect, success
 * and error redirects, rebuilding local HTML page URLs from the token, and onPageFinished closes
 * the loading dialog. Both navigation callbacks use urlSplit and StringUtil to break a URL into
 * message fields. The loading dialog is driven by messages 1 and 0 sent to the handler from
 * setDlgHandler, and state is shared through static PuddingSettings fields such as the site id and
 * the sign-up flag.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltarix.pudding.FindFriendsImprovementActivity;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

import java.net.URLDecoder;

public class PuddingWebViewClient extends WebViewClient {
    
    private final static PLog Log = new PLog("PuddingWebViewClient");
    private static final String TAG = PuddingWebViewClient.class.getSimpleName();
    Context mContext = null;
    Handler mHandler = null;
    private Runnable LoadData = null;
    PuddingWebListener mPuddingWebListener = null;
    Handler mDlgOpenHandler = null;
    
    public PuddingWebViewClient(Context context) {
        mContext = context;
    }
    
    public PuddingWebViewClient(Context context, Handler mUpdateMainHandler) {
        mContext = context;
        mHandler = mUpdateMainHandler;
    }
    
    public void setDlgHandler(Handler handler) {
        mDlgOpenHandler = handler;
    }
    
    /**
     * Sends only when a handler was set and the hosting context's simple class name is
     * NewsActivity, so other screens never get a loading dialog from page navigation.
     */
    private void openDialog() {
        if (mDlgOpenHandler != null && "NewsActivity".equals(mContext.getClass().getSimpleName())) {
            mDlgOpenHandler.sendEmptyMessage(1);
        }
    }
    
    private void closeDialog() {
        if (mDlgOpenHandler != null && "NewsActivity".equals(mContext.getClass().getSimpleName())) {
            mDlgOpenHandler.sendEmptyMessage(0);
        }
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // True means the WebView must not load the URL itself; each path that leaves the URL to
        // the WebView resets it to false.
        boolean result = true;
        Log.d("shouldOverrideUrlLoading=>" + url);
        
        if (url == null || url.length() == 0) {
            return false;
        }
        
        // The decoded copy is used only for the site_id check; every prefix test below uses the
        // raw url.
        String url1 = URLDecoder.decode(url);
        if(url1.contains("site_id")){
            // the site id is taken from the last two characters
            String idToken = url1.substring(url1.length()-2, url1.length());
            // Any URL containing site_id skips the link handlers below and goes straight to
            // message parsing. Example: a URL ending in site_id=FB stores FB, which onPageStarted
            // later reads to pick the findFriends page.
            PuddingSettings.setSiteId(idToken);
        } else {
            // Each scheme gets an Intent with the new-task flag, since mContext may not be an
            // Activity; returning true keeps the WebView on the current page.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return result;
            } else if (url.startsWith("market://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return result;
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return result;
            } else if (url.startsWith("https://MOVETAB/?tabindex=4")) {
                Intent intent = new Intent(mContext, FindFriendsImprovementActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return result;
            }
        }
        
        String[] pars = urlSplit(url);
        if (pars != null) {
            Log.d("pars=>" + pars.length);
            for (int i = 0; i < pars.length; i++) {
                Log.d("pars[" + i + "]=>" + pars[i]);
            }
            
            String[] resultPars = StringUtil.getParseString(pars[1], "?");
            if (resultPars != null) {
                Log.d("resultPars.length=>" + resultPars.length);
                
                PuddingWebMessage webMessage = StringUtil.getWebMessage(resultPars);
                if (webMessage != null) {
                    String ActionName = webMessage.getActionName();
                    Log.d("ActionName =>" + ActionName);
                    
                    // Only these five prefixes reach the listener, and the Facebook init and
                    // flickr ones also stop the current load. Any other URL, a missing listener or
                    // a null message sets result to false, so the WebView loads the URL normally.
                    if (mPuddingWebListener != null) {                      
                        if (url.startsWith("puddingsns://")) {
                            mPuddingWebListener.callBackWeb(view, url, webMessage);
                        } else if (url.startsWith("https://request/?url=findFriends.html")) {
                            mPuddingWebListener.callBackWeb(view, url, webMessage);
                        } else if (url.startsWith("https://request/?url=mutualFriends.html")) {
                            mPuddingWebListener.callBackWeb(view, url, webMessage);
                        } else if (url.startsWith("https://www.service.example/user/facebook/init.do?")&& url.contains("type=login")) {
                            mPuddingWebListener.callBackWeb(view, url, webMessage);
                            view.stopLoading();
                        } else if(url.startsWith("puddingto-android-flickr")){
                            mPuddingWebListener.callBackWeb(view, url, webMessage);
                            view.stopLoading();
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }
    
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

    }
    
    /**
     * Every SSL error cancels the load; this handler never proceeds with a certificate error.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
    {
        Log.d("onReceivedSslError= " + error);
        handler.cancel();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
    {
        Log.d("onReceivedError=>" + errorCode + "-" + failingUrl);
        Log.d("onReceivedError=>" + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * openDialog runs for every page start before the URL is checked; the dialog is closed by
     * onPageFinished or by a waitingend action below.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        openDialog();
        Log.d("onPageStarted=>" + url);
        // A URL that urlSplit rejects skips everything below, including super.onPageStarted.
        String[] pars = urlSplit(url);
        if (pars != null) {
            Log.d("1pars=>" + pars.length);
            for (int i = 0; i < pars.length; i++) {
                Log.d("pars[" + i + "]=>" + pars[i]);
            }
            
            // Sends a fixed message named facebook instead of one parsed from the URL, then stops
            // the load so the page is never shown.
            if (url.startsWith("https://www.service.example/user/facebook/init.do?") && url.contains("type=login")){
                PuddingWebMessage webMessage = new PuddingWebMessage("facebook");
                mPuddingWebListener.callBackWeb(view, url, webMessage);
                view.stopLoading();
                
            } else if(url.contains("disconnect")){
                PuddingWebMessage webMessage = new PuddingWebMessage("disconnect");
                if (mPuddingWebListener != null) {
                    mPuddingWebListener.callBackWeb(view, url, webMessage);
                    view.stopLoading();
                }
            } else {
                // After a success redirect the cache is cleared and a local HTML page is loaded in
                // its place. The token is everything after the first token=. Example:
                // ...findFriends?success&token=abc&x=1 gives Tpars[1] = abc&x=1, so the trailing
                // parameters also go into the new URL.
                if (url.contains("success")) {
                    view.clearCache(true);
                    Log.d("clearCache");
                    String[] Tpars = url.split("token=");
                    Log.d("1Tpars=>" + Tpars.length);
                    for (int i = 0; i < Tpars.length; i++) {
                        Log.d("Tpars[" + i + "]=>" + Tpars[i]);
                    }
                    String STATUS_URL = null;
                    // friendsMayknow is tested before findFriends, so a URL that contains both
                    // names gets the friendsMayknow page.
                    if (url.contains("friendsMayknow")) {
                        String token = Tpars[1];
                        STATUS_URL = PuddingSettings.getCurrentHtmlSroageDir() + "/friendsMayknow.html?token="
                                + token + "&user_id=" + PuddingPreference.getUserId() + "&client_id="
                                + PuddingPreference.getClientId();
                    } else if(url.contains("findFriends")){
                        String token = Tpars[1];
                        String siteId = PuddingSettings.getSiteId();
                        // With no site id stored the generic page is used. FB and TW both load
                        // findFriendsFacebook.html with the id appended, then clear the stored id
                        // so it applies to a single redirect.
                        if(siteId == null){
                            STATUS_URL = PuddingSettings.getCurrentHtmlSroageDir() + "/findFriends.html?token="
                                    + token + "&user_id=" + PuddingPreference.getUserId() + "&client_id="
                                    + PuddingPreference.getClientId();
                        } else {
                            if(siteId.equals("FB")){
                                STATUS_URL = PuddingSettings.getCurrentHtmlSroageDir() + "/findFriendsFacebook.html?token="
                                        + token + "&user_id=" + PuddingPreference.getUserId() + "&client_id="
                                        + PuddingPreference.getClientId() + "&site_id=" +siteId;
                                PuddingSettings.setSiteId(null);
                            } else if (siteId.equals("TW")){
                                STATUS_URL = PuddingSettings.getCurrentHtmlSroageDir() + "/findFriendsFacebook.html?token="
                                        + token + "&user_id=" + PuddingPreference.getUserId() + "&client_id="
                                        + PuddingPreference.getClientId() + "&site_id=" +siteId;
                                PuddingSettings.setSiteId(null);
                            }
                        }
                    } else if(url.contains("connectFacebookOrTwitter")){
                        // Sets the static isSetting flag before rebuilding the connect page.
                        PuddingSettings.isSetting = true;
                        String token = Tpars[1];
                        STATUS_URL = PuddingSettings.getCurrentHtmlSroageDir() + "/connectFacebookOrTwitter.html?token="
                                + token + "&client_id=" + PuddingPreference.getClientId() + "&user_id="
                                + PuddingPreference.getUserId();
                    }
                    Log.d("STATUS_URL=>" + STATUS_URL);
                    view.loadUrl(STATUS_URL);
                } else if(url.contains("err") && (url.contains("connectFacebookOrTwitter")
                        || url.contains("friendsMayknow") || url.contains("findFriends"))){
                    view.clearCache(true);
                    Log.d("clearCache");
                    String[] Tpars = url.split("token=");
                    Log.d("1Tpars=>" + Tpars.length);
                    for (int i = 0; i < Tpars.length; i++) {
                        Log.d("Tpars[" + i + "]=>" + Tpars[i]);
                    }
                    String STATUS_URL = null;
                    Log.d("STATUS_URL=>" + STATUS_URL);
                    // Unlike the success branch, these are separate ifs, so the last matching name
                    // wins: findFriends over friendsMayknow over connectFacebookOrTwitter. No site
                    // id is used here.
                    if(url.contains("connectFacebookOrTwitter")){
                        String token = Tpars[1];
                        STATUS_URL = PuddingSettings.getCurrentHtmlSroageDir() + "/connectFacebookOrTwitter.html?token="
                                + token + "&client_id=" + PuddingPreference.getClientId() + "&user_id="
                                + PuddingPreference.getUserId();
                    } 
                    if(url.contains("friendsMayknow")){
                        String token = Tpars[1];
                        STATUS_URL = PuddingSettings.getCurrentHtmlSroageDir() + "/friendsMayknow.html?token="
                                + token + "&user_id=" + PuddingPreference.getUserId() + "&client_id="
                                + PuddingPreference.getClientId();
                    }
                    if(url.contains("findFriends")){
                        String token = Tpars[1];
                        STATUS_URL = PuddingSettings.getCurrentHtmlSroageDir() + "/findFriends.html?token="
                                + token + "&user_id=" + PuddingPreference.getUserId() + "&client_id="
                                + PuddingPreference.getClientId();
                    }
                    view.loadUrl(STATUS_URL);
                }
                
                // Recomputed on every page start that reaches this point, so leaving a sign-up
                // page resets the flag to false.
                if (url.contains("singupEmail.html") || url.contains("singupFacebook.html")) {
                    PuddingSettings.mIsSignUp = true;
                } else {
                    PuddingSettings.mIsSignUp = false;
                }
                // Message parsing still runs after a success or error redirect has been started
                // above.
                String[] resultPars = StringUtil.getParseString(pars[1], "?");
                Log.d("resultPars.length=>" + resultPars.length);
                
                PuddingWebMessage webMessage = StringUtil.getWebMessage(resultPars);
                if (webMessage != null) {
                    String ActionName = webMessage.getActionName();
                    Log.d("ActionName =>" + ActionName);
                    // waitingstart only logs, because the dialog was already opened at the top of
                    // this method; waitingend closes the dialog before the page finishes.
                    if (ActionName.equals("waitingstart")) {

                        Log.d("waitingstart =>" + ActionName);
                    }

                    if (ActionName.equals("waitingend")) {
                        closeDialog();
                        
                        Log.d("waitingend =>" + ActionName);
                    }
                    
                    if (mPuddingWebListener != null) {
                        // LOGINOK or loginok anywhere in the action name returns at once, so
                        // super.onPageStarted is skipped for that page. Request and loginfail
                        // actions stop the load but still fall through to super.onPageStarted.
                        if(webMessage.getActionName().indexOf("LOGINOK") != -1
                                || webMessage.getActionName().indexOf("loginok") != -1){
                            Log.d("LOGINOK");
                            view.stopLoading();
                            mPuddingWebListener.callBackWeb(view, url, webMessage);
                            return;
                        } else if (webMessage.getActionName().startsWith("request")) {
                            view.stopLoading();
                            mPuddingWebListener.callBackWeb(view, url, webMessage);
                        }else if (webMessage.getActionName().startsWith("loginfail")) {
                            view.stopLoading();
                            mPuddingWebListener.callBackWeb(view, url, webMessage);
                        }
                    }
                }
                Log.d("super.onPageStarted");
                Log.d("AP", "onPageStarted->" + url);
                super.onPageStarted(view, url, favicon);
            }
        }
    }
    
    /**
     * Splits the url on "//"; everything after the scheme is joined back into pars[1].
     */
    public String[] urlSplit(String url)
    {
        String[] pars = url.split("//");
        Log.d("1pars=>" + pars.length);
        for (int i = 0; i < pars.length; i++) {
            Log.d("pars[" + i + "]=>" + pars[i]);
        }
        
        if (pars != null) {
            Log.d("pars=>" + pars.length);
            if (pars.length == 3) {
                pars[1] = pars[1] + "//" + pars[2];
                Log.d("pars[1]=>" + pars[1]);
            }
            else if (pars.length == 2) {
                Log.d("pars.length=2");
            }
            else 
            {
                pars = null;
                return pars;
            }
        }
        else 
        {
            pars = null;
            return pars;
        }
        
        return pars;
    }
    
    /**
     * webMessage stays null, so for findFriendsSearch pages the listener learns only the URL.
     */
    public void onPageFinished(WebView view, String url) {
        PuddingWebMessage webMessage = null;
        Log.d("onPageFinished=>" + url);

        // Pages whose URL mentions facebook or twitter leave the loading dialog open.
        if(!url.contains("facebook") && !url.contains("twitter")){
            closeDialog(); 
            //사람찾기에서 검색 완료 후 LoadingDialog 사라지게
        }
        if (url.contains("findFriendsSearch")){
            mPuddingWebListener.callBackWeb(view, url, webMessage);
        }
        
        Log.d("AP", "onPageFinished->" + url);
        super.onPageFinished(view, url);
    }

    public PuddingWebListener getPuddingWebListener() {
        return mPuddingWebListener;
    }
    
    /**
     * The listener used by all three navigation callbacks. The facebook branch of onPageStarted
     * and onPageFinished call it without a null check, so it should be set before pages load.
     */
    public void setPuddingWebListener(PuddingWebListener mPuddingWebListener) {
        this.mPuddingWebListener = mPuddingWebListener;
    }
}
