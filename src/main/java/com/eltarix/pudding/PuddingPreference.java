/*
 * Stores app-wide user settings and flags as typed key/value pairs in the app's default
 * SharedPreferences and returns them on request. getInstance must run once, with any Context,
 * before any of the static getters or setters. Only its private constructor loads the shared
 * mPreferences field that every accessor reads, so until then each call throws a
 * NullPointerException. Each setter opens an Editor, puts one value under one string key and
 * commits it. Each getter reads that key back and falls back to its own default when the key has
 * never been written.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.eltarix.pudding.util.PLog;

/**
 * Save user preference
 */
public class PuddingPreference {

    /**
     * Logger created with this class name as its tag; only the profile API URL setter and getter
     * below use it.
     */
    private static final PLog Log = new PLog("PuddingPreference");
    /**
     * The string values of these constants are the keys actually stored on the device. Changing
     * one makes the value saved under the old key unreachable, and the matching getter then
     * returns its default, so each literal's exact spelling and casing must be kept.
     */
    private static final String FIRST_APPLICATION_START = "first_application_start";
    private static final String FIRST_HTML_COPY_SUCCESS = "first_html_copy_success";
    private static final String CURRENT_HTML_STORAGE_TARGET_INDEX = "current_html_storage_target_index";
    private static final String NOMAL_NOTIFICATION = "nomal_notification";
    private static final String POPUP_NOTIFICATION = "popup_notification";
    private static final String SLEEP_NOTIFICATION = "sleep_notification";
    private static final String NOTI_FOLLOWER = "noti_follower";
    private static final String NOTI_LIKE = "noti_like";
    private static final String NOTI_COMMENT = "noti_comment";
    private static final String NOTI_POPULAR = "noti_popular";
    private static final String NOTI_FB = "noti_fb";
    private static final String NOTI_SERVICE = "noti_service";
    private static final String PHOTO_SHARE = "photo_share";
    private static final String PHOTO_ORIGINAL = "photo_original";
    private static final String IS_FILTER_PHOTO = "is_filter_photo";
    /**
     * Some keys are uppercase literals and others lowercase; SharedPreferences treats both as
     * opaque, case-sensitive strings, so the two spellings never collide.
     */
    private static final String IS_FISRT_LOGIN = "IS_FISRT_LOGIN";
    private static final String IS_FISRT_LOGIN_NEWS = "IS_FISRT_LOGIN_NEWS";

	private static final String CURRENT_BOTTOM_GNB_SELECT = "current_bottom_gnb_select";
    private static final String LOCAL_HTML_VERSION = "local_html_version";
    private static final String PROFILE_API_HTTP_URL = "profile_api_http_url";
    private static final String UPLOAD_API_HTTP_URL = "upload_api_http_url";
    private static final String MISSION_AREA_CLOSE_TIME = "mission_area_close_time";
    private static final String MOOD_SELECTED_INDEX = "MOOD_SELECTED_INDEX";
    private static final String MOOD_SELECTED_NAME = "MOOD_SELECTED_NAME";
    private static final String INPUT_TAG_GUIDE = "INPUT_TAG_GUIDE";
    private static final String LAST_INIT_API_CALL_TIME = "last_init_api_call_time";
    private static final String APP_ALERT_SEQ = "APP_ALERT_SEQ";
    /**
     * The HTML-file and image-file version codes live under separate keys, so each can be updated
     * without touching the other.
     */
    private static final String APP_SAVED_VERSION_FOR_HTML_FILES = "APP_SAVED_VERSION_FOR_HTML_FILES";
    private static final String APP_SAVED_VERSION_FOR_IMAGE_FILES = "APP_SAVED_VERSION_FOR_IMAGE_FILES";
    private static final String IS_GALLERY_CLEAR = "IS_GALLERY_CLEAR";
    private static final String IS_AT_FILE_LOAD = "IS_AT_FILE_LOAD";

    private static final String IS_EVENT_KAKAO = "IS_EVENT_KAKAO";
    
    private static final String APP_RATE_SHOW_COUNT = "APP_RATE_SHOW_COUNT";
    private static final String APP_RATE_ACTION_MODE = "APP_RATE_ACTION_MODE";
    
