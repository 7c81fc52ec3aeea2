/*
 * Holds the backend endpoint URLs shared by the API classes and builds the token, client id and
 * device id query fragments from PuddingPreference. It also fetches the popular-photo list.
 * Subclasses such as the app-init and upload APIs reach these constants and helpers through
 * inheritance. Several templates carry {0} and {1} placeholders that must be filled in before use.
 * getPopularList issues a GET, parses the JSON, and turns every failure into PuddingNetException.
 */
package com.eltarix.pudding.api;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.data.Popular;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.util.PLog;

import java.util.List;

public class PuddingApi {

	private static final PLog Log = new PLog("ProfileApi");
	
	final static String FACEBOOK_LOGIN_HTTP_URL = "https://api.backend.example/v1/authorize/facebook";
	final static String PHOTO_DELETE_HTTP_URL = "https://api.backend.example/v1/photo";
	final static String APP_INIT_HTTP_URL = "https://api.backend.example/v1/init";
	/**
	 * This is evaluated once, at class initialization. A later change to the stored upload host
	 * therefore does not reach this constant or the RETRY, IMAGE and META upload URLs built from
	 * it, while GET_IMAGE_UPLOAD_URL and GET_RETRY_UPLOAD_URL re-read the preference on each call.
	 */
	final static String UPLOAD_HTTP_URL = "https://" + PuddingPreference.getCurrenttUploadApiUrl(); 

	public final static String 	RETRY_UPLOADHTTP_URL = UPLOAD_HTTP_URL + "/retry";

	final static String PROFILE_MAIN_HTTP_URL = "https://api.backend.example/v1/user/";

	final static String TIMELINE_HTTP_URL = "https://api.backend.example/v1/user/timeline";
	final static String TIMELINE_EMOTION_HTTP_URL ="https://api.backend.example/v1/photo/emotion/{0}/photos";

	final static String TAG_SEARCH_TAG_HTTP_URL = "https://api.backend.example/v1/photo/tag/search?";
	final static String TAG_SEARCH_MUSIC_TAG_HTTP_URL = "https://api.backend.example/v1/photo/music/search?";
	final static String TAG_SEARCH_PHOTO_HTTP_URL = "https://api.backend.example/v1/photo/tag";
	final static String TAG_MUSIC_SEARCH_PHOTO_HTTP_URL = "https://api.backend.example/v1/photo/music";
	final static String TAG_MUSIC_ARTIST_INFO_HTTP_URL = "https://api.backend.example/v1/music/artist/{0}/info";

	final static String LOCATION_SEARCH_PHOTO_HTTP_URL = "https://api.backend.example/v1/photo/location";
	final static String MYLOCATION_HTTP_URL = "https://api.backend.example/v1/photo/nearby";
	final static String NEWS_UPDATE_HTTP_URL = "https://api.backend.example/v1/user/feed/";
	public final static String PROFILE_SET_LOGOUT_HTTP_URL = "https://api.backend.example/v1/authorize";
	public final static String PROFILE_SET_PUSH_HTTP_URL = "https://api.backend.example/v1/user/push";
	/**
	 * This is the same address as PROFILE_SET_PUSH_HTTP_URL; the two differ only in visibility.
	 */
	final static String PROFILE_GET_PUSH_HTTP_URL = "https://api.backend.example/v1/user/push";
	final static String	PROFILE_LOCATION_PROTECTION_HTTP_URL = "https://api.backend.example/v1/photo/location/protection";
	final static String PROFILE_PRE_REVOCATION_HTTP_URL = "https://api.backend.example/v1/revocation";
	/**
	 * Positional placeholders: {0} takes the first value and {1} the second, in that order.
	 */
	final static String	PROFILE_LOCATION_SEARCH_HTTP_URL = "https://api.backend.example/v1/user/{0}/location/{1}/photos";
	final static String PROFILE_TAG_SEARCH_HTTP_URL = "https://api.backend.example/v1/user/{0}/tag/{1}/photos";
	final static String PROFILE_MUSIC_SEARCH_HTTP_URL = "https://api.backend.example/v1/user/{0}/music/{1}/photos";	
	final static String PROFILE_TIMELINE_HTTP_URL = "https://api.backend.example/v1/user/{0}/photos";
	final static String PROFILE_DUPLICATE_NICKNAME_HTTP_URL = "https://api.backend.example/v1/user/duplicate";
	final static String PROFILE_IS_CONNECTED_SNS_HTTP_URL = "https://api.backend.example/v1/user/external/sns";
	final static String USER_COMMENT_LIST_HTTP_URL = "https://api.backend.example/v1/photo/{0}/comments";
	final static String USER_COMMENT_WRITE_HTTP_URL = "https://api.backend.example/v1/photo/{0}/comment" ;
	final static String USER_COMMENT_DEL_HTTP_URL = "https://api.backend.example/v1/photo/{0}/comments/{1}" ;
	final static String PHOTO_CONTENT_MODIFY_HTTP_URL = "https://api.backend.example/v1/photo/{0}/caption/edit";
	final static String PHOTO_LIKE_HTTP_URL = "https://api.backend.example/v1/photo";

