/*
 * Holds one process-wide best location fix behind class-level synchronization and converts
 * coordinates into EXIF GPS strings. Location updates go to makeUseOfNewLocation, which keeps a
 * fix only when isBetterLocation prefers it over the kept one. setLastLocation overrides that
 * choice, and getLastLocation reads the result. convertToExifDMS and the reference helpers are
 * used together when GPS tags are written: the number carries the magnitude and the letter carries
 * the sign.
 */
package com.eltarix.pudding.util;

import android.location.Location;

/**
 * Keeps the best recent location fix for the photo screens and turns coordinates into the EXIF
 * GPS form.
 */
public class LocationUtil {

	/** A fix this much newer than the kept one replaces it whatever its accuracy. */
	private static final long SIGNIFICANT_TIME = 2 * 60 * 1000;

	/** A newer fix may be this many meters less accurate and still replace the kept one. */
	private static final float ACCURACY_TOLERANCE = 200f;

	/**
	 * Shared by every caller; all the static synchronized methods lock the class, so reads and the
	 * compare-and-replace stay consistent with each other.
	 */
	private static Location mLastLocation = null;

	public static synchronized Location getLastLocation() {
		return mLastLocation;
	}

	/**
	 * Replaces the kept fix unconditionally; null forgets it.
	 */
	public static synchronized void setLastLocation(Location location) {
		mLastLocation = location;
	}

	/**
	 * Keeps location when it is better than the kept fix. A null location is ignored.
	 */
	public static synchronized void makeUseOfNewLocation(Location location) {
		if (location != null && isBetterLocation(location, mLastLocation)) {
			mLastLocation = location;
		}
	}

	/**
	 * A fix more than two minutes newer wins and one more than two minutes older loses. Otherwise
	 * a more accurate fix wins, and a newer one wins unless it is less accurate, or, from the same
	 * provider, unless it is over 200 m less accurate.
	 */
	static boolean isBetterLocation(Location location, Location current) {
		if (current == null) {
			return true;
		}

		// Positive when location is the newer fix; exactly two minutes (120000 ms) either way
		// falls through to the accuracy checks.
		long timeDelta = location.getTime() - current.getTime();
		if (timeDelta > SIGNIFICANT_TIME) {
			return true;
		} else if (timeDelta < -SIGNIFICANT_TIME) {
			return false;
		}
		boolean isNewer = timeDelta > 0;

		// getAccuracy is a radius in meters, so a larger value is worse and a negative delta means
		// the new fix is tighter.
		float accuracyDelta = location.getAccuracy() - current.getAccuracy();
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > ACCURACY_TOLERANCE;
		// Two fixes that both have no provider count as coming from the same provider.
		boolean isFromSameProvider = location.getProvider() == null
				? current.getProvider() == null
				: location.getProvider().equals(current.getProvider());

		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	/**
	 * Degrees as the EXIF rational triple "deg/1,min/1,sec/1000" of the absolute value, for example
	 * 37.5665 gives "37/1,33/1,59400/1000". The sign goes into the reference tag.
	 */
	public static String convertToExifDMS(double coordinate) {
		double value = Math.abs(coordinate);
		int degrees = (int) value;
		value = (value - degrees) * 60;
		int minutes = (int) value;
		value = (value - minutes) * 60;
		// Example of the carry below: 10.9999999 gives 59 minutes and 59999.64 thousandths of
		// seconds, which rounds to 60000, so the result becomes "11/1,0/1,0/1000".
		int secondsMilli = (int) Math.round(value * 1000);
		// rounding can reach a full minute
		if (secondsMilli >= 60000) {
			secondsMilli -= 60000;
			minutes++;
			if (minutes >= 60) {
				minutes -= 60;
				degrees++;
			}
		}
		return degrees + "/1," + minutes + "/1," + secondsMilli + "/1000";
	}

	public static String getLatitudeRef(double latitude) {
		// Zero and -0.0 both give "N", since neither is below zero.
		return latitude < 0 ? "S" : "N";
	}

	public static String getLongitudeRef(double longitude) {
		return longitude < 0 ? "W" : "E";
	}
}
