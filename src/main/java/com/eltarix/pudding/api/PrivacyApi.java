/*
 * Static wrappers over the user privacy and follow-request endpoints. Each method builds the
 * endpoint from the stored user id, or from the id passed in, and adds the token query from
 * getPrivateParam or setPrivateParam. It then calls a NetworkUtil GET, POST or DELETE and parses
 * the body with JsonDataParser. After parsing, it checks the response meta: a missing meta throws
 * code 1007, and a non-OK meta code throws 1006 with the server's code and message. Any other
 * exception is rethrown as code 1000 carrying only its message.
 */
package com.eltarix.pudding.api;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.data.Meta;
import com.eltarix.pudding.data.Privacy;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.util.PLog;

import java.util.List;

public class PrivacyApi {
	private static final PLog Log = new PLog("PrivacyApi");

	private Privacy mPrivacy = null;

	/**
	 * getMyPicturePrivacyStatus(공개여부조회)
	 */

	public static List<Privacy> getMyPicturePrivacyStatus() throws PuddingNetException {

		List<Privacy> list = null;
		String code = "";

		try {

			Log.d("getMyPicturePrivacyStatus=>"
					+ "https://api.photoapp.example/v1/user/"
							+ PuddingPreference.getUserId() + "/privacy");

			// The query built by getPrivateParam is passed separately from the URL.
			String jsonData = NetworkUtil.RequestGet(getPrivateParam(), "https://api.photoapp.example/v1/user/"
					+ PuddingPreference.getUserId() + "/privacy");
			Log.d("getMyPicturePrivacyStatus=>" + jsonData);

			// Parsed before the meta check, so a parser exception is reported as code 1000 even if
			// the meta also holds an error.
			list = JsonDataParser.getMyPicturePrivacyStatus(jsonData);

			Meta meta = JsonDataParser.getMeta(jsonData);
			// A body without a meta block is treated as an empty response, code 1007.
			if (meta == null) {
				throw new PuddingNetException("1007", "Data is null from api");
			}
			// Any server meta code other than OK becomes 1006, keeping the server code as text and
			// its error message.
			if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK) {
				throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
			}

		} catch (PuddingNetException pne) {
			// The code is kept only so the finally block can log it; the same exception is
			// rethrown unchanged.
			code = pne.getCode();
			Log.d("getMyPicturePrivacyStatus-PuddingNetException=>" + code);
			throw pne;
		} catch (Exception ex) {
			Log.d("getMyPicturePrivacyStatus-Exception=>" + code);
			// Parse errors and runtime exceptions end up here; since code is still empty, the
			// finally block logs an empty code for this path.
			throw new PuddingNetException("1000", ex.getMessage());
		} finally {
			Log.d("Code=>" + code);
		}

