/*
 * Static calls for profile endpoints: a user's photo timeline, profile lookup by id or user name
 * with the raw JSON cached to a file, follow state changes, push token registration and a validity
 * check. Query strings start from getTokenParam, with getClientIdParam added for the write calls,
 * and requests go through NetworkUtil with the whole URL and an empty first argument. Every
 * exception leaves as a PuddingNetException, with unexpected ones mapped to code 1000. Only
 * setFollow, setKpnsToken and isValid check the response meta; the two read calls return whatever
 * the parser yields.
 */
package com.eltarix.pudding.api;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.data.Meta;
import com.eltarix.pudding.data.Profile;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;

public class ProfileApi extends PuddingApi {
	private static final PLog Log = new PLog("ProfileApi");


	public static List<Timeline> getProfileTimeLineList(int listCount, String userid, long lastPhotoId) throws PuddingNetException {
		String code="";
		List<Timeline> list = null;
		try {
			// The query starts with the token parameter, so later parts are joined with '&'.
			String param = getTokenParam() + "&count="+ listCount + "&image_size=" + PuddingSettings.getImagePhotoThum();

			// A positive last photo id adds max for paging; 0 or a negative value leaves it out.
			if(lastPhotoId > 0){
				param += "&max="+lastPhotoId;
			}

			// userid fills the {0} placeholder, and the parameters follow after '?'.
			String apiUrl = StringUtil.getMsgformat(	"https://api.photoapp.example/v1/user/{0}/photos", userid) + "?"+ param;
			Log.d("apiUrl=>" + apiUrl);

			String jsonData = NetworkUtil.RequestGet("",apiUrl);

			Log.d("jsonData=>" + jsonData);

			list = JsonDataParser.getTimeLineList(jsonData);

			// If the parser returns null, this line throws, and the generic catch turns that into
			// code 1000.
			Log.d("list=>" + list.size());
		} catch (PuddingNetException ex) {
			code = ex.getCode();
			Log.d(ex.getMessage());
			// The rebuilt exception carries only the code and the message.
			throw new PuddingNetException(code, ex.getMessage());
		} catch (Exception ex) {
			throw new PuddingNetException("1000", ex.getMessage());
		} finally {
			Log.d("Code=>" + code);
		}
		return list;
	}	
	

