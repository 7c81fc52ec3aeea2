/*
 * Callback that MyLocationManager calls once, with GPS_SUCCESS and a fix or with GPS_FAIL and
 * null.
 */
package com.eltarix.pudding.util;

import android.location.Location;

public interface MyLocationListener {
	public void location(int _type, Location _loc);
}
