/*
 * Fetches tag, location and music data from TimeLineApi on worker threads and reports to the
 * Handler given at construction. The search string and search type are fixed for the life of a
 * controller. update and updateMore start a TagThread whose run() picks the API call from the
 * search type, while updateMusic and getMusicArtistInfo start their own runnables. Each finished
 * request posts a Message whose what is DATA_UPDATE_SUCCESS with the result, or DATA_UPDATE_FAIL
 * with the PuddingNetException. Paged results also carry the list type in arg1.
 */
package com.eltarix.pudding.controller;

import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.api.TimeLineApi;
import com.eltarix.pudding.data.LocationPhotos;
import com.eltarix.pudding.data.MusicArtistInfo;
import com.eltarix.pudding.data.Photo;
import com.eltarix.pudding.data.Photos;
import com.eltarix.pudding.data.Tag;
import com.eltarix.pudding.data.TagPhotos;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;

import java.util.List;

public class TagController 
{
	private static final PLog Log = new PLog("TagController");
	/**
	 * Page size passed to the paged tag and location list calls.
	 */
	public static final int LIST_COUNT_PER_PAGE = 40;
	public static final int SEARCH_TYPE_TAG_LIST = 1;
	public static final int SEARCH_TYPE_TAG_SEARCH = 2;
	public static final int SEARCH_TYPE_TAG_LIST_MUSIC = 3;
	
	public static final int SEARCH_TYPE_LOCATION_LIST = 4;
	
	
	/**
	 * Sent in arg1 of paged results: DEFAULT marks a request made with last id 0, MORE marks one
	 * made after a given photo id.
	 */
	public static final int TAG_LIST_DEFAULT_TYPE = 10;
	public static final int TAG_LIST_MORE_TYPE = 11;
	Handler mTagHandler = null;
	ImageLoader imageLoader = null;
	/**
	 * Reported by isImageLoadingComplete only while imageLoader is null.
	 */
	boolean mIsImageLoadingComplete = false;
	List<Photos> mPhotoList = null;
	String mSearchTag = "";
	int mSearchType = SEARCH_TYPE_TAG_LIST;
	
	/**
	 * Delegates to the loader when one is set and otherwise returns the stored flag.
	 */
	public boolean isImageLoadingComplete() {
		if(imageLoader == null) {
			return mIsImageLoadingComplete;
		}
		return imageLoader.isLoaderComplete();
	}
	
	public TagController(Handler hdr) {
		mTagHandler = hdr;
	}
	
	public TagController(Handler hdr, String str) {
		mTagHandler = hdr;
		mSearchTag = str;
	}
	
	public TagController(Handler hdr, String str, int searchType) {
		mTagHandler = hdr;
		mSearchTag = str;
		mSearchType = searchType;
	}
	
	public void update() {
		TagThread tagThread = new TagThread(TAG_LIST_DEFAULT_TYPE,0);
	  	new Thread(tagThread).start();
	}
	
	public void updateMusic() {
		MusicTagThread tagThread = new MusicTagThread();
	  	new Thread(tagThread).start();
	}
	/**
	 * id is forwarded to the list API together with the page size, and the reply is tagged
	 * TAG_LIST_MORE_TYPE so the receiver can tell it apart from a first load.
	 */
	public void updateMore(long id) {
		TagThread tagThread = new TagThread(TAG_LIST_MORE_TYPE, id);
	  	new Thread(tagThread).start();
	}
	
	public void getMusicArtistInfo() {
		MusicArtistInfoThread tagThread = new MusicArtistInfoThread();
	  	new Thread(tagThread).start();
	}
	
	public class TagThread implements Runnable
	{
		int mListType = TAG_LIST_DEFAULT_TYPE;
		long mLastPhotoId = 0;
		public TagThread(int listType) {
			mListType = listType;
		}
		public TagThread(int listType, long lastId) {
			mListType = listType;
			mLastPhotoId = lastId;
		}

