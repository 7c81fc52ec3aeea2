/*
 * Handles login, logout, token storage and posting for Facebook, Twitter, Tumblr and Flickr. The
 * constructor builds one client per service and initialises SessionStore. All tokens, secrets and
 * user ids are read and written through SessionStore's static methods, so most public getters and
 * setters pass straight through to it. Facebook login and logout report back through the caller's
 * RequestLoginListener or RequestLogoutListener. Flickr login takes two calls:
 * flickrOauthPreProsess opens SNSActivity for the user, then flickrOauthPostProcess takes the
 * callback URI and exchanges it for an access token. Tumblr login is a single blocking call.
 */
package com.eltarix.pudding.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.eltarix.pudding.R;
import com.eltarix.pudding.SNSActivity;
import com.eltarix.pudding.util.DialogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

public class Manager {
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	private static final String FLICKRAPIKEY = "YOUR_FLICKR_API_KEY";
	private static final String FLICKRAPISECRET = "YOUR_FLICKR_API_SECRET";
	private static final String TWITTERCONSUMERKEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTERCONSUMERSECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String FLICKR_CALLBACK_SCHEME = "puddingto-android-flickr";
	private static final String TUMBLRAPIKEY = "YOUR_TUMBLR_API_KEY";
	private static final String TUMBLRRSECRET = "YOUR_TUMBLR_API_SECRET";
	private static final Uri FLICKR_OAUTH_CALLBACK_URI = Uri.parse(FLICKR_CALLBACK_SCHEME + "://oauth");

	
	private Context mContext = null;
	/**
	 * Built once in the constructor; facebookLogout shows it, and each of the five logout
	 * callbacks dismisses it.
	 */
	private Dialog ProgressDlg = null;
	
	private Facebook fb = null;
	private TwitterApi tw = null;
	private TumblrApi tb = null;
	/**
	 * Stays null if the constructor's ParserConfigurationException is thrown, because that
	 * exception is only printed.
	 */
	private Flickr f = null;
	/**
	 * Wraps the same fb instance, so logout acts on the session that facebookLogin authorised.
	 */
	private AsyncFacebookRunner mAsyncRunner = null;
	
	/**
	 * Used as the starting activity for fb.authorize and for SNSActivity, so results come back to
	 * this activity.
	 */
	private Activity mActivity = null;
	private static final String[] PERMISSIONS = { 
		"email", 
		"user_about_me", 
		"friends_about_me", 
		"user_activities",
		"friends_activities",
        "offline_access",
		"user_status,user_photos",
		"read_friendlists",
		"publish_actions",
		"publish_stream"
	};
	
	/**
	 * Replaced on every facebookLogin call, so only the most recent caller gets the login
	 * callbacks.
	 */
	private RequestLoginListener loginListener = null;
	private RequestLogoutListener logoutListener = null;
	/**
	 * The Flickr request-token secret. flickrOauthPostProcess reads the copy kept in SessionStore,
	 * not this field.
	 */
	private String mFlickrSec = null;
	
	private final static int CALL_FLICKR_LOGIN_REQUEST = 300;
	
