package org.arii.support;

import android.app.Activity;

/**
 * Stand-in for an outside launcher SDK that no registry serves. AppStartActivity calls it first;
 * nothing in the app says what it does, so it does nothing here.
 */
public class InitLauncher {
	public static void initialize(Activity activity) {
	}
}
