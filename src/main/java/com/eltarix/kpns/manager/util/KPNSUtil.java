/*
 * Checks network state, builds a device identifier from the Android ID and Wi-Fi MAC address, and
 * reads configuration fields by reflection. getDeviceId joins getAndroidID and getWifiMacAddress,
 * each of which falls back to a fixed default string when its value is missing. The MAC path also
 * reads and writes a stored copy through KPNSManager.savePreferenceVaildInfo.
 * getConfigurationValues resolves a Config class under the app's package through loadClass, whose
 * static map keeps each loaded Class for later calls.
 */
package com.eltarix.kpns.manager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.eltarix.kpns.manager.KPNSManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class KPNSUtil {
	
	private static final String DEFAULT_STRING_MAC_ADDRESS = "KPns_no_mAcAddR";
	private static final String DEFAULT_STRING_ANDROID_ID = "kPnS_no_anDID";
	/**
	 * Keyed by fully qualified class name; only loadClass fills it and nothing removes entries, so
	 * each name is resolved once for the life of this class.
	 */
	private static final Map<String, Class<?>> classCache = new HashMap<String, Class<?>>();
	
	/**
	 * checking network enable, disable
	 * 
	 * @param context
	 *            context
	 * @param isWifi
	 *            true to check only wifi, false to check any non-wifi network
	 * @return boolean true(enable) false(disable)
	 */
	public static boolean checkNetworkEnable(Context context, boolean isWifi) {
		boolean isAvailable = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The loop skips Wi-Fi entries and returns true at the first other network that is both
		// available and connected; if none qualifies, false is returned.
		if (!isWifi) {
			NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();

			for (NetworkInfo network : infos) {
				KPNSLog.debug('i', network.getType() + " network checking");
				if (network.getType() == ConnectivityManager.TYPE_WIFI) {
					continue;
				} else {
					if (network.isAvailable() && network.isConnected()) {
						KPNSLog.debug('i', network.getTypeName()
								+ " network data connected");
						return true;
					}
				}
			}
		} else {
			NetworkInfo info = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isAvailable = (info.isAvailable()) & (info.isConnected());
		}

		return isAvailable;
	}

	public static boolean checkActiveNetwork(Context context) {
		boolean isAvailable = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (null != networkInfo) {
			isAvailable = (networkInfo.isAvailable() && networkInfo.isConnected());

			KPNSLog.debug('d', networkInfo.getTypeName() + " is available");
		}
		return isAvailable;
	}

	public static int checkActiveNetworkType(Context context) {
		// -1 means there is no active network or it is not connected; otherwise the result is a
		// ConnectivityManager type constant such as TYPE_WIFI.
		int type = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (null != networkInfo) {
			if ((networkInfo.isAvailable() && networkInfo.isConnected())) {
				type = networkInfo.getType();
			}
			KPNSLog.debug('d', networkInfo.getTypeName()
					+ " is available, type = " + type);
		}
		return type;
	}
	
	public static String getDeviceId(Context context) {
		KPNSLog.debug('d', ">>>>>>> call get device id (DFID) <<<<<<<<<<<<");
		
		String androidID = getAndroidID(context);
		String macAddress = getWifiMacAddress(context);
		// Android ID "a1b2" and MAC "001122334455" give "a1b2001122334455"; when neither can be
		// read, the two default strings are joined instead.
		String uniqueKey = androidID + macAddress;
		if(!isValidString(uniqueKey)){
			uniqueKey = "";
		}
		KPNSLog.debug('i',">>>>> seed value of Device token ::::: " + uniqueKey);
		
		return uniqueKey;
	}
	
	public static Object getConfigurationValues(Context context, String key) {
		Object retObj = null;
		
		try {
			// The key must name a public static field, because getField finds only public members
			// and get(null) reads a static value. Any failure is logged and null is returned, so
			// callers that cast the result must handle null.
			Class<?> anyClass = loadClass(context, context.getPackageName()+".kpns.config.Config");
			Field keyName = anyClass.getField(key);
			retObj = keyName.get(null);
			KPNSLog.debug('i', key + " loaded");
		} catch(Exception e) {
			KPNSLog.debug('e', "Please checking Your Config.java file is generated " + "\"" + context.getPackageName()+".kpns.config.Config" + "\"" + e.getMessage());
		}
		
		return retObj;
	}
	
	/**
	 * loads a class by name using the context's classloader, falling back to
	 * the thread context classloader or Class.forName; results are cached
	 *
	 * @param context the context whose classloader is used
	 * @param className the name of the class to load
	 * @return the class loaded
	 * @throws ClassNotFoundException if the class could not be loaded
	 */
	public static Class<?> loadClass(Context context, String className) throws ClassNotFoundException {
		// A cache hit skips the class loaders entirely, so a class resolved once is returned even
		// if the loaders would now give a different answer.
		Class<?> clazz = classCache.get(className);
		if (clazz == null) {
			// get the classloader for this class
			ClassLoader classLoader = context.getClassLoader();
			// The lookup tries the context's loader, then the thread context loader, and falls
			// back to Class.forName only when neither exists.
			if (classLoader == null) {
				classLoader = Thread.currentThread().getContextClassLoader();
			}

			// load the class
			if (classLoader != null) {
				clazz = classLoader.loadClass(className);
			} else {
				clazz = Class.forName(className);
			}
			classCache.put(className, clazz);
		}
		return clazz;
	}
	
	private static String getAndroidID(Context context) {
		String androidID = null;
		// The Android ID is read only when SDK_INT is above 7; on older versions, or when the ID
		// is empty, the default string is used.
		if (Build.VERSION.SDK_INT > 7) {
			androidID = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if(!isValidString(androidID))
			androidID = DEFAULT_STRING_ANDROID_ID;			//default value if android ID is missing
		KPNSLog.debug('i',">>>>>>> android ID : " + androidID);
		
		return androidID;
	}
	
	private static String getWifiMacAddress(Context context){
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean isWifiEnable = wifiMgr.isWifiEnabled();
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		
		// When the live address is empty, savePreferenceVaildInfo is called with a null value to
		// get the address stored under "mac_addr".
		if(!isValidString(macAddress)){
			//If this application can't retrieve the mac address,
			//the stored Mac address is used.
			macAddress = KPNSManager.savePreferenceVaildInfo(
					context, null, "mac_addr");
			if(!isValidString(macAddress)){
				//no stored address: briefly enable wifi and read it again
				if(!isWifiEnable)
					wifiMgr.setWifiEnabled(true);
				// This reads again from the WifiInfo taken before the toggle, and Wi-Fi is
				// switched back off only if it was off on entry.
				macAddress = wifiInfo.getMacAddress();
				if(!isWifiEnable)
					wifiMgr.setWifiEnabled(false);
			}
		}

		// Only one kind of separator is removed, and dashes are checked first: "00-11-22-33-44-55"
		// and "00:11:22:33:44:55" both become "001122334455".
		if(macAddress != null && macAddress.indexOf("-") != -1){
			macAddress = macAddress.replaceAll("-", "");
			KPNSLog.debug('i',">>>>>>> MAC Address - 제거");
		}else if(macAddress != null && macAddress.indexOf(":") != -1){
			macAddress = macAddress.replaceAll(":", "");
			KPNSLog.debug('i',">>>>>>> MAC Address : 제거");
		}
		// A valid address is written back under "mac_addr" so later calls can use it when the live
		// read fails; otherwise the default is returned and nothing is stored.
		if(!isValidString(macAddress)){
			macAddress = DEFAULT_STRING_MAC_ADDRESS;
		}else{
			KPNSManager.savePreferenceVaildInfo(
					context, macAddress, "mac_addr");
		}
		KPNSLog.debug('i',">>>>>>> MAC Address : " + macAddress);
		
		return macAddress;
	}
	
	public static boolean isValidString(String str){
		// Any non-null, non-empty string passes, including one made only of spaces.
		return str != null && ! "".equals(str);
	}
	

}
