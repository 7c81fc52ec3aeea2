/*
 * Runs timeline network work off the UI thread and reports each outcome back through a Handler
 * passed in by the caller. Each public method packs its request parameters into one of the inner
 * Runnable classes and starts it on a new Thread. The Runnable calls TimeLineApi or
 * PuddingAppInitApi, then posts a Message: `what` marks success or failure, `obj` holds the result
 * or the PuddingNetException, and `arg1`/`arg2` carry the list type, row position or like state.
 * The list runners and the single-photo runner share the controller's mTimelineList and
 * imageLoader fields. Some of them go on to decode images for the fetched items after posting.
 */
package com.eltarix.pudding.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.PhotoContentModifyActivity;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.api.PuddingAppInitApi;
import com.eltarix.pudding.api.TimeLineApi;
import com.eltarix.pudding.data.Mission;
import com.eltarix.pudding.data.PuddingAppInit;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.data.User;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;

import java.util.ArrayList;
import java.util.List;

public class TimeLineController {
	private static final PLog Log = new PLog("TimeLineController");
	/**
	 * List type codes choose which page TimeLineThread fetches and are echoed in arg1 of
	 * DATA_UPDATE_SUCCESS. DEFAULT requests the first page (photo id 0L), MORE requests the page
	 * after a given photo id, and the two near-by codes do the same with a latitude and longitude.
	 */
	public static final int TIME_LINE_DEFAULT_TYPE = 1;
	public static final int TIME_LINE_MORE_TYPE = 2;
	public static final int TIME_LINE_MULTI_TYPE = 4;
	public static final int TIME_LINE_MORE_TYPE_NEAR_BY = 7;
	public static final int NEAR_BY = 3;
	
	/**
	 * Search types pick the API family in TimeLineThread.run. TIME_LINE_MULTI_TYPE is also reused
	 * as the search type for per-user lists.
	 */
	public static final int TIME_LINE_MAIN_SEARCH_TYPE = 11;
	public static final int TIME_LINE_EMOTION_SEARCH_TYPE = 12;
	
	/**
	 * Used only by SingleTimeLineThread, to take a ready Timeline without any network call.
	 */
	public static final int TIME_LINE_PHOTO_UPLOAD_TYPE = 5;
	
	/**
	 * Static and non-final, so one page size is shared by every instance. It is passed as the
	 * count to each list API and used to trim image loading in ProfileTagThread.
	 */
	public static int LIST_COUNT_PER_PAGE = 20;
	
	/**
	 * Every runner calls obtainMessage and sendMessage on this handler from its worker thread, so
	 * it must be non-null before any request starts.
	 */
	Handler mTimeLineHandler = null;
	/**
	 * Replaced by each runner that starts decoding, so this holds whichever loader was created
	 * last.
	 */
	ImageLoader imageLoader = null;
	boolean mIsImageLoadingComplete = false;
	
	/**
	 * Written from worker threads by TimeLineThread and ProfileTagThread, and keeps the most
	 * recently fetched list between requests.
	 */
	List<Timeline> mTimelineList = null;
	/**
	 * Reports false until some runner has created a loader; after that it reports the state of the
	 * last loader stored.
	 */
	public boolean isImageLoadingComplete()
	{
		if(imageLoader == null)
		{
			return false;
		}
		else
			return imageLoader.isLoaderComplete();
	}
	
	public TimeLineController(Handler timeLineHandler)
	{
		mTimeLineHandler = timeLineHandler;
	}
	
	/**
	 * Assigning the static page size here also changes it for every other instance and for all
	 * later requests.
	 */
	public TimeLineController(Handler timeLineHandler, int countPerPage, boolean livePhotoLoading)
	{
		mTimeLineHandler = timeLineHandler;
		LIST_COUNT_PER_PAGE = countPerPage;
	}
	
	/**
	 * The result arrives as MISSION_INFO_SUCCESS with the Mission in obj, or MISSION_INFO_FAIL
	 * with the exception.
	 */
	public void getMissionInfo()
	{
		MissionThread missionThread = new MissionThread();
		Thread nThread = new Thread(missionThread);
		nThread.start();
	}
	
	public void getAppInitInfo(Context ctx)
	{
		AppInitInfoThread appInitInfoThread = new AppInitInfoThread(ctx);
		Thread nThread = new Thread(appInitInfoThread);
		nThread.start();
	}
	
	public class MissionThread implements Runnable
	{
		public MissionThread()
		{
			
		}
		
