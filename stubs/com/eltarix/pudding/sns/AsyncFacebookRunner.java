/*
 * Facebook.logout as shown returns "true" or an error JSON body, never empty or "false", so
 * onFacebookError is never reached here and onComplete gets both outcomes.
 */
package com.eltarix.pudding.sns;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner, with the one call the app makes:
 * logout runs Facebook.logout on its own thread and reports to the listener on that thread, as the
 * SDK does. See Facebook for what this stand-in does.
 */
public class AsyncFacebookRunner {
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = fb.logout(context);
					if (response.length() == 0 || response.equals("false")) {
						listener.onFacebookError(new FacebookError("auth.expireSession failed"), null);
						return;
					}
					listener.onComplete(response, null);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	public interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFileNotFoundException(FileNotFoundException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}
}
