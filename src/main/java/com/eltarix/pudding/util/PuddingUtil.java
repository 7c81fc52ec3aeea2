/*
 * Static helpers used across the app's screens, covering device and app identity, storage, memory
 * and network checks, pixel scaling, SharedPreferences flags, mission progress and the timeline
 * context menu. State is held in static fields. The chief one is the cached device ID, which
 * getDeviceID() returns only after getDeviceID(Context) has filled it. The timeline menu methods
 * work as a pair: onCreateContextMenuForTimeline puts the action kind in each MenuItem's group,
 * the timeline position in its item ID and the option or comment index in its order.
 * onContextItemSelectedForTimeline reads the same triple back to delete, edit, copy, mail, report,
 * reply or open a profile. Mission helpers read the Mission held by PuddingSettings, and the
 * scaling helpers combine display density with the device width stored there.
 */
package com.eltarix.pudding.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltarix.pudding.BaseActivity;
import com.eltarix.pudding.CommentActivity;
import com.eltarix.pudding.MyLocationActivity;
import com.eltarix.pudding.PhotoContentModifyActivity;
import com.eltarix.pudding.PhotoReportActivity;
import com.eltarix.pudding.ProfileMainActivity;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineActivity;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.adapter.TimeLineAdapter;
import com.eltarix.pudding.controller.TimeLineController;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.Location;
import com.eltarix.pudding.data.Mission;
import com.eltarix.pudding.data.Music;
import com.eltarix.pudding.data.PuddingAppInit;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageCache;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.stat.KissMetrics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class PuddingUtil {
	
	/**
	 * Name of the private SharedPreferences file that holds the gallery guide flag; it is separate
	 * from the "LOGIN" file used for the access key and location consent.
	 */
	private static final String  PUDDING_VARIABLES = "pudding_variables";
	
	/**
	 * Process-wide cache of the device ID; it is null until getDeviceID(Context) runs, and after
	 * that it holds whatever value that method reached.
	 */
	private static String deviceID = null;
	
	private static final PLog Log = new PLog("PuddingUtil");
	/**
	 * Density factor of the hdpi bucket; pixel values given to the scaling helpers are treated as
	 * measured on an hdpi screen and rescaled from this factor.
	 */
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	
	/**
	 * Held only so exitApplication can clear the usage logger singleton.
	 */
	private static NWAppUsageLogger logger = null;
	
	/**
	 * Maps an emotion code from 1 to 15 to its localized label; any other code, including 0 and
	 * negatives, falls back to the label for code 15.
	 */
	public static String getEmotionName(Context context, int code) {
		String message = null;
		switch(code) {
			case 1 :
				message = context.getResources().getString(R.string.emotion_code_1);
				break;
			case 2 :
				message = context.getResources().getString(R.string.emotion_code_2);
				break;
			case 3 :
				message = context.getResources().getString(R.string.emotion_code_3); 
				break;
			case 4 :
				message = context.getResources().getString(R.string.emotion_code_4);
				break;
			case 5 :
				message = context.getResources().getString(R.string.emotion_code_5);
				break;
			case 6 :
				message = context.getResources().getString(R.string.emotion_code_6);
				break;
			case 7 :
				message = context.getResources().getString(R.string.emotion_code_7);
				break;
			case 8 :
				message = context.getResources().getString(R.string.emotion_code_8);
				break;
			case 9 :
				message = context.getResources().getString(R.string.emotion_code_9);
				break;
			case 10 :
				message = context.getResources().getString(R.string.emotion_code_10);
				break;
			case 11 :
				message = context.getResources().getString(R.string.emotion_code_11);
				break;
			case 12 :
				message = context.getResources().getString(R.string.emotion_code_12);
				break;
			case 13 :
				message = context.getResources().getString(R.string.emotion_code_13);
				break;
			case 14 :
				message = context.getResources().getString(R.string.emotion_code_14);
				break;
			case 15 :
				message = context.getResources().getString(R.string.emotion_code_15);
				break;
			default :
				message = context.getResources().getString(R.string.emotion_code_15);
				break;
		}
		return message;
	}
	
	/**
	 * Returns the installed version name, or null when the package lookup fails, whereas
	 * getAppVersionName returns an empty string in that case.
	 */
	public static String app(Context context) {
		String app = null;
		PackageInfo i;
		
		try {
			i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			app = i.versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		
		return app;
	}
	
	/**
	 * Flashes a grey background over characters start to end (end exclusive) as click feedback,
	 * then after 300 ms restores a copy of the text without the highlight. Both spannables are
	 * built up front, so the restore does not depend on what the view shows when the timer fires.
	 * The indexes must lie within text or setSpan throws.
	 */
	public static void transferClickedString(final TextView textView , final CharSequence text, final int start, final int end) {
		final TextView tv = textView;
		
		final SpannableString orgSpanable = new SpannableString(text);
		
		final SpannableString clickedSpanable = new SpannableString(text);
		clickedSpanable.setSpan(new BackgroundColorSpan(0xffd8d8d8), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tv.setText(clickedSpanable);
		
		// Interval and duration are equal, so onTick has nothing to do and only onFinish matters;
		// because onFinish touches the TextView, this should be started from the UI thread.
		CountDownTimer mCountDown = new CountDownTimer(300,300) {   
            @Override  
            public void onTick(long millisUntilFinished) {    		   
            }  
            
            @Override  
            public void onFinish() {  
                tv.setText(orgSpanable);
       			cancel();   
            }  
        };  

        mCountDown.start();
	}
	
	/**
	 * Sends the task to the back and finishes the activity, then kills the current process. After
	 * that it asks the system to kill background processes for the package and clears the usage
	 * logger if one exists.
	 */
	public static void exitApplication(Activity activity) {
		activity.moveTaskToBack(true);
		   
		 activity.finish();
		   
		 android.os.Process.killProcess(android.os.Process.myPid()); 
		 
		 ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		 am.killBackgroundProcesses(activity.getPackageName());
		 
		 logger = NWAppUsageLogger.getInstance();
			if(logger != null){
				logger.clear();
			}
	}
	
	/**
	 * Builds a tab-separated snapshot of the Java heap (free, max, total) and the native heap
	 * (free, allocated, size), each converted from bytes to megabytes as a double; for example,
	 * 3145728 bytes prints as 3.0.
	 */
	public static String getMemoryInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("FreeM:").append(Runtime.getRuntime().freeMemory() / (1024.0 * 1024)).append("\t");
		sb.append("MaxM:").append(Runtime.getRuntime().maxMemory() / (1024.0 * 1024)).append("\t");
		sb.append("TotalM:").append(Runtime.getRuntime().totalMemory() / (1024.0 * 1024)).append("\t\t");

		sb.append("NativeHeapFree:").append(Debug.getNativeHeapFreeSize() / (1024.0 * 1024)).append("\t");
		sb.append("NativeHeapAllocatedSize:").append(Debug.getNativeHeapAllocatedSize() / (1024.0 * 1024)).append("\t");
		sb.append("NativeHeapSize:").append(Debug.getNativeHeapSize() / (1024.0 * 1024)).append("\t");
		return sb.toString();
	}

	/**
	 * Looks for a running service whose component class name equals the argument exactly, so the
	 * name must include its package; a simple class name never matches. Integer.MAX_VALUE asks for
	 * the full list.
	 */
	public static boolean isMyServiceRunning(Context context, String serviceNameIncludePullPackage) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isServiceExists = false;
		
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceNameIncludePullPackage.equals(service.service.getClassName())) {
				isServiceExists = true;
				break;
			}
		}
		return isServiceExists;
	}
	
	/**
	 * Returns free space on primary external storage in whole megabytes, or 0 when it is not
	 * mounted.
	 */
	public static long getSDCardAvailableSize() {
		long size = 0l;
		if (isSDCardAvailable()) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Both factors are widened to long before multiplying so large volumes do not overflow
			// int; for example, 1000 free blocks of 4096 bytes give 4096000 bytes, which truncates
			// to 3.
			size = ((long)stat.getFreeBlocks() * (long)stat.getBlockSize()) / (1024l * 1024l); 
		}
		
		return size;
	}
	
	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount returns false.
	 */
	public static boolean isSDCardAvailable() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Falls back to 1 when the package cannot be found.
	 */
	public static int getAppVersionCode(Context context) {
		int version = 1; 
	    try {
	        PackageInfo i = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0 );
	        version = i.versionCode;
	    } catch(PackageManager.NameNotFoundException e) { }
	    return version;
	}
	
	/**
	 * Falls back to an empty string when the package cannot be found.
	 */
	public static String getAppVersionName(Context context) {
		String version = ""; 
	    try {
	        PackageInfo i = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0 );
	        version = i.versionName;
	    } catch(PackageManager.NameNotFoundException e) { }
	    return version;
	}
	
	public static String getModel() {
		return Build.MODEL; 
	}
	
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getOSSDK() {
		return Build.VERSION.SDK;
	}
	
	/**
	 * Returns the default time zone's ID string, such as "Europe/London", not a numeric offset.
	 */
	public static String getTimeZone() {
		TimeZone mytimezone = java.util.TimeZone.getDefault(); 
		String locationText = mytimezone.getID(); 
		
		return locationText;
	}

	/**
	 * Removes the cached timeline file and the cached user profile JSON directory under
	 * CACHE_ROOT_DIR/puddingTo; other cache contents, such as images, are left in place.
	 */
	public static void clearPuddingAppCache() {
		//static Cache 
		String appCacheDir 				 = PuddingSettings.CACHE_ROOT_DIR + "/puddingTo";
		String timelineCacheFilePath = appCacheDir + "/timeline";
		Log.d("timelineCacheFilePath" , "---"+timelineCacheFilePath);
		FileUtil.deleteFile(timelineCacheFilePath);
		
		 // The existence check after deletion only logs a second line when the file is still
		 // present; it does not retry.
		 File timelineCacheFile =  new File(timelineCacheFilePath);
		   if(timelineCacheFile.exists()){
			   Log.d("timelineCacheFilePath" , "-2--"+timelineCacheFilePath);
			   
		   }
		String profileDir = appCacheDir + "/userProfileJson";
		FileUtil.deleteDir(profileDir);
	}
	

	
	/**
	 * Reads the Mission from the app init info rather than from PuddingSettings.getMission().
	 * Returns true when the following count is 3 or fewer, 0 included, and false when the init
	 * info or its mission is missing.
	 */
	public static boolean isRecommendFriendPopupNeed() {
		boolean isNeedPopping = false;
		PuddingAppInit appInitInfo = PuddingSettings.getPuddingAppInitInfo();
		if (appInitInfo != null) {
			Mission mission = appInitInfo.getMission();
			if (mission != null && mission.getFollowingCount() <= 3) {
				isNeedPopping = true;
			}
		}
		return isNeedPopping;
	}
	
	/**
	 * Requires a Mission with at least one of the like, upload and follow missions incomplete.
	 * With frequency "T", the area shows only if it was never closed (saved time 0) or was closed
	 * more than 604800 seconds (seven days) ago. Any other frequency, null included, shows it
	 * whenever a mission is open. For example, a close eight days ago gives 691200 seconds, which
	 * exceeds the limit, so the result is true. The profile photo mission is not part of this
	 * check.
	 */
	public static boolean isMissionAreaNeed(String frequency) {
		boolean isNeedSettingArea = false;
		Mission mission = PuddingSettings.getMission();
		if (mission != null) {
			if (!PuddingUtil.isMissionCompletedOfPhotoLike() || !PuddingUtil.isMissionCompletedOfPhotoUpload() ||
					!PuddingUtil.isMissionCompletedOfFriendFollowing()) {
				long saveMissionCloseTime = PuddingPreference.getMissionAreaCloseTime();
				long currentTime = System.currentTimeMillis();
				if ((frequency != null) && (frequency.equals("T"))) {
					if (saveMissionCloseTime == 0) isNeedSettingArea = true;
					else if (604800L < (currentTime - saveMissionCloseTime) / 1000)	isNeedSettingArea = true;
				} else isNeedSettingArea = true;
			}	
		} 
		return isNeedSettingArea;
	}
	
	/**
	 * Counts as complete only when the liked flag is exactly "Y"; null, "N" or a lowercase "y"
	 * count as incomplete.
	 */
	public static boolean isMissionCompletedOfPhotoLike() {
		boolean isPhotoLike = false;
		Mission mission = PuddingSettings.getMission();
		if (mission != null && mission.getLiked() != null && mission.getLiked().equals("Y")) {
			isPhotoLike = true;
		}
		return isPhotoLike;
	}
	
	public static boolean isMissionCompletedOfProfilePhotoInsert() {
		boolean isProfilePhotoInsert = false;
		Mission mission = PuddingSettings.getMission();
		if (mission != null && mission.getProfilePhoto() != null && mission.getProfilePhoto().equals("Y")) {
			isProfilePhotoInsert = true;
		}
		return isProfilePhotoInsert;
	}
	
	/**
	 * Complete once at least one uploaded photo is counted.
	 */
	public static boolean isMissionCompletedOfPhotoUpload() {
		boolean isPhotoUpload = false;
		Mission mission = PuddingSettings.getMission();
		if (mission != null && mission.getPhotoCount() > 0) {
			isPhotoUpload = true;
		}
		return isPhotoUpload;
	}
	
	/**
	 * Complete once at least one followed user is counted; the friend popup check reads the same
	 * count but uses a threshold of 3.
	 */
	public static boolean isMissionCompletedOfFriendFollowing() {
		boolean isFriendFollowing = false;
		Mission mission = PuddingSettings.getMission();
		if (mission != null && mission.getFollowingCount() > 0) {
			isFriendFollowing = true;
		}
		return isFriendFollowing;
	}
	
	/**
	 * Returns only the cached value, which is null if getDeviceID(Context) has not yet run in this
	 * process.
	 */
	public static String getDeviceID() {
		return deviceID;
	}

	/**
	 * Computes the ID once and caches it, and a null or empty cache triggers a fresh computation.
	 * The telephony device ID comes first. If it is empty, the Wi-Fi MAC address is read and
	 * prefixed with "pdt_", and Wi-Fi is switched on just for the read when it was off. A
	 * non-empty result is then run through SHACipher.sha1 and stored. Exceptions inside the try
	 * are swallowed, but the first telephony call sits outside it, so a failure there reaches the
	 * caller.
	 */
	public static String getDeviceID(Context ctx) {
		
		if(deviceID==null||"".equals(deviceID))
		{
			final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);		
			deviceID = tm.getDeviceId();
			try 
			{
				if(deviceID == null || deviceID.length()==0)
				{
					WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			
					// The prior radio state is remembered so Wi-Fi is switched back off after the
					// MAC is read if it was off before.
					boolean isEnabled = wifiManager.isWifiEnabled();
			
					if(isEnabled)
					{		
				
					}
					else
						wifiManager.setWifiEnabled(true);
			
					WifiInfo winfo = wifiManager.getConnectionInfo();
			
					String result = winfo.getMacAddress();

					if(isEnabled)
					{
				
					}
					else
						wifiManager.setWifiEnabled(false);
	
					if(result!=null && result.length()>0)
					{
						deviceID = "pdt_"+result;
					}
				}
		
		
				if(!StringUtil.isEmpty(deviceID))
					deviceID = SHACipher.sha1(deviceID);						
			} 
			catch(Exception e)	{	}	
	
			
		}
		
		return deviceID;
	}
	
	public static String getDeviceToken() {
		return "testDevToken";
	}
	
	/**
	 * Builds a UUID whose high bits are the Android ID hash and whose low bits combine the device
	 * ID hash shifted left 32 with the SIM serial hash. Concatenating with "" turns a null device
	 * ID or serial into the text "null" instead of failing. A null Android ID makes hashCode throw
	 * NullPointerException; the fallback then digests the device ID string with MD5 and passes the
	 * bytes to getHex. Any other failure leaves "UnknownDevice".
	 */
	private String getUniqueDeviceId(Activity act)
	{
	    String s = "UnknownDevice";

	    try
	    {
	        final TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
	        final String tmDevice = "" + tm.getDeviceId();
	        try
	        {
	            final String tmSerial = "" + tm.getSimSerialNumber();
	            final String androidId = android.provider.Settings.Secure.getString(act.getContentResolver(),   android.provider.Settings.Secure.ANDROID_ID);
	            final UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	            s = deviceUuid.toString();
	        }
	        catch (NullPointerException e)
	        {
	            final MessageDigest digest = MessageDigest.getInstance("MD5");
	            digest.update(tmDevice.getBytes());
	            s = getHex(digest.digest());
	        }
	    }
	    catch (Exception e2)
	    {

	    }
	    return s;
	}


	private String getHex(byte[] digest) {

		return null;
	}
	
	/**
	 * Returns the gallery guide flag, which is false when it was never set or when reading fails,
	 * since any exception is swallowed.
	 */
	public static boolean isGalleryGuideHide(Context context) {
		boolean ret = false;
		SharedPreferences pref = null;
		try {
			pref = context.getSharedPreferences(PUDDING_VARIABLES, Context.MODE_PRIVATE);
			if (pref != null)
				ret = pref.getBoolean("gallery_guide_hide", false);
			
		 } catch (Exception ee) {
		}
		return ret;
	}
	
	/**
	 * Writes synchronously with commit, ignores its success result and swallows any exception.
	 */
	public static void setGalleryGuideHide(Context context, boolean isGalleryHide) {
		SharedPreferences pref = null;
		try {
			pref = context.getSharedPreferences(PUDDING_VARIABLES, Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("gallery_guide_hide", isGalleryHide);
				editor.commit();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns true when any of mobile, Wi-Fi or WiMAX is both available and connected or
	 * connecting. A network type the device lacks yields null info and counts as not connected.
	 */
	public static boolean isNetworkOk(Context context)
	{
		ConnectivityManager    cManager;
		NetworkInfo              mobile, wifi, wibro;

		cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobile   = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifi     = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		wibro    = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		boolean isWifiAvail   = false;
		boolean isWifiConnect = false;
		boolean isWibroAvail   = false;
		boolean isWibroConnect = false;
		boolean isMobileAvail   = false;
		boolean isMobileConnect = false;

		if (mobile != null)
		{
		    // 모바일 ( 3G 등)을 이용할 수 있는가?
			isMobileAvail   = mobile.isAvailable();

			// 모바일로 연결되어 있거나, 연결되려고 하는 상태인가?
			isMobileConnect = mobile.isConnectedOrConnecting();
		}
		if (wifi != null)
		{
		    // WIFI를 이용할 수 있는가?
			isWifiAvail     = wifi.isAvailable();

			// WIFI로 연결되어있거나, 연결되려고 하는 상태인가?
			isWifiConnect   = wifi.isConnectedOrConnecting();
		}
		
		if (wibro != null)
		{
			// WiBro를 이용할 수 있는가?
			isWibroAvail     = wibro.isAvailable();

			// WiBro로 연결되어있거나, 연결되려고 하는 상태인가?
			isWibroConnect   = wibro.isConnectedOrConnecting();
		}
		
		if ((isWifiAvail == true && isWifiConnect == true) || (isMobileAvail == true && isMobileConnect == true) ||(isWibroAvail == true && isWibroConnect == true) ) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	/**
	 * Reads the access key from the "LOGIN" preferences file and returns an empty string when it
	 * is absent or when reading fails.
	 */
	public static String getAtkey(Activity activity) {
		String ret = "";
		SharedPreferences pref = null;
		try {
			pref = activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
			if (pref != null)
				ret = pref.getString("atkey", "");
		} catch (Exception ee) {
		}
		return ret;
	}
	
	/**
	 * Unlike the getter, this catches no exceptions; the value is written synchronously with
	 * commit.
	 */
	public static void setAtkey(Context context, String txt) {
		SharedPreferences pref = null;
		pref = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("atkey", txt);
		editor.commit();
	}
	
	/**
	 * Returns the stored location consent flag "InfoAgree", which is false by default or on
	 * failure; the Context overload below behaves the same way.
	 */
	public static boolean getGpsUse(Activity activity) {
		boolean gps = false;
		SharedPreferences pref = null;
		try {
			pref = activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
			if (pref != null)
				gps = pref.getBoolean("InfoAgree", false);
			
		 } catch (Exception ee) {
			 ee.printStackTrace();
		}
		return gps;
	}
	
	public static boolean getGpsUse(Context context) {
		boolean gps = false;
		SharedPreferences pref = null;
		try {
			pref = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
			if (pref != null)
				gps = pref.getBoolean("InfoAgree", false);
			
		 } catch (Exception ee) {
			 ee.printStackTrace();
		}
		return gps;
	}
	
	/**
	 * Stores the consent flag in the same "LOGIN" file that holds the access key, with no
	 * exception handling.
	 */
	public static void setGpsUse(Activity activity, boolean agree) {
		SharedPreferences pref = null;
		pref = activity.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("InfoAgree", agree);
		editor.commit();
	}
	
	/**
	 * Returns nothing. It rewraps str into chunks that each fit within 360 pixels of the view's
	 * paint, ends every chunk with a newline (the last one too), and sets the result on tv. For
	 * example, a string needing about 900 pixels becomes three lines.
	 */
	public static void getText(TextView tv, String str) {
		Paint paint = tv.getPaint();
		int startIndex = 0;
		int endIndex = paint.breakText(str, true, 360, null);
		String ftSaveStr = str.substring(startIndex, endIndex) + "\n";
		while (endIndex < str.length()) {
			startIndex = endIndex;
			String tempStr = str.substring(startIndex, str.length());
			// breakText counts from the substring's start, so startIndex is added back to get an
			// index into str.
			endIndex = paint.breakText(tempStr, true, 360, null) + startIndex;
			ftSaveStr += str.substring(startIndex, endIndex)+"\n";
		}
		
		tv.setText(ftSaveStr.toCharArray(), 0, ftSaveStr.length());
	}
	
	/**
	 * Acts only when the bar is GONE, so an INVISIBLE bar is left as it is; bringToFront keeps it
	 * above sibling views.
	 */
	public static void showMainProgressBar(ProgressBar progressBar) {
		if (progressBar == null) return;
		if(progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
		}
	}
	
	/**
	 * Only a VISIBLE bar is changed to GONE; an INVISIBLE bar stays as it is.
	 */
	public static void hideMainProgressBar(ProgressBar progressBar) {
		if (progressBar == null) return;
		if(progressBar.getVisibility() == View.VISIBLE)
			progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Converts an hdpi pixel size to this density, then applies the width-based adjustment; for
	 * example, 30 px at density 2.0 on a 720-wide device gives 22, then 22 * 3 / 2 = 33.
	 */
	public static int getAdjustPixelFromPhysicalPixel(Context context, int pixel) {
		int dp = getDpFromPixelOfHdpi(context, pixel);
		return getAdjustPixelFromScreen(context, dp);
	}
	
	/**
	 * Scales by density and the width from PuddingSettings using integer math, with multiplication
	 * before division. At 1.5, widths 540 to 719 scale by width/480 (width 600 and dp 10 give 12);
	 * other widths keep dp. At 2.0, width 800 or 540 to 719 scale by width/480, width 720 or above
	 * 800 gives dp * 3 / 2, and the rest keep dp. At 1.0, widths above 480 scale by width/480.
	 * Above 2.0 the result is dp * 3 / 2, and any other density returns dp.
	 */
	public static int getAdjustPixelFromScreen(Context context, int dp) {
		int ajdustPixel = 1;
		
		float scale = PuddingUtil.getDisplayMetricsDensity(context);
		int screenWidth = PuddingSettings.getDeviceWidth();
		int screenHeight = PuddingSettings.getDeviceHeight();
		
		if (scale == DEFAULT_HDIP_DENSITY_SCALE) {
			if (screenWidth >= 540 && screenWidth < 720)
				ajdustPixel = screenWidth * dp /480;
			else
				ajdustPixel = dp;
		} else if (scale == 2.0f) {
			// Both the 720 exclusion and widths above 800 route to the 3/2 branch.
			if (screenWidth != 720 && screenWidth <= 800) {
				if (screenWidth == 800)
					ajdustPixel = screenWidth * dp /480;
				else if (screenWidth >= 540 && screenWidth < 720)
					ajdustPixel = screenWidth * dp /480;
				else ajdustPixel = dp;
			} else {
				ajdustPixel = dp * 3/2;
			}
		} else if (scale == 1.0f ) { //mdpi영역
			if (screenWidth > 480) {
				ajdustPixel = screenWidth * dp /480;
			} else ajdustPixel = dp;
		} else if (scale > 2.0f) {
			ajdustPixel = dp * 3/2;
		} else ajdustPixel = dp; 
		
		
		return ajdustPixel;
	}
	
	/**
	 * Converts dp to pixels with half-up rounding; for example, 7 dp at 1.5 gives 7 * 1.5 + 0.5 =
	 * 11. At density 1.0 the value is returned unchanged.
	 */
	public static int getPixel(Context context, int dp) {
		float den = getDisplayMetricsDensity(context);	
		
		if (den != 1.0f) dp = (int)(dp * den + 0.5);

		return dp;
	}
	
	/**
	 * HDPI를 기준으로 PIXEL 값을 PIXEL값으로 변환한다.
	 * @param context
	 * @param pixel
	 * @return
	 */
	public static int getDpFromPixelOfHdpi(Context context, int pixel) {
		// Multiplies by 1.5 / density and truncates, so 30 at density 2.0 becomes 22 and 30 at
		// density 1.0 becomes 45; at exactly 1.5 the value is returned as is.
		float scale = getDisplayMetricsDensity(context);
		
		if(scale!=DEFAULT_HDIP_DENSITY_SCALE){
			pixel = (int)(pixel * (DEFAULT_HDIP_DENSITY_SCALE / scale));
		}
		
		return pixel;
	}
	/**
	 * Returns the default display's height when flag is "H" and its width for any other flag, null
	 * included, because equals is called on the literal.
	 */
	public static int getDeviceDisplay(Context context, String flag) {
		WindowManager wm = (WindowManager)context.getSystemService(Activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int retWidth = 0, retHeight = 0;


		retWidth = display.getWidth();
		retHeight = display.getHeight();

		return "H".equals(flag) ? retHeight : retWidth;
	}
	
	/**
	 * Logical density of the context's resources, such as 1.5 on hdpi and 2.0 on xhdpi screens.
	 */
	public static float getDisplayMetricsDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * For a comment view, the tag must be a Map with Integer TIMELINE_INDEX and COMMENT_INDEX
	 * entries, since a missing one throws while unboxing. The chosen user name is stored on the
	 * Comment so the selection handler can read it back. For the option view, the tag must be the
	 * Integer position, and the user ID from preferences must parse as an integer.
	 */
	public static void onCreateContextMenuForTimeline(Context context, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, TimeLineAdapter adapter) {
		int id = v.getId();
		if (id == R.id.tv_comment) { //comment menuitem 
			Map commentMap = (Map) v.getTag();
			int position = (Integer)commentMap.get("TIMELINE_INDEX");
			int commentIndex = (Integer)commentMap.get("COMMENT_INDEX");
			String comentUserName = (String)commentMap.get("COMMENT_USER_NAME");
			if (comentUserName == null) {
				comentUserName = "";
			}
			
			Timeline timeline = (Timeline)adapter.getItem(position);
			Comment comment = (Comment)timeline.getComments().get(commentIndex);
			
			comment.getUser();
			
			if (comment != null) {
				comment.setCommentSelectedUsername(comentUserName);
			}
			
			menu.setHeaderTitle(comentUserName);
			// Group 2 means reply and group 3 means open the commenter's profile; the order slot
			// holds the comment index rather than a sort position.
			menu.add(2, position, commentIndex, context.getString(R.string.context_recomment_write));
			menu.add(3, position, commentIndex, context.getString(R.string.context_profile_view));
		} else if (id == R.id.tv_option) { //timeline option menuitem
			int position = (Integer)v.getTag();
			Timeline timeline = (Timeline)adapter.getItem(position);
			int myUsrId = Integer.parseInt(PuddingPreference.getUserId());
			// Own photos get group 0 with orders 0 to 3 (delete, edit caption, copy URL, email);
			// other users' photos get group 1 with a single report item.
			if (timeline.getUser().getId() == myUsrId) { //타임라인에 자신의 사진업로드 정보가 나올경우 
				menu.setHeaderTitle(context.getString(R.string.context_photo_option_title));
				menu.add(0, position, 0, context.getString(R.string.context_photo_option_delete));
				menu.add(0, position, 1, context.getString(R.string.context_photo_option_modify_content));
				menu.add(0, position, 2, context.getString(R.string.context_photo_option_url_copy));
				menu.add(0, position, 3, context.getString(R.string.context_photo_option_send_email));
			} else { //타임라인에 다른유저의 업로드 사진이 나올경우 
				menu.setHeaderTitle(context.getString(R.string.context_photo_report_title));	
				menu.add(1, position, 0, context.getString(R.string.context_photo_report));
			}
		}
	}
	
	/**
	 * Reads back the triple set by onCreateContextMenuForTimeline: the item ID is the adapter
	 * position, the group is the action kind, and the order is the option or comment index.
	 * Exceptions inside the try, such as a bad index, are logged and the action is dropped.
	 */
	public static void onContextItemSelectedForTimeline(Context context, MenuItem item, TimeLineAdapter adapter, TimeLineController timelineController, Activity activity) {
		int itemOrder = item.getOrder();
		int groupId = item.getGroupId();
		int itemId = item.getItemId();
		Timeline timeline = (Timeline)adapter.getItem(itemId);
		final TimeLineController aTimelineController = timelineController;
		final Activity aActivity = activity;
		
		try {
			if (groupId == 0) {
				if (itemOrder == 0) { //Delete
					MessageUtil.AlertShowYesNo(activity, context.getString(R.string.photo_delete_alert_msg), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress dialog opens only for these two activity types, but
							// deletion proceeds for any caller.
							if (aActivity instanceof BaseActivity) {
								((BaseActivity) aActivity).openProgressDialog();
							} else if (aActivity instanceof MyLocationActivity) {
								((MyLocationActivity) aActivity).openProgressDialog();
							}
							// itemId is passed along so the controller can locate the row at that
							// adapter position.
							aTimelineController.deletePhoto(timeline.getId(), itemId);
						}
					});
				} else if (itemOrder == 1) { //Modify content
					Intent intent = new Intent(context, PhotoContentModifyActivity.class);
					intent.putExtra("PHOTO_ID", timeline.getId());
					intent.putExtra("POSITION", itemId);
					intent.putExtra("PHOTO_CONTENT", timeline.getCaption());
					if (aActivity instanceof TimeLineActivity || aActivity instanceof TimeLineSideActivity) {
						// From any other activity the modify screen is not
						// opened at all.
						aActivity.startActivityForResult(intent, PhotoContentModifyActivity.INTENT_PHOTO_CONTENT_MODIFY_REQUEST);
					}
				} else if (itemOrder == 2) { //Copy url
					// Uses the android.text ClipboardManager and copies the short URL as plain
					// text.
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
			        clipboard.setText(timeline.getShorten_url());
			        MessageUtil.PhotoSNSToastShort(context, context.getString(R.string.photo_copy_complete_msg));
				} else if (itemOrder == 3) { //send email
					//upload된 이미지 사진 캐싱하기 위한 url data
					String imageCacheUrl = StringUtil.getUrlEncodeString(timeline.getImage_url());
					// Points at where the image cache keeps this photo, under its first
					// sub-directory and the URL-encoded image URL; sendMail copies the file from
					// there.
					String localFilePath = PuddingSettings.CACHE_ROOT_DIR + "/puddingTo/" + ImageCache.mSubCacheDirNames[0] + "/" + imageCacheUrl;
					String subject = context.getString(R.string.mail_subject);
					StringBuffer sb = new StringBuffer();
					String content;
					
					// When the filter has no info text, the body template is replaced by the
					// no-filter string and filterText becomes empty, which also leaves the
					// attachment name with an empty title part.
					String filterText = PuddingSettings.getFilterInfo(timeline.getFilter());
					String filterName = timeline.getShorten_url();
					
					if (filterText == null) {
						filterName = context.getString(R.string.mail_content_filter_none);
						filterText = "";
						content = filterName;
					} else {
						content = context.getString(R.string.mail_content);
					} 
					
					// The HTML tail is built from whichever of link, caption, music and location
					// exist, each preceded by line breaks; for example, a caption "hi" with
					// nothing else gives "<br><br>hi".
					String landingUrl = timeline.getShorten_url();
					if (landingUrl != null) {
						sb.append("<br>").append("<a href='").append(landingUrl).append("'>").append(landingUrl).append("</a>");
					}
					
					String inputText = timeline.getCaption();
					if (inputText != null) {
						sb.append("<br><br>").append(inputText);
					}
					
					Music music = timeline.getMusic();
					if (music != null) {
						String musicText = "<br>"+music.getTitle() + " by " + music.getArtist();
						sb.append(musicText);
					}
					
					Location location = timeline.getLocation();
					if (location != null) {
						sb.append("<br>").append(location.getName());
					}
						
					
					// Fills the template's placeholders with the filter text and the HTML tail;
					// filterText is also passed as the title used to name the attachment.
					content = StringUtil.getMsgformat(content, new String[] { filterText, sb.toString() });
					sendMail(context, filterText, "", subject, content, localFilePath);
				}
			} else if (groupId == 1) {
				if (itemOrder == 0) {
					// The user and photo IDs are converted to strings before the report screen
					// starts.
					photoReport(context, "PHOTO", ""+timeline.getUser().getId(), ""+timeline.getId());
				}
			} else if (groupId == 2) {
				// Defaults to TimeLineActivity, and the later matching instanceof check overrides
				// it.
				String fromActivity = "TimeLineActivity";
				if (activity instanceof TimeLineActivity) {
					fromActivity = "TimeLineActivity";
				}
				if (activity instanceof TimeLineSideActivity) {
					fromActivity = "TimeLineSideActivity";
				}
				if (activity instanceof MyLocationActivity) {
					fromActivity = "MyLocationActivity";
				}
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("FROM_ACTIVITY", fromActivity);
				intent.putExtra("COMMENT_MODE", "WRITE");
				
				intent.putExtra("COMMENT_USER_ID", timeline.getUser().getId());
				intent.putExtra("CURRENT_POSITION", itemId);
				// Here the order is the comment index, so the reply target is the name stored on
				// that comment when the menu was built.
				Comment comment = (Comment)timeline.getComments().get(itemOrder);
				if (comment != null && comment.getUser() != null) {
					if (comment.getCommentSelectedUsername() != null) {
						String replyTo = comment.getCommentSelectedUsername();
						intent.putExtra("REPLY_TO", ""+replyTo); //선택한 reply to대상 사용자 이름 
					}
				}
			
				
				intent.putExtra("COMMENT_PHOTO_ID", timeline.getId());
				String commentJsonData = JsonDataParser.getCommentJson(timeline.getComments());
				intent.putExtra("COMMENT_JSON", commentJsonData);
				intent.putExtra("COMMENT_COUNT", timeline.getComments_count());
				activity.startActivity(intent);
				
				// The event is recorded after the comment screen has been started.
				KissMetrics.getInstance(context).recordEventWithID(KissMetrics.PHOTO_MENTION_EVENT, null);
			} else if (groupId == 3) {
				// Opens the profile by the selected user name; if the comment at that index is
				// null, nothing is started.
				Comment comment = (Comment)timeline.getComments().get(itemOrder);
				Intent intent = new Intent(context, ProfileMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("SEARCH_FROM", "name"); //name으로 검색
				
				if (comment != null) {
					intent.putExtra("USER_NAME", ""+comment.getCommentSelectedUsername());
					context.startActivity(intent);
				}
			}
		} catch (Exception ex) {
			Log.e("PuddingToError", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent with a mailto data URI, a recipient (null becomes an empty
	 * address) and the HTML content converted by Html.fromHtml. When a local file is given, it is
	 * copied under CACHE_ROOT_DIR/puddingTo with a name made of "pudto_", the URL-encoded title
	 * and the current time, and the copy is attached. NEW_TASK lets a non-activity context start
	 * it.
	 */
	public static void sendMail(Context context, String emailTitle, String to, String subject, String content, String localFilePath) {
		Uri uri = Uri.parse("mailto:");
		Intent it = new Intent(Intent.ACTION_SEND, uri);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if (to == null) to = "";
		String[] tos = { to };
		it.putExtra(Intent.EXTRA_EMAIL, tos);

		it.addCategory(Intent.CATEGORY_DEFAULT);
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		
		if (localFilePath != null && !"".equals(localFilePath)) {
			//캐시 이미지를 필터명+현재시간으로 된 파일명으로 복사하여 첨부한다
			String targetFileName = "pudto_"+StringUtil.getUrlEncodeString(emailTitle)+ "_" + TimeManagerUtil.getTimeInString(System.currentTimeMillis())+".jpg";
			String targetFilePath = PuddingSettings.CACHE_ROOT_DIR + "/puddingTo/"+targetFileName;
			FileUtil.copy(localFilePath, targetFilePath);
			Uri mmsUri = Uri.fromFile(new File(targetFilePath));
			it.putExtra(Intent.EXTRA_STREAM, mmsUri);
		}
		// Declares the mail MIME type so mail clients match the intent.
		it.setType("message/rfc822");
		Intent.createChooser(it, "Choose Email Client");
		
		context.startActivity(it);
	}
	
	/**
	 * Passes type, user ID and photo ID as string extras; NEW_TASK lets a non-activity context
	 * start the report screen.
	 */
	public static void photoReport(Context context, String type, String uerid, String photoid) {
		Intent intent = new Intent(context, PhotoReportActivity.class);
		intent.putExtra("REPORT_FROM_TYPE", type);
		intent.putExtra("REPORT_USER_ID", uerid);
		intent.putExtra("REPORT_PHOTO_ID", photoid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Walks the tree depth first, clearing each background and each ImageView drawable. Children
	 * are visited before removeAllViews detaches them. AdapterView is skipped because it does not
	 * support removeAllViews. A null root is ignored.
	 */
	public static void recursiveRecycle(View root) {
	    if (root == null) return;

	    root.setBackgroundDrawable(null);
	    if (root instanceof ViewGroup) {
	        ViewGroup group = (ViewGroup)root;
	        int count = group.getChildCount();
	        for (int i = 0; i < count; i++) {
	            recursiveRecycle(group.getChildAt(i));
	        }

	        if (!(root instanceof AdapterView)) {
	            group.removeAllViews();
	        }
	    }

	    if (root instanceof ImageView) {
	        ((ImageView)root).setImageDrawable(null);
	    }
	}
	
	
	/**
	 * Clears every view still reachable through the weak references; a cleared reference yields
	 * null, which the single-view overload ignores.
	 */
	public static void recursiveRecycle(List<WeakReference<View>> recycleList) {
		Iterator<WeakReference<View>> itr = recycleList.iterator();
		while(itr.hasNext()) {
			WeakReference<View> v = itr.next();
			recursiveRecycle(v.get());
		}
	} 
	
	/**
	 * Turns server error codes into user feedback: 1002, 1003 and 1004 show the service status
	 * toast, while 1001 and unlisted codes show nothing. For 1006 the meta code is compared as
	 * text, so "503" passes the test against "500" and "404" does not.
	 */
	public static void applyPuddingNetException(Context context, int actionControllerType, PuddingNetException pne) {
		if (pne == null || pne.getCode() == null) return;
		try {
			String code = pne.getCode();
			if (code.equals("1001")) { //1001은 별도로 처리하지 않는다
			} else if (code.equals("1003")) {
				String msg = context.getString(R.string.service_status_msg);
				MessageUtil.PhotoSNSToastShort(context, msg);
			} else if (code.equals("1002")) {
				String msg = context.getString(R.string.service_status_msg);
				MessageUtil.PhotoSNSToastShort(context, msg);
			} else if (code.equals("1004")) {
				String msg = context.getString(R.string.service_status_msg);
				MessageUtil.PhotoSNSToastShort(context, msg);
			} else if (code.equals("1006")) {
				String metaCode = pne.getMetaCode();
				if (metaCode != null && metaCode.compareTo("500") >= 0) {
					MessageUtil.PhotoSNSToastShort(context, context.getString(R.string.service_status_msg));
				}
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * skt, etc
	 * @param context
	 * @return
	 */
	public static String getTelecomName(Context context) {
		// Returns "skt" only when the network operator name equals one exact string; every other
		// operator name, null included, yields "etc".
		String telecomName = "etc";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String teleKind = tm.getNetworkOperatorName();

		if(teleKind!=null && teleKind.equals("SKTelecom")){
			telecomName = "skt";
		}
        else if (telecomName.equals("Android")) {
        	
		}
		else if ( telecomName.equals("olleh") ) {
			
		} else if ( telecomName.equals("KT") ) {
			
		} else if ( telecomName.equals("LG U+") ) {
			
		} else {
			telecomName = "etc";
		}
		return telecomName;
	}
	

	/**
	 * follower count를 xxx.xm 요 포맷으로 변경해 주는 메소드  
	 * @param num
	 * @return
	 */
	public static String getFollowerNumberFormat(int num) {
		// Numbers below one million are printed as they are. From one million up, the value is
		// divided and printed with two decimals, with a ".00" ending dropped. For example, 1234567
		// gives "1.23m", 1500000 gives "1.50m" and 2000000 gives "2m".
		String s = "";
		float limitMillium = 1000000f;
		
		if (num < limitMillium) {
			s = String.valueOf(num);
		} else {
			float divFloat = num / limitMillium;
			String formatStr = String.format("%.2f" , divFloat);
			if (formatStr.endsWith(".00")) {
				formatStr = formatStr.substring(0, formatStr.lastIndexOf(".00"));
			}			
			s = formatStr + "m";
		}
		return s;
	}
}
