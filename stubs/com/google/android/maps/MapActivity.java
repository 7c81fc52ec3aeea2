package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the old Google Maps v1 add-on (provided on a device, served by no registry):
 * an Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
