/*
 * Fetches one page of news on a worker thread, posts the result to the Handler given at
 * construction, then starts image decoding for the fetched feeds. NewsSetting stores the request
 * parameters and starts a newsSettingThread. Its run() calls ProfileSettingApi and sends
 * NEWS_UPDATE_SUCCESS or NEWS_UPDATE_FAIL. For "my/notice" it also collects photo and profile
 * links into two arrays handed to ImageLoader. The worker writes the controller fields
 * mNewsNotice, mNews, mNewsFollwing and the image loaders.
 */
package com.eltarix.pudding.controller;

import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.api.ProfileSettingApi;
import com.eltarix.pudding.data.News;
import com.eltarix.pudding.data.NewsFollwing;
import com.eltarix.pudding.data.NewsNotices;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;

import java.util.List;

public class NewsController {
	private static final PLog	Log					= new PLog(NewsController.class.getSimpleName());

	/**
	 * Page size passed to every ProfileSettingApi call, and the cap on how many notice feeds have
	 * their image links collected.
	 */
	public static final int		LIST_COUNT_PER_PAGE	= 20;

	public static final int		TIME_LINE_DEFAULT_TYPE = 1;
	public static final int		TIME_LINE_MORE_TYPE = 2;

	ImageLoader					imageLoader			= null;
	ImageLoader					profileImageLoader;
	ImageLoader					subImageLoader		= null;
	ImageLoader					subProfileImageLoader;
	boolean						mIsImageLoadingComplete	= false;

	private String				mRelationship		= null;
	private long				mLastPhotoId		= 0;
	private long				mMax				= 0;

	NewsNotices					mNewsNotice			= null;
	List<News>					mNews				= null;
	NewsFollwing				mNewsFollwing		= null;
	Handler						mNewsHandler		= null;

	newsSettingThread			NewsSettingThread	= null;

	public NewsController(Handler handler) {
		mNewsHandler = handler;
	}

	/**
	 * A max above zero requests a further page (TIME_LINE_MORE_TYPE); zero or less requests the
	 * first page.
	 */
	public void NewsSetting(String relationship, long lastPhotoId, long max) {
		this.mRelationship = relationship;
		this.mLastPhotoId = lastPhotoId;
		this.mMax = max;

		newsSettingThread thread = new newsSettingThread(this.mRelationship, this.mLastPhotoId, this.mMax);

		new Thread(thread).start();
	}

	public class newsSettingThread implements Runnable {
		int		mListType		= TIME_LINE_DEFAULT_TYPE;
		long	mLastphotoId	= 0;
		long	mMax			= 0;
		String	mRelationship	= "";

		newsSettingThread(String relationship, long lastPhotoId, long max) {
			mRelationship = relationship;
			mLastphotoId = lastPhotoId;
			mMax = max;
		}

		@Override
		public void run() {
			try {
				// The chosen type is sent back as arg1, so the receiver can tell a first page from
				// a further one.
				if (mMax > 0) {
					mListType = TIME_LINE_MORE_TYPE;
				} else {
					mListType = TIME_LINE_DEFAULT_TYPE;
				}
				// Only "my/notice" fills mNews, which the image step below needs; other
				// relationships produce a NewsFollwing and no image links.
				if (mRelationship.equals("my/notice")) {
					mNewsNotice = ProfileSettingApi.NewsNoticeSetting(LIST_COUNT_PER_PAGE, mRelationship, mLastphotoId, mMax, mListType);
					mNews = mNewsNotice.getFeeds();
				} else {
					mNewsFollwing = ProfileSettingApi.NewsSetting(LIST_COUNT_PER_PAGE, mRelationship, mLastphotoId, mMax, mListType);
				}
				Message msg = mNewsHandler.obtainMessage();
				msg.what = PuddingSettings.NEWS_UPDATE_SUCCESS;
				if (mRelationship.equals("my/notice")) {
					msg.obj = mNewsNotice;
				} else {
					msg.obj = mNewsFollwing;
				}
				msg.arg1 = mListType;
				mNewsHandler.sendMessage(msg);
				
			} catch (PuddingNetException pe) {
				Message msg = mNewsHandler.obtainMessage();
				msg.what = PuddingSettings.NEWS_UPDATE_FAIL;
				msg.obj = pe;
				mNewsHandler.sendMessage(msg);
			}

			// 피드 이미지 디스플레이
			String[] fileNames = null;
			String[] profileImageNames = null;
			String fileName = "";
			int fileCount = 0;
			int threadPoolPhotoDecodeCount = 1;

			if (mRelationship.equals("my/notice")) {
				if (mNews == null) {
					return;
				}
				// With more than LIST_COUNT_PER_PAGE feeds the last one is left out: 21 feeds scan
				// indexes 0 to 19 and leave the final array slot null, while 20 feeds scan all 20.
				int listSize = mNews.size();
				if (listSize > LIST_COUNT_PER_PAGE) {
					listSize = listSize - 1;
				}
				fileNames = new String[mNews.size()];
				profileImageNames = new String[mNews.size()];

				Log.d("news", "fileNames=>" + fileNames.length);

				for (int i = 0; i < listSize; i++) {
					if (mNews.size() - 1 < i) {
						return;
					}
					News value = mNews.get(i);
					Log.d("news:" + value + ":" + i);
					if (value.getPhoto_link() != null) {
						fileName = value.getPhoto_link();
						fileNames[i] = fileName;
						fileCount++;
					} else {
						// A missing link becomes "", so every scanned slot holds a string.
						fileNames[i] = "";
					}
					Log.d("news", "fileName=>" + fileNames[i]);
					if (value.getProfile_picture() != null) {
						fileName = value.getProfile_picture();
						profileImageNames[i] = fileName;
					} else {
						profileImageNames[i] = "";
					}
				}
			}
			// Clamps the decode pool to 1 to 4 threads: no photos gives 1, three give 3, seven
			// give 4.
			fileCount = Math.max(1, fileCount);
			threadPoolPhotoDecodeCount = Math.min(4, fileCount);
			Log.d("threadPoolPhotoDecodeCount", "" + threadPoolPhotoDecodeCount);
			imageLoader = new ImageLoader(mNewsHandler, fileNames, threadPoolPhotoDecodeCount, mRelationship);

			try {
				// Feed photos are decoded first, then a second loader with two threads handles
				// profile pictures; an exception from either is printed and dropped.
				imageLoader.processImageDecode(0, 1);
				profileImageLoader = new ImageLoader(mNewsHandler, profileImageNames, 2, mRelationship);
				profileImageLoader.processImageDecode(1, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