    private static final String MULTI_LAYOUT_GUIDE_LAYER = "MULTI_LAYOUT_GUIDE_LAYER";
    private static final String IS_SUGGEST_FRIEND_LAYER = "IS_SUGGEST_FRIEND_LAYER";
    
    private static final String NEW_TAG_MESSAGE = "NEW_TAG_MESSAGE";
    
    private static final String IS_APP_INIT_API_FIRST = "IS_APP_INIT_API_FIRST";
    

    /**
     * Uses commit, which writes to storage synchronously on the calling thread before returning.
     * Every setter in this class does the same, so calling them on the main thread blocks it for
     * the disk write.
     */
    public static void setSavedAppVersionCodeForHtmlFiles(int versionCode){
        Editor editor = mPreferences.edit();
        editor.putInt(APP_SAVED_VERSION_FOR_HTML_FILES, versionCode);
        editor.commit();
    }
    /**
     * Returns 1 when no version code has been saved yet; the image-file getter below uses the same
     * default.
     */
    public static int getSavedAppVersionCodeForHtmlFiles(){
        return mPreferences.getInt(APP_SAVED_VERSION_FOR_HTML_FILES, 1);
    }
    
    public static void setSavedAppVersionCodeForImageFiles(int versionCode){
        Editor editor = mPreferences.edit();
        editor.putInt(APP_SAVED_VERSION_FOR_IMAGE_FILES, versionCode);
        editor.commit();
    }
    public static int getSavedAppVersionCodeForImageFiles(){
        return mPreferences.getInt(APP_SAVED_VERSION_FOR_IMAGE_FILES, 1);
    }
    
