package com.eltarix.pudding.data;

import android.graphics.Bitmap;

public class News extends BaseObject {
	private static final long serialVersionUID = 852669772651716569L;
	/**
	 * Values for mPhotoLoadingState, which starts at INIT. setPhotoLoadingState does not check
	 * that its argument is one of these five.
	 */
	public static final int PHOTO_LOADING_STATE_FAIL = -1;
	public static final int PHOTO_LOADING_STATE_INIT = 0;
	public static final int PHOTO_LOADING_STATE_SUCCESS = 1;
	public static final int PHOTO_LOADING_STATE_RECYCLE = 2;
	public static final int PHOTO_LOADING_STATE_LOADING = 3;
	private String activity_uid = null;
	private String activity_desc = null;;
	private String activity_user_name = null;;
	private String photo_link = null;;
	private String profile_picture = null;;
	private String to_user_name = null;;
	private String to_uid = null;;
	private String activity = null;;
	private long post_id = 0;
	private long feed_id = 0;
	private long receive_uid = 0;
	private long activity_time = 0;
	private String feed_read_yn = null;;
	/**
	 * The decoded bitmaps live on the record next to its text fields. They stay null until set,
	 * and this class never clears them itself. Transient, so Gson leaves them out when it reads a reply.
	 */
	private transient Bitmap photoBitmap = null;
	private transient Bitmap profileBitmap = null;
	private int mPhotoLoadingState = PHOTO_LOADING_STATE_INIT;
	/**
	 * Grouping fields are plain storage. Nothing here keeps groupCount consistent with grouped or
	 * with the two header flags.
	 */
	private int grouped = 0;
	private int groupCount = 0;
	private String activeUser = null;
	private boolean groupHeader = false;
	private boolean groupFollowHeader = false;
	
	
	public boolean isGroupFollowHeader() {
		return groupFollowHeader;
	}

	public void setGroupFollowHeader(boolean groupFollowHeader) {
		this.groupFollowHeader = groupFollowHeader;
	}

	public String getActiveUser() {
		return activeUser;
	}

	public void setActiveUser(String activeUser) {
		this.activeUser = activeUser;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public boolean isGroupHeader() {
		return groupHeader;
	}

	public void setGroupHeader(boolean groupHeader) {
		this.groupHeader = groupHeader;
	}

	public int getGrouped() {
		return grouped;
	}

	public void setGrouped(int grouped) {
		this.grouped = grouped;
	}

	public String getActivity_desc() {
		return activity_desc;
	}

	public void setActivity_desc(String activity_desc) {
		this.activity_desc = activity_desc;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public long getPost_id() {
		return post_id;
	}

	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}

	public long getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(long feed_id) {
		this.feed_id = feed_id;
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

	public void setPhotoBitmap(Bitmap mPhotoBitmap) {
		this.photoBitmap = mPhotoBitmap;
	}

	public Bitmap getProfileBitmap() {
		return profileBitmap;
	}

	public void setProfileBitmap(Bitmap mProfileBitmap) {
		this.profileBitmap = mProfileBitmap;
	}

	public String getActivity_uid() {
		return activity_uid;
	}

	public void setActivity_uid(String activity_uid) {
		this.activity_uid = activity_uid;
	}

	public String getActivity_user_name() {
		return activity_user_name;
	}

	public void setActivity_user_name(String activity_user_name) {
		this.activity_user_name = activity_user_name;
	}

	public String getPhoto_link() {
		return photo_link;
	}

	public void setPhoto_link(String photo_link) {
		this.photo_link = photo_link;
	}

	public String getProfile_picture() {
		return profile_picture;
	}

	public void setProfile_picture(String profile_picture) {
		this.profile_picture = profile_picture;
	}

	public String getTo_user_name() {
		return to_user_name;
	}

	public void setTo_user_name(String to_user_name) {
		this.to_user_name = to_user_name;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	/**
	 * An int argument selects this overload, and it is widened to long. Both setFeed_id overloads
	 * write the same feed_id field.
	 */
	public void setFeed_id(int feed_id) {
		this.feed_id = feed_id;
	}

	public String getFeed_read_yn() {
		return feed_read_yn;
	}

	public void setFeed_read_yn(String feed_read_yn) {
		this.feed_read_yn = feed_read_yn;
	}

	public int getPhotoLoadingState() {
		return mPhotoLoadingState;
	}

	public void setPhotoLoadingState(int mPhotoLoadingState) {
		this.mPhotoLoadingState = mPhotoLoadingState;
	}
	
}
