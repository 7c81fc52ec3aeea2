/*
 * Builds the app-init query and sends it as a GET to the init endpoint, then parses the reply into
 * a PuddingAppInit. The query is made from the app version, stored HTML version, time zone, OS
 * version, last init call time and device model. Network errors pass through unchanged, and any
 * other failure becomes code "1000".
 */
package com.eltarix.pudding.api;

import android.content.Context;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.data.PuddingAppInit;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;

import java.net.URLEncoder;

public class PuddingAppInitApi extends PuddingApi{

	private static final PLog Log = new PLog("AppInitApi");

	public static PuddingAppInit getAppInitInfo(Context context) throws PuddingNetException {

 
		try {
			// Placeholders {0} to {5} are filled from paramStrs by index, so the array order must
			// match the parameter names. The token and client id are concatenated directly,
			// without encoding.
			String param =  "app_version={0}&html_version={1}&time_zone={2}&os={3}&last_time={4}&terminal={5}&" + getTokenParam() + "&client_id=" + PuddingPreference.getClientId() ;
 
			String tTimeStamp = "";

			tTimeStamp = "" + (System.currentTimeMillis() / 1000L);			
			long lastTime = PuddingPreference.gettLastApiInitCallTime();
			String[] paramStrs = new String[6];
			paramStrs[0] = StringUtil.getUrlEncodeString(PuddingUtil.getAppVersionName(context)); 
			paramStrs[1] = StringUtil.getUrlEncodeString(PuddingPreference.getCurrentHtmlVersion());
			paramStrs[2] = StringUtil.getUrlEncodeString(PuddingUtil.getTimeZone()); 
			// The encoded version is prefixed with "Android", so version 4.4 gives "Android4.4".
			// This uses the single-argument URLEncoder.encode, unlike the StringUtil helper used
			// for the other values.
			paramStrs[3] = "Android" + URLEncoder.encode(PuddingUtil.getOSVersion()); 
			// A long prints as digits only, so it needs no encoding.
			paramStrs[4] = ""+lastTime;
			paramStrs[5] = StringUtil.getUrlEncodeString(PuddingUtil.getModel());
			Log.i("clientId", "clientId=>" + PuddingPreference.getClientId());
			param = StringUtil.getMsgformat(param, paramStrs);

			String apiUrl = PuddingApi.APP_INIT_HTTP_URL;
			apiUrl = apiUrl  + "?"+param;
			// the query carries the user token, so only the base URL is logged
			Log.d("API URL=>"+PuddingApi.APP_INIT_HTTP_URL);

			String jsonData = NetworkUtil.RequestGet("", apiUrl);
			Log.d("jsonData=>"+jsonData);

			return JsonDataParser.getAppInitInfo(jsonData);
		}
		catch (PuddingNetException e) {
			// The exception is rethrown as is, keeping the server code, so the generic handler
			// below does not replace it with "1000".
			throw e;
		}
		catch (Exception e) {
			Log.e(e.getMessage(),e);
			throw new PuddingNetException("1000", e.getMessage());
		}
	}
}
