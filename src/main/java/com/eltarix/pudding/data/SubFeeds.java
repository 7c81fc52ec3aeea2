/*
 * Holds one activity feed entry: numeric ids and an activity time kept as longs that start at 0,
 * text such as user names, service, picture and photo links and a description, and a read flag. A
 * nested list of further entries of the same type lets an entry act as a parent of child entries.
 * Decoded photo and profile images are kept on the entry as Bitmaps alongside an int loading
 * state, and childPosition starts at -1 until it is set.
 */
package com.eltarix.pudding.data;

import android.graphics.Bitmap;

import java.util.List;

public class SubFeeds {
	//activity
	private long to_uid = 0;
	private long feed_id = 0;
	private long post_id = 0;
	private long receive_uid = 0;
	private long activity_time = 0;
	private long activity_uid = 0;
	/**
	 * The loading state starts at 0 and is reached through getPhotoLoadingState and
	 * setPhotoLoadingState, which accept any int without checks.
	 */
	private int mPhotoLoadingState = 0;

	/**
	 * The read flag is a string, not a boolean, and is null until set.
	 */
	private String feed_read_yn = null;


	private String activity = null;
	/**
	 * Null rather than an empty list when no child entries were set, so callers walking the nested
	 * entries must check for null.
	 */
	private List<SubFeeds> subFeeds = null;
	private String activity_user_name = null;
	private String to_user_name = null;
	private String from_service = null;
	private String profile_picture = null;
	private String photo_link = null;
	private String activity_desc = null;

	/**
	 * The setters only replace these references; a replaced Bitmap is not recycled here.
	 */
	private Bitmap photoBitmap = null;
	private Bitmap profileBitmap = null;

	/**
	 * -1 is the starting value, so it differs from any position set to 0 or above.
	 */
	private int childPosition = -1;

	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}



	public String getFeed_read_yn() {
		return feed_read_yn;
	}

	public void setFeed_read_yn(String feed_read_yn) {
		this.feed_read_yn = feed_read_yn;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}


	public long getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(long to_uid) {
		this.to_uid = to_uid;
	}

	public long getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(long feed_id) {
		this.feed_id = feed_id;
	}

	public long getPost_id() {
		return post_id;
	}

	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}

	public String getActivity_user_name() {
		return activity_user_name;
	}

	public void setActivity_user_name(String activity_user_name) {
		this.activity_user_name = activity_user_name;
	}


	public List<SubFeeds> getSubFeeds() {
		return subFeeds;
	}

	public void setSubFeeds(List<SubFeeds> subFeeds) {
		this.subFeeds = subFeeds;
	}


	public String getTo_user_name() {
		return to_user_name;
	}

	public void setTo_user_name(String to_user_name) {
		this.to_user_name = to_user_name;
	}




	public String getFrom_service() {
		return from_service;
	}

	public void setFrom_service(String from_service) {
		this.from_service = from_service;
	}

	public String getProfile_picture() {
		return profile_picture;
	}

	public void setProfile_picture(String profile_picture) {
		this.profile_picture = profile_picture;
	}

	public String getPhoto_link() {
		return photo_link;
	}

	public void setPhoto_link(String photo_link) {
		this.photo_link = photo_link;
	}

	public String getActivity_desc() {
		return activity_desc;
	}

	public void setActivity_desc(String activity_desc) {
		this.activity_desc = activity_desc;
	}


	public long getActivity_uid() {
		return activity_uid;
	}

	public void setActivity_uid(long activity_uid) {
		this.activity_uid = activity_uid;
	}

	public long getReceive_uid() {
		return receive_uid;
	}

	public void setReceive_uid(long receive_uid) {
		this.receive_uid = receive_uid;
	}

	public long getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(long activity_time) {
		this.activity_time = activity_time;
	}


	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}

	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = photoBitmap;
	}

	public Bitmap getProfileBitmap() {
		return profileBitmap;
	}

	public void setProfileBitmap(Bitmap profileBitmap) {
		this.profileBitmap = profileBitmap;
	}

	public int getPhotoLoadingState() {
		return mPhotoLoadingState;
	}

	public void setPhotoLoadingState(int state) {
		this.mPhotoLoadingState = state;
	}



}
