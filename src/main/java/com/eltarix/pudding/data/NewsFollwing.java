/*
 * One page of a following feed: a list of FeedList entries, the first and last feed ids for the
 * page, a separate list count, and a photo loading state. The count and ids are stored
 * independently of the list contents.
 */
package com.eltarix.pudding.data;

import java.util.List;

public class NewsFollwing extends BaseObject {
	private static final long serialVersionUID = 852669772651716569L;
	/**
	 * Same values as the loading-state constants in News, kept separately in this class.
	 */
	public static final int PHOTO_LOADING_STATE_FAIL = -1;
	public static final int PHOTO_LOADING_STATE_INIT = 0;
	public static final int PHOTO_LOADING_STATE_SUCCESS = 1;
	public static final int PHOTO_LOADING_STATE_RECYCLE = 2;
	public static final int PHOTO_LOADING_STATE_LOADING = 3;
	private long last_feed_id = 0;
	private long first_feed_id = 0;
	private int mPhotoLoadingState = PHOTO_LOADING_STATE_INIT;
	/**
	 * Stored through its setter only and not derived from feedList, so it may differ from
	 * feedList.size().
	 */
	private int listCount = 0;
	
	/**
	 * Null until set, so callers must check before iterating.
	 */
	private List<FeedList>feedList = null;
	
	public long getLast_feed_id() {
		return last_feed_id;
	}


	public void setLast_feed_id(long last_feed_id) {
		this.last_feed_id = last_feed_id;
	}


	public long getFirst_feed_id() {
		return first_feed_id;
	}


	public void setFirst_feed_id(long first_feed_id) {
		this.first_feed_id = first_feed_id;
	}


	public int getPhotoLoadingState() {
		return mPhotoLoadingState;
	}

	public void setPhotoLoadingState(int mPhotoLoadingState) {
		this.mPhotoLoadingState = mPhotoLoadingState;
	}

	public int getListCount() {
		return listCount;
	}
	
	public void setListCount(int listCount) {
		this.listCount = listCount;
	}

	public List<FeedList> getFeedList() {
		return feedList;
	}

	public void setFeedList(List<FeedList> feedList) {
		this.feedList = feedList;
	}

	
}