	/**
	 * Inner, not static, so it reaches fb, mContext and loginListener of the enclosing Manager.
	 */
	public class facebookLoginListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
    		// Token and expiry are stored before the listener runs, so isFacebookLoginStored and
    		// isFacebookAuth already reflect the login inside onLoginComplete.
    		SessionStore.setFacebookToken(fb.getAccessToken());
    		SessionStore.setFacebookExpires(fb.getAccessExpires());
    		// User id and unique id come from SessionStore, that is whatever facebookRequestIdInfo
    		// or setFacebookId last stored, not from the values bundle.
    		loginListener.onLoginComplete(SessionStore.getFacebookUserId(),
    				SessionStore.getFacebookUniqueId(), 
    				fb.getAccessToken(), 
    				fb.getAccessExpires());
        }
        @Override
        public void onCancel(){
        	loginListener.onCancel();
        }
    	@Override
    	public void onError(DialogError e) {
    		Toast.makeText(mContext, mContext.getString(R.string.facebook_login_error), Toast.LENGTH_SHORT).show();
    		loginListener.onError(e);
    		e.printStackTrace();
    	}
    	@Override
    	public void onFacebookError(FacebookError e) {
    		Toast.makeText(mContext, mContext.getString(R.string.facebook_login_error), Toast.LENGTH_SHORT).show();
    		loginListener.onFacebookError(e);
    		e.printStackTrace();
    	}
    }
	
	/**
	 * SessionStore.getInstance runs with the context before any client is built and before any
	 * getter reads stored state.
	 */
	public Manager(Context context, Activity activity){
		mContext = context;
		mActivity = activity;
		ProgressDlg = DialogUtils.dlgProcess(mContext, "Logout..", false);
		SessionStore.getInstance(mContext);
		tw = new TwitterApi(mContext, null);
		fb = new Facebook(FACEBOOK_APP_ID);
		tb = new TumblrApi(TUMBLRAPIKEY, TUMBLRRSECRET);
		try {
			f = new Flickr(FLICKRAPIKEY,FLICKRAPISECRET,new REST());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		mAsyncRunner = new AsyncFacebookRunner(fb);
	}
	
	// ********************* FACEBOOK *********************
	public void facebookLogin(RequestLoginListener listener){
		loginListener = listener;
		// loginListener must be assigned first, because every facebookLoginListener callback
		// dereferences it.
		fb.authorize(mActivity, PERMISSIONS, new facebookLoginListener());
	}
	
	public void twitterLogout(){
		tw.logout();
	}
	public void deleteFacebookinfo(){
		SessionStore.faceBookInfoClear();
	}
	public void deleteTwitterinfo(){
		SessionStore.twitterInfoClear();
	}
	
	public void facebookLogout(RequestLogoutListener listener){
		// Local Facebook info is cleared right away, before the remote logout reports back, so it
		// is gone even if the request fails.
		SessionStore.faceBookInfoClear();
		logoutListener = listener;
		ProgressDlg.show();
		mAsyncRunner.logout(mContext, new AsyncFacebookRunner.RequestListener(){
			@Override
			public void onMalformedURLException(MalformedURLException e,Object state) {
				ProgressDlg.dismiss();
				logoutListener.onMalformedURLException(e, state);
			}
			@Override
			public void onIOException(IOException e, Object state) {
				ProgressDlg.dismiss();
				logoutListener.onIOException(e,state);
			}
			@Override
			public void onFileNotFoundException(FileNotFoundException e,Object state) {
				ProgressDlg.dismiss();
				logoutListener.onFileNotFoundException(e,state);
			}
			@Override
			public void onFacebookError(FacebookError e, Object state) {
				ProgressDlg.dismiss();
				logoutListener.onFacebookError(e, state);
			}
			@Override
			public void onComplete(String response, Object state) {
				// On success the listener is called before the token is reset to null and the
				// expiry to 0. After that, isFacebookLoginStored and isFacebookAuth both return
				// false.
				logoutListener.onComplete(response,state);
				ProgressDlg.dismiss();
				SessionStore.setFacebookToken(null);
				SessionStore.setFacebookExpires(0L);
			}
		});
	}
	// ****************************************************
	
	// ********************* TUMBLR *********************
	public boolean tumblrLogin(String email, String password){
		boolean result = false;
		tb.setCredentials(email, password);
		try {
			String[] tumblrTokens = tb.getOAuthTokens();
			// Index 0 is stored as the token and index 1 as the secret; an empty secret counts as
			// failure.
			if(!"".equals(tumblrTokens[1])){
				SessionStore.setTumblrOauthToken(tumblrTokens[0]);
				SessionStore.setTumblrTokenSecret(tumblrTokens[1]);
				try {
					JSONObject tumblrUserInfo = tb.getUserInfo();
					if(tumblrUserInfo != null){
						// If any key on the path response → user → name is missing, a
						// JSONException is thrown and caught, and the result stays false.
						String TumblrUserId = tumblrUserInfo.getJSONObject("response").getJSONObject("user").getString("name");
						if(TumblrUserId != null){
							SessionStore.setTumblrUserId(TumblrUserId);
							result = true;
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	public void tumblrLogout(){
		SessionStore.tumblrInfoClear();
	}
	// **************************************************
	
	// ********************* FLICKR *********************
	public void flickrOauthPreProsess(){
		OAuthToken FlickrOauthToken = null;
		try {
			FlickrOauthToken = f.getOAuthInterface().getRequestToken(FLICKR_OAUTH_CALLBACK_URI.toString());
			mFlickrSec = FlickrOauthToken.getOauthTokenSecret();
			// Kept in SessionStore because flickrOauthPostProcess reads the secret from there.
			SessionStore.setFlickrTokenSecret(mFlickrSec);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (FlickrException e1) {
			e1.printStackTrace();
		}
		try {
			if(FlickrOauthToken != null){
				// Asks for WRITE permission.
				URL oauthUrl = f.getOAuthInterface().buildAuthenticationUrl(Permission.WRITE, FlickrOauthToken);
				Intent intent = new Intent(mContext, SNSActivity.class);
				intent.putExtra("URL", oauthUrl.toString());
				intent.putExtra("TYPE", "FLICKR");
				mActivity.startActivityForResult(intent, CALL_FLICKR_LOGIN_REQUEST);
			}else{	// if the oauth failed
				Toast.makeText(mContext, mContext.getString(R.string.flickr_login_error), Toast.LENGTH_SHORT).show();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Step two of Flickr login. It returns false if the URI has no query or if the access-token
	 * exchange throws. On success it stores the user id, access token, token secret and user name.
	 */
	public boolean flickrOauthPostProcess(Uri uri){
		boolean success = true;
		String flickrOauthToken = null;
		String flickrOauthVerifier = null;
		// callback query is expected as "oauth_token=...&oauth_verifier=..."
		if(uri.getQuery() == null){
			return false;
		}
		// Works by position. For "oauth_token=abc&oauth_verifier=xyz" the token is "abc" and the
		// verifier is "xyz". If there are not exactly two parts, both stay null and are passed on
		// as null.
		String[] data = uri.getQuery().split("&");
		if(data != null && data.length == 2){
			// Takes the text after the first '='. If there is no '=', indexOf gives -1 and
			// substring(0) returns the whole part.
			flickrOauthToken = data[0].substring(data[0].indexOf("=") + 1);
			flickrOauthVerifier = data[1].substring(data[1].indexOf("=") + 1);
		}
		
		OAuthInterface oauthApi = f.getOAuthInterface();
		try {
			OAuth result = oauthApi.getAccessToken(flickrOauthToken,SessionStore.getFlickrTokenSecret(),flickrOauthVerifier);
			User user = result.getUser();
			OAuthToken token = result.getToken();
			SessionStore.setFlickrUserId(user.getId());
			SessionStore.setFlickrOauthToken(token.getOauthToken());
			// Replaces the request-token secret stored by flickrOauthPreProsess with the
			// access-token secret.
			SessionStore.setFlickrTokenSecret(token.getOauthTokenSecret());
			SessionStore.setFlickrUserName(user.getUsername());
		} catch (Exception e) {
			success = false;
		}
		return success;
	}
	public void flickrLogout(){
		SessionStore.flickrInfoClear();
	}
	// **************************************************
	
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Hands an activity result to the Facebook client.
		fb.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Blocking "me" request. The name is stored as the Facebook user id, the id as the unique id,
	 * and the email as the email. If the request fails, all three are written as null, replacing
	 * earlier values.
	 */
	public void facebookRequestIdInfo(){
		String id = null;
		String name = null;
		String email = null;
		JSONObject jObj = null;
		try {
			try {
				String jBody = fb.request("me");
				jObj = new JSONObject(jBody);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(jObj != null){
				Trace.Error("" + jObj);
				name = jObj.getString("name");
				id = jObj.getString("id");
				// If "email" is missing, getString throws before email is set, but name and id are
				// already in their locals and are still stored.
				if(jObj.getString("email") != null){
					email = jObj.getString("email"); 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SessionStore.setFacebookUserId(name);
		SessionStore.setFacebookUniqueId(id);
		SessionStore.setFacebookEmailId(email);
	}
	
	/**
	 * Sends a DELETE for the offline_access permission; failures are only printed.
	 */
	public void deleteFacebookPermission(){
		String method = "DELETE";
		Bundle params = new Bundle();
	    params.putString("permission", "offline_access");
	    try {
			fb.request("/me/permissions",params,method);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This getter and the accessors below pass straight through to SessionStore.
	 */
	public String getFacebookToken(){
		return SessionStore.getFacebookToken();
	}
	public String getTwitterToken(){
		return SessionStore.getTwitterToken();
	}
	public String getTwitterTokenSecret(){
		return SessionStore.getTwitterTokenSecret();
	}
	public String getFacebookUniqueId(){
		return SessionStore.getFacebookUniqueId();
	}
	
	public String getTwitterUniqueId(){
		return SessionStore.getTwitterUniqueId();
	}
	
	public boolean isTwitterAuth(){
		return tw.isAuth();
	}
	
	public boolean isTwitterLoginStored(){
		return tw.isLoginStored();
	}
	public boolean isFacebookLoginStored(){
		// Checks only that a token exists. isFacebookAuth also checks the expiry.
		return (SessionStore.getFacebookToken() != null);
	}
	
	/**
	 * Hands token extension to the Facebook client with the caller's listener;
	 * extendAccessTokenStop unbinds the service for the same context.
	 */
	public void extendAccessTokenIfNeeded(Context context, Facebook.ServiceListener serviceListener) {
		fb.extendAccessTokenIfNeeded(context, serviceListener);
	}
	
	public void extendAccessTokenStop(Context context){
		fb.unbindService(context);
	}
	
	public String getTwitterId(){
		return SessionStore.getTwitterUserId();
	}
	
	public void setTwitterId(String userId){
		SessionStore.setTwitterUserId(userId);
	}
	
	public void setTwitterToken(String token){
		SessionStore.setTwitterToken(token);
	}
	
	public void setTwitterSecret(String tokensecret){
		SessionStore.setTwitterTokenSecret(tokensecret);
	}
	public String getFacebookId(){
		return SessionStore.getFacebookUserId();
	}
	
	public void setFacebookId(String userId){
		SessionStore.setFacebookUserId(userId);
	}
	
	public String getFacebookEmailId(){
		return SessionStore.getFacebookEmailId();
	}
	
	/**
	 * Writes the Flickr user name, not the user id that getFlickrId returns.
	 */
	public void setFlickrId(String userName){
		SessionStore.setFlickrUserName(userName);
	}
	
	/**
	 * Writes the same field that tumblrLogin fills with the Tumblr name.
	 */
	public void setTumblrUserName(String tumblrUserName){
		SessionStore.setTumblrUserId(tumblrUserName);
	}
	public void setTumblrToken(String tumblrToken){
		SessionStore.setTumblrOauthToken(tumblrToken);
	}
	
	public void setTumblrTokenSecret(String TumblrTokenSecret){
		SessionStore.setTumblrTokenSecret(TumblrTokenSecret);
	}
	
	public void setFlickrUserName(String flickrUserName){
		SessionStore.setFlickrUserName(flickrUserName);
	}
	
	public void setFLickrToken(String flickrToken){
		SessionStore.setFlickrOauthToken(flickrToken);
	}
	
	public void setFlickrTokenSecret(String flickrTokenSecret){
		SessionStore.setFlickrTokenSecret(flickrTokenSecret);
	}
	
	public String getFlickrToken(){
		return SessionStore.getFlickrOauthToken();
	}
	
	public String getFlickrId(){
		return SessionStore.getFlickrUserId();
	}
	
	public String getFlickrTokenSecret(){
		return SessionStore.getFlickrTokenSecret();
	}
	
	public String getFlickrUserName(){
		return SessionStore.getFlickrUserName();
	}
	
	public String getTumblrToken(){
		return SessionStore.getTumblrToken();
	}
	
	public String getTumblrSecret(){
		return SessionStore.getTumblrTokenSecret();
	}
	
	public String getTumblrId(){
		return SessionStore.getTumblrUserId();	 
	}
	
	public String getTumblrUniqueId(){
		return SessionStore.getTumblrUniqueId();
	}
	
	public boolean isTumblrLoginStored(){
		return (SessionStore.getTumblrToken() != null);
	}
	
	public boolean isFlickrLoginStored(){
		return (SessionStore.getFlickrOauthToken() != null);
	}
	
	public boolean isFacebookAuth(){
		// The expiry is compared with currentTimeMillis. After facebookLogout's onComplete the
		// expiry is 0 and the token null, so this returns false.
		return (SessionStore.getFacebookToken() != null) && (System.currentTimeMillis() < SessionStore.getFacebookExpires());
	}
	
	/**
	 * Only when isFacebookAuth holds: the stored token is loaded into fb, "me" is requested, and
	 * the result is true only if "verified" reads as "true". Any request or JSON failure gives
	 * false.
	 */
	public boolean isRealFacebookAuth(){
		boolean verified = false;
		
		if(isFacebookAuth()){
			String resultStr;
			fb.setAccessToken(SessionStore.getFacebookToken());
			try {
				resultStr = fb.request("me");
				JSONObject objects = new JSONObject(resultStr);
				if(objects.getString("verified").equals("true")){
					verified = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
		
		}
		
		return verified;
	}
	
	/**
	 * The first "me" response is overwritten by the feed POST response. A fixed description is
	 * sent with every message, errors are only printed, and the caller gets no result.
	 */
	public void facebookPost(String msg){
	    try {
	        String response = fb.request("me");
	        Bundle parameters = new Bundle();
	        parameters.putString("message", msg);
	        parameters.putString("description", "test test test");
	        response = fb.request("me/feed", parameters, "POST");
	        if (response == null || response.equals("") || 
	                response.equals("false")) {
	                return;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public void twitterPost(String msg){
	    try{
	    	// TwitterException is only printed, so the caller is never told that posting failed.
	    	tw.createTwit(msg);
	    }catch(TwitterException e){
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * onLoginComplete gets the user ids from SessionStore plus the token and expiry from fb.
	 */
	public interface RequestLoginListener {
		public void onLoginComplete(String userId,String uniqueId ,String accessToken, long accessExpires);
    	public void onError(DialogError e);
    	public void onFacebookError(FacebookError e);
    	public void onCancel();
	}
	
	/**
	 * Mirrors AsyncFacebookRunner.RequestListener. Error callbacks arrive after the progress
	 * dialog is dismissed; onComplete arrives before the dismissal and before the token reset.
	 */
	public interface RequestLogoutListener {
		public void onMalformedURLException(MalformedURLException e,Object state);
    	public void onIOException(IOException e, Object state);
    	public void onFileNotFoundException(FileNotFoundException e,Object state);
    	public void onFacebookError(FacebookError e, Object state);
    	public void onComplete(String response, Object state);
	}
}
