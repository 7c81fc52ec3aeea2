/*
 * Every call builds a new twitter4j client from the consumer key and secret through newTwitter.
 * login uses a bare client, while the other calls go through storedTwitter, which adds the token
 * pair kept in SessionStore, so login must succeed before createfollow, createTwit or isAuth act
 * as a user. The instance holds no fields: all account state lives in SessionStore, which the
 * constructor sets up with the context, and logout clears it.
 */
package com.eltarix.pudding.sns;

import android.content.Context;
import android.os.Handler;

import com.eltarix.pudding.util.PLog;

import java.io.IOException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter through twitter4j. login trades the user's id and password for an access token (xAuth)
 * and keeps the account in SessionStore; the other calls act as that stored account.
 * The system property "twitter.server" (e.g. "https://127.0.0.1:8443") sends every request to that
 * server instead of api.twitter.com, directly, not through http.proxyHost; it is unset by default.
 */
public class TwitterApi {
	private static final PLog Log = new PLog("TwitterApi");

	private static final String TWITTERCONSUMERKEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTERCONSUMERSECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * The caller's handler is not used here: the login screen posts the code login returns itself.
	 */
	public TwitterApi(Context context, Handler handler) {
		// Called for its effect only: the static SessionStore accessors below are used without a
		// context.
		SessionStore.getInstance(context);
	}

	private static Twitter newTwitter() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(TWITTERCONSUMERKEY);
		builder.setOAuthConsumerSecret(TWITTERCONSUMERSECRET);
		String server = System.getProperty("twitter.server");
		if (server != null) {
			// Only the access-token URL and the REST base are redirected; REST calls go to server
			// + "/1/" followed by twitter4j's resource path.
			builder.setOAuthAccessTokenURL(server + "/oauth/access_token");
			builder.setRestBaseURL(server + "/1/");
			// twitter4j takes the JVM's http.proxyHost as its own proxy for every call; that server is reached directly.
			builder.setHttpProxyHost(null);
		}
		return new TwitterFactory(builder.build()).getInstance();
	}

	/**
	 * A client acting as the stored account.
	 */
	private Twitter storedTwitter() {
		Twitter twitter = newTwitter();
		// When nothing is stored both values are null; only isAuth checks isLoginStored before
		// coming here.
		twitter.setOAuthAccessToken(new AccessToken(SessionStore.getTwitterToken(), SessionStore.getTwitterTokenSecret()));
		return twitter;
	}

	/**
	 * Returns 0 on success, 1 when Twitter refuses the id or password, 2 when the network failed,
	 * 3 on any other Twitter error. On success the token, secret, screen name (user id) and
	 * numeric id (unique id) are stored.
	 */
	public int login(String userId, String password) {
		try {
			// twitter4j's getOAuthAccessToken with a screen name and password performs the xAuth
			// exchange; nothing is stored unless it returns.
			AccessToken accessToken = newTwitter().getOAuthAccessToken(userId, password);
			SessionStore.setTwitterToken(accessToken.getToken());
			SessionStore.setTwitterTokenSecret(accessToken.getTokenSecret());
			SessionStore.setTwitterUserId(accessToken.getScreenName());
			SessionStore.setTwitterUniqueId(String.valueOf(accessToken.getUserId()));
			return 0;
		} catch (TwitterException e) {
			Log.e("login: " + e.getStatusCode(), e);
			// 401 is checked first, so a refused password gives 1 even if an IOException also sits
			// in the cause chain.
			if (e.getStatusCode() == 401) {
				return 1;
			}
			// twitter4j wraps the xAuth failure in a TwitterException of its own, so the network
			// error is looked for down the cause chain.
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				if (cause instanceof IOException) {
					return 2;
				}
			}
			return 3;
		}
	}

	/**
	 * Follows the account; followId may carry the leading "@".
	 */
	public void createfollow(String followId) throws TwitterException {
		// "@abc" and "abc" both follow abc; only one leading "@" is removed.
		storedTwitter().createFriendship(followId.startsWith("@") ? followId.substring(1) : followId);
	}

	public void createTwit(String msg) throws TwitterException {
		storedTwitter().updateStatus(msg);
	}

	/**
	 * Whether Twitter still accepts the stored token.
	 */
	public boolean isAuth() {
		if (!isLoginStored()) {
			return false;
		}
		try {
			// Any TwitterException, network failures included, gives false, so false alone does
			// not show that the token was revoked.
			storedTwitter().verifyCredentials();
			return true;
		} catch (TwitterException e) {
			Log.e("isAuth: " + e.getStatusCode(), e);
			return false;
		}
	}

	public boolean isLoginStored() {
		// Only checks that both values are present; Twitter is not contacted.
		return SessionStore.getTwitterToken() != null && SessionStore.getTwitterTokenSecret() != null;
	}

	public void logout() {
		SessionStore.twitterInfoClear();
	}
}
