/*
 * All values sit in one preferences file under fixed keys, written through an Editor and committed
 * at once, so a value is stored before its setter returns. The static accessors use the
 * preferences object that the private constructor assigns, which is why they throw
 * NullPointerException before the first getInstance. Each service's clear removes only its own
 * keys and leaves the other services' values in place.
 */
package com.eltarix.pudding.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Keeps the linked SNS accounts (Facebook, Twitter, Tumblr, Flickr): each service's tokens, ids
 * and names live in the "sns_session" SharedPreferences file. getInstance must run once (the
 * application does it in onCreate) before any of the static methods. A getter returns null (0 for
 * the Facebook expiry) when nothing is stored, and each xxxInfoClear removes all of that service's
 * values.
 */
public class SessionStore {

	private static final String SESSION_PREFERENCES = "sns_session";

	private static final String FACEBOOK_TOKEN = "facebook_token";
	private static final String FACEBOOK_EXPIRES = "facebook_expires";
	private static final String FACEBOOK_USER_ID = "facebook_user_id";
	private static final String FACEBOOK_UNIQUE_ID = "facebook_unique_id";
	private static final String FACEBOOK_EMAIL_ID = "facebook_email_id";

	private static final String TWITTER_TOKEN = "twitter_token";
	private static final String TWITTER_TOKEN_SECRET = "twitter_token_secret";
	private static final String TWITTER_USER_ID = "twitter_user_id";
	private static final String TWITTER_UNIQUE_ID = "twitter_unique_id";

	private static final String TUMBLR_OAUTH_TOKEN = "tumblr_oauth_token";
	private static final String TUMBLR_TOKEN_SECRET = "tumblr_token_secret";
	private static final String TUMBLR_USER_ID = "tumblr_user_id";

	private static final String FLICKR_OAUTH_TOKEN = "flickr_oauth_token";
	private static final String FLICKR_TOKEN_SECRET = "flickr_token_secret";
	private static final String FLICKR_USER_ID = "flickr_user_id";
	private static final String FLICKR_USER_NAME = "flickr_user_name";

	/**
	 * Static although assigned in the constructor: the instance holds nothing itself, and it
	 * exists so that this assignment runs once.
	 */
	private static SharedPreferences mPreferences = null;
	private static SessionStore mSessionStore = null;

