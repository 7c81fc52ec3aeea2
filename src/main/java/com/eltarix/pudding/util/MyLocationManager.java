/*
 * Obtains a single location for a caller by racing live GPS and network updates against a timeout,
 * and reports the outcome once through MyLocationListener. isGPSProviderEnabled must run first,
 * because it records in static flags which providers are enabled, and regist and getLastLocation
 * read those flags. regist listens on each enabled provider and starts a timer thread. Whichever
 * reaches the synchronized sendGpsLocation first, a live fix or the timer's last-known-location
 * lookup, is delivered, and later results are dropped. The outcome is also left in the statics
 * isSuccess, GPS_X (longitude) and GPS_Y (latitude).
 */
package com.eltarix.pudding.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class MyLocationManager {
	/**
	 * Milliseconds to wait for a live fix during the intro and otherwise; both are 10 s.
	 */
	public final static int LOCATION_INTRO_TIMEOUT = 10 * 1000; 
	public final static int LOCATION_TIMEOUT = 10 * 1000;        
	/**
	 * Maximum age of a last-known fix, 5 minutes, measured from the request time.
	 */
	public final static long LOCATION_LAST_TIMEOUT = 5 * 60 * 1000;

	public static final int GPS_SUCCESS = 1;
	public static final int GPS_FAIL = 0;

	public static boolean isSuccess = false;

	/**
	 * Set only by isGPSProviderEnabled. Until it runs both flags stay false, so regist requests no
	 * updates and the timeout reports GPS_FAIL.
	 */
	private static boolean isGPSProviderEnable;
	private static boolean isNetworkProviderEnable;

	public static double GPS_X = 0;
	public static double GPS_Y = 0;

	private static long locationReqTime;

	private static SharedPreferences pref = null;

	/**
	 * Static and set by each regist; unregist, getLastLocation and the provider listeners use it.
	 */
	public static LocationManager manager;

	public static GPSLocationListener GPS = null;
	public static GPSLocationListener Network = null;

	/**
	 * Per-instance target, cleared after the first delivery so the caller is notified at most
	 * once.
	 */
	private MyLocationListener myLocationListener;

	public static boolean isGPSProviderEnabled(Activity obj) {
		LocationManager mng = (LocationManager) obj.getSystemService(Context.LOCATION_SERVICE);


		isGPSProviderEnable = mng.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkProviderEnable = mng.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (isGPSProviderEnable || isNetworkProviderEnable) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates a new instance for each request, so each request has its own one-shot target while
	 * sharing the static manager and provider listeners.
	 */
	public static void registLocation( final Activity obj, final MyLocationListener myLocationListener, final boolean isLocationRegist, boolean isIntro )
	{
		new MyLocationManager().regist( obj, myLocationListener, isLocationRegist, isIntro );
	}

	/**
	 * Stops updates for the listeners held in the static fields, which belong to the most recent
	 * regist.
	 */
	public void unregist() {
		if (GPS != null)
			manager.removeUpdates(GPS);
		if (Network != null)
			manager.removeUpdates(Network);
	}

	public void regist(Activity obj, MyLocationListener myLocationListener, boolean isLocationRegist, boolean isIntro) {
		isSuccess = false;
		this.myLocationListener = myLocationListener;
		manager = (LocationManager) obj.getSystemService(Context.LOCATION_SERVICE);
		// When the caller opts out of live location, failure is reported on a new thread and no
		// provider is touched.
		if (!isLocationRegist){
			exceptionTimeout();
		} else {
			locationReqTime = System.currentTimeMillis();

			if (isGPSProviderEnable) {
				GPS = new GPSLocationListener(LocationManager.GPS_PROVIDER);
				// Zero minimum time and distance request updates as often as the provider produces
				// them; the first update ends this listener.
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GPS);
			}
			if (isNetworkProviderEnable) {
				Network = new GPSLocationListener(LocationManager.NETWORK_PROVIDER);
				manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Network);
			}

			if (isIntro) {
				setTimeout(LOCATION_INTRO_TIMEOUT);
			} else {
				setTimeout(LOCATION_TIMEOUT);
			}
		}
	}

	public void exceptionTimeout() {
		new Thread(new Runnable() {
			public void run() {
				if (myLocationListener != null) {
					sendGpsLocation(null);
				}
			}
		}).start();
	}

	public void setTimeout(final int _timeout) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(_timeout);
				} catch (Exception e) {
				}
				sendGpsLocation(getLastLocation());
			}
		}).start();
	}

	/**
	 * Returns the newer of the last known GPS and network fixes, preferring GPS on a tie, when it
	 * is less than LOCATION_LAST_TIMEOUT older than the request time; otherwise it returns null.
	 * Example: with the request at T, a GPS fix at T-3 min and a network fix at T-1 min, the
	 * network fix is newer and 1 min is under 5, so it is returned.
	 */
	public Location getLastLocation() {
		Location loc = null;
    Location netLoc = null;
		long timeLoc =  0;
		long timeNetLoc =  0;

		if (isGPSProviderEnable) {
			loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc != null) timeLoc = loc.getTime();
		}

		if (isNetworkProviderEnable) {
			netLoc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (netLoc != null) timeNetLoc = netLoc.getTime();

		}

		// A missing fix counts as time 0, so a lone GPS fix takes this branch and a lone network
		// fix takes the else branch.
		if( loc != null && timeLoc >= timeNetLoc  ) {
			if( (locationReqTime - timeLoc) < LOCATION_LAST_TIMEOUT)
				return loc;
		} else if( netLoc != null && timeLoc < timeNetLoc  ) {
			if( (locationReqTime - timeNetLoc) < LOCATION_LAST_TIMEOUT ) {
				loc = netLoc;
				return loc;
			}
		}
		return null;
	}

	/**
	 * Synchronized so the timer thread and a location callback cannot both deliver. The first
	 * caller clears myLocationListener, and later callers find it null.
	 */
	private synchronized void sendGpsLocation(Location location) {
		if (myLocationListener != null) {
			if (location == null) {
				isSuccess = false;
				GPS_X = 0;			
				GPS_Y = 0;
				Log.i("GPS", "GPS_FAIL");
				myLocationListener.location(GPS_FAIL, null);
			} else {
				isSuccess = true;
				GPS_X = location.getLongitude();						
				GPS_Y = location.getLatitude();
				Log.i("GPS", "GPS_SUCCESS");
				myLocationListener.location(GPS_SUCCESS, location);
			}

			myLocationListener = null;
		}
	}

	/**
	 * Inner, non-static class, so each update reaches the sendGpsLocation of the instance that
	 * registered it.
	 */
	class GPSLocationListener implements LocationListener {

		private String provider;

		public GPSLocationListener(String provider) {
			this.provider = provider;
		}

		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}

		public void onProviderEnabled(String arg0) {
		}

		public void onProviderDisabled(String arg0) {
		}

		/**
		 * After delivering, it unregisters only itself; the other provider's listener keeps
		 * running until its own first fix or unregist.
		 */
		public void onLocationChanged(Location location) {
			sendGpsLocation(location);
			manager.removeUpdates(this);
		}
	};
}