	/**
	 * getProfile
	 */

	
	public static Profile getProfile(String userid, String sfrom) throws PuddingNetException {

		Profile profile = null;
		String code = "";
		
		try {

			// sfrom "name" looks the user up by user name
			String apiUrl;
			if(sfrom != null && sfrom.equals("name") ){
				apiUrl = "https://api.photoapp.example/v1/user/"
							+userid + "/byusername?"+getTokenParam();
			}else{
				apiUrl = "https://api.photoapp.example/v1/user/"
					+userid + "?"+getTokenParam();
			}
			
			Log.d("apiUrl=>" + apiUrl);
			String jsonData = NetworkUtil.RequestGet("",apiUrl);

			Log.d("jsonData=>" + jsonData);
			profile = JsonDataParser.getProfile(jsonData);

			// A null profile returns null at once, with no cache file written; the finally log
			// still runs.
			if(profile == null) return null;

			// cache under the numeric id when looked up by name
			if(sfrom != null && sfrom.equals("name") ){
				saveProfileCache(String.valueOf(profile.getId()),jsonData);
			}else{
				saveProfileCache(userid,jsonData);
			}

		} catch (PuddingNetException ex) {
			code = ex.getCode();
			new PuddingNetException(code, ex.getMessage());
			Log.d("getProfile-PuddingNetException:" + ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			throw new PuddingNetException("1000", ex.getMessage());
		} finally {
			Log.d("Code=>" + code);
		}

		return profile;
	}

	/**
	 * Writes the JSON to profile_<user_id> under the cache root, creating the folder first and
	 * deleting any old file. Example: user id 42 writes profile_42. Write errors are only logged,
	 * so a caching failure never makes getProfile fail.
	 */
	public static void saveProfileCache(String user_id, String jsonData)
	{
		File file = null;
		BufferedWriter fos = null;

		File cacheDir = new File(PuddingSettings.CACHE_ROOT_DIR+"/puddingTo/userProfileJson");
		if(!cacheDir.exists())
			cacheDir.mkdirs();
		file = new File(PuddingSettings.CACHE_ROOT_DIR+"/puddingTo/userProfileJson/profile_"+user_id);
		Log.d("saveProfileCache:=>" + file);

		if(file.exists()){
			file.delete();
		}

		try{
			PrintWriter pw = new PrintWriter(file);
			fos = new BufferedWriter(pw);
			fos.write(jsonData);
			fos.flush();
		}catch(Exception e){
			Log.e(e.getMessage(),e);
		}finally{
			if(fos != null){
				try{fos.close();}catch(IOException e){}
			}
		}
	}

	public static Profile setFollow(String userid, int followCode) throws PuddingNetException {

		String code = "";
		String apiUrl = "";
		try {

			// 1 follow, 2 unfollow, 3 block, 4 unblock
			if(followCode == 1){
				apiUrl = "https://api.photoapp.example/v1/user/"+userid + "/follow?"+getTokenParam()+"&"+getClientIdParam();
			}else if(followCode == 2){
				apiUrl = "https://api.photoapp.example/v1/user/"+userid + "/unfollow?"+getTokenParam()+"&"+getClientIdParam();
			}else if(followCode == 3){
				apiUrl = "https://api.photoapp.example/v1/user/"+userid + "/block?"+getTokenParam()+"&"+getClientIdParam();
			}else if(followCode == 4){
				apiUrl = "https://api.photoapp.example/v1/user/"+userid + "/unblock?"+getTokenParam()+"&"+getClientIdParam();
			}
			Log.d("setFollow URL=>" + apiUrl);


			String jsonData = NetworkUtil.RequestPost("",apiUrl);
			Log.d("jsonData=>" + jsonData);
			// Parsed before the meta check, and returned only when the meta code is OK.
			Profile profile = JsonDataParser.getProfile(jsonData);

			Meta meta = JsonDataParser.getMeta(jsonData);
			if(meta == null){
				throw new PuddingNetException("1007", "Data is null from api");
			}
			if(meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK){
				throw new PuddingNetException("1006", ""+meta.getCode(), meta.getError_message());
			}

			return profile;
		} catch (PuddingNetException pne) {
			code = pne.getCode();
			Log.d("setFollow-PuddingNetException=>" + code);
			throw pne;
		} catch (Exception ex) {
			Log.d("setFollow-Exception=>" + code);
			throw new PuddingNetException("1000", ex.getMessage());
		}
	}

	 public static boolean setKpnsToken() throws PuddingNetException {

			String apiUrl = "";
			try {

				// Sends the token, client id and device id with platform=a by POST, with no
				// request body argument.
				apiUrl = "https://api.photoapp.example/v1/user/push/token?"+getTokenParam()+"&"+getClientIdParam();
				apiUrl += "&"+getKpnsDeviceIdParam() + "&platform=a";
				
				Log.d("setKpnsToken URL=>" + apiUrl);


				String jsonData = NetworkUtil.RequestPost("",apiUrl);
				Log.d("jsonData=>" + jsonData);
				
				Meta meta = JsonDataParser.getMeta(jsonData);
				if(meta == null){
					throw new PuddingNetException("1007", "Data is null from api");
				}
				if(meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK){
					throw new PuddingNetException("1006", ""+meta.getCode(), meta.getError_message());
				}

				return true;
			} catch (PuddingNetException pne) {
				// Passed on as is; only unexpected exceptions are mapped to 1000.
				throw pne;
			} catch (Exception ex) {
				throw new PuddingNetException("1000", ex.getMessage());
			}
		}
	 
	  public static boolean isValid() throws PuddingNetException {
	
	      String apiUrl;
	      try {
	          
	          // The encoded OS version is appended straight after "os=Android" with no separator;
	          // for example, version 10 gives os=Android10.
	          apiUrl = "https://api.photoapp.example/v1/user/valid?" +getTokenParam()+"&"+getClientIdParam()+"&os=Android"+URLEncoder.encode(PuddingUtil.getOSVersion());
	          // The device model is URL-encoded, since model names can contain spaces.
	          apiUrl += "&"+"terminal=" + StringUtil.getUrlEncodeString(PuddingUtil.getModel());           
	          
	          
	          Log.d("isValid URL=>" + apiUrl);
	          String jsonData = NetworkUtil.RequestGet("",apiUrl);
	
	          Log.d("isValid=>" + jsonData);
	          
	          Meta meta = JsonDataParser.getMeta(jsonData);
	          if(meta == null){
	              throw new PuddingNetException("1007", "Data is null from api");
	          }
	          if(meta.getCode() != PuddingSettings.HTTP_RESPONSE_META_OK){
	              throw new PuddingNetException("1006", ""+meta.getCode(), meta.getError_message());
	          }
	
	          // Returns true or throws; no path returns false, so callers learn about failure only
	          // through the exception.
	          return true;
	      } catch (PuddingNetException pne) {
	          throw pne;
	      } catch (Exception ex) {
	          throw new PuddingNetException("1000", ex.getMessage());
	      }
	  }
}
