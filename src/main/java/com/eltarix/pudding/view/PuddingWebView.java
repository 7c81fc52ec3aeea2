/*
 * Sets up a WebView with JavaScript and DOM storage turned on and a PuddingWebChromeClient, then,
 * once setDlgHandler is called, exposes five bridge objects to page scripts under the names
 * puddingtoGA, puddingtoKissMatrics, puddingto, puddingtoFBLogin and puddingtoFollow. A call from
 * a page script does one of three things. It starts a short-lived thread for logging or a
 * KissMetrics event, posts message 1 or 0 to the dialog handler, or forwards to the Facebook-login
 * or follow-count listener stored on the view. The bridges read those listener fields directly, so
 * each listener must be set through its setter before a page calls the matching bridge.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.web.FacebookWebLoginListener;
import com.eltarix.pudding.web.FollowCountWebListener;
import com.eltarix.pudding.web.PuddingWebListener;

import java.util.Map;

public class PuddingWebView extends WebView {
    
    private static final PLog Log = new PLog("PuddingWebView");
    
    /**
     * Assigned before init runs in every constructor, because init passes it to the chrome client
     * and the bridges read it later.
     */
    Context mContext = null;
    PuddingWebListener mPuddingWebListener = null;
    FacebookWebLoginListener mfacebookLoginListener = null;
    FollowCountWebListener mFollowCountWebListener = null;
    Handler mDlgOpenHandler = null;
    
    public PuddingWebView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    public PuddingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    /**
     * The sns argument is never read, so this behaves exactly like the two-argument constructor.
     */
    public PuddingWebView(Context context, AttributeSet attrs, String sns) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(0);
        
        setWebChromeClient(new PuddingWebChromeClient(mContext));
        requestFocus();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setVerticalScrollbarOverlay(true);
    }

    /**
     * Bridges are registered here rather than in init, so page scripts only see them once a
     * handler is supplied; every call builds new bridge objects, and the loading bridge keeps the
     * handler passed in this call.
     */
    public void setDlgHandler(Handler handler) {
        mDlgOpenHandler = handler;
        addJavascriptInterface(new JavascriptInterfaceGA(), "puddingtoGA");
        addJavascriptInterface(new JavascriptInterfaceKissMatrics(), "puddingtoKissMatrics");
        addJavascriptInterface(new JavascriptInterfaceLoading(mContext, mDlgOpenHandler), "puddingto");
        addJavascriptInterface(new JavascriptInterfaceFBLogin(), "puddingtoFBLogin");
        addJavascriptInterface(new JavascriptInterfaceFollow(), "puddingtoFollow");
    }
    
    /**
     * Null or empty URLs are dropped without loading anything; any other URL goes to the overload
     * that takes headers, with no extra headers.
     */
    @Override
    public void loadUrl(String url) {
    	if (url != null && url.length() > 0) {
    		Map<String, String> extraHeaders = null;
    		loadUrl(url, extraHeaders);
    	}
    }
    
    public void setFacebookWebLoginListener(FacebookWebLoginListener facebookLoginListener) {
        mfacebookLoginListener = facebookLoginListener;
    }
    
    public void setFollowCountWebListrner(FollowCountWebListener mFollowCountWebListener) {
        this.mFollowCountWebListener = mFollowCountWebListener;
    }
    
    /**
     * GA
     */
    public class SendGoogleLogMSGThread implements Runnable {
        String mMsg = "";
        
        SendGoogleLogMSGThread(String msg) {
            mMsg = msg;
        }

        @Override
        public void run() {
        }
        
    }
    
    /**
     * GA Event
     */
    public class SendGoogleLogEvent implements Runnable {
        String mCategory = "";
        String mAction = "";
        String mLable = "";
        
        SendGoogleLogEvent(String category, String action, String lable) {
            mCategory = category;
            mAction = action;
            mLable = lable;
        }

        @Override
        public void run() {
            Log.d("javaScriptGA", mCategory + " " + mAction + " " + mLable);
        }
        
    }
    
    public class JavascriptInterfaceGA 
    {
        public void sendGoogleLogMSG(String msg) {
            SendGoogleLogMSGThread pageViewThread = new SendGoogleLogMSGThread(msg);
            Thread thread = new Thread(pageViewThread);
            thread.start();
        }
        
        /**
         * Each call starts a new thread whose run only writes the three values, separated by
         * spaces, to the debug log; nothing waits for the thread, so the page script returns at
         * once.
         */
        public void sendGoogleLogEvent(String category, String action, String lable) {
            SendGoogleLogEvent eventThread = new SendGoogleLogEvent(category, action, lable);
            Thread thread = new Thread(eventThread);
            thread.start();
        }
    }
    
    /**
     * KissMatrics
     */
    public class JavascriptInterfaceKissMatrics
    {
        
        /**
         * Despite its name this returns nothing: it starts a thread that records msg as a
         * KissMetrics event ID, using the outer view's context.
         */
        public void getKissMatricsStatus(String msg) {
            SendKissMatricsMSGThread pageViewThread = new SendKissMatricsMSGThread(msg);
            Thread thread = new Thread(pageViewThread);
            thread.start();
        }
        
    }
    
    public class SendKissMatricsMSGThread implements Runnable
    {
        String mMsg = "";
        
        SendKissMatricsMSGThread(String msg) {
            mMsg = msg;
        }
        
        @Override
        public void run() {
            // Uses mContext of the outer view, not the copy held by the loading bridge.
            KissMetrics.getInstance(mContext).recordEventWithID(mMsg, null);
        }
        
    }
    
    /**
     * Loading
     */
    public class JavascriptInterfaceLoading
    {
        /**
         * Copies of the context and handler, taken when setDlgHandler built this bridge.
         */
        Context mContext = null;
        Handler mDlgOpenHandler1 = null;
        
        public JavascriptInterfaceLoading(Context context, Handler mDlgOpenHandler)
        {
            mContext = context;
            mDlgOpenHandler1 = mDlgOpenHandler;
        }
        
        /**
         * Open sends 1 and close sends 0, the same codes PuddingWebViewClient uses, so one handler
         * can serve both the page scripts and the navigation callbacks.
         */
        public void openLoadingDialog() {
            Log.d("javaLodingBar","openLoadingDialog");
            mDlgOpenHandler1.sendEmptyMessage(1);
        }
        
        public void closeLoadingDialog() {
            Log.d("javaLodingBar","closeLoadingDialog");
            
            mDlgOpenHandler1.sendEmptyMessage(0);
        }
        
    }
    
    /**
     * FaceBookLogin
     */
    public class JavascriptInterfaceFBLogin
    {

        /**
         * Always passes the fixed string Login to the listener from setFacebookWebLoginListener;
         * the page supplies no arguments.
         */
        public void facebookLogin() {
            Log.e("JavascriptInterfaceFBLogin");
            mfacebookLoginListener.callBack("Login");
        }
        
    }
    
    /**
     * FollowCount
     */
    public class JavascriptInterfaceFollow
    {

        /**
         * Logs the page's string at error level, then passes it unchanged to the follow-count
         * listener.
         */
        public void getFollowSatus(String msg) {
            Log.e("JavascriptInterfaceFollow",msg);
            mFollowCountWebListener.callBack(msg);
        }
    }
    
}
