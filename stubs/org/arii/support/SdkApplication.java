package org.arii.support;

import android.app.Application;

/**
 * Stand-in for an outside launcher SDK that no registry serves. The app calls it first in
 * PuddingApplication.onCreate; nothing in the app says what it does, so it does nothing here.
 */
public class SdkApplication {
	public static void start(Application application) {
	}
}
