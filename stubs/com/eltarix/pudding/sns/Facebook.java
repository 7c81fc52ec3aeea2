/*
 * Sessions, friends and posts live in static fields guarded by the Facebook class lock and shared
 * by every instance. An instance's own token is accepted only while it equals the token made by
 * the last completed authorize.
 */
package com.eltarix.pudding.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the old Facebook Android SDK's Facebook class (the SDK cannot be had), with only the
 * members the app calls, and for the Facebook service behind it, kept in memory.
 *
 * By default nobody signs in: the login dialog reports onCancel, as when the user closes it, and
 * Graph requests answer as Facebook does without a valid token, with an OAuthException error body.
 * A test picks the dialog's outcome with the static methods: signIn(id, name, email) makes the
 * dialog complete as that account (a fresh access token that the requests then accept),
 * addFriend(id, name) gives that account a friend, feed() lists the messages posted to its feed,
 * failLogin(error) makes it report that FacebookError or DialogError, and signOut() goes back to the
 * default and ends any session, friendships and posts. The Facebook app is not installed here, so login always takes
 * the dialog route: its outcome is posted to the main thread, as the dialog's would be.
 */
public class Facebook {
	private static final long EXPIRES_IN_SECONDS = 60L * 24 * 60 * 60;

	/** The account that completes the next login dialog, or null when nobody signs in. */
	private static String sUserId = null;
	private static String sUserName = null;
	private static String sUserEmail = null;
	/** The signed-in account's friends, id to name. */
	private static final Map<String, String> sFriends = new LinkedHashMap<String, String>();
	/** What the login dialog reports instead, while set. */
	private static Throwable sLoginError = null;
	/** The access token the service accepts, from the last completed login. */
	private static String sSessionToken = null;
	/** Messages posted to the signed-in account's feed, oldest first. */
	private static final List<String> sFeed = new ArrayList<String>();

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public static synchronized void signIn(String id, String name, String email) {
		sUserId = id;
		sUserName = name;
		sUserEmail = email;
		sLoginError = null;
	}

	public static synchronized void addFriend(String id, String name) {
		sFriends.put(id, name);
	}

	public static synchronized List<String> feed() {
		return new ArrayList<String>(sFeed);
	}

	/**
	 * error is a FacebookError or a DialogError.
	 */
	public static synchronized void failLogin(Throwable error) {
		sLoginError = error;
	}

	public static synchronized void signOut() {
		sUserId = null;
		sUserName = null;
		sUserEmail = null;
		sLoginError = null;
		sSessionToken = null;
		sFriends.clear();
		sFeed.clear();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Throwable error;
				Bundle values = null;
				synchronized (Facebook.class) {
					error = sLoginError;
					if (error == null && sUserId != null) {
						sSessionToken = mAppId + "|" + UUID.randomUUID();
						values = new Bundle();
						values.putString("access_token", sSessionToken);
						values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
					}
				}
				if (error instanceof DialogError) {
					listener.onError((DialogError) error);
				} else if (error != null) {
					listener.onFacebookError((FacebookError) error);
				} else if (values == null) {
					listener.onCancel();
				} else {
					setAccessToken(values.getString("access_token"));
					// expires_in is 60 days, 5,184,000 seconds, so getAccessExpires is now plus
					// 5,184,000,000 ms.
					mAccessExpires = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000L;
					listener.onComplete(values);
				}
			}
		});
	}

	/**
	 * Only the Facebook app's single sign-on answers through onActivityResult; it is not installed
	 * here, so there is nothing to finish.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The Facebook app's token refresh service is not installed here, so nothing is bound and
	 * false is returned, as the SDK does then.
	 */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
		return false;
	}

	public void unbindService(Context context) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Answers "me" and "me/friends" (GET), "me/feed" (POST, with a message) and "me/permissions" (DELETE) as the
	 * Graph API does; the body is returned as is, errors included, as the SDK's request does.
	 */
	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try {
			synchronized (Facebook.class) {
				// A token from an earlier login, even on this same instance, fails once a newer
				// authorize has replaced sSessionToken.
				if (mAccessToken == null || !mAccessToken.equals(sSessionToken)) {
					return error("OAuthException", 190, "Invalid OAuth access token.");
				}
				if (path.equals("me") && httpMethod.equals("GET")) {
					JSONObject me = new JSONObject();
					me.put("id", sUserId);
					me.put("name", sUserName);
					if (sUserEmail != null) {
						me.put("email", sUserEmail);
					}
					me.put("verified", true);
					return me.toString();
				}
				if (path.equals("me/friends") && httpMethod.equals("GET")) {
					JSONArray data = new JSONArray();
					for (Map.Entry<String, String> friend : sFriends.entrySet()) {
						data.put(new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
					}
					return new JSONObject().put("data", data).toString();
				}
				if (path.equals("me/feed") && httpMethod.equals("POST") && params.getString("message") != null) {
					sFeed.add(params.getString("message"));
					// The post id is the user id joined to the feed length, e.g. 7_3 for the third
					// post by user 7.
					return new JSONObject().put("id", sUserId + "_" + sFeed.size()).toString();
				}
				if (path.equals("me/permissions") && httpMethod.equals("DELETE")) {
					// Answers true but revokes nothing, so the session token stays valid, unlike
					// the Graph API, where this call ends the app's grant.
					return "true";
				}
				return error("GraphMethodException", 100, "Unsupported " + httpMethod + " request.");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Ends the session on the service side: "true" when there was one, otherwise the REST API's
	 * error body. The token is dropped here either way.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		String response;
		synchronized (Facebook.class) {
			if (mAccessToken != null && mAccessToken.equals(sSessionToken)) {
				sSessionToken = null;
				response = "true";
			} else {
				response = "{\"error_code\":102,\"error_msg\":\"Session key invalid or no longer valid\"}";
			}
		}
		setAccessToken(null);
		mAccessExpires = 0;
		return response;
	}

	private static String error(String type, int code, String message) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("message", message);
		error.put("type", type);
		error.put("code", code);
		return new JSONObject().put("error", error).toString();
	}

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	/**
	 * The token refresh service's listener. That service is never bound here (see
	 * extendAccessTokenIfNeeded), so it is never called.
	 */
	public interface ServiceListener {
	}
}