	private SessionStore(Context context) {
		// MODE_PRIVATE keeps the file readable only by this application's user id.
		mPreferences = context.getSharedPreferences(SESSION_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call uses the context; later calls return the existing instance.
	 */
	public static synchronized SessionStore getInstance(Context context) {
		// Synchronized on the class, so two threads calling first at the same time still create
		// one instance and open the file once.
		if (mSessionStore == null) {
			mSessionStore = new SessionStore(context);
		}
		return mSessionStore;
	}

	/**
	 * commit rather than apply, so the value is stored before the setter returns; on the main
	 * thread this is a disk write.
	 */
	private static void putString(String key, String value) {
		Editor editor = mPreferences.edit();
		// SharedPreferences treats a null value as removing the key, so the matching getter then
		// returns null.
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * All keys go into one Editor and one commit, so a clear takes effect as a whole rather than
	 * key by key.
	 */
	private static void remove(String... keys) {
		Editor editor = mPreferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	// ********************* FACEBOOK *********************
	public static void setFacebookToken(String token) {
		putString(FACEBOOK_TOKEN, token);
	}

	public static String getFacebookToken() {
		return mPreferences.getString(FACEBOOK_TOKEN, null);
	}

	/**
	 * Stored as a long, unlike the other values; the getter returns 0 when nothing is stored, so
	 * an expiry of 0 reads the same as no expiry.
	 */
	public static void setFacebookExpires(long expires) {
		Editor editor = mPreferences.edit();
		editor.putLong(FACEBOOK_EXPIRES, expires);
		editor.commit();
	}

	public static long getFacebookExpires() {
		return mPreferences.getLong(FACEBOOK_EXPIRES, 0L);
	}

	/**
	 * The Facebook "user id" is the account's display name; the numeric id is the unique id.
	 */
	public static void setFacebookUserId(String userId) {
		putString(FACEBOOK_USER_ID, userId);
	}

	public static String getFacebookUserId() {
		return mPreferences.getString(FACEBOOK_USER_ID, null);
	}

	public static void setFacebookUniqueId(String uniqueId) {
		putString(FACEBOOK_UNIQUE_ID, uniqueId);
	}

	public static String getFacebookUniqueId() {
		return mPreferences.getString(FACEBOOK_UNIQUE_ID, null);
	}

	public static void setFacebookEmailId(String emailId) {
		putString(FACEBOOK_EMAIL_ID, emailId);
	}

	public static String getFacebookEmailId() {
		return mPreferences.getString(FACEBOOK_EMAIL_ID, null);
	}

	public static void faceBookInfoClear() {
		// Removes the expiry too, so getFacebookExpires returns 0 after a clear.
		remove(FACEBOOK_TOKEN, FACEBOOK_EXPIRES, FACEBOOK_USER_ID, FACEBOOK_UNIQUE_ID, FACEBOOK_EMAIL_ID);
	}

	// ********************* TWITTER *********************
	public static void setTwitterToken(String token) {
		putString(TWITTER_TOKEN, token);
	}

	public static String getTwitterToken() {
		return mPreferences.getString(TWITTER_TOKEN, null);
	}

	public static void setTwitterTokenSecret(String tokenSecret) {
		putString(TWITTER_TOKEN_SECRET, tokenSecret);
	}

	public static String getTwitterTokenSecret() {
		return mPreferences.getString(TWITTER_TOKEN_SECRET, null);
	}

	/**
	 * The Twitter "user id" is the screen name; the numeric account id is the unique id.
	 */
	public static void setTwitterUserId(String userId) {
		putString(TWITTER_USER_ID, userId);
	}

	public static String getTwitterUserId() {
		return mPreferences.getString(TWITTER_USER_ID, null);
	}

	public static void setTwitterUniqueId(String uniqueId) {
		putString(TWITTER_UNIQUE_ID, uniqueId);
	}

	public static String getTwitterUniqueId() {
		return mPreferences.getString(TWITTER_UNIQUE_ID, null);
	}

	public static void twitterInfoClear() {
		remove(TWITTER_TOKEN, TWITTER_TOKEN_SECRET, TWITTER_USER_ID, TWITTER_UNIQUE_ID);
	}

	// ********************* TUMBLR *********************
	public static void setTumblrOauthToken(String token) {
		putString(TUMBLR_OAUTH_TOKEN, token);
	}

	/**
	 * Returns the token saved by setTumblrOauthToken; the getter's name differs, but the key is
	 * the same.
	 */
	public static String getTumblrToken() {
		return mPreferences.getString(TUMBLR_OAUTH_TOKEN, null);
	}

	public static void setTumblrTokenSecret(String tokenSecret) {
		putString(TUMBLR_TOKEN_SECRET, tokenSecret);
	}

	public static String getTumblrTokenSecret() {
		return mPreferences.getString(TUMBLR_TOKEN_SECRET, null);
	}

	/**
	 * The Tumblr user id is the account name from user/info.
	 */
	public static void setTumblrUserId(String userId) {
		putString(TUMBLR_USER_ID, userId);
	}

	public static String getTumblrUserId() {
		return mPreferences.getString(TUMBLR_USER_ID, null);
	}

	/**
	 * Tumblr gives no numeric account id: the account name is unique, so it serves as the unique
	 * id too.
	 */
	public static String getTumblrUniqueId() {
		// Reads TUMBLR_USER_ID, so setTumblrUserId also sets this value and tumblrInfoClear
		// removes both.
		return mPreferences.getString(TUMBLR_USER_ID, null);
	}

	public static void tumblrInfoClear() {
		// Three keys only, since the unique id has no key of its own.
		remove(TUMBLR_OAUTH_TOKEN, TUMBLR_TOKEN_SECRET, TUMBLR_USER_ID);
	}

	// ********************* FLICKR *********************
	public static void setFlickrOauthToken(String token) {
		putString(FLICKR_OAUTH_TOKEN, token);
	}

	public static String getFlickrOauthToken() {
		return mPreferences.getString(FLICKR_OAUTH_TOKEN, null);
	}

	/**
	 * Holds the request-token secret between flickrOauthPreProsess and flickrOauthPostProcess,
	 * then the access-token secret.
	 */
	public static void setFlickrTokenSecret(String tokenSecret) {
		putString(FLICKR_TOKEN_SECRET, tokenSecret);
	}

	public static String getFlickrTokenSecret() {
		return mPreferences.getString(FLICKR_TOKEN_SECRET, null);
	}

	public static void setFlickrUserId(String userId) {
		putString(FLICKR_USER_ID, userId);
	}

	public static String getFlickrUserId() {
		return mPreferences.getString(FLICKR_USER_ID, null);
	}

	public static void setFlickrUserName(String userName) {
		putString(FLICKR_USER_NAME, userName);
	}

	public static String getFlickrUserName() {
		return mPreferences.getString(FLICKR_USER_NAME, null);
	}

	public static void flickrInfoClear() {
		// Clears the user name as well as the tokens and id, so getFlickrUserName returns null
		// afterwards.
		remove(FLICKR_OAUTH_TOKEN, FLICKR_TOKEN_SECRET, FLICKR_USER_ID, FLICKR_USER_NAME);
	}
}
