/*
 * Uploads a profile picture file together with username, real name and bio as a multipart request
 * on a separate minimum-priority thread. OnSubmit starts the thread, which fills the shared
 * parameter map with the stored token and client id plus the constructor values and posts them to
 * the user profile endpoint. The response outcome is only logged, and any exception is printed and
 * dropped, so the caller gets no result back.
 */
package com.eltarix.pudding.image;

import android.util.Log;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.net.ResponseData;
import com.eltarix.pudding.util.CryptSHA1;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ImageUpLoader {
	private static final String TAG = ImageUpLoader.class.getSimpleName();
	private Runnable LoadData = null;

	/**
	 * Kept as a field, so a second OnSubmit overwrites the same five keys rather than starting
	 * from an empty map.
	 */
	private HashMap<String, String> paramMap = new HashMap<String, String>();
	
	private File mSelectedPicFile = null;
	private String mNickName 	= null;
	private String mName		= null;
	private String mBio			= null;
	private String mFileParamName = null;
	
	public ImageUpLoader(File img, String fileParamName, final String nickname, final String name, final String bio){
		this.mSelectedPicFile = img;
		this.mNickName = nickname;
		this.mName = name;
		this.mBio = bio;
		this.mFileParamName = fileParamName;
	}
	
	public void OnSubmit() {
		StartGetData();
	}
	
	/**
	 * Each call creates and starts a new thread, so calling OnSubmit twice runs two uploads that
	 * share paramMap.
	 */
	private void StartGetData() {
		LoadData = new Runnable() {
			public void run() {
				getTmpImgUpload();
			}
		};
		Thread thread = new Thread(null, LoadData, TAG);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	
	private void getTmpImgUpload() {
		ResponseData rd = null;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		Date nowDate = new java.util.Date();
		String curDate = dateFormat.format(nowDate);
		CryptSHA1.getCryptSHA1(curDate);

		// Null constructor values are stored as null entries, since HashMap accepts null values.
		paramMap.put("token", PuddingPreference.getUserToken());
		paramMap.put("client_id", PuddingPreference.getClientId());
		paramMap.put("username", mNickName);
		paramMap.put("realname", mName);
		paramMap.put("bio", mBio);
		
		
		try {
			if(mSelectedPicFile.getAbsolutePath() != null)
			{
				
				rd = new ResponseData(NetworkUtil.multipartUpload("https://"+PuddingPreference.getCurrentProfileApiUrl()+"/v1/user/"+PuddingPreference.getUserId(), 
						paramMap, mFileParamName, mSelectedPicFile.getAbsolutePath()));
				
				if (rd.getRetSuccess()) {
					Log.i("PIC", "SUCCESE");
				}else{
					Log.i("PIC", "FAIL");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
