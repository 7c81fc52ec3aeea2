/*
 * Sets up app-wide state when the process starts. onCreate first creates the shared helpers
 * (session store, preferences, settings), then stores the network flag, UI language and app
 * version in PuddingSettings, and takes API URLs from TimeManagerUtil. A worker thread prunes
 * cached files and old profile records. The upload service starts only when stored credentials are
 * complete. initTimeZone runs at startup and again on every configuration change, so the language
 * and URLs follow the device. mIsNetworkOk is copied into PuddingSettings both in onCreate and in
 * setNetworkOk.
 */
package com.eltarix.pudding;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.eltarix.gallery.data.ImageCacheService;
import com.eltarix.pudding.db.ProfileDBService;
import com.eltarix.pudding.image.ImageCache;
import com.eltarix.pudding.service.UploadService;
import com.eltarix.pudding.sns.SessionStore;
import com.eltarix.pudding.util.FileUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.TimeManagerUtil;

import java.io.File;
import java.util.ArrayList;

import org.arii.support.SdkApplication;

public class PuddingApplication extends Application {
	private static final PLog Log = new PLog("PuddingApplication");

	public ImageCacheService mImageCacheService;
	/**
	 * Starts as true, is replaced by the real check in onCreate, and is kept in step with
	 * PuddingSettings by setNetworkOk.
	 */
	private boolean mIsNetworkOk = true;

	@Override
	public void onCreate() {
		super.onCreate();
		SdkApplication.start(this);
		mImageCacheService = new ImageCacheService(this);
		SessionStore.getInstance(getApplicationContext());
		PuddingPreference.getInstance(getApplicationContext());
		
		long megaSize = PuddingUtil.getSDCardAvailableSize();
        Log.d("sdcard", "avail size=>" + megaSize); 
		mIsNetworkOk = PuddingUtil.isNetworkOk(getApplicationContext());

		PuddingSettings.getInstance(getApplicationContext());
				
		PuddingSettings.setNetworkOk(mIsNetworkOk);
		
		// Each process start resets the selected bottom tab to index 0.
		PuddingPreference.setCurrentSelectedBottomGnb(0);
		
		// Cache pruning does file deletion and database work, so it runs on a separate thread
		// instead of blocking onCreate.
		initAppServerCall();

		// ko and ja are kept as they are, and zh is kept only when the country is CN. For example,
		// zh with country TW, or fr, becomes "en". initTimeZone at the end of onCreate applies the
		// same mapping again.
		String currentlanguage = getResources().getConfiguration().locale.getLanguage();
		Log.d("LL", currentlanguage);
		if(currentlanguage.equals("ko")) {
			PuddingSettings.setCurrentLanguage(currentlanguage);
		}else if(currentlanguage.equals("ja")) {
			PuddingSettings.setCurrentLanguage(currentlanguage);
		}else if(currentlanguage.equals("zh") && getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("cn")) {
			PuddingSettings.setCurrentLanguage(currentlanguage);
		}else {
			PuddingSettings.setCurrentLanguage("en");
		}

		String appVersion = PuddingUtil.app(this);
		PuddingSettings.setAppVersion(appVersion);
		
		initTimeZone(getResources().getConfiguration());

		// The upload service is started only when isLogin finds all three stored credentials.
		if (isLogin()) {
			startService(new Intent(this, UploadService.class));
		}
	}
	