	final static String TIMELINE_PHOTO_SINGLE_HTTP_URL = "https://api.backend.example/v1/photo/{0}";
	final static String TIMELINE_MISSION_HTTP_URL = "https://api.backend.example/v1/mission";
	final static String POPULAR_PHOTO_HTTP_URL = "https://api.backend.example/v1/photo/popular";
	public final static String DISCOVERY_HTTP_URL = "https://api.backend.example/v1/photo/trend";
	public static final String IMAGE_UPLOAD_HTTP_URL = UPLOAD_HTTP_URL;
	public static final String META_UPLOAD_HTTP_URL = UPLOAD_HTTP_URL + "/meta";
	
	public static final String GET_IMAGE_UPLOAD_URL()
	{
		return "https://" + PuddingPreference.getCurrenttUploadApiUrl();
	}
	/**
	 * Unlike the other two getters, this returns a fixed host and path rather than the stored
	 * upload host. It is also a different address from META_UPLOAD_HTTP_URL.
	 */
	public static final String  GET_META_UPLOAD_URL()
	{
		return "https://api.backend.example/v1/photo/upload/meta";
	}
	public static final String  GET_RETRY_UPLOAD_URL()
	{
		return "https://" + PuddingPreference.getCurrenttUploadApiUrl() + "/retry";
	}
	public static final String EXTERNAL_SNS_URL = "https://api.backend.example/v1/user/external/sns";
	public static final String EXTERNAL_PUDDING_USER = "https://api.backend.example/v1/user/connected";

	// Authorized parameter
	public static String getTokenParam() {		
		// A null or whitespace-only token yields the bare "token=", so the parameter is always
		// present. Otherwise the stored token is appended without trimming.
		if(PuddingPreference.getUserToken()!=null && PuddingPreference.getUserToken().trim().length() !=0){
			return "token=" + PuddingPreference.getUserToken();
		}
		else
			return "token=" ;
	}
	public static String getUserToken() {
		return PuddingPreference.getUserToken();
	}
	public static String getClientIdParam() {
		// There is no null check. A null client id becomes the text "client_id=null" through
		// string concatenation; the same holds for the device id below.
		return "client_id=" + PuddingPreference.getClientId();
	}
	public static String getKpnsDeviceIdParam() {		
		return "client_token=" + PuddingPreference.getKpnsDeviceId();
	}
	public static String getKpnsDeviceId() {
		return PuddingPreference.getKpnsDeviceId();
	}	
	public static String getClientId() {
		return PuddingPreference.getClientId();
	}

	/**
	 * Popular photo
	 * @return <List>Popular
	 * @throws PuddingNetException - PuddingNetException
	 */
	public static List<Popular> getPopularList() throws PuddingNetException 
	{
		// If the parser returns null, the size call below throws, and the generic handler reports
		// it as code "1000".
		List<Popular> list = null;

		// This is set only when a PuddingNetException is caught, so the finally log shows an empty
		// code on success.
		String code = "";

		try
		{

			String apiUrl="";

			apiUrl=POPULAR_PHOTO_HTTP_URL;

			Log.d("apiUrl=>"+apiUrl);

			// The first argument carries the query string, and other callers pass one beginning
			// with "?". It is empty here, so no token or client id is sent.
			String jsonData = NetworkUtil.RequestGet("", apiUrl);

			Log.d("jsonData=>"+jsonData);

			list = JsonDataParser.getPopularList(jsonData);

			Log.d("list=>"+list.size());

		}
		catch (PuddingNetException e) {

			code = e.getCode();
			Log.d(e.getMessage());
			// The exception is rethrown as a new one with the same code and message, which drops
			// the original stack trace.
			throw new PuddingNetException(code, e.getMessage());

		}
		catch (Exception e) {

			// Any other failure, such as a parse error or the size call on a null list, becomes
			// code "1000".
			throw new PuddingNetException("1000", e.getMessage());

		}
		finally
		{
			// This runs on both the success and the failure paths.
			Log.d("Code=>"+code);
		}

		return list;
	}


}
