/*
 * Sends the metadata for a photo identified by its server file name and code, and queries the
 * user's linked social accounts. It also checks a FileData before an upload or retry. Both request
 * methods pass NetworkUtil a query string that starts with "?" and carries the token, client id
 * and user id, and both return the raw response text unparsed. CheckMetaUploadData also requires
 * the server file name and code that MetaDataParamter sends, while CheckRetryUploadData needs only
 * a path and a caption.
 */
package com.eltarix.pudding.api;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PuddingUploadApi extends PuddingApi{
	private static final PLog Log = new PLog("PuddingUploadApi");

	/**
	 * UploadData.httpErrorCode for an upload whose local file cannot be read; the upload service
	 * then drops the file. Outside the HTTP status range, and the same number as the app's I/O
	 * error code ("1003").
	 */
	public static final int PUDDING_ERROR_FILE_IO = 1003;
	
	public static String getMetaDataUpload(FileData fileData) throws PuddingNetException {

		try {
		
			String apiUrl = GET_META_UPLOAD_URL();
		
			Log.d("apiUrl=>"+apiUrl);
		
			// Both timing logs measure from this instant. The first runs before any request, so
			// only the second covers the POST.
			long beginms = System.currentTimeMillis();
		
	        Log.e("TEST_UPLOAD", "API SERVER CONNECTION TIME(ms) :: " + Long.toString(System.currentTimeMillis() - beginms));

	        
			// A null file data, upload data, file name or caption makes the builder throw, and the
			// handler below reports that as "1000". CheckMetaUploadData tests these fields first.
			String reValue = NetworkUtil.RequestPost(MetaDataParamter(fileData), apiUrl);

			Log.e("TEST_UPLOAD", "API SERVER RESPONSE TIME(ms) :: " + Long.toString(System.currentTimeMillis() - beginms));

			Log.d("NetworkUtil.RequestPost=>apiUrl=>"+apiUrl);
		
			Log.d("jsonData=>"+reValue);
		
			return reValue;
		}
		catch (Exception e) {

			// Every failure, including a PuddingNetException from the request, is rewrapped with
			// code "1000".
			throw new PuddingNetException("1000", e.getMessage());

		} 
	}
	
	public static String getExternSNS() throws PuddingNetException {

		try {
		
			String apiUrl = EXTERNAL_SNS_URL;
		
			Log.d("apiUrl=>"+apiUrl);
		

			String reValue = NetworkUtil.RequestGet(ExternSNSParameter(), apiUrl);

		
			Log.d("jsonData=>" + reValue);
		
			return reValue;

			}
		catch (Exception e) {
			throw new PuddingNetException("1000", e.getMessage());
		} 
	}
	
	static public boolean CheckMetaUploadData(FileData fileData)
	{
		// Empty strings count as missing, the same as null; a whitespace-only caption passes.
		if(fileData == null 
				||	fileData.getPath() == null	||	fileData.getPath().equals("")
				||	fileData.getUploadData() == null
				||	fileData.getUploadData().getCaption() == null || fileData.getUploadData().getCaption().equals("")
				||	fileData.getUploadData().getServerFileName() == null || fileData.getUploadData().getServerFileName().equals("")
				||	fileData.getUploadData().getServerFileCode() == null || fileData.getUploadData().getServerFileCode().equals(""))		
		{
			return false;
		}
		
		return true;
	}
	static public boolean CheckRetryUploadData(FileData fileData)
	{
		// Same checks as for meta upload, minus the server file name and code.
		if(fileData == null 
				||	fileData.getPath() == null	||	fileData.getPath().equals("")
				||	fileData.getUploadData() == null
				||	fileData.getUploadData().getCaption() == null || fileData.getUploadData().getCaption().equals(""))
		{
			return false;
		}
		
		return true;
	}
	public static String ExternSNSParameter(){
		StringBuffer sb = new StringBuffer();
		
		// The leading "?" makes this a complete query suffix. Values are appended without URL
		// encoding.
		sb.append("?token=")
		.append(PuddingPreference.getUserToken());
		
		sb.append("&client_id=")
		.append(PuddingPreference.getClientId());
		
		sb.append("&uid=")
		.append(PuddingPreference.getUserId());
		
		sb.append("&timezone=").append(PuddingUtil.getTimeZone());
		
		return sb.toString(); 
	}
	public static String MetaDataParamter(FileData fileData){
 
		StringBuffer sb = new StringBuffer();


		sb.append("?token=")
		.append(PuddingPreference.getUserToken());
		
		sb.append("&client_id=")
		.append(PuddingPreference.getClientId());
		
		sb.append("&uid=")
		.append(PuddingPreference.getUserId());
		
		try {
			sb.append("&image=")
			.append(URLEncoder.encode(fileData.getUploadData().getServerFileName(),"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			sb.append("&caption=")
			.append(URLEncoder.encode(fileData.getUploadData().getCaption(),"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Location name and id are sent together, and only when the name is non-empty. A null id
		// with a non-empty name makes URLEncoder.encode throw NullPointerException, which
		// propagates to the caller.
		if(fileData.getUploadData().getLocationName()!=null && !fileData.getUploadData().getLocationName().equals("")){
			try {
				sb.append("&location_name=")
				.append(URLEncoder.encode(fileData.getUploadData().getLocationName(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
			
				e.printStackTrace();
			}
			try {
				sb.append("&location_id=")
				.append(URLEncoder.encode(fileData.getUploadData().getLocationId(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Latitude and longitude are always sent, even when no location name is set.
		sb.append("&latitude=")
		.append(fileData.getUploadData().getLatitude());
		
		sb.append("&longitude=")
		.append(fileData.getUploadData().getLongitude());
		
		// The artist is sent only alongside a non-empty title, with the same null behaviour as the
		// location id.
		if(fileData.getUploadData().getMusicTitle()!=null && !fileData.getUploadData().getMusicTitle().equals("")){
			try {
				sb.append("&music_title=")
				.append(URLEncoder.encode(fileData.getUploadData().getMusicTitle(),"UTF-8"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				sb.append("&music_artist=")
				.append(URLEncoder.encode(fileData.getUploadData().getMusicArtist(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
			 
				e.printStackTrace();
			}
		}

		
		sb.append("&emotion_id=");
		sb.append(fileData.getUploadData().getEmotionId());
		
		sb.append("&filter_id=").append(fileData.getUploadData().getFilterId());
		// Each sharing flag is an int compared with 1, so any other value, 2 included, sends "no".
		sb.append("&site_facebook=").append(fileData.getUploadData().isSiteFacebook() == 1 ? "yes" : "no");
		sb.append("&site_twitter=").append(fileData.getUploadData().isSiteTwitter() == 1 ? "yes" : "no");
		sb.append("&site_flickr=").append(fileData.getUploadData().isSiteFlicker() == 1 ? "yes" : "no");
		sb.append("&site_tumblr=").append(fileData.getUploadData().isSiteTumblr() == 1 ? "yes" : "no");

		sb.append("&code=").append(fileData.getUploadData().getServerFileCode());
		sb.append("&timezone=").append(PuddingUtil.getTimeZone());
		// Sent as UPLOAD_IMAGE_SIZE whatever the file.
		sb.append("&image_size=").append(String.valueOf(PuddingSettings.UPLOAD_IMAGE_SIZE));
		// The user id and file key are joined with an underscore, so user 42 and key 7 give
		// "42_7".
		sb.append("&fsid=").append(PuddingPreference.getUserId()+"_"+fileData.getFileKey());

		// the token part at the start of the query is left out of the log
		Log.d("fResult","meta query=>"+sb.substring(sb.indexOf("&client_id=")));
		return sb.toString(); 
	}
}