	/**
	 * Returns true only if the user token, user id and client id are all non-null and non-empty;
	 * one null or empty value is enough to return false.
	 */
	private boolean isLogin(){
		boolean isLogin;
		if(PuddingPreference.getUserToken() == null || PuddingPreference.getUserToken().equals("") || PuddingPreference.getUserId() == null || PuddingPreference.getUserId().equals("")
				|| PuddingPreference.getClientId() == null || PuddingPreference.getClientId().equals("")) {
			isLogin = false;
		}else {
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * Runs on AppInitThread. It calls FileUtil.deleteOldFile with 1000 for the photo directories
	 * and 500 for the profile directories. It then deletes "pudto_" files directly under
	 * puddingTo. When the profile database holds more than 1000 ids, it deletes the cached profile
	 * JSON files for the ids returned by getOldId.
	 */
	private void clearCache() {
		String cacheRootDir = PuddingSettings.CACHE_ROOT_DIR;
		// Paths take the form CACHE_ROOT_DIR/puddingTo/<subdir>, and thumbnails sit one level
		// deeper in "thums". Index 0 gives the photo directories and index 1 the profile
		// directories.
		String photoCacheDir = cacheRootDir + "/" + "puddingTo" + "/" + ImageCache.mSubCacheDirNames[0];
		String photoThumCacheDir = cacheRootDir + "/" + "puddingTo" + "/"
				+ ImageCache.mSubCacheDirNames[0] + "/" + "thums";
		
		String profileCacheDir = cacheRootDir + "/" + "puddingTo" + "/" + ImageCache.mSubCacheDirNames[1];
		String profileThumCacheDir = cacheRootDir + "/" + "puddingTo" + "/"
				+ ImageCache.mSubCacheDirNames[1] + "/" + "thums";
		
		FileUtil.deleteOldFile(photoCacheDir, 1000);
		FileUtil.deleteOldFile(photoThumCacheDir, 1000);
		FileUtil.deleteOldFile(profileCacheDir, 500);
		FileUtil.deleteOldFile(profileThumCacheDir, 500);
		
		String emailTempDirPath = cacheRootDir + "/" + "puddingTo";
		File emailTempDirFile = new File(emailTempDirPath);

		File[] childFileList = emailTempDirFile.listFiles();
		File childFile = null;
		String fileName = null;
		// listFiles() returns null when the directory does not exist
		if (childFileList != null) {
			for (int i = 0; i < childFileList.length; i++) {
				childFile = childFileList[i];
				// Subdirectories are skipped, so only plain files at the top level of puddingTo
				// can match the prefix.
				if (!childFile.isDirectory()) {
					fileName = childFile.getName();
					if (fileName.startsWith("pudto_")) {
						(new File(emailTempDirPath + "/" + fileName)).delete();
					}
				}
			}
		}
		
		ProfileDBService mDBService = null;
		try {
			mDBService = new ProfileDBService(getApplicationContext());
			int idCnt = mDBService.getIdCount();

			// Pruning starts only above 1000 records; a count of exactly 1000 deletes nothing.
			if (idCnt > 1000) {
				ArrayList<Long> idlist = mDBService.getOldId();
				if (idlist != null && idlist.size() > 0) {
					int lastidx = 0;
					for (int i = 0; i < idlist.size(); i++) {
						// For id 42 the path is
						// CACHE_ROOT_DIR/puddingTo/userProfileJson/profile_42.
						String delsrc = PuddingSettings.CACHE_ROOT_DIR+ "/puddingTo" + "/userProfileJson/" + "profile_" + String.valueOf(idlist.get(i));
						Log.d("delsrc:=>" + delsrc);
						FileUtil.deleteFile(delsrc);
						lastidx = i;
					}
					
					// After the loop, lastidx equals size - 1, so the last id in the list is
					// passed to delIdlist.
					mDBService.delIdlist(idlist.get(lastidx));
				}
				
			}
		} catch (Exception e) {
			Log.e(e.getMessage(), e);
		} finally {
			// Runs even after an exception. The null check covers the case where the
			// ProfileDBService constructor itself threw.
			if (mDBService != null)
				mDBService.close();
		}
		
		
	}

	/**
	 * When the configuration changes (for example the locale), the URLs and language are worked
	 * out again from the new configuration.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initTimeZone(newConfig);
	}

	/**
	 * A null or blank time-zone value leaves the stored URLs unchanged. For a base value B, the
	 * profile URL becomes B and the upload URL becomes B + "/v1/photo/upload".
	 */
	public void initTimeZone(Configuration config) {
		
		String timeZoneUploadApi = TimeManagerUtil.GetTimeZone();
		if (timeZoneUploadApi != null && timeZoneUploadApi.trim().length() > 0) {
			PuddingPreference.setCurrentProfileApiUrl(timeZoneUploadApi);
		}
		
		if (timeZoneUploadApi != null && timeZoneUploadApi.trim().length() > 0) {
			PuddingPreference.setCurrentUploadApiUrl(timeZoneUploadApi + "/v1/photo/upload");
		}
		
		String currentlanguage = config.locale.getLanguage();
		Log.d("currentlanguage", currentlanguage);
		if(currentlanguage.equals("ko")) {
			PuddingSettings.setCurrentLanguage(currentlanguage);
		}else if(currentlanguage.equals("ja")) {
			PuddingSettings.setCurrentLanguage(currentlanguage);
		}else if(currentlanguage.equals("zh") && getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("cn")) {
			PuddingSettings.setCurrentLanguage(currentlanguage);
		}else {
			PuddingSettings.setCurrentLanguage("en");
		}
	}

	/**
	 * A single Runnable is kept; each initAppServerCall starts a new Thread that runs it.
	 */
	AppInitThread mAppInitThread = null;

	public void initAppServerCall() {
		if (mAppInitThread == null) {
			mAppInitThread = new AppInitThread();
		}

		new Thread(mAppInitThread).start();
	}

	/**
	 * Any exception from clearCache is logged here and goes no further, so a pruning failure does
	 * not stop the thread with an uncaught exception.
	 */
	public class AppInitThread implements Runnable {
		public void run() {
			try {
				clearCache();
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
			}

		}
	}

	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public void onTerminate() {
		super.onTerminate();
	}

	public boolean isNetworkOk() {
		return mIsNetworkOk;
	}
	/**
	 * Updates the local flag and PuddingSettings together, so both stay the same.
	 */
	public void setNetworkOk(boolean isNetworkOk) {
		mIsNetworkOk = isNetworkOk;
		PuddingSettings.setNetworkOk(mIsNetworkOk);
	}
}