		public void run() 
		{
				// Plain tag lists and music tag lists both go through getTagList, with mSearchType
				// passed along to tell them apart.
				if(mSearchType == SEARCH_TYPE_TAG_LIST || mSearchType == SEARCH_TYPE_TAG_LIST_MUSIC) {
					TagPhotos photos = null;
					// Only PuddingNetException is caught here, so any other exception from the API
					// ends the thread without posting a message.
					try {
						photos = TimeLineApi.getTagList(mSearchTag,mSearchType, LIST_COUNT_PER_PAGE, mLastPhotoId);
						Message msg = mTagHandler.obtainMessage();
						msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
						msg.obj = photos;
						msg.arg1 = mListType;
						mTagHandler.sendMessage(msg);
					}
					catch(PuddingNetException pe){
						Message msg = mTagHandler.obtainMessage();
						msg.what = PuddingSettings.DATA_UPDATE_FAIL;
						msg.obj = pe;
						mTagHandler.sendMessage(msg);
					}
					
					if(photos != null) 	{
						List<Photo> photoList = photos.getPhotos();
						if(photoList != null) 	{
							int listSize = photoList.size();
							if(listSize > LIST_COUNT_PER_PAGE) {
								listSize = listSize -1;
							}
						}
					}
				}
				else if(mSearchType == SEARCH_TYPE_TAG_SEARCH) {
					
					// Tag search is not paged: neither the page size nor the last id is sent, and
					// arg1 stays at the 0 that obtainMessage gives a fresh message.
					List<Tag> list = null;
					try {
						list = TimeLineApi.getTagSearch(mSearchTag);
						Message msg = mTagHandler.obtainMessage();
						msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
						msg.obj = list;
						Log.d("tagSearch","list=>"+list);
						mTagHandler.sendMessage(msg);
					}
					catch(PuddingNetException pe){
						Message msg = mTagHandler.obtainMessage();
						msg.what = PuddingSettings.DATA_UPDATE_FAIL;
						msg.obj = pe;
						mTagHandler.sendMessage(msg);
					}
				}
				else if(mSearchType == SEARCH_TYPE_LOCATION_LIST) {
					// For location lists, mSearchTag is passed as the location key, with the same
					// paging values as tag lists.
					LocationPhotos photos = null;
					try {
						photos = TimeLineApi.getLocationPhotoList(mSearchTag, LIST_COUNT_PER_PAGE, mLastPhotoId);
						Message msg = mTagHandler.obtainMessage();
						msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
						msg.obj = photos;
						msg.arg1 = mListType;
						mTagHandler.sendMessage(msg);
					}
					catch(PuddingNetException pe){
						Message msg = mTagHandler.obtainMessage();
						msg.what = PuddingSettings.DATA_UPDATE_FAIL;
						msg.obj = pe;
						mTagHandler.sendMessage(msg);
					}
					
					if(photos != null) 	{
						List<Photo> photoList = photos.getPhotos();
						if(photoList != null) 	{
							int listSize = photoList.size();
							if(listSize > LIST_COUNT_PER_PAGE) {
								listSize = listSize -1;
							}
						}
					}
				}
		}
	}
	
	/**
	 * Searches music tags for mSearchTag with no paging; its mListType and mLastPhotoId are set
	 * but never passed to the API.
	 */
	public class MusicTagThread implements Runnable
	{
		int mListType = TAG_LIST_DEFAULT_TYPE;
		long mLastPhotoId = 0;

		public void run() 
		{
			try
		    {
				List<Tag> list = null;
				list = TimeLineApi.getMusicTagSearch(mSearchTag);
				Message msg = mTagHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
				msg.obj = list;
				mTagHandler.sendMessage(msg);
			}
		    catch(PuddingNetException pe){
				Message msg = mTagHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_FAIL;
				msg.obj = pe;
				mTagHandler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * Posts a single MusicArtistInfo rather than a list. Because the what codes are shared with
	 * the other requests, the receiver must know which request it started to cast obj correctly.
	 */
	public class MusicArtistInfoThread implements Runnable
	{
		int mListType = TAG_LIST_DEFAULT_TYPE;
		long mLastPhotoId = 0;

		public void run() 
		{
			try
		    {	
				MusicArtistInfo artistInfo = null;
				artistInfo = TimeLineApi.getMusicArtistInfo(mSearchTag);
				Message msg = mTagHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
				msg.obj = artistInfo;
				mTagHandler.sendMessage(msg);
			}
		    catch(PuddingNetException pe){
				Message msg = mTagHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_FAIL;
				msg.obj = pe;
				mTagHandler.sendMessage(msg);
			}
		}
	}
	
}
