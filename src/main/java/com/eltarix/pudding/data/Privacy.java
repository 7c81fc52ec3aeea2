/*
 * One entry in a privacy or follow-request list. It holds user identity fields, privacy and status
 * strings, two Follower objects named follower and grant, a Meta object and a count. It also
 * carries mAcceptFlag, which takes the three PRIVACY_CURRENT values. Unlike most neighbouring data
 * classes it does not extend BaseObject.
 */
package com.eltarix.pudding.data;

public class Privacy {
	
	/**
	 * Values for mAcceptFlag; the field starts at NORMAL, and setAcceptFlag accepts any int
	 * without checking it against these.
	 */
	public static final int PRIVACY_CURRENT_NORMAL = 0;
	public static final int PRIVACY_CURRENT_PROGRESS = 1;
	public static final int PRIVACY_CURRENT_SUCCESS = 2;
	
	/**
	 * Numeric ids default to 0 and string fields to null until set.
	 */
	private long uid = 0;
	private String privacy = null;
	private String status = null;
	private long id = 0;
	private String username = null;
	private String realname = null;
	private String profile_picture = null;
	/**
	 * Stored as an int, 0 until set.
	 */
	private int emotion = 0;  
	/**
	 * follower and grant share the Follower type but are independent references, each null until
	 * set.
	 */
	private Follower follower = null;
	private Follower grant = null;
	private Meta meta = null;
	/**
	 * Set through its setter only and not derived from any other field.
	 */
	private int count = 0;
	/**
	 * Qualified with the class name, though the constant is in scope without it.
	 */
	private int mAcceptFlag = Privacy.PRIVACY_CURRENT_NORMAL;
	
	public int getAcceptFlag() {
		return mAcceptFlag;
	}

	/**
	 * Stores the flag as given, so callers must pass one of the three PRIVACY_CURRENT values to
	 * stay within the known states.
	 */
	public void setAcceptFlag(int mAcceptFlag) {
		this.mAcceptFlag = mAcceptFlag;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Follower getGrant() {
		return grant;
	}

	public void setGrant(Follower grant) {
		this.grant = grant;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getProfile_picture() {
		return profile_picture;
	}

	public void setProfile_picture(String profile_picture) {
		this.profile_picture = profile_picture;
	}

	public int getEmotion() {
		return emotion;
	}

	public void setEmotion(int emotion) {
		this.emotion = emotion;
	}

	public Follower getFollower() {
		return follower;
	}

	public void setFollower(Follower follower) {
		this.follower = follower;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}
}