    public static void setFirstLogin(boolean isFirstLogin){
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_FISRT_LOGIN, isFirstLogin);
        editor.commit();
    }
    
    /**
     * Defaults to false, so this reads false until setFirstLogin(true) has been committed at least
     * once; the news variant below behaves the same way under its own key.
     */
    public static boolean isFirstLogin(){
        return mPreferences.getBoolean(IS_FISRT_LOGIN, false);
    }
    public static void setFirstLoginNews(boolean isFirstLogin){
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_FISRT_LOGIN_NEWS, isFirstLogin);
        editor.commit();
    }
    
    public static boolean isFirstLoginNews(){
        return mPreferences.getBoolean(IS_FISRT_LOGIN_NEWS, false);
    }

	/**
	 * These keys are declared in the middle of the class, but as compile-time String constants
	 * their position in the file does not affect when or how they can be used.
	 */
	private static final String SNS_SAVE_VALUES = "SNS_SAVE_VALUES";
	private static final String SNS_FACEBOOK_ENABLE = "SNS_FACEBOOK_ENABLE";
	private static final String SNS_TWITTER_ENABLE = "SNS_TWITTER_ENABLE";
	private static final String SNS_FLICKER_ENABLE = "SNS_FLICKER_ENABLE";
	private static final String SNS_TUMBLR_ENABLE = "SNS_TUMBLR_ENABLE";

	/**
	 * This flag defaults to false while the four per-service enable getters below default to true.
	 * An untouched install therefore reads every service as enabled but no values as saved.
	 */
	public static boolean IsSNSValueSaved(){
		return mPreferences.getBoolean(SNS_SAVE_VALUES, false);
	}
	
	public static void setSNSValueSaved(boolean set){
		Editor editor = mPreferences.edit();
		editor.putBoolean(SNS_SAVE_VALUES, set);
		editor.commit();
	}
	
	/**
	 * Each service has its own key and its own commit, so updating all four services costs four
	 * separate synchronous writes.
	 */
	public static void setFacebookEnable(boolean set){
		Editor editor = mPreferences.edit();
		editor.putBoolean(SNS_FACEBOOK_ENABLE, set);
		editor.commit();
	}
	
	public static void setTwitterEnable(boolean set){
		Editor editor = mPreferences.edit();
		editor.putBoolean(SNS_TWITTER_ENABLE, set);
		editor.commit();
	}
	
	public static void setFlickerEnable(boolean set){
		Editor editor = mPreferences.edit();
		editor.putBoolean(SNS_FLICKER_ENABLE, set);
		editor.commit();
	}
	
	public static void setTumblrEnable(boolean set){
		Editor editor = mPreferences.edit();
		editor.putBoolean(SNS_TUMBLR_ENABLE, set);
		editor.commit();
	}
	
	public static boolean getFacebookEnable(){
		return mPreferences.getBoolean(SNS_FACEBOOK_ENABLE, true);
	}
	
	public static boolean getTwitterEnable(){
		return mPreferences.getBoolean(SNS_TWITTER_ENABLE, true);
	}
	
	public static boolean getFlickerEnable(){
		return mPreferences.getBoolean(SNS_FLICKER_ENABLE, true);
	}
	
	public static boolean getTumblrEnable(){
		return mPreferences.getBoolean(SNS_TUMBLR_ENABLE, true);
	}
    
    private static final String NOW_BADGE_COUNT = "now_badge_count";
    
    public static void setNowBadgeCount(int now_badge_count){
        Editor editor = mPreferences.edit();
        editor.putInt(NOW_BADGE_COUNT, now_badge_count);
        editor.commit();
    }
    
    /**
     * Returns 0 when no badge count has been stored.
     */
    public static int getNowBadgeCount(){
        return mPreferences.getInt(NOW_BADGE_COUNT, 0);
    }
    
    /**
     * Application status and, further down, the location-info agreement both read false until a
     * true value is stored.
     */
    private static final String APPLICATION_STATUS = "application_status";
    
    public static void setApplicationstatus(boolean applicationstatus){
        Editor editor = mPreferences.edit();
        editor.putBoolean(APPLICATION_STATUS, applicationstatus);
        editor.commit();
    }
    public static boolean getApplicationstatus(){
        return mPreferences.getBoolean(APPLICATION_STATUS, false);
    }
    
    private static final String AGREE_WITH_LOCATION_INFO = "agree_with_location_info";
    
    public static void setAgreeLocationInfo(boolean agreeLocationInfo){
        Editor editor = mPreferences.edit();
        editor.putBoolean(AGREE_WITH_LOCATION_INFO, agreeLocationInfo);
        editor.commit();
    }
    
    public static boolean getAgreeLocationInfo(){
        return mPreferences.getBoolean(AGREE_WITH_LOCATION_INFO, false);
    }
    
    private static final String NEWS_LAST_PHOTO_ID = "news_last_photo_id";
    /**
     * Stored with putLong, so it must be read back with getLong. SharedPreferences throws
     * ClassCastException when a key is read with a getter of a different type than it was written
     * with.
     */
    public static void setNewsLastPhotoId(long id){
        Editor editor = mPreferences.edit();
        editor.putLong(NEWS_LAST_PHOTO_ID, id);
        editor.commit();
    }
    
    public static long getNewsLastPhotoId(){
        return mPreferences.getLong(NEWS_LAST_PHOTO_ID, 0L);
    }
    private static final String NEWS_NOTI_LIST_ID = "news_noti_list_id";
    public static void setNewsNotiListId(String id){
        Editor editor = mPreferences.edit();
        editor.putString(NEWS_NOTI_LIST_ID, id);
        editor.commit();
    }
    
    /**
     * Returns null rather than an empty string when unset, so callers must check for null before
     * using the id.
     */
    public static String getNewsNotiListId(){
        return mPreferences.getString(NEWS_NOTI_LIST_ID, null);
    }

    /**
     * Shared by every static accessor; it is assigned only inside the private constructor, so it
     * stays null until getInstance has run.
     */
    private static SharedPreferences mPreferences = null;
    /**
     * Singleton holder. Once set it is never replaced, so the Context passed to later getInstance
     * calls is ignored.
     */
    private static PuddingPreference mPuddingPreference = null;

    /**
     * Loads the default preference file for the given context into the static field. The instance
     * itself therefore carries no state of its own.
     */
    private PuddingPreference(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the singleton instance, loading the default shared preferences on the first call.
     */
    public static synchronized PuddingPreference getInstance(Context context){
        // Because the method is synchronized, this check-then-create is atomic: two threads
        // calling at once cannot both build an instance and load the preferences twice.
        if(null ==mPuddingPreference){
            mPuddingPreference = new PuddingPreference(context);
        }
        return mPuddingPreference;
    }
    
    private static final String APPLICATION_ONCREATE = "application_oncreate";
    
    public static void setApplicationOnCreate(boolean applicationOnCreate){
        Editor editor = mPreferences.edit();
        editor.putBoolean(APPLICATION_ONCREATE, applicationOnCreate);
        editor.commit();
    }
    
    /**
     * Returns false when unset, like the status flag above.
     */
    public static boolean getApplicationOnCreate(){
        return mPreferences.getBoolean(APPLICATION_ONCREATE, false);
    }

    private static final String CLIENT_ID = "client_id";
    /**
     * The client id, device id, location text, user token, user id and profile picture getters all
     * return null when unset. getUserName returns an empty string instead, so the null checks
     * differ between them.
     */
    public static String getClientId(){
        return mPreferences.getString(CLIENT_ID, null);
    }

    public static void setClientId(String clientId){
        Editor editor = mPreferences.edit();
        editor.putString(CLIENT_ID, clientId);
        editor.commit();
    }

    private static final String KPNS_DEVICE_ID = "kpns_device_id";
    public static String getKpnsDeviceId(){
        return mPreferences.getString(KPNS_DEVICE_ID, null);
    }

    public static void setKpnsDeviceId(String kpnsDeviceId){
        Editor editor = mPreferences.edit();
        editor.putString(KPNS_DEVICE_ID, kpnsDeviceId);
        editor.commit();
    }

    private static final String RESULTLOCATIONTEXT = "result_location_result_text";
    public static String getResultLocationText(){
        return mPreferences.getString(RESULTLOCATIONTEXT, null);
    }

    public static void setResultLocationText(String resultText){
        Editor editor = mPreferences.edit();
        editor.putString(RESULTLOCATIONTEXT, resultText);
        editor.commit();
    }

    private static final String USER_TOKEN = "user_token";
    public static String getUserToken(){
        return mPreferences.getString(USER_TOKEN, null);
    }

    /**
     * Passing null here makes putString remove the key, so a later getUserToken returns its null
     * default.
     */
    public static void setUserToken(String userToken){
        Editor editor = mPreferences.edit();
        editor.putString(USER_TOKEN, userToken);
        editor.commit();
    }

    private static final String USER_ID = "user_id";
    public static String getUserId(){
        return mPreferences.getString(USER_ID, null);
    }

    public static void setUserId(String userId){
        Editor editor = mPreferences.edit();
        editor.putString(USER_ID, userId);
        editor.commit();
    }
    
    private static final String USER_NAME = "user_name";
    public static String getUserName(){
        return mPreferences.getString(USER_NAME, "");
    }

    public static void setUserName(String userName){
        Editor editor = mPreferences.edit();
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    private static final String PROFILE_PICTURE = "profile_picture";
    public static String getProfilePicture(){
        return mPreferences.getString(PROFILE_PICTURE, null);
    }

    public static void setProfilePicture(String profilePicture){
        Editor editor = mPreferences.edit();
        editor.putString(PROFILE_PICTURE, profilePicture);
        editor.commit();
    }

    /**
     * Defaults to true, unlike most flags here, so a fresh install reads as a first start until
     * setFirstApplicationStart(false) is stored.
     */
    public static boolean isFirstApplicationStart() {
        return mPreferences.getBoolean(FIRST_APPLICATION_START, true);
    }

    public static void setFirstApplicationStart(boolean isFirst) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(FIRST_APPLICATION_START, isFirst);
        editor.commit();
    }

    /**
     * Defaults to false, so this reads false until setFirstHtmlCopySuccess(true) has been
     * committed.
     */
    public static boolean isFirstHtmlCopySuccess() {
        return mPreferences.getBoolean(FIRST_HTML_COPY_SUCCESS, false);
    }

    public static void setFirstHtmlCopySuccess(boolean isFirst) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(FIRST_HTML_COPY_SUCCESS, isFirst);
        editor.commit();
    }

    /**
     * Returns 1 when nothing is stored; the matching setter, setCurrentHtmlStorageTargetIndex,
     * appears further down.
     */
    public static int getCurrentHtmlStorageTargetIndex() {
        return mPreferences.getInt(CURRENT_HTML_STORAGE_TARGET_INDEX, 1);
    }

    /**
     * Popup, nomal and every NOTI_ category toggle default to true, while the sleep toggle
     * defaults to false. A fresh install therefore reads all categories as on and sleep as off.
     */
    public static void setPopupNotification(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(POPUP_NOTIFICATION, isChecked);
    	editor.commit();
    }
    public static boolean getPopupNotification(){
    	return mPreferences.getBoolean(POPUP_NOTIFICATION, true);
    }
    public static void setNomalNotification(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(NOMAL_NOTIFICATION, isChecked);
    	editor.commit();
    }
    public static boolean getNomalNotification(){
    	return mPreferences.getBoolean(NOMAL_NOTIFICATION, true);
    }
    public static void setSleepNotification(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(SLEEP_NOTIFICATION, isChecked);
    	editor.commit();
    }
    public static boolean getSleepNotification(){
    	return mPreferences.getBoolean(SLEEP_NOTIFICATION, false);
    }
    
    /**
     * Each category has its own key, so turning one off leaves the others at their stored or
     * default values.
     */
    public static void setNotiFollower(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(NOTI_FOLLOWER, isChecked);
    	editor.commit();
    }
    public static boolean getNotiFollower(){
    	return mPreferences.getBoolean(NOTI_FOLLOWER, true);
    }
    public static void setNotiLike(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(NOTI_LIKE, isChecked);
    	editor.commit();
    }
    public static boolean getNotiLike(){
    	return mPreferences.getBoolean(NOTI_LIKE, true);
    }
    public static void setNotiComment(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(NOTI_COMMENT, isChecked);
    	editor.commit();
    }
    public static boolean getNotiComment(){
    	return mPreferences.getBoolean(NOTI_COMMENT, true);
    }
    public static void setNotiPopular(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(NOTI_POPULAR, isChecked);
    	editor.commit();
    }
    public static boolean getNotiPopular(){
    	return mPreferences.getBoolean(NOTI_POPULAR, true);
    }
    public static void setNotiFb(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(NOTI_FB, isChecked);
    	editor.commit();
    }
    public static boolean getNotiFb(){
    	return mPreferences.getBoolean(NOTI_FB, true);
    }
    public static void setNotiService(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(NOTI_SERVICE, isChecked);
    	editor.commit();
    }
    public static boolean getNotiService(){
    	return mPreferences.getBoolean(NOTI_SERVICE, true);
    }
    /**
     * Stored under the PHOTO_SHARE key; when unset it reads as false.
     */
    public static void setAroundMe(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(PHOTO_SHARE, isChecked);
    	editor.commit();
    }
    public static boolean getAroundMe(){
    	return mPreferences.getBoolean(PHOTO_SHARE, false);
    }
    public static void setPhotoOriginal(boolean isChecked){
    	Editor editor = mPreferences.edit();
    	editor.putBoolean(PHOTO_ORIGINAL, isChecked);
    	editor.commit();
    }
    public static boolean getPhotoOriginal(){
    	return mPreferences.getBoolean(PHOTO_ORIGINAL, false);
    }
    
    public static void setFilterPhotoSave(boolean enable){
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_FILTER_PHOTO, enable);
        editor.commit();
    }
    
    /**
     * Defaults to true when unset, the opposite of the gallery-clear flag below.
     */
    public static boolean isFilterPhotoSave(){
        return mPreferences.getBoolean(IS_FILTER_PHOTO, true);
    }

    public static void setCurrentHtmlStorageTargetIndex(int targetIndex) {
        Editor editor = mPreferences.edit();
        editor.putInt(CURRENT_HTML_STORAGE_TARGET_INDEX, targetIndex);
        editor.commit();
    }
    
    public static void setCurrentSelectedBottomGnb(int menuIndex){
    	Editor editor = mPreferences.edit();
    	editor.putInt(CURRENT_BOTTOM_GNB_SELECT, menuIndex);
    	editor.commit();
    }
    /**
     * Returns 0 when no menu index has been stored.
     */
    public static int getCurrentSelectedBottomGnb(){
    	return mPreferences.getInt(CURRENT_BOTTOM_GNB_SELECT, 0);
    }

    public static void setCurrentHtmlVersion(String version) {
        Editor editor = mPreferences.edit();
        editor.putString(LOCAL_HTML_VERSION, version);
        editor.commit();
    }

    /**
     * Returns "1.0.0" before any version has been stored. The version is kept as a String, so any
     * ordering of versions is left to the code that reads it.
     */
    public static String getCurrentHtmlVersion() {
        return mPreferences.getString(LOCAL_HTML_VERSION, "1.0.0");
    }

    public static void setCurrentProfileApiUrl(String apiUrl){
        Editor editor = mPreferences.edit();
        editor.putString(PROFILE_API_HTTP_URL, apiUrl);
        editor.commit();
        // The log call runs after commit has returned, so it reports a value that has already been
        // written.
        Log.d("upload", "editor.putString(PROFILE_API_HTTP_URL, apiUrl);=======================>" + apiUrl);
        
    }
    /**
     * Logs a fixed message on each call, then returns the stored URL. When none has been set it
     * returns an empty string rather than null.
     */
    public static String getCurrentProfileApiUrl(){
    	Log.d("upload", "getCurrentProfileApiUrl()-mPreferences.getString(PROFILE_API_HTTP_URL,http://api.service.example/v1/user/)");
        return mPreferences.getString(PROFILE_API_HTTP_URL,"");
    }

    public static void setCurrentUploadApiUrl(String apiUrl){
        Editor editor = mPreferences.edit();
        editor.putString(UPLOAD_API_HTTP_URL, apiUrl);
        editor.commit();
    }
    /**
     * Returns an empty string when unset, the same as the profile URL getter.
     */
    public static String getCurrenttUploadApiUrl(){
        return mPreferences.getString(UPLOAD_API_HTTP_URL, "");
    }

    public static void setMissionAreaCloseTime(long time) {
        Editor editor = mPreferences.edit();
        editor.putLong(MISSION_AREA_CLOSE_TIME, time);
        editor.commit();
    }

    /**
     * Returns 0 when no close time has been stored.
     */
    public static long getMissionAreaCloseTime(){
        return mPreferences.getLong(MISSION_AREA_CLOSE_TIME, 0);
    }

    /**
     * The mood index and name are stored under separate keys with separate commits. A read between
     * the two setter calls can see the new value of one and the old value of the other. When
     * neither is set, the index reads 1 and the name reads an empty string.
     */
    public static int getMoodSelectIndex(){
        return mPreferences.getInt(MOOD_SELECTED_INDEX, 1);
    }
    
    public static void setMoodSelectIndex(int index){
        Editor editor = mPreferences.edit();
        editor.putInt(MOOD_SELECTED_INDEX, index);
        editor.commit();
    }
    
    public static String getMoodSelectName(){
        return mPreferences.getString(MOOD_SELECTED_NAME, "");
    }
    
    public static void setMoodSelectName(String mood){
        Editor editor = mPreferences.edit();
        editor.putString(MOOD_SELECTED_NAME, mood);
        editor.commit();
    }
    public static void setInputTagGuide(boolean show){
        Editor editor = mPreferences.edit();
        editor.putBoolean(INPUT_TAG_GUIDE, show);
        editor.commit();
    }
    
    public static boolean getInputTagGuide(){
        // Defaults to false until setInputTagGuide(true) is stored.
        return mPreferences.getBoolean(INPUT_TAG_GUIDE, false);
    }
    
    public static void setLastApiInitCallTime(long lastTime) {
        Editor editor = mPreferences.edit();
        editor.putLong(LAST_INIT_API_CALL_TIME, lastTime);
        editor.commit();
    }

    /**
     * When unset, the default is computed at call time. System.currentTimeMillis()/1000 truncates
     * to whole seconds and then 60 is subtracted. For example, 90,500 ms gives 90 - 60 = 30, so an
     * unset value reads as one minute before now, in seconds.
     */
    public static long gettLastApiInitCallTime() {
        return mPreferences.getLong(LAST_INIT_API_CALL_TIME, System.currentTimeMillis()/1000-60);
    }

    public static void setAppGeneralAlertSeq(String appGeneralAlertSeq) {
        Editor editor = mPreferences.edit();
        editor.putString(APP_ALERT_SEQ, appGeneralAlertSeq);
        editor.commit();
    }

    /**
     * The sequence is stored as a String and reads "0", not null, when unset.
     */
    public static String getAppGeneralAlertSeq(){
        return mPreferences.getString(APP_ALERT_SEQ, "0");
    }
    
    
    public static void setGalleryClear(boolean enable){
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_GALLERY_CLEAR, enable);
        editor.commit();
    }
    
    public static boolean isGalleryClear(){
        return mPreferences.getBoolean(IS_GALLERY_CLEAR, false);
    }
    public static void setAutoAtTokenSuccess(boolean enable){
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_AT_FILE_LOAD, enable);
        editor.commit();
    }
    
    /**
     * Stored under the IS_AT_FILE_LOAD key; it reads false until setAutoAtTokenSuccess(true) is
     * committed.
     */
    public static boolean isAutoAtTokenSuccess(){
        return mPreferences.getBoolean(IS_AT_FILE_LOAD, false);
    }
    
    private static final String IS_LOGIN = "IS_LOGIN";
    public static void setIsLogin(boolean is){
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_LOGIN, is);
        editor.commit();
    }
    
    public static boolean getIsLogin(){
        // Defaults to true, so this returns true before setIsLogin has ever been called.
        return mPreferences.getBoolean(IS_LOGIN, true);
    }
    
    public static void setIsEventKaKaoView(boolean is){
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_EVENT_KAKAO, is);
        editor.commit();
    }
    
    public static boolean isEventKaKaoView(){
        return mPreferences.getBoolean(IS_EVENT_KAKAO, false);
    }
    
    /**
     * Returns 0 when unset. There is no increment method here, so updating the count means a get
     * followed by a setCurrentAppRateShowCount call.
     */
    public static int getCurrentAppRateShowCount(){
        return mPreferences.getInt(APP_RATE_SHOW_COUNT, 0);
    }
    
    public static void setCurrentAppRateShowCount(int i){
        Editor editor = mPreferences.edit();
        editor.putInt(APP_RATE_SHOW_COUNT, i);
        editor.commit();
    }
    
    public static int getCurrentAppRateMode(){
        // Mode defaults to 1 when nothing has been stored.
        return mPreferences.getInt(APP_RATE_ACTION_MODE, 1);
    }
    
    public static void setCurrentAppRateMode(int i){
        Editor editor = mPreferences.edit();
        editor.putInt(APP_RATE_ACTION_MODE, i);
        editor.commit();
    }
    
    public static boolean IsMultiLayoutGuideShow(){
        // Defaults to false; the suggest-friend flag below uses the same default.
        return mPreferences.getBoolean(MULTI_LAYOUT_GUIDE_LAYER, false);
    }
    
    public static void setMultiLayoutGuideShow(boolean is){
        Editor editor = mPreferences.edit();
        editor.putBoolean(MULTI_LAYOUT_GUIDE_LAYER, is);
        editor.commit();
    }
    
    
    public static void setSuggestFriendLayer(boolean is){
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_SUGGEST_FRIEND_LAYER, is);
        editor.commit();
    }
    
    public static boolean isSuggestFriendLayer(){
        return mPreferences.getBoolean(IS_SUGGEST_FRIEND_LAYER, false);
    }
    
    public static void setNewTagMessageForLayer(String msg){
        Editor editor = mPreferences.edit();
        editor.putString(NEW_TAG_MESSAGE, msg);
        editor.commit();
    }
    
    public static String getNewTagMessageForLayer(){
        // Returns null when no message has been stored, so callers must handle a missing message.
        return mPreferences.getString(NEW_TAG_MESSAGE, null);
    }
    
    public static boolean IsAppInitApiFirst(){
        // Defaults to false until setAppInitApiFirst(true) is stored.
        return mPreferences.getBoolean(IS_APP_INIT_API_FIRST, false);
    }
    
    public static void setAppInitApiFirst(boolean is){
        Editor editor = mPreferences.edit();
        editor.putBoolean(IS_APP_INIT_API_FIRST, is);
        editor.commit();
    }

}
