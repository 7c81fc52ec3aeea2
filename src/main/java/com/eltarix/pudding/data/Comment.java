/*
 * Holds one photo comment as parsed from the server together with its screen state, using plain
 * accessors that do no checks on the values.
 */
package com.eltarix.pudding.data;

import android.graphics.Bitmap;

/**
 * One comment on a photo. id, comment, created_time and user come from the server; the other
 * fields are kept by the comment screens.
 */
public class Comment extends BaseObject {

	private static final long serialVersionUID = -2716400351838305337L;

	private long id = 0;
	private String comment = null;
	/**
	 * Seconds since the epoch, as TimeManagerUtil.ConvertTimeString expects.
	 */
	private long created_time = 0;
	private User user = null;

	/**
	 * The user name picked in the comment text, null until set.
	 */
	private String commentSelectedUsername = null;
	/**
	 * Write state of a comment the user posts: 1 sending, 2 written, -1 failed, 0 for a comment
	 * read from the server.
	 */
	private int commentWriteState = 0;
	/**
	 * Position of the timeline row the comment belongs to.
	 */
	private int timelineId = 0;
	/**
	 * Transient, so the comment list can be turned into JSON while a thumbnail is loaded.
	 */
	private transient Bitmap profileThumBitmap = null;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * The value is in seconds, so multiply it by 1000 before comparing it with
	 * System.currentTimeMillis.
	 */
	public long getCreated_time() {
		return created_time;
	}

	public void setCreated_time(long created_time) {
		this.created_time = created_time;
	}

	/**
	 * Null when the reply carries no user object.
	 */
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getCommentSelectedUsername() {
		return commentSelectedUsername;
	}

	public void setCommentSelectedUsername(String commentSelectedUsername) {
		this.commentSelectedUsername = commentSelectedUsername;
	}

	public int getCommentWriteState() {
		return commentWriteState;
	}

	/**
	 * Any int is stored; only the values listed at the field have a meaning.
	 */
	public void setCommentWriteState(int commentWriteState) {
		this.commentWriteState = commentWriteState;
	}

	public int getTimelineId() {
		return timelineId;
	}

	public void setTimelineId(int timelineId) {
		this.timelineId = timelineId;
	}

	/**
	 * Bitmap is not Serializable, so keeping this field transient is what lets a Comment be
	 * serialized; after deserialization this returns null.
	 */
	public Bitmap getProfileThumBitmap() {
		return profileThumBitmap;
	}

	/**
	 * Holding the bitmap here keeps its pixels alive for as long as the comment is referenced.
	 */
	public void setProfileThumBitmap(Bitmap profileThumBitmap) {
		this.profileThumBitmap = profileThumBitmap;
	}
}
