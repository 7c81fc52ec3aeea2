/*
 * Holds app-wide static state and constants, and sets up local storage and the push-service link.
 * getInstance builds one instance that keeps the first Context in mContext and runs init. init
 * fills the filter-name table, creates the cache folders, picks the HTML folder by SDK level and
 * starts a thread that unpacks the bundled images zip. Many static methods read mContext, so
 * getInstance must run before them. For push, onKpns starts a HandlerThread, starts the service
 * and queues a device-register message; APIHandler runs it on that thread, and a "success" reply
 * leads to callKpns, whose KpnsHandler stops the thread again.
 */
package com.eltarix.pudding;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.eltarix.kpns.manager.KPNSSystemController;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.pudding.controller.ProfileController;
import com.eltarix.pudding.data.Comments;
import com.eltarix.pudding.data.FilterData;
import com.eltarix.pudding.data.Mission;
import com.eltarix.pudding.data.PuddingAppInit;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.FileUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PuddingSettings {

	/**
	 * Logger for the one-argument d() calls; LOGTAG is passed as the tag in the two-argument calls
	 * inside APIHandler.
	 */
	private static final PLog Log = new PLog("PuddingSettings");
	private static final String LOGTAG = "Main";

	/**
	 * The single instance made by getInstance; it stays null until then and nothing in this class
	 * resets it.
	 */
	private static PuddingSettings mPuddingSettings = null;
	/**
	 * Set only by the constructor, so it holds the Context from the first getInstance call;
	 * getLocaleInfo, the display-size getters and the push methods all read it, and getLocaleInfo
	 * dereferences it directly.
	 */
	public static Context mContext = null;


	// app name information
	public static final String APP_NAME = "puddingto_android";
	public static final String APP_PUSH_TITLE = "pudding.to";

	// Html
	private static String mLocalHtmlDir = "";
	/**
	 * Assigned by transferImagesZipfile on the thread that init starts, so it keeps its initial
	 * value until that thread reaches its first line.
	 */
	private static String mLocalImagesDir = "";
	public static final String HTML_ZIP_FILE_NAME = "HTMLFiles.zip";
	public static final String LOCAL_HTML_DIR = "";
	public static final String LOCAL_IMAGE_ZIP_FILE_NAME = "images.zip";
	public static final String LOCAL_IMAGE_DIR_TARGET = "images";
	/**
	 * Subfolder under the HTML base folder that htmlAndImageFileCopy checks for files and that
	 * getCurrentHtmlSroageDir builds the page URL from.
	 */
	public static final String HTML_DIR_TARGET_1 = "/HTMLFiles/android";
	public static final String HTML_DIR_TARGET_2 = "/HTMLFiles/android";
	public static final String LOCAL_WEB_NATIVE_PROTOCOL = "puddingsns://";


	// puddingtheme 정보 
	private static Hashtable mPuddingFilterHash = null;

	// HTTP API Domain
	public static final String HTTP_API_DOMAIN = "https://service.api.example";
	
	 
	public static final String FOLLOW_NEWS = "follower";
	public static final String FOLLOW_SUB_PHOTO = "subPhoto";
	public static final String FOLLOW_SUB_PROFILE = "subProfile";

	// My News
	public static final String MY_NEWS = "my/notice";

	// User Info
	private static String appVersion = null;
	private static String locale = null;
	private static String siteId = null;
	/**
	 * Read only by getPhotoFrame; the default 0 maps to "no_frame".
	 */
	private static int mPhotoFrameId = 0;
	/**
	 * Camera mode stays 1 until setCameraMode changes it; nothing else in this class reads it.
	 */
	private static int cameraMode = 1;
	private static boolean pucaEnterMode = false;
	private static boolean pucaPopularPhotoMode = false;
	private static boolean otherEnterMode = false;
	private static boolean logout = false;
	private static boolean snsConnection = false;
	private static int userheader = 0;
	private static int friendheader = 0;
	
	//Photo Filter
	public static final String INPUT_CAPTION_EMPTY = "/ET_TXT/";

	// Cache/Image Cache Directory Info
	public static final String CACHE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/.com.eltarix.pudding/cache";
	/**
	 * Folder names below are joined to CACHE_ROOT_DIR with "/"; init creates CACHE_STORAGE_DIR and
	 * IMAGE_CACHE_HIDDEN under it, for example CACHE_ROOT_DIR + "/puddingTo".
	 */
	public static final String CACHE_USER_PROFILE_DIR = "userProfile";
	public static final String CACHE_PROFILE_DIR = "userProfileJson";
	public static final String CACHE_PHOTO_DIR = "photo";
	public static final String CACHE_MUSIC_DIR = "music";
	public static final String CACHE_STORAGE_DIR = "puddingTo";
	public static final String IMAGE_CACHE_HIDDEN = ".image_cache";
	/**
	 * Built from the external storage root when the class loads, like CACHE_ROOT_DIR and
	 * IMAGE_PATH_640, so it keeps the path seen at that moment.
	 */
	public static final String PUDDINGTO_DIR = Environment.getExternalStorageDirectory().toString() + "/DCIM/pudding.to";

	public static final int CACHE_STORAGE_PROFILE_MAX_RECENT_FILE_SIZE = 500;
	public static final int CACHE_STORAGE_PHOTO_MAX_RECENT_FILE_SIZE = 1000;

	/**
	 * Processing and crop targets share one 1280 bound on both sides, twice UPLOAD_IMAGE_SIZE.
	 */
	public static final int IMAGE_PROCESSING_WIDTH = 1280;
	public static final int IMAGE_PROCESSING_HEIGHT = 1280;

	public static final int IMAGE_CROP_RESULT_WIDTH = 1280;
	public static final int IMAGE_CROP_RESULT_HEIGHT = 1280;

	public static final int UPLOAD_IMAGE_SIZE = 640;

	// Image size
	public static final int IMAGE_PROFILE_THUM = 150;
	public static final int IMAGE_PROFILE_ORG = 640;
	public static final int IMAGE_PHOTO_THUM = 160;
	public static final int IMAGE_PHOTO_ORG_320 = 320;
	public static final int IMAGE_PHOTO_ORG_640 = 640;
	public static final int IMAGE_PHOTO_ORG_1280 = 1280;

	// Crop Temp Image
	public static final String CROP_TMP_PATH = CACHE_ROOT_DIR + "/PUDDING_IMG_TMP.jpg";

	// For Time Zone
	public static String mTimeZone = null;
	/**
	 * Starts true, so the app treats the network as available until setNetworkOk(false) is called.
	 */
	private static boolean mIsNetworkOk = true;

	// For Http connection.
	public static final int MAX_BIO_LENGTH = 160;
	public static final int PROGRESS_MAX_LOADING_TIME = 15000;

	// 응답 코드 관련
	public static final int DATA_UPDATE_FAIL = -1; // 갱신 실패.
	/**
	 * Result codes here come in pairs, a negative value for failure and the matching positive one
	 * for success, such as COMMENT_WRITE_FAIL -70 and COMMENT_WRITE_SUCCESS 70; DATA_UPDATE_FAIL
	 * and DATA_UPDATE_SUCCESS are the values KpnsHandler switches on.
	 */
	public static final int DATA_UPDATE_SUCCESS = 0; // 갱신하기 성공.
	public static final int DATA_CACHE_SUCCESS = 1; // 다른 thread의 정보로 갱신하기 성공.

	public static final int IMAGE_DECODING_FAIL = -10; // 이미지 디코딩 실패.
	public static final int IMAGE_DECODING_SUCCESS = 10; // 이미지 디코딩 성공.

	public static final int IMAGE_PHOTO_DECODING_FAIL = -11; // 이미지 디코딩 실패.
	public static final int IMAGE_PHOTO_DECODING_SUCCESS = 11; // 이미지 디코딩 성공.

	public static final int IMAGE_PROFILE_DECODING_PHOTO_FAIL = -12; // 프로파일 전체 프린트시, 이미지 디코딩 실패.
	public static final int IMAGE_PROFILE_DECODING_PHOTO_SUCCESS = 12; // 프로파일 전체 프린트시, 이미지 디코딩 성공.

	public static final int IMAGE_PHOTO_DECODING_FAIL_NEWS_FOLLOWER = -13; // NewsNotice News팔로우이미지 디코딩 실패.
	public static final int IMAGE_PHOTO_DECODING_SUCCESS_NEWS_FOLLOWER = 14; // NewsNotice News팔로우이미지 디코딩 성공.

	public static final int IMAGE_PROFILE_DECODING_PHOTO_FAIL_NEWS_FOLLOWER = -14; // NewsNotice News팔로우이미지 디코딩 실패. 마이프로파일... 정사각형 프린트 형식으로
																					// 오기때문에...
	public static final int IMAGE_PROFILE_DECODING_PHOTO_SUCCESS_NEWS_FOLLOWER = 15; // NewsNotice News팔로우이미지 디코딩 성공.

	public static final int IMAGE_SUB_PHOTO_DECODING_FAIL_NEWS_FOLLOWER = -20; // NewsNotice News팔로우이미지 디코딩 실패.
	public static final int IMAGE_SUB_PHOTO_DECODING_SUCCESS_NEWS_FOLLOWER = 20; // NewsNotice News팔로우이미지 디코딩 성공.

	public static final int IMAGE_SUB_PROFILE_DECODING_PHOTO_FAIL_NEWS_FOLLOWER = -21; // NewsNotice News팔로우이미지 디코딩
																						// 실패. 마이프로파일... 정사각형 프린트 형식으로 오기때문에...
	public static final int IMAGE_SUB_PROFILE_DECODING_PHOTO_SUCCESS_NEWS_FOLLOWER = 21; // NewsNotice News팔로우이미지 디코딩 성공.

	public static final int PHOTO_DELETE_FAIL = -20; // 사진 삭제 실패.
	public static final int PHOTO_DELETE_SUCCESS = 20; // 사진 삭제 성공.

	public static final int PHOTO_LIKE_FAIL = -30; // Like 설정 실패.
	public static final int PHOTO_LIKE_SUCCESS = 30; // Like 설정 성공.

	public static final int PROFILE_FOLLOW_FAIL = -40; // Follow 설정 실패.
	public static final int PROFILE_FOLLOW_SUCCESS = 40; // Follow 설정 성공.

	public static final String PROFILE_CACHE_FILE = "profile";
	public static final String TIMELINE_CACHE_FILE = "timeline";

	public static final int PROFILE_BLOCK_FAIL = -50; // Block 설정 실패.
	public static final int PROFILE_BLOCK_SUCCESS = 50; // Block 설정 성공.

	public static final int PROFILE_BLOCK_CANCEL_FAIL = -51; // Block 설정 해제 실패.
	public static final int PROFILE_BLOCK_CANCEL_SUCCESS = 51; // Block 설정 해제 성공.

	public static final int COMMENT_DELETE_FAIL = -60; // Comment 삭제 실패.
	public static final int COMMENT_DELETE_SUCCESS = 60; // Comment 삭제 성공.

	public static final int COMMENT_WRITE_FAIL = -70; // Comment 쓰기 실패.
	public static final int COMMENT_WRITE_SUCCESS = 70; // Comment 쓰기 성공.

	public static final int IS_CONNECTED_FAIL = -180; // Facebook Connected 설정 실패.
	public static final int IS_CONNECTED_SUCCESS = 180; // Facebook Connected 설정 성공.

	public static final int CONNECT_SNS_FAIL = -200; // SNS_Connect 설정 실패.
	public static final int CONNECT_TWITTER_SUCCESS = 200; // Twitter 설정 성공.
	public static final int CONNECT_FACEBOOK_SUCCESS = 205; // Facebook 설정 성공.
	public static final int CONNECT_TUMBLR_SUCCESS = 260; // Tumblr 설정 성공.
	public static final int CONNECT_FLICKR_SUCCESS = 270; // Flickr 설정 성공.

	public static final int DISCONNECT_SNS_FAIL = -190; // SNS_Connect 설정 실패.
	public static final int DISCONNECT_TWITTER_SUCCESS = 190; // Twitter 설정 성공.
	public static final int DISCONNECT_FACEBOOK_SUCCESS = 195; // Facebook 설정 성공.
	public static final int DISCONNECT_TUMBLR_SUCCESS = 240; // Tumblr 설정 성공.
	public static final int DISCONNECT_FLICKR_SUCCESS = 250; // Flickr 설정 성공.

	public static final int PROFILE_MODIFY_FAIL = -90; // 프로파일 수정 실패.
	public static final int PROFILE_MODIFY_SUCCESS = 90; // 프로파일 수정 성공.

	public static final int MISSION_INFO_FAIL = -80; // 미션 수정 실패.
	public static final int MISSION_INFO_SUCCESS = 80; // 미션 요청 성공.

	public static final int PROFILE_NICKNAME_FAIL = -130; // 프로파일 nickname 변경 실패.
	public static final int PROFILE_NICKNAME_SUCCESS = 130; // 프로파일 nickname 변경 성공.

	public static final int PROTECTION_LOCATION_FAIL = -120; // 위치보호설정 실패.
	public static final int PROTECTION_LOCATION_SUCCESS = 120; // 위치보호설정 성공.

	public static final int GET_NOTIFICATION_FAIL = -140; // PUSH 설정 정보 가져오기 실패.
	public static final int GET_NOTIFICATION_SUCCESS = 140; // PUSH 설정 정보 가져오기 성공.

	public static final int SET_NOTIFICATION_FAIL = -150; // PUSH 설정 실패.
	public static final int SET_NOTIFICATION_SUCCESS = 150; // PUSH 설정 성공.

	public static final int WITHDRAWAL_PRE_FAIL = -100; // 회원탈퇴 실패.
	public static final int WITHDRAWAL_PRE_SUCCESS = 100; // 회원탈퇴 성공.

	public static final int WITHDRAWAL_LAST_FAIL = -110; // 회원탈퇴 실패.
	public static final int WITHDRAWAL_LAST_SUCCESS = 110; // 회원탈퇴 성공.

	public static final int PROFILE_LOGOUT_FAIL = -160; // 로그아웃 실패.
	public static final int PROFILE_LOGOUT_SUCCESS = 160; // 로그아웃성공.

	public static final int NEWS_UPDATE_FAIL = -170; // 뉴스 업뎃 실패.
	public static final int NEWS_UPDATE_SUCCESS = 170; // 뉴스 업뎃 성공.

	// SNS please planning
	public static final int IS_FACEBOOK_LOGIN_FAIL = -210;
	public static final int IS_FACEBOOK_LOGIN_SUCCESS = 210;

	// SNS please planning
	public static final int FIND_EXTERNAL_PUDDING_USER_FAIL = -220;
	public static final int FIND_EXTERNAL_PUDDING_USER_SUCCESS = 220;

	// SNS please planning
	public static final int INVITATION_FAIL = -230;
	public static final int INVITATION_SUCCESS = 230;

	// SNS security & COPPA
	public static final int REQUEST_PRIVACY_FOLLOW_FAIL = -290;
	public static final int REQUEST_PRIVACY_FOLLOW_SUCCESS = 290;

	// SNS security & COPPA
	public static final int AGREE_PRIVACY_FOLLOW_FAIL = -300;
	public static final int AGREE_PRIVACY_FOLLOW_SUCCESS = 300;

	// SNS security & COPPA
	public static final int PRIVACY_FOLLOW_LIST_FAIL = -310;
	public static final int PRIVACY_FOLLOW_LIST_SUCCESS = 310;

	// SNS security & COPPA
	public static final int REJECT_PRIVACY_FOLLOW_FAIL = -320;
	public static final int REJECT_PRIVACY_FOLLOW_SUCCESS = 320;

	// APP INIT INFOSYSTEMKEY
	public static final int APP_INIT_INFO_FAIL = -85;
	public static final int APP_INIT_INFO_SUCCESS = 85;

	// MY PICTURE PRIVACT CHANGE
	public static final int MY_PICTURE_PRIVACY_FAIL = -280;
	public static final int MY_PICTURE_PRIVACY_SUCCESS = 280;

	/**
	 * Relation codes for a profile view; 0 marks the user's own profile.
	 */
	public static final int PROFILE_ADD_FOLLOW = 1;
	public static final int PROFILE_ING_FOLLOW = 2;
	public static final int PROFILE_SELF = 0;
	public static final int PROFILE_BLOCK = 3;
	public static final int PROFILE_BLOCK_CANCEL = 4;
	public static final int PROFILE_FOLLOW_REQUEST = 5;
	public static final int PROFILE_FOLLOW_REQUESTED = 6;

	public static final int OPTION_MENU_REFRESH = 1;
	public static final int OPTION_MENU_TOP = 2;
	public static final int OPTION_MENU_SETTING = 3;
	public static final int OPTION_MENU_FOLLOW = 4;
	public static final int OPTION_MENU_GOHOME = 5;

	public static final int PROFILE_FOLLOW_SORT_EN = 0;
	public static final int PROFILE_FOLLOW_SORT_TIME = 1;

	public static final int BOTTOM_GNB_SUB_MENU_TIMELINE = 1;
	public static final int BOTTOM_GNB_SUB_MENU_POPULAR = 2;
	public static final int BOTTOM_GNB_SUB_MENU_MYPLACE = 3;
	public static final int BOTTOM_GNB_SUB_MENU_MYFRIEND = 4;
	public static final int BOTTOM_GNB_SUB_MENU_KNOWNFRIEND = 5;
	public static final int BOTTOM_GNB_SUB_MENU_RECOMENDFRIEND = 6;

	public static final String TYPE_CAMERA = "camera";
	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_PHOTO_PIC = "TYPE_PHOTO_PIC";
	public static final String TYPE_DEVICE_CAPTURE = "DEVICE_CAPTURE";

	// Single Photo Flow
	public static final String EXTRA_SINGLE_PHOTO = "EXTRA_SINGLE_PHOTO";

	public static final String EXTRA_SELECT_ALBUM_ID = "EXTRA_SELECT_ALBUM_ID";
	public static final String EXTRA_PICK_TYPE = "EXTRA_PICK_TYPE";
	public static final String EXTRA_IMAGE_PIC_TYPE_CAMERA = "EXTRA_IMAGE_PIC_TYPE_CAMERA";
	public static final String EXTRA_SELECTION_TYPE = "EXTRA_SELECTION_TYPE";
	public static final String EXTRA_IMAGE_WIDTH = "EXTRA_IMAGE_WIDTH";
	public static final String EXTRA_IMAGE_HEIGHT = "EXTRA_IMAGE_HEIGHT";
	public static final String EXTRA_IMAGE_ANGLE = "EXTRA_IMAGE_ANGLE";
	public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
	public static final String EXTRA_ORG_IMAGE_PATH = "EXTRA_ORG_IMAGE_PATH";
	public static final String EXTRA_IMAGE_MODE = "EXTRA_IMAGE_MODE";
	public static final String EXTRA_EDIT_PHOTO_PATH = "EXTRA_EDIT_PHOTO_PATH";
	public static final String EXTRA_IMAGE_CROP_X = "EXTRA_IMAGE_CROP_X";
	public static final String EXTRA_IMAGE_CROP_Y = "EXTRA_IMAGE_CROP_Y";
	public static final String EXTRA_IMAGE_POSITION_X = "EXTRA_IMAGE_POSITION_X";
	public static final String EXTRA_IMAGE_POSITION_Y = "EXTRA_IMAGE_POSITION_Y";
	public static final String EXTRA_LAYER_DISPLAY_WIDTH = "EXTRA_LAYER_DISPLAY_WIDTH";
	public static final String EXTRA_LAYER_TYPE = "EXTRA_LAYER_TYPE";
	public static final String EXTRA_SELECT_UPLOAD_KEY = "EXTRA_SELECT_UPLOAD_KEY";
	public static final String EXTRA_SELECT_FILTER_ID = "EXTRA_SELECT_FILTER_ID";
	public static final String EXTRA_SELECT_FILTER_NAME = "EXTRA_SELECT_FILTER_NAME";
	public static final String EXTRA_SELECT_POI_NAME = "EXTRA_SELECT_POI_NAME";

	public static final String EXTRA_SELECT_POI_ID = "EXTRA_SELECT_POI_ID";
	public static final String EXTRA_SELECT_POI_LATITUDE = "EXTRA_SELECT_POI_LATITUDE";
	public static final String EXTRA_SELECT_POI_LONGOTUDE = "EXTRA_SELECT_POI_LONGOTUDE";
	public static final String EXTRA_ONE_SHOT_FLOW = "EXTRA_ONE_SHOT_FLOW";
	public static final String EXTRA_SELECT_PICK_PHOTO = "EXTRA_SELECT_PICK_PHOTO";
	public static final String EXTRA_SELECT_MYMOOD = "EXTRA_SELECT_MYMOOD";
	public static final String EXTRA_SELECT_MYMOOD_TEXT = "EXTRA_SELECT_MYMOOD_TEXT";
	public static final String EXTRA_SELECT_EXIF_INFO = "EXTRA_SELECT_EXIF_INFO";
	public static final String EXTRA_SELECT_PICK_LIST = "EXTRA_SELECT_PICK_LIST";
	public static final String EXTRA_FROM_PUDDING_CAMERA = "EXTRA_FROM_PUDDING_CAMERA";

	public static final String EXTRA_PARENT_NAME = "EXTRA_PARENT_NAME";

	/**
	 * Request codes written in hex: 0x0100 is 256, 0x0200 is 512, up to 0x1100, which is 4352; all
	 * nine values differ.
	 */
	public static final int RESULT_PHOTO_PICKER = 0x0100;
	public static final int RESULT_CAMERA_CAPTURE = 0x0200;
	public static final int RESULT_MUSIC_PICKER = 0x0300;
	public static final int RESULT_EDIT_PICKER = 0x0400;
	public static final int RESULT_NEXT_IMAGE = 0x0600;
	public static final int RESULT_POI_PICKER = 0x0500;

	public static final int RESULT_SNS_LOGIN = 0x0800;
	public static final int RESULT_SNS_SEND = 0x1000;

	public static final int RESULT_AUTO_COMPLETE = 0x1100;

	// http response 처리
	public static final int HTTP_RESPONSE_OK = 200;

	public static final int HTTP_RESPONSE_META_OK = 200;

	public static final int HTML_RESPONSE_META_CODE_0 = 0;
	public static final int HTML_RESPONSE_META_CODE_404 = 404;
	public static final int HTML_RESPONSE_META_CODE_403 = 403;
	public static final int HTML_RESPONSE_META_CODE_401 = 401;
	public static final int HTML_RESPONSE_META_CODE_444 = 444;
	public static final int HTML_RESPONSE_META_CODE_433 = 433;

	public static final int HTML_RESPONSE_META_CODE_ERR = -1;

	// For KPNS
	public static final int MESSAGE_WHAT_DEVICE_REGISTRY = 1;
	/**
	 * With DEVICE_REGISTRY above, these are the what values 1 to 4 that APIHandler switches on;
	 * onKpns sends 1 and stopKpns sends 2 through sendAPIHandlerMessage.
	 */
	public static final int MESSAGE_WHAT_DEVICE_UNREGISTRY = 2;
	public static final int MESSAGE_WHAT_GROUP_REGISTRY = 3;
	public static final int MESSAGE_WHAT_GROUP_UNREGISTRY = 4;

	/**
	 * A what value handled by KpnsHandler, not by APIHandler.
	 */
	public static final int KPNS_START = 13;

	public static final int KPNS_RECEIVER_HANDLER_NEWS_COUNT = 1;
	

	// Image Path 정보
	public static final String IMAGE_PATH_640 = Environment.getExternalStorageDirectory().getPath() + "/PUDDING_IMG_640.jpg";

	// user info
	public static Mission mMission = null;

	public static boolean mIsSignUp = false;
	public static boolean isSetting = false;
	public static boolean mIsClose = false;

	/**
	 * Null until the first addDeleteTimeline and again after clearDeleteTimelineList.
	 */
	static List<Timeline> mDeleteTimelineList = null;

	public static Comments timelineComments = null;

	// handler thread
	public static HandlerThread mHandlerThread = null;
	/**
	 * Bound to mHandlerThread's looper; both are made by KpnsHandlerStart and nulled by
	 * KpnsHandlerStop, and sendAPIHandlerMessage drops messages while this is null.
	 */
	public static APIHandler mAPIHandler = null;

	public static final int KPNS_NOTI_ID = 1792;
	public final static String KPNS_RECEIVER_ACTION_NEWS = "com.eltarix.pudding.receiver.NEWS";

	/**
	 * Class object stored by setGalleryParent and handed back by getGalleryParent; nothing else
	 * here reads it.
	 */
	private static Class mGalleryParent = null;
	/**
	 * Per-service connection flags, reachable from the package and through the setXxxOn and
	 * isXxxOn pairs near the end of the class.
	 */
	static boolean mIsFacebookOn = false;
	static boolean mIsTwitterOn = false;
	static boolean mIsFlickerOn = false;
	static boolean mIsTumblrOn = false;

	public static String deviceId = "";

	public static String LOG_URL = "http://usagelog.example/usagelog.html";
	public static String APP_DESC = "";
	public static int validState = 0;

	public static final int PHOTO_RECOVERY_SDCARD_MIN_SIZE = 100;

	// app alert view show/hide
	public static boolean mIsAppGeneralAlertView = false;
	public static boolean mIsAppUpdateAlertView = false;
	public static boolean mIsLogOut = false;

	//////////////////////////////////////////////////////////////////
	// mission 관련 설정.
	//////////////////////////////////////////////////////////////////
	public static final int MISSION_CLOSE_AFTER_TERM_TIME = 7 * 24 * 60 * 60;
	/**
	 * MISSION_CLOSE_AFTER_TERM_TIME above equals the number of seconds in seven days, 7*24*60*60 =
	 * 604800. The alert type codes are the strings "1" to "3".
	 */
	public static final String APP_ALERT_TYPE_SYSTEM = "1";
	public static final String APP_ALERT_TYPE_APP_UPDATE = "2";
	public static final String APP_ALERT_TYPE_GENERAL = "3";

	public static boolean isPucaEnterMode() {
		return pucaEnterMode;
	}

	public static void setPucaEnterMode(boolean pucaEnterMode) {
		PuddingSettings.pucaEnterMode = pucaEnterMode;
	}

	public static boolean isPucaPopularPhotoMode() {
		return pucaPopularPhotoMode;
	}

	public static void setPucaPopularPhotoMode(boolean pucaPopularPhotoMode) {
		PuddingSettings.pucaPopularPhotoMode = pucaPopularPhotoMode;
	}
	
	public static boolean isOtherEnterMode() {
		return otherEnterMode;
	}

	public static void setOtherEnterMode(boolean otherEnterMode) {
		PuddingSettings.otherEnterMode = otherEnterMode;
	}

	public static Class getGalleryParent() {
		return mGalleryParent;
	}

	public static void setGalleryParent(Class aGalleryParent) {
		mGalleryParent = aGalleryParent;
	}

	public static int getCameraMode() {
		return cameraMode;
	}
	public static void setCameraMode(int mode) {
		cameraMode = mode;
	}

	
	public static String getLocale() {
		return locale;
	}

	public static void setLocale(String locale) {
		PuddingSettings.locale = locale;
	}

	public static String getSiteId() {
		return siteId;
	}

	public static void setSiteId(String siteId) {
		PuddingSettings.siteId = siteId;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String AppVersion) {
		appVersion = AppVersion;
	}

	public static boolean isLogout() {
		return logout;
	}

	public static void setLogout(boolean logout) {
		PuddingSettings.logout = logout;
	}
	
	public static boolean isSNSConnection() {
		return snsConnection;
	}
	
	public static void setSNSConnection(boolean connection) {
		PuddingSettings.snsConnection = connection;
	}
	

	/**
	 * These getters return fixed size constants, not anything measured at run time.
	 */
	public static int getImageProfileThum() {
		return IMAGE_PROFILE_THUM;
	}

	public static int getImageProfileOrg() {
		return IMAGE_PROFILE_ORG;
	}

	public static int getImagePhotoThum() {
		return IMAGE_PHOTO_THUM;
	}

	/**
	 * Returns the 640 variant, not IMAGE_PHOTO_ORG_320 or IMAGE_PHOTO_ORG_1280.
	 */
	public static int getImagePhotoOrg() {
		return IMAGE_PHOTO_ORG_640;
	}

	
	public static int getUserheader() {
		return userheader;
	}

	public static void setUserheader(int aUserheader) {
		PuddingSettings.userheader = aUserheader;
	}
	
	public static int getFriendheader() {
		return friendheader;
	}

	public static void setFriendheader(int aFriendheader) {
		PuddingSettings.friendheader = aFriendheader;
	}

	public static void setPhotoFrame(int photoFrameId) {
		mPhotoFrameId = photoFrameId;
	}
	
	public static String getPhotoFrame() {
		String photoFrameName = "";
		// Ids map one to one onto frame names: setPhotoFrame(2) makes this return "polaroid",
		// while an id outside 0..6, such as 9 or -1, falls to the final else and gives "no_frame",
		// the same as 0.
		if (mPhotoFrameId == 0) {
			photoFrameName = "no_frame";
		} else if (mPhotoFrameId == 1) {
			photoFrameName = "rough";
		} else if (mPhotoFrameId == 2) {
			photoFrameName = "polaroid";
		} else if (mPhotoFrameId == 3) {
			photoFrameName = "springnote";
		} else if (mPhotoFrameId == 4) {
			photoFrameName = "old02";
		} else if (mPhotoFrameId == 5) {
			photoFrameName = "old01";
		} else if (mPhotoFrameId == 6) {
			photoFrameName = "flim";
		} else {
			photoFrameName = "no_frame";
		}
		
		return photoFrameName;
		
	}
	

	/**
	 * Private so that only getInstance can build it; mContext is stored before init because the
	 * thread init starts passes mContext, not the parameter.
	 */
	private PuddingSettings(Context context) {
		mContext = context;
		init(mContext);
	}

	/**
	 * Synchronized lazy singleton: the first caller's Context is kept and init runs once; later
	 * calls return the same object and ignore their context argument.
	 */
	public static synchronized PuddingSettings getInstance(Context context) {
		if (mPuddingSettings == null) {
			mPuddingSettings = new PuddingSettings(context);
		}

		return mPuddingSettings;
	}

	// filter id별 기본 명칭을 hash에 등록.
	public static void initPuddingFilterInfo() {
		// The table is made on demand and filled with put, which replaces existing entries, so a
		// repeated call still leaves the same 15 ids.
		if (mPuddingFilterHash == null) {
			mPuddingFilterHash = new Hashtable();
		}
		// Keys are autoboxed Integers 1 to 15; within this class only key 1 is ever read, as the
		// fallback in getFilterInfo.
		mPuddingFilterHash.put(1, "Original");
		mPuddingFilterHash.put(2, "I'm 17");
		mPuddingFilterHash.put(3, "Bohemian");
		mPuddingFilterHash.put(4, "Venice");
		mPuddingFilterHash.put(5, "Disco");
		mPuddingFilterHash.put(6, "Pop art");
		mPuddingFilterHash.put(7, "Americano");
		mPuddingFilterHash.put(8, "Memory");
		mPuddingFilterHash.put(9, "Mojito");
		mPuddingFilterHash.put(10, "Fantasia");
		mPuddingFilterHash.put(11, "Satin");
		mPuddingFilterHash.put(12, "Charcoal");
		mPuddingFilterHash.put(13, "Bokch");
		mPuddingFilterHash.put(14, "Bokch");
		mPuddingFilterHash.put(15, "Bokch");
	}

	/**
	 * Asks FilterData first; only when it returns null does the "Original" entry from the table
	 * get used, so initPuddingFilterInfo must already have run, which init does, or the fallback
	 * throws NullPointerException.
	 */
	public static String getFilterInfo(int key) {
		String info = FilterData.getFilterNameByFilterId(key);

		if (info == null)
			info = (String) mPuddingFilterHash.get(1);
		return info;
	}

	public void init(Context context) {
		initPuddingFilterInfo();

		// mkdirs also creates missing parent folders; its result is not checked here, so a failure
		// only shows later as missing files.
		File appCacheDir = new File(CACHE_ROOT_DIR + "/" + CACHE_STORAGE_DIR);
		if (!appCacheDir.exists()) {
			appCacheDir.mkdirs();
		}

		// Image Cache Hidden Cache
		File imageCacheDir = new File(CACHE_ROOT_DIR + "/" + IMAGE_CACHE_HIDDEN);
		if (!imageCacheDir.exists()) {
			imageCacheDir.mkdirs();
		}

		// Stores an empty PuddingAppInit only when none is set yet, so an object already given to
		// setPuddingAppInitInfo is kept.
		if (mPuddingAppInitInfo == null) {
			mPuddingAppInitInfo = new PuddingAppInit();
		}

		// SDK 12 미만은 앱 내부 저장소, 그 이상은 외부 cache 디렉토리에 html 파일을 둔다.
		int osSdk = 8;
		// getOSSDK gives a string; if parsing throws, osSdk keeps 8, which is below 12 and so
		// selects the app's private files folder.
		try {
			osSdk = Integer.parseInt(PuddingUtil.getOSSDK());
		} catch (Exception e) {

		}

		// For example SDK 10 uses context.getFilesDir(), and SDK 16 uses CACHE_ROOT_DIR +
		// "/puddingTo", the folder created a few lines above. mLocalHtmlDir is set only here, so
		// htmlAndImageFileCopy must run after init.
		if (osSdk < 12) {
			mLocalHtmlDir = context.getFilesDir().getAbsolutePath();
		} else {
			mLocalHtmlDir = CACHE_ROOT_DIR + "/" + CACHE_STORAGE_DIR;
		}

		// Image 파일을 Storage에 복사한다.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the calling thread; its boolean result is discarded and init returns
				// before the images are unpacked.
				transferImagesZipfile(mContext);

			}
		}).start();

	}

	// 앱 버전 코드가 저장된 버전보다 높은 경우 true, 그렇지 않으면 false
	private static boolean isAppUpdateForHtmlFile() {
		// Compares the installed version code with the one stored after the last successful HTML
		// extraction: installed 15 against stored 14 gives true, equal codes give false.
		int currentVersion = PuddingUtil.getAppVersionCode(mContext);
		int savedVersion = PuddingPreference.getSavedAppVersionCodeForHtmlFiles();
		return (currentVersion > savedVersion);
	}

	// app html file entitie(metatag, css, js) 복사
	public static void htmlAndImageFileCopy(Context context) {
		// get html target dir
		String zipFileName = HTML_ZIP_FILE_NAME;
		// Works in mLocalHtmlDir, which init chose; the folder is created first so the extraction
		// has a place to write.
		String zipFilePathTarget = mLocalHtmlDir;
		File zipFilePathFile = new File(zipFilePathTarget);
		if (!zipFilePathFile.exists()) {
			zipFilePathFile.mkdirs();
		}

		boolean isSuccess;
		// 앱 업데이트가 되어야 할 경우
		if (isAppUpdateForHtmlFile()) {
			// assets안의 HTML ZIP 파일을 로컬 저장소에 복사
			isSuccess = FileUtil.copyAssetsZipFileToLocalFileByExtract(context, zipFileName, zipFilePathTarget);
			// The stored version code advances only when extraction succeeds, so a failed copy is
			// retried on the next call; the zip left at the target path is then deleted.
			if (isSuccess) {
				// 복사되면 ziplocal보관파일 삭제, 현재 버전 저장..
				PuddingPreference.setSavedAppVersionCodeForHtmlFiles(PuddingUtil.getAppVersionCode(mContext));
				FileUtil.deleteFile(zipFilePathTarget + "/" + zipFileName);
			}
		}

		// ** HTML Fileset 파일 리스트가 하나도 없는 폴더인지 체크.
		File htmlDir = new File(zipFilePathTarget + PuddingSettings.HTML_DIR_TARGET_1);
		// Second pass, independent of the version check: if the HTMLFiles/android subfolder is
		// missing or holds no entries, the zip is extracted again.
		if (htmlDir.exists() && htmlDir.isDirectory() && htmlDir.list().length > 0) {

		} else {
			// HTML storage가 아직 만들어 지지 않았으면.. 복사한다.
			isSuccess = FileUtil.copyAssetsZipFileToLocalFileByExtract(context, zipFileName, zipFilePathTarget);
			if (isSuccess) {
				// html 복사 성공을 저장함.
				PuddingPreference.setFirstHtmlCopySuccess(true);
				FileUtil.deleteFile(zipFilePathTarget + "/" + zipFileName);
			}
		}
	}

	// 앱 버전 코드가 저장된 버전보다 높은 경우 true, 그렇지 않으면 false
	private static boolean isAppUpdateForImageFile() {
		// Same comparison as for HTML but against a separately stored code, so HTML and images are
		// refreshed independently.
		int currentVersion = PuddingUtil.getAppVersionCode(mContext);
		int savedVersion = PuddingPreference.getSavedAppVersionCodeForImageFiles();
		return (currentVersion > savedVersion);
	}

	private static boolean transferImagesZipfile(Context context) {
		// The images folder path, for example CACHE_ROOT_DIR + "/puddingTo/images", is assigned
		// here on each run.
		mLocalImagesDir = CACHE_ROOT_DIR + "/" + CACHE_STORAGE_DIR + "/" + LOCAL_IMAGE_DIR_TARGET;

		// get image target dir
		String zipFileName = LOCAL_IMAGE_ZIP_FILE_NAME;
		String zipFilePathTarget = mLocalImagesDir;
		File zipFilePathFile = new File(zipFilePathTarget);
		if (!zipFilePathFile.exists()) {
			zipFilePathFile.mkdirs();
		}

		boolean isSuccess;
		// On a version bump the whole images folder is deleted and recreated before extraction, so
		// files absent from the newer zip do not remain; the stored code advances only on success.
		if (isAppUpdateForImageFile()) {
			FileUtil.deleteDir(zipFilePathTarget);
			zipFilePathFile.mkdirs();

			isSuccess = FileUtil.copyAssetsZipFileToLocalFileByExtract(context, zipFileName, zipFilePathTarget);
			if (isSuccess) {
				PuddingPreference.setSavedAppVersionCodeForImageFiles(PuddingUtil.getAppVersionCode(mContext));
				FileUtil.deleteFile(zipFilePathTarget + "/" + zipFileName);
			}
		}

		File imageDir = new File(mLocalImagesDir);
		// Whether or not an update ran, a missing or empty folder is extracted again; a folder
		// that already has files counts as success without touching the zip.
		if (!(imageDir.exists() && imageDir.isDirectory() && imageDir.listFiles().length > 0)) {
			// zip file을 풀고 그 결과를 반환
			isSuccess = FileUtil.copyAssetsZipFileToLocalFileByExtract(context, zipFileName, zipFilePathTarget);
			if (isSuccess)
				FileUtil.deleteFile(zipFilePathTarget + "/" + zipFileName);

		} else {
			isSuccess = true;
		}
		// isSuccess is assigned on every path before this return: from the second extraction, or
		// true when the folder was already populated.
		return isSuccess;
	}

	public static String getImageCacheDir() {
		return CACHE_ROOT_DIR + "/" + IMAGE_CACHE_HIDDEN;
	}

	public static String getCurrentHtmlSroageDir() {
		return "file://" + mLocalHtmlDir + HTML_DIR_TARGET_1 + "/html";
	}

	public static String getCurrentLocalImageSroageDir() {
		// Holds the images path only once transferImagesZipfile has started on the thread from
		// init.
		return mLocalImagesDir;
	}

	public static boolean isNetworkOk() {
		return mIsNetworkOk;
	}

	public static synchronized void setNetworkOk(boolean isNetworkOk) {
		PuddingSettings.mIsNetworkOk = isNetworkOk;
	}

	public static synchronized void setCurrentLanguage(String language) {
		// Only the setter is synchronized; the field starts as "en", declared just below.
		mCurrentLanguage = language;
	}

	public static String getCurrentLanguage() {
		return mCurrentLanguage;
	}

	// applicationConstant
	public static String mCurrentLanguage = "en";

	// 앱 설치시, 앱 기동시 초기화 정보 수신된다.
	public static PuddingAppInit mPuddingAppInitInfo = null;

	/**
	 * The first-call bookkeeping runs even when appInfoInit is null; the rest is skipped for null.
	 */
	public static synchronized void setPuddingAppInitInfo(PuddingAppInit appInfoInit) {

		// Done once while the preference says the init API has not been called yet: stores the
		// current time in whole seconds, for example 12345678 ms becomes 12345, then sets the flag
		// so later calls skip this.
		if (!PuddingPreference.IsAppInitApiFirst()) {
			PuddingPreference.setLastApiInitCallTime(System.currentTimeMillis() / 1000);
			// first .. success
			PuddingPreference.setAppInitApiFirst(true);
		}

		if (appInfoInit != null) {

			PuddingSettings.mPuddingAppInitInfo = appInfoInit;

			// The mission is replaced only when the reply carries one, so a reply without it keeps
			// the earlier mission.
			if (PuddingSettings.mPuddingAppInitInfo.getMission() != null)
				setMission(PuddingSettings.mPuddingAppInitInfo.getMission());

			String photo_protection = PuddingSettings.mPuddingAppInitInfo.getPhoto_protection();

			// "N" stores false through setAroundMe and any other non-blank value stores true; a
			// null or whitespace-only value leaves the preference as it was.
			if (photo_protection != null && photo_protection.trim().length() > 0) {
				boolean check = true;
				if ("N".equals(photo_protection)) {
					check = false;
				} else {
					check = true;
				}

				PuddingPreference.setAroundMe(check);
			}
		}
	}

	public static PuddingAppInit getPuddingAppInitInfo() {
		return mPuddingAppInitInfo;
	}

	public static Mission getMission() {
		return mMission;
	}

	public static synchronized void setMission(Mission mission) {
		mMission = mission;
	}

	public static void callKpns() {
		Log.d("KPNS-START");
		// A Handler built without a Looper binds to the calling thread's looper; when reached from
		// APIHandler that is the API thread, and the ProfileController here is given this
		// KpnsHandler.
		ProfileController mProfileController = new ProfileController(new KpnsHandler());
		mProfileController.setKpnsToken();
	}

	public static void onKpns() {

		Log.d("onKpns()");

		// Runs only with normal notifications enabled and either the service not running or the
		// user not logged in; for example notifications on, service running, logged in does
		// nothing. The handler thread is started first because sendAPIHandlerMessage drops
		// messages while mAPIHandler is null.
		if (PuddingPreference.getNomalNotification() && (!KPNSSystemController.getInstance(mContext).isServiceOn() || !PuddingPreference.getIsLogin())) {
			PuddingSettings.KpnsHandlerStart();
			KPNSSystemController.getInstance(mContext).kpnsServiceStart();
			PuddingSettings.sendAPIHandlerMessage(MESSAGE_WHAT_DEVICE_REGISTRY);// kpns 최초 연결후 1번 디바이스 등록.
		}
	}

	public static void stopKpns() {
		Log.d("stopKpns()");
		Log.d("PuddingPreference.getNomalNotification():" + PuddingPreference.getNomalNotification());
		Log.d("KPNSSystemController.getInstance(mContext).isServiceOn():" + KPNSSystemController.getInstance(mContext).isServiceOn());
		
		// Acts only while the service runs; the unregister message is queued and the service is
		// stopped right away, while the handler thread stays up until APIHandler sees a "success"
		// reply and calls KpnsHandlerStop.
		if (KPNSSystemController.getInstance(mContext).isServiceOn()) {

			PuddingSettings.KpnsHandlerStart();
			PuddingSettings.sendAPIHandlerMessage(MESSAGE_WHAT_DEVICE_UNREGISTRY);// kpns 서비스 죽으면서 1번 디바이스 해제
			KPNSSystemController.getInstance(mContext).kpnsServiceStop();
		}
		
	}

	public boolean isServiceOn() {
		boolean result = false;
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> lists = manager.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < lists.size(); i++) {
			result = true;
		}
		return result;
	}

	/**
	 * Safe to call repeatedly, as each part is created only when null; getLooper waits until the
	 * new thread has its looper, so the handler can be built straight after start.
	 */
	public static void KpnsHandlerStart() {
		Log.d("KpnsHandlerStart-mHandlerThread:" + mHandlerThread + "-mAPIHandler:" + mAPIHandler);
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("API Thread");
			mHandlerThread.start();
		}

		if (mAPIHandler == null) {
			mAPIHandler = new APIHandler(mHandlerThread.getLooper());

		}

	}

	/**
	 * Also called from APIHandler and KpnsHandler on the API thread itself; quitting there lets
	 * the current message finish before the loop ends.
	 */
	public static void KpnsHandlerStop() {
		Log.d("KpnsHandlerStop-mHandlerThread:" + mHandlerThread + "-mAPIHandler:" + mAPIHandler);
		Log.d("KpnsHandlerStop-KPNSSystemController.getInstance(mContext).isServiceOn():" + KPNSSystemController.getInstance(mContext).isServiceOn());
		
		
		if (mHandlerThread != null) {
			// Looper.quit drops messages still queued without delivering them; with the fields
			// nulled, the next KpnsHandlerStart makes a fresh thread and handler.
			mHandlerThread.getLooper().quit();
			mHandlerThread = null;

		}

		if (mAPIHandler != null) {
			// A null token removes every pending callback and message on this handler.
			mAPIHandler.removeCallbacksAndMessages(null);
			mAPIHandler = null;
		}

		Log.d("isMyServiceRunning:" + PuddingUtil.isMyServiceRunning(mContext, "com.eltarix.kpns.service.KPNSMessageService"));
	}

	/**
	 * Runs the push service calls on the API thread so the blocking requests stay off the caller's
	 * thread.
	 */
	private static class APIHandler extends Handler {
		APIHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg != null) {

				KPNSLog.debug('e', "message = " + msg.what);

				Log.d("APIHandler-msg.what =" + msg.what);

				// Stays null when the call throws or msg.what matches no case; then nothing past
				// the log line happens.
				String result = null;// jsonpost 호출 결과 저장

				try {
					switch (msg.what) {

					case MESSAGE_WHAT_DEVICE_REGISTRY:
						result = KPNSSystemController.getInstance(mContext).kpnsDeviceRegister(true);
						break;

					case MESSAGE_WHAT_DEVICE_UNREGISTRY:
						result = KPNSSystemController.getInstance(mContext).kpnsDeviceUnRegister(true);
						break;

					case MESSAGE_WHAT_GROUP_REGISTRY:// 그룹등록
						// The group cases read the group name from msg.obj as a String;
						// sendAPIHandlerMessage sets no obj, so these need a message built with
						// one.
						result = KPNSSystemController.getInstance(mContext).kpnsGroupRegister((String) msg.obj);
						break;

					case MESSAGE_WHAT_GROUP_UNREGISTRY:
						result = KPNSSystemController.getInstance(mContext).kpnsGroupUnRegister((String) msg.obj);
						break;

					}
				} catch (Exception e) {
					// Any exception from the calls is caught here; it is logged only when it has a
					// message.
					if (e != null && e.getMessage() != null)
						Log.e(LOGTAG, e.getMessage());
				}

				Log.d("msg.what =" + msg.what + "-result = " + result);

				// A null result is ignored, an empty one only logs "return", and anything else is
				// parsed as JSON.
				if (result != null) {
					if (!"".equals(result)) {

						try {
							JSONObject objcet = new JSONObject(result);

							// The reply must be a JSON object with a "msg" field; non-JSON text or
							// a missing field throws JSONException, which the catch below logs.
							String jMsgStr = objcet.getString("msg");
							if (jMsgStr != null) {
								Log.d(LOGTAG, jMsgStr);
								if (jMsgStr.equals("success")) {

									// On "success", a device registration goes on to callKpns and
									// a device unregistration stops the handler thread; a
									// successful group call does nothing further.
									if (msg.what == MESSAGE_WHAT_DEVICE_REGISTRY) {
										// 이제서야 실제 kpns등록 성공.(디바이스토큰을 kpns에 등록 완료한 시점)
										callKpns();
									} else if (msg.what == MESSAGE_WHAT_DEVICE_UNREGISTRY) {
										// kpns 해제도 성공..따라서 handler도 해제한다.
										PuddingSettings.KpnsHandlerStop();
									}

								} else if (jMsgStr.equals("fail")) {
									// A "fail" reply is read for an "E" field, which is only
									// logged; if it is missing, getString throws and the catch
									// below logs that instead.
									String jErrorMsgStr = objcet.getString("E");
									if (jErrorMsgStr != null) {
										Log.d(LOGTAG, jErrorMsgStr);
									}
								}

							}

						} catch (JSONException e1) {
							KPNSLog.debug('e', e1.getMessage());
						}

					} else {
						KPNSLog.debug('e', "return");
						//원인을 알지 못할 error발생..(ex)네트워크 등...
					}
				}

			}

		}

	}

	public synchronized static void setTimelineComments(Comments comments) {
		PuddingSettings.timelineComments = comments;
	}

	public static Comments getTimelineComments() {
		return PuddingSettings.timelineComments;
	}

	// ******************************************************************************
	// HANDLER
	// ******************************************************************************
	public static class KpnsHandler extends Handler {
		/**
		 * Every message, whatever its what value and even one no case matches, ends with
		 * KpnsHandlerStop after the switch.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DATA_UPDATE_FAIL: // 최종 갱신 실패.
				Log.d("KPNS-DATA_UPDATE_FAIL");
				PuddingNetException obj = (PuddingNetException) msg.obj;

				break;

			case DATA_UPDATE_SUCCESS:// 최종 갱신 성공
				Log.d("KPNS-DATA_UPDATE_SUCCESS");

				break;

			case KPNS_START:

				Log.d("KPNS-START");
				break;

			}

			KpnsHandlerStop();
		}

	}

	public static int getDeviceWidth() {
		// The "W" or "H" argument selects which display dimension PuddingUtil returns; the height
		// getter below passes "H".
		return PuddingUtil.getDeviceDisplay(mContext, "W");
	}

	public static int getDeviceHeight() {
		return PuddingUtil.getDeviceDisplay(mContext, "H");
	}

	/**
	 * Creates the list on first use, ignores a null timeline and allows the same timeline to be
	 * added more than once.
	 */
	public static void addDeleteTimeline(Timeline timeline) {
		Bitmap bitmap;
		if (mDeleteTimelineList == null) {
			mDeleteTimelineList = new ArrayList<Timeline>();
		}

		if (timeline != null) {
			bitmap = timeline.getPhotoBitmap();
			if (bitmap != null && bitmap.isRecycled()) {
				bitmap.recycle();
			}

			bitmap = timeline.getProfileBitmap();
			if (bitmap != null && bitmap.isRecycled()) {
				bitmap.recycle();
			}

			// Both bitmap references are cleared before the timeline is stored, so the kept list
			// does not hold the images.
			timeline.setPhotoBitmap(null);
			timeline.setProfileBitmap(null);

			mDeleteTimelineList.add(timeline);
		}
	}

	public static List<Timeline> getDeleteTimelineList() {
		return mDeleteTimelineList;
	}

	public static void clearDeleteTimelineList() {
		// Nulls the list instead of emptying it, so getDeleteTimelineList returns null until the
		// next addDeleteTimeline.
		mDeleteTimelineList = null;
	}

	public static boolean isAppGeneralAlertView() {
		return mIsAppGeneralAlertView;
	}

	public static void setIsAppGeneralAlertView(boolean is) {
		mIsAppGeneralAlertView = is;
	}

	public static boolean isAppUpdateAlertView() {
		return mIsAppUpdateAlertView;
	}

	public static void setIsAppUpdateAlertView(boolean is) {
		mIsAppUpdateAlertView = is;
	}

	public static String getLocaleInfo() {
		// Joins language and country with "_", for example "ko" and "KR" give "ko_KR"; a locale
		// without a country gives a trailing underscore such as "en_".
		return (mContext.getResources().getConfiguration().locale).getLanguage() + "_" + (mContext.getResources().getConfiguration().locale).getCountry();
	}

	public static void setFacebookOn(boolean is) {
		mIsFacebookOn = is;
	}

	public static boolean isFacebookOn() {
		return mIsFacebookOn;
	}

	public static void setTwitterOn(boolean is) {
		mIsTwitterOn = is;
	}

	public static boolean isTwitterOn() {
		return mIsTwitterOn;
	}

	public static void setFlickerOn(boolean is) {
		mIsFlickerOn = is;
	}

	public static boolean isFlickerOn() {
		return mIsFlickerOn;
	}

	public static void setTumblrOn(boolean is) {
		mIsTumblrOn = is;
	}

	public static boolean isTumblrOn() {
		return mIsTumblrOn;
	}

	/**
	 * Sends a message that carries only the what code, so it suits the two device messages but not
	 * the group ones, which read msg.obj.
	 */
	public static void sendAPIHandlerMessage(int messageType) {
		Log.d("sendAPIHandlerMessage = " + messageType);
		// The message is dropped without notice when KpnsHandlerStart has not run or
		// KpnsHandlerStop has already cleared the handler.
		if (mAPIHandler != null) {
			mAPIHandler.sendMessage(mAPIHandler.obtainMessage(messageType));
		}
	}

}
