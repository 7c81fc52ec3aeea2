/*
 * Signs requests to Tumblr with the consumer key and secret given at construction. setCredentials
 * must come first; getOAuthTokens then posts the email and password as an xAuth form to the
 * access-token endpoint and keeps the returned token pair in this instance, and getUserInfo signs
 * a GET with that pair. Both requests go through open, which may swap the host for a test server,
 * and readBody, which reads the body for success and error codes alike. The token fields are the
 * only state the two public calls share.
 */
package com.eltarix.pudding.sns;

import com.eltarix.pudding.util.PLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oauth.signpost.OAuth;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tumblr through signpost-signed requests. getOAuthTokens trades the credentials set by
 * setCredentials for an access token (xAuth), which this instance then uses for getUserInfo.
 * The system property "tumblr.server" (e.g. "https://127.0.0.1:8443") sends every request to that
 * server, keeping the path; it is unset by default.
 */
public class TumblrApi {
	private static final PLog Log = new PLog("TumblrApi");

	private static final String ACCESS_TOKEN_URL = "https://www.tumblr.com/oauth/access_token";
	private static final String USER_INFO_URL = "https://api.tumblr.com/v2/user/info";

	private final String mConsumerKey;
	private final String mConsumerSecret;
	/**
	 * Null until setCredentials runs; getOAuthTokens sends whatever is here at call time.
	 */
	private String mEmail = null;
	private String mPassword = null;
	/**
	 * Set by getOAuthTokens from the server reply and read by getUserInfo to sign; null until a
	 * reply has been parsed.
	 */
	private String mToken = null;
	private String mTokenSecret = null;

	public TumblrApi(String consumerKey, String consumerSecret) {
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
	}

	public void setCredentials(String email, String password) {
		mEmail = email;
		mPassword = password;
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		String server = System.getProperty("tumblr.server");
		if (server != null) {
			url = server + new URL(url).getPath();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		// Codes from 400 on are read from getErrorStream, which can be null when there is no body;
		// the result is then an empty string. The bytes are always decoded as UTF-8, whatever
		// charset the response declares.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * Returns { token, token secret }. Both are "" when Tumblr refuses the email or password (401).
	 * Any other failure to talk to Tumblr throws OAuthCommunicationException.
	 */
	public String[] getOAuthTokens() throws OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException {
		// Returned with both entries empty on 401, so callers see a refused login without an
		// exception.
		String[] tokens = { "", "" };
		// The third argument has signpost percent-encode each value, so the signed parameters
		// match the encoded form body written below.
		HttpParameters xAuth = new HttpParameters();
		xAuth.put("x_auth_username", mEmail, true);
		xAuth.put("x_auth_password", mPassword, true);
		xAuth.put("x_auth_mode", "client_auth", true);
		DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(mConsumerKey, mConsumerSecret);
		consumer.setAdditionalParameters(xAuth);
		try {
			HttpURLConnection conn = open(ACCESS_TOKEN_URL, "POST");
			conn.setDoOutput(true);
			// Signed before the form type is set: signpost cannot read the body of an
			// HttpURLConnection, so the x_auth values reach the signature as additional parameters.
			consumer.sign(conn);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// Must carry the same three pairs as xAuth; changing one without the other makes the
			// signature not match what the server receives.
			out.write(("x_auth_username=" + OAuth.percentEncode(mEmail) + "&x_auth_password=" + OAuth.percentEncode(mPassword)
					+ "&x_auth_mode=client_auth").getBytes("UTF-8"));
			out.close();
			// Asking for the code sends the request now that the body is written and closed.
			int code = conn.getResponseCode();
			String body = readBody(conn);
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				Log.e("getOAuthTokens: refused " + body);
				return tokens;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new OAuthCommunicationException("Service provider responded in error: " + code, body);
			}
			HttpParameters response = OAuth.decodeForm(body);
			// Both fields are overwritten by this reply even when a value is missing, before the
			// check below throws.
			mToken = response.getFirst(OAuth.OAUTH_TOKEN);
			mTokenSecret = response.getFirst(OAuth.OAUTH_TOKEN_SECRET);
			if (mToken == null || mTokenSecret == null) {
				throw new OAuthExpectationFailedException("Access token or token secret not set in server reply.");
			}
		} catch (IOException e) {
			// Connection and stream errors are wrapped, so every network failure reaches the
			// caller as OAuthCommunicationException.
			throw new OAuthCommunicationException(e);
		}
		tokens[0] = mToken;
		tokens[1] = mTokenSecret;
		return tokens;
	}

	/**
	 * The v2 user/info answer for the account getOAuthTokens signed in, or null when Tumblr
	 * answers with an error.
	 */
	public JSONObject getUserInfo() throws OAuthMessageSignerException, OAuthExpectationFailedException, OAuthCommunicationException,
			IOException, JSONException {
		// A fresh consumer on each call; the token pair must come from a getOAuthTokens on this
		// same instance.
		DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(mConsumerKey, mConsumerSecret);
		consumer.setTokenWithSecret(mToken, mTokenSecret);
		HttpURLConnection conn = open(USER_INFO_URL, "GET");
		consumer.sign(conn);
		int code = conn.getResponseCode();
		String body = readBody(conn);
		// Any code but 200 is logged and gives null; IO and JSON parse failures still throw.
		if (code != HttpURLConnection.HTTP_OK) {
			Log.e("getUserInfo: " + code + " " + body);
			return null;
		}
		return new JSONObject(body);
	}
}