		return list;
	}

	/**
	 * setMyPicturePrivacyStatus(공개 여부 설정) 
	 * --BODY 없음
	 */

	public static Privacy setMyPicturePrivacyStatus(String privacy) throws PuddingNetException {

		Privacy list = null;
		String code = "";

		try {

			Log.d("setMyPicturePrivacyStatus=>"
					+ "https://api.photoapp.example/v1/user/"
					+ PuddingPreference.getUserId() + "/privacy");

			// Unlike the other calls, this sends the privacy value together with the token by
			// POST, using setPrivateParam.
			String jsonData = NetworkUtil.RequestPost(setPrivateParam(privacy), "https://api.photoapp.example/v1/user/"
					+ PuddingPreference.getUserId() + "/privacy");
			Log.d("setMyPicturePrivacyStatus=>" + jsonData);

			// The response is parsed as a single Privacy, not as a list.
			list = JsonDataParser.getMyPicturePrivacyChange(jsonData);

			Meta meta = JsonDataParser.getMeta(jsonData);
			if (meta == null) {
				throw new PuddingNetException("1007", "Data is null from api");
			}
			if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK) {
				throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
			}

		} catch (PuddingNetException pne) {
			code = pne.getCode();
			Log.d("setMyPicturePrivacyStatus-PuddingNetException=>" + code);
			throw pne;
		} catch (Exception ex) {
			Log.d("setMyPicturePrivacyStatus-Exception=>" + code);
			throw new PuddingNetException("1000", ex.getMessage());
		} finally {
			Log.d("Code=>" + code);
		}

		return list;
	}

	/**
	 * requestPrivacyFollow(프로필 통한 follow request)
	 */

	public static List<Privacy> requestPrivacyFollow() throws PuddingNetException {

		List<Privacy> list = null;
		String code = "";

		try {

			Log.d("requestPrivacyFollow=>"
					+ "https://api.photoapp.example/v1/user/"
					+ PuddingPreference.getUserId() + "/folow/request");

			// Uses the stored current user id, whereas agree and reject use the id passed in.
			String jsonData = NetworkUtil.RequestPost(getPrivateParam(), "https://api.photoapp.example/v1/user/"
					+ PuddingPreference.getUserId() + "/folow/request");
			Log.d("requestPrivacyFollow=>" + jsonData);
			// Parsed with the same list parser as the privacy status query.
			list = JsonDataParser.getMyPicturePrivacyStatus(jsonData);

			Meta meta = JsonDataParser.getMeta(jsonData);
			if (meta == null) {
				throw new PuddingNetException("1007", "Data is null from api");
			}
			if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK) {
				throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
			}

		} catch (PuddingNetException pne) {
			code = pne.getCode();
			Log.d("requestPrivacyFollow-PuddingNetException=>" + code);
			throw pne;
		} catch (Exception ex) {
			Log.d("requestPrivacyFollow-Exception=>" + code);
			throw new PuddingNetException("1000", ex.getMessage());
		} finally {
			Log.d("Code=>" + code);
		}

		return list;
	}

	
	/**
	 * agreePrivacyFollow(프로필 follow request 승인)
	 */

	public static Privacy agreePrivacyFollow(long userId) throws PuddingNetException {

		Privacy list = null;
		String code = "";

		try {

			Log.d("agreePrivacyFollow=>"
					+ "https://api.photoapp.example/v1/user/"+ userId + "/grant");

			// userId is the user whose request is granted; the request is a POST to that user's
			// grant path.
			String jsonData = NetworkUtil.RequestPost(getPrivateParam(), "https://api.photoapp.example/v1/user/"
					+ userId + "/grant");
			Log.d("agreePrivacyFollow=>" + jsonData);
			
			list = JsonDataParser.getMyPicturePrivacyChange(jsonData);

			Meta meta = JsonDataParser.getMeta(jsonData);
			if (meta == null) {
				throw new PuddingNetException("1007", "Data is null from api");
			}
			if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK) {
				throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
			}

		} catch (PuddingNetException pne) {
			code = pne.getCode();
			Log.d("agreePrivacyFollow-PuddingNetException=>" + code);
			throw pne;
		} catch (Exception ex) {
			Log.d("agreePrivacyFollow-Exception=>" + code);
			throw new PuddingNetException("1000", ex.getMessage());
		} finally {
			Log.d("Code=>" + code);
		}

		return list;
	}
	

	/**
	 * rejectPrivacyFollow(프로필 follow request 거절)
	 * 
	 */

	public static Privacy rejectPrivacyFollow(long userId) throws PuddingNetException {

		Privacy list = null;
		String code = "";

		try {

			Log.d("deletePrivacyFollow=>"
					+ "https://api.photoapp.example/v1/user/"+ userId + "/grant");

			// Rejecting sends a DELETE to the same grant path that agreePrivacyFollow posts to;
			// the log tags here say deletePrivacyFollow.
			String jsonData = NetworkUtil.RequestDelete(getPrivateParam(), "https://api.photoapp.example/v1/user/"
					+ userId + "/grant");
			Log.d("deletePrivacyFollow=>" + jsonData);

			list = JsonDataParser.getMyPicturePrivacyChange(jsonData);

			Meta meta = JsonDataParser.getMeta(jsonData);
			if (meta == null) {
				throw new PuddingNetException("1007", "Data is null from api");
			}
			if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK) {
				throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
			}

		} catch (PuddingNetException pne) {
			code = pne.getCode();
			Log.d("deletePrivacyFollow-PuddingNetException=>" + code);
			throw pne;
		} catch (Exception ex) {
			Log.d("deletePrivacyFollow-Exception=>" + code);
			throw new PuddingNetException("1000", ex.getMessage());
		} finally {
			Log.d("Code=>" + code);
		}

		return list;
	}

	/**
	 * getMyPrivacyFollowList(나의 Private 계정의 Follow Request 조회)
	 */

	public static List<Privacy> getMyPrivacyFollowList() throws PuddingNetException {

		List<Privacy> list = null;
		String code = "";

		try {

			Log.d("getMyPrivacyFollowList=>"
					+ "https://api.photoapp.example/v1/user/"
					+ PuddingPreference.getUserId() + "/follow/requests/");

			// The path ends with a slash, unlike the count path below, which extends it with
			// "count".
			String jsonData = NetworkUtil.RequestGet(getPrivateParam(), "https://api.photoapp.example/v1/user/"
					+ PuddingPreference.getUserId() + "/follow/requests/");
			Log.d("getMyPrivacyFollowList=>" + jsonData);

			list = JsonDataParser.getMyPicturePrivacyStatus(jsonData);

			Meta meta = JsonDataParser.getMeta(jsonData);
			if (meta == null) {
				throw new PuddingNetException("1007", "Data is null from api");
			}
			if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK) {
				throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
			}

		} catch (PuddingNetException pne) {
			code = pne.getCode();
			Log.d("getMyPrivacyFollowList-PuddingNetException=>" + code);
			throw pne;
		} catch (Exception ex) {
			Log.d("getMyPrivacyFollowList-Exception=>" + code);
			throw new PuddingNetException("1000", ex.getMessage());
		} finally {
			Log.d("Code=>" + code);
		}

		return list;
	}
	

	/**
	 * getMyPrivacyFollowRequestCount(나의 Private 계정의 Follow Request 숫자 조회)
	 */

	public static Privacy getMyPrivacyFollowRequestCount() throws PuddingNetException {

		Privacy list = null;
		String code = "";

		try {

			Log.d("getMyPrivacyFollowRequestCount=>"
					+ "https://api.photoapp.example/v1/user/"
							+ PuddingPreference.getUserId() + "/follow/requests/count");
			
			String jsonData = NetworkUtil.RequestGet(getPrivateParam(), "https://api.photoapp.example/v1/user/"
					+ PuddingPreference.getUserId() + "/follow/requests/count");
			Log.d("getMyPrivacyFollowRequestCount=>" + jsonData);
			
			// The count response is parsed into a Privacy object and not returned as a number.
			list = JsonDataParser.getPrivacyFollowRequestCount(jsonData);

			Meta meta = JsonDataParser.getMeta(jsonData);
			if (meta == null) {
				throw new PuddingNetException("1007", "Data is null from api");
			}
			if (meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK) {
				throw new PuddingNetException("1006", "" + meta.getCode(), meta.getError_message());
			}

		} catch (PuddingNetException pne) {
			code = pne.getCode();
			Log.d("getMyPrivacyFollowRequestCount-PuddingNetException=>" + code);
			throw pne;
		} catch (Exception ex) {
			Log.d("getMyPrivacyFollowRequestCount-Exception=>" + code);
			throw new PuddingNetException("1000", ex.getMessage());
		} finally {
			Log.d("Code=>" + code);
		}

		return list;
	}
	
	/**
	 * Returns the token query with its leading '?'. Example: token abc gives "?token=abc". A null
	 * token is appended as the text "null", because StringBuffer does that.
	 */
	public static String getPrivateParam() {
		StringBuffer sb = new StringBuffer();
		sb.append("?token=").append(PuddingPreference.getUserToken());
		return sb.toString();
	}
	
	
	/**
	 * Example: privacy 1 and token abc give "?privacy=1&token=abc"; the privacy value is appended
	 * without URL encoding.
	 */
	public static String setPrivateParam(String privacy) {
		StringBuffer sb = new StringBuffer();
		sb.append("?privacy=").append(privacy);
		sb.append("&token=").append(PuddingPreference.getUserToken());
		return sb.toString();
	}
	
}