		/**
		 * Only PuddingNetException is caught; on that path the failure is both posted to the
		 * handler and logged.
		 */
		public void run()
		{
			try {
				
				Mission mission = TimeLineApi.getMissionInfo();
				
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.MISSION_INFO_SUCCESS;
				msg.obj = mission;
				
				mTimeLineHandler.sendMessage(msg);
				
			} catch(PuddingNetException pe)
			{
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.MISSION_INFO_FAIL;
				msg.obj = pe;
				mTimeLineHandler.sendMessage(msg);
				Log.e(pe.getMessage(), pe);
				pe.printStackTrace();
			}
		}
	}
	
	public class AppInitInfoThread implements Runnable
	{
		Context mContext;
		public AppInitInfoThread(Context ctx)
		{
			mContext = ctx;
		}
		
		public void run()
		{
			try {
				
				PuddingAppInit appInitInfo = PuddingAppInitApi.getAppInitInfo(mContext);
				
				// The settings are updated only for a non-null result, but the success message is
				// posted either way, so the handler can receive a null obj.
				if(appInitInfo != null)
				{
					PuddingSettings.setPuddingAppInitInfo(appInitInfo);
				}
				
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.APP_INIT_INFO_SUCCESS;
				msg.obj = appInitInfo;
				
				mTimeLineHandler.sendMessage(msg);
				
			} catch(PuddingNetException pe)
			{
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.APP_INIT_INFO_FAIL;
				msg.obj = pe;
				mTimeLineHandler.sendMessage(msg);
				Log.e(pe.getMessage(), pe);
				pe.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the given list as the first page without a network call, and passes an empty refresh
	 * type so arg2 is left unset. If the list is null, the thread falls back to fetching the first
	 * page.
	 */
	public void updateCacheTimeLine(List<Timeline> timeLineList)
	{
		TimeLineThread timeLineThread = new TimeLineThread(timeLineList, TIME_LINE_DEFAULT_TYPE, "");
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}
	
	/**
	 * With no cache list the first page is fetched from photo id 0L; a non-empty refreshType makes
	 * the success message carry arg2 = 1.
	 */
	public void updateTimeLine(String refreshType)
	{
		TimeLineThread timeLineThread = new TimeLineThread(null, TIME_LINE_DEFAULT_TYPE, refreshType);
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}
	
	public void updateTimeLine(String latitude, String longitude)
	{
		// NEAR_BY selects the location-based first page.
		TimeLineThread timeLineThread = new TimeLineThread(NEAR_BY, latitude, longitude);
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}
	
	/**
	 * Requests the page after last_photo_id near the given coordinates, reported with arg1
	 * TIME_LINE_MORE_TYPE_NEAR_BY.
	 */
	public void updateTimeLineMoreView(long last_photo_id, String latitude, String longitude)
	{
		TimeLineThread timeLineThread = new TimeLineThread(TIME_LINE_MORE_TYPE_NEAR_BY, last_photo_id, latitude, longitude);
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}
	
	public void updateTimeLineMoreView(long lastPhotoId)
	{
		TimeLineThread timeLineThread = new TimeLineThread(TIME_LINE_MORE_TYPE, lastPhotoId);
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}
	
	/**
	 * The emotion constructor switches the search type. With TIME_LINE_DEFAULT_TYPE the thread
	 * passes 0L, so photoId has no effect on this first-page request.
	 */
	public void updateTimeLinebyEmotion(String emotionCode, long photoId)
	{
		TimeLineThread timeLineThread = new TimeLineThread(TIME_LINE_DEFAULT_TYPE, emotionCode, photoId);
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}
	
	/**
	 * Same emotion search as above, but requests the page after photoId.
	 */
	public void updateTimeLineMoreView(String emotionCode, long photoId)
	{
		TimeLineThread timeLineThread = new TimeLineThread(TIME_LINE_MORE_TYPE, emotionCode, photoId);
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}
	
	/**
	 * Fetches one photo by id and posts DATA_UPDATE_SUCCESS with a one-item list, or a null list
	 * if the API returned nothing, then decodes that photo's images.
	 */
	public void updateTimeLineSingleView(long photoId)
	{
		SingleTimeLineThread timeLineThread = new SingleTimeLineThread(photoId);
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}
	
	/**
	 * The upload type makes no network call and posts no data message; it only starts image
	 * decoding for the given timeline.
	 */
	public void addPhotoUploadTimeLineView(Timeline timeline)
	{
		SingleTimeLineThread timeLineThread = new SingleTimeLineThread(timeline, TIME_LINE_PHOTO_UPLOAD_TYPE);
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}
	
	/**
	 * A positive photoId means the next page; 0 or less means the first page. run derives the same
	 * type again from the photo id for multi searches.
	 */
	public void updateTimeLineMultiView(String userId, long photoId)
	{
		TimeLineThread timeLineThread = null;
		if(photoId > 0)
			timeLineThread = new TimeLineThread(TIME_LINE_MORE_TYPE, photoId, userId);
		else 
			timeLineThread = new TimeLineThread(TIME_LINE_DEFAULT_TYPE, photoId, userId);
		
		Thread nThread = new Thread(timeLineThread);
		nThread.start();
	}

	/**
	 * The list type is not passed in: ProfileTagThread derives it from photoId when it runs.
	 */
	public void updateTimeLineProfileTag(String userId, String type, String title, String poid, long photoId)
	{
		ProfileTagThread profileTagThread = new ProfileTagThread(userId, type, title, poid, photoId);
		Thread nThread = new Thread(profileTagThread);
		nThread.start();
	}
	
	/**
	 * On success the position comes back in arg1 so the handler can find the row. The failure
	 * message carries only the exception.
	 */
	public void deletePhoto(long photo_id, int position)
	{
		PhotoDeleteThread photoDeleteThread = new PhotoDeleteThread(photo_id, position);
		Thread nThread = new Thread(photoDeleteThread);
		nThread.start();
	}
	
	/**
	 * like_status is sent to the API unchanged and also turned into arg2 by the runner.
	 */
	public void likePhoto(int position, String photo_id, String like_status)
	{
		PhotoLikeThread photoLikeThread = new PhotoLikeThread(position, photo_id, like_status);
		Thread nThread = new Thread(photoLikeThread);
		nThread.start();
	}
	
	public void retryPhoto(int position, String imageUrl)
	{
		RetryPhotoThread retryPhotoThread = new RetryPhotoThread(position, imageUrl);
		Thread nThread = new Thread(retryPhotoThread);
		nThread.start();
	}
	
	public void modifyPhotoContent(long photo_id, int position, String content)
	{
		PhotoContentModifyThread photoContentModifyThread = new PhotoContentModifyThread(photo_id, position, content);
		Thread nThread = new Thread(photoContentModifyThread);
		nThread.start();
	}

	public class PhotoContentModifyThread implements Runnable{
		
		long mPhotoId = 0;
		int mPosition = 0;
		String mContent = "";
		
		public PhotoContentModifyThread(long photoId, int position, String message)
		{
			this.mPhotoId = photoId;
			this.mPosition = position;
			this.mContent = message;
		}
		
		/**
		 * On success, obj holds the new content and arg1 the row position. On failure, only the
		 * exception is sent.
		 */
		public void run() {
			try {
				TimeLineApi.modifyPhotoContent(mPhotoId, mContent);
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PhotoContentModifyActivity.HANDLER_PHOTO_CONTENT_SUCCESS;
				msg.obj = mContent;
				msg.arg1 = mPosition;
				mTimeLineHandler.sendMessage(msg);
			} catch (PuddingNetException pe) {
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PhotoContentModifyActivity.HANDLER_PHOTO_CONTENT_FAILURE;
				msg.obj = pe;
				mTimeLineHandler.sendMessage(msg);
			}
		}
	}

	public class RetryPhotoThread implements Runnable{
		
		int mPosition = 0;
		String mImgUrl = "";
		String mLikeStatus = "";
		public RetryPhotoThread(int position, String imagUrl)
		{
			this.mPosition = position;
			this.mImgUrl = imagUrl;
		}
		
		/**
		 * A null URL becomes an empty string before it reaches ImageLoader. Any exception from
		 * decoding is logged and swallowed, so the handler gets no failure message from this
		 * runner.
		 */
		public void run() {
			if(mImgUrl == null)
				mImgUrl = "";
			
			String[] imgList = new String[1];
			imgList[0] = mImgUrl;
			Log.d("ImagUrl=>" + mImgUrl);
			try {
				imageLoader = new ImageLoader(mTimeLineHandler, mImgUrl, mPosition);
				imageLoader.processImageDecodeSingle(0);
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
				e.printStackTrace();
			}

		}
	}

	public class PhotoLikeThread implements Runnable{
		
		int mPosition = 0;
		String mPhotoId = "";
		String mLikeStatus = "";
		public PhotoLikeThread(int position, String photoId, String statusLike)
		{
			this.mPosition = position;
			this.mPhotoId = photoId;
			this.mLikeStatus = statusLike;
		}
		
		public void run() 
		{
			// Computed before the request so that both the success and the failure message carry
			// it. A status of "no" in any letter case gives 1 and any other value gives 2; for
			// example "NO" gives 1 and "yes" gives 2.
			int likeParam;
			if(mLikeStatus.equalsIgnoreCase("no"))
				likeParam = 1;
			else
				likeParam = 2;
			
			try {
				// The Boolean returned by the toggle call is passed on in obj; the message is
				// still PHOTO_LIKE_SUCCESS even when it is false.
				boolean isSuccess = TimeLineApi.toggleLike(mPhotoId, mLikeStatus);
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.PHOTO_LIKE_SUCCESS;
				msg.obj = isSuccess;
				msg.arg1 = mPosition;
				msg.arg2 = likeParam;
				mTimeLineHandler.sendMessage(msg);

			} catch (PuddingNetException pe) {
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.PHOTO_LIKE_FAIL;
				msg.obj = pe;
				msg.arg1 = mPosition;
				msg.arg2 = likeParam;
				mTimeLineHandler.sendMessage(msg);
			}
		}
	}
	
	public class PhotoDeleteThread implements Runnable{
		
		long mPhotoId = 0;
		int mPosition = 0;
		public PhotoDeleteThread(long photoId, int position)
		{
			this.mPhotoId = photoId;
			this.mPosition = position;
		}
		
		public void run()
		{
			try {
				// The success message is posted only after the delete call returns without
				// throwing.
				TimeLineApi.deletePhoto(mPhotoId);
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.PHOTO_DELETE_SUCCESS;
				msg.arg1 = mPosition;
				mTimeLineHandler.sendMessage(msg);

			} catch (PuddingNetException pe) {
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.PHOTO_DELETE_FAIL;
				msg.obj = pe;
				mTimeLineHandler.sendMessage(msg);
			}
		}
	}
	
	public class SingleTimeLineThread implements Runnable{
		long mPhotoId = 0;
		Timeline mTimeline = null;
		int mListType = TIME_LINE_DEFAULT_TYPE;
		public SingleTimeLineThread(long photoId)
		{
			this.mPhotoId = photoId;
		}
		
		public SingleTimeLineThread(Timeline timeline, int type)
		{
			this.mTimeline = timeline;
			this.mListType = type;
		}

		/**
		 * Only the DEFAULT and PHOTO_UPLOAD types set a timeline; with any other type it stays
		 * null, no message is posted and no images load.
		 */
		public void run()
		{
			Timeline timeline = null;
			List<Timeline> timelineList = null;
			try {
				if(mListType == TIME_LINE_DEFAULT_TYPE)
				{
					timeline = TimeLineApi.getTimeLineByPhotoId(mPhotoId);
					
				} else if(mListType == TIME_LINE_PHOTO_UPLOAD_TYPE)
				{
					timeline = mTimeline;
				}
				
				// When no timeline was obtained the list stays null, and the success message
				// carries null in obj.
				if(timeline != null)
				{
					timelineList = new ArrayList<Timeline>();
					timelineList.add(timeline);
				}
				
				// Only the fetch-by-id case talks to the handler; upload timelines are already
				// held by the caller.
				if(mListType == TIME_LINE_DEFAULT_TYPE)
				{
					Message msg = mTimeLineHandler.obtainMessage();
					msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
					msg.obj = timelineList;
					msg.arg1 = mListType;
					mTimeLineHandler.sendMessage(msg);
				}

				
			} catch (PuddingNetException pe) {
				if(mListType == TIME_LINE_DEFAULT_TYPE)
				{
					Message msg = mTimeLineHandler.obtainMessage();
					msg.what = PuddingSettings.DATA_UPDATE_FAIL;
					msg.obj = pe;
					mTimeLineHandler.sendMessage(msg);
				}
			}
			
			// Decoding starts only when a timeline exists, so a failed fetch skips it. Missing
			// image or profile URLs are replaced by empty strings.
			if(timeline != null)
			{
				int imageDownCount = 1;
				String[] imgList = new String[imageDownCount];
				String[] profileImgList = new String[imageDownCount];
				if(timeline.getImage_url() != null)
					imgList[0] = timeline.getImage_url();
				else 
					imgList[0] = "";

				User user = timeline.getUser();
				if(user != null)
				{
					if(timeline.getUser().getProfile_picture() != null)
						profileImgList[0] = timeline.getUser().getProfile_picture();
					else 
						profileImgList[0] = "";
				} else 
				{
					profileImgList[0] = "";
				}
				
				imageLoader = new ImageLoader(mTimeLineHandler, imgList[0], 0);
				try {
					// The photo is decoded with (0, 0) and then the profile picture with (1, 1).
					// An exception from the first call skips the second.
					imageLoader.processImageDecodeSingle(0, 0);
					ImageLoader profileImageLoader = new ImageLoader(mTimeLineHandler, profileImgList[0], 0);
					profileImageLoader.processImageDecodeSingle(1, 1);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
	}

	public class ProfileTagThread implements Runnable{
		int mListType = TIME_LINE_DEFAULT_TYPE;
		String mUserId = null;
		String mType = null;
		String mTitle = null;
		String mPoiId = null;
		long mLastPhotoId = 0;

		public ProfileTagThread(String userId, String type, String title, String poiId, long photoId)
		{
			mUserId = userId;
			mType = type;
			mTitle = title;
			mPoiId = poiId;
			mLastPhotoId = photoId;
		}
		
		public void run()
		{
			try {
				// A positive last photo id selects the next page; 0 or less selects the first
				// page. The result is reported in arg1.
				if(mLastPhotoId > 0)
					mListType = TIME_LINE_MORE_TYPE;
				else 
					mListType = TIME_LINE_DEFAULT_TYPE;
				
				mTimelineList = TimeLineApi.getTimeLineProfileTag(LIST_COUNT_PER_PAGE, mUserId, mType, mTitle, mPoiId, mLastPhotoId);
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
				msg.obj = mTimelineList;
				msg.arg1 = mListType;
				mTimeLineHandler.sendMessage(msg);
			} catch (PuddingNetException pe)
			{
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_FAIL;
				msg.obj = pe;
				mTimeLineHandler.sendMessage(msg);
			}
			
			// Runs after the message is posted, whenever the shared list is non-null.
			if( mTimelineList != null )
			{
				// one extra item beyond the page size is not loaded
				int imageDownCount = mTimelineList.size();
				// A list longer than the page size loses its last item from loading. For example,
				// with 20 per page, 21 items load 20 images, while 15 items load all 15.
				if(imageDownCount > LIST_COUNT_PER_PAGE)
					imageDownCount -= 1;	
				String[] imgList = new String[imageDownCount];
				String[] profileImgList = new String[imageDownCount];
				
				for(int i=0; i< imageDownCount; i++)
				{
					Timeline timeline = mTimelineList.get(i);
					// URLs are copied as-is here, so a null image or profile URL reaches the
					// loader unchanged. Only a missing user becomes an empty string.
					imgList[i] = timeline.getImage_url();
					User user = timeline.getUser();
					if(user != null)
						profileImgList[i] = timeline.getUser().getProfile_picture();
					else 
						profileImgList[i] = "";
				}
				
				imageLoader = new ImageLoader(mTimeLineHandler, imgList);
				
				try {
					// Photos are decoded first; the profile loader is built with 1 and decoded
					// with (1, 1). An exception from either call is printed, and the profile
					// pictures are skipped if the photos fail.
					imageLoader.processImageDecode(0);
					
					ImageLoader profileImageLoader = new ImageLoader(mTimeLineHandler, profileImgList, 1);
					profileImageLoader.processImageDecode(1, 1);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
	}
	
	/**
	 * Each constructor fixes the search type. run first picks the API by search type and then
	 * picks the page by list type, and all paths end in one success or failure message.
	 */
	private class TimeLineThread implements Runnable {
		int mListType = TIME_LINE_DEFAULT_TYPE;
		int mSearchType = TIME_LINE_MAIN_SEARCH_TYPE;
		List<Timeline> mCacheTimelineList = null;
		long mLastPhotoId = 0;
		String mRefreshType;
		String mUserId = "";
		String mEmotionCode = "";
		private String mLatitude;
		private String mLongitude;

		public TimeLineThread(int type, long photoId, String latitude, String longitude)
		{
			this.mLatitude = latitude;
			this.mLongitude = longitude;
			this.mListType = type;
			this.mLastPhotoId = photoId;
			this.mSearchType = TIME_LINE_MAIN_SEARCH_TYPE;
		}
		
		public TimeLineThread(int type, String latitude, String longitude)
		{
			this.mLatitude = latitude;
			this.mLongitude = longitude;
			this.mListType = type;
			this.mSearchType = TIME_LINE_MAIN_SEARCH_TYPE;
		}
		
		public TimeLineThread(int type, long photoId)
		{
			this.mListType = type;
			this.mLastPhotoId = photoId;
			this.mSearchType = TIME_LINE_MAIN_SEARCH_TYPE;
		}
		
		public TimeLineThread(int type, String emotionCode, long photoId)
		{
			this.mListType = type;
			this.mEmotionCode = emotionCode;
			this.mLastPhotoId = photoId;
			this.mSearchType = TIME_LINE_EMOTION_SEARCH_TYPE;
		}
		
		public TimeLineThread(List<Timeline> timeLineList, int type, String refreshType)
		{
			this.mCacheTimelineList = timeLineList;
			this.mListType = type;
			this.mSearchType = TIME_LINE_MAIN_SEARCH_TYPE;
			this.mRefreshType = refreshType;
		}
		
		public TimeLineThread(int type, long photoId, String userId)
		{
			this.mListType = type;
			this.mUserId = userId;
			this.mLastPhotoId = photoId;
			this.mSearchType = TIME_LINE_MULTI_TYPE;
		}
		
		public void run() {
			try {
				if(mSearchType == TIME_LINE_MAIN_SEARCH_TYPE)
				{
					if(mListType == TIME_LINE_DEFAULT_TYPE){
						// A supplied cache list replaces the fetch entirely; otherwise the first
						// page is requested from photo id 0L.
						if(mCacheTimelineList != null)
						{
							mTimelineList = mCacheTimelineList;
						}
						else 
							mTimelineList = TimeLineApi.getTimeLineList(LIST_COUNT_PER_PAGE, 0L);
					} else if(mListType == TIME_LINE_MORE_TYPE)
					{
						mTimelineList = TimeLineApi.getTimeLineList(LIST_COUNT_PER_PAGE, mLastPhotoId);
					} else if(mListType == NEAR_BY)
					{
						mTimelineList = TimeLineApi.getTimeLineList(mLatitude, mLongitude, LIST_COUNT_PER_PAGE, 0L);
					} else if(mListType == TIME_LINE_MORE_TYPE_NEAR_BY) {
						mTimelineList = TimeLineApi.getTimeLineList(mLatitude, mLongitude, LIST_COUNT_PER_PAGE, mLastPhotoId);
					} 
					
				} else if(mSearchType == TIME_LINE_EMOTION_SEARCH_TYPE)
				{
					if(mListType == TIME_LINE_DEFAULT_TYPE){
						mTimelineList = TimeLineApi.getTimeLineListByEmotion(LIST_COUNT_PER_PAGE, mEmotionCode, 0L);
					} else if(mListType == TIME_LINE_MORE_TYPE)
					{
						mTimelineList = TimeLineApi.getTimeLineListByEmotion(LIST_COUNT_PER_PAGE, mEmotionCode, mLastPhotoId);
					} 
				} else if(mSearchType == TIME_LINE_MULTI_TYPE)
				{
					// The multi search ignores the list type it was given and derives it from the
					// photo id. For example, 0 gives TIME_LINE_DEFAULT_TYPE and 12345 gives
					// TIME_LINE_MORE_TYPE.
					if(mLastPhotoId > 0)
						mListType = TIME_LINE_MORE_TYPE;
					else 
						mListType = TIME_LINE_DEFAULT_TYPE;
					
					mTimelineList = TimeLineApi.getTimeLineListUserId(LIST_COUNT_PER_PAGE, mUserId, mLastPhotoId);
				}
				
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
				msg.obj = mTimelineList;
				msg.arg1 = mListType;
				// arg2 becomes 1 only for a non-empty refresh type; cache updates and all other
				// requests leave it unset.
				if(mRefreshType != null && mRefreshType.length() > 0)
				{
					msg.arg2 = 1;
				}				
				
				mTimeLineHandler.sendMessage(msg);
				
			} catch (PuddingNetException pe) {
				// The failure message carries only the exception, with no list type in arg1.
				Message msg = mTimeLineHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_FAIL;
				msg.obj = pe;
				mTimeLineHandler.sendMessage(msg);
			} 
		}
		
	}

}
