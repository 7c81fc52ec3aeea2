/*
 * Carries the data returned at app start: app info, a tag, a mission, a friend, a notice count,
 * profile and upload endpoint strings, a photo protection string and a list of messages, each read
 * and written through plain accessors.
 */
package com.eltarix.pudding.data;

import java.util.List;

public class PuddingAppInit extends BaseObject {

	AppInfo appInfo = null;
	String tag;
	Mission mission = null;
	Friend friend = null;
	int notice_count = 0;

	/**
	 * These three strings start as empty strings, not null. The tag, the object fields and
	 * messages start null, and notice_count starts at 0.
	 */
	String profile_api = "";
	String upload_api = "";
	String photo_protection = "";
	List<Message> messages = null;

	public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public Mission getMission() {
		return mission;
	}

	public void setMission(Mission mission) {
		this.mission = mission;
	}

	public Friend getFriend() {
		return friend;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}


	public int getNotice_count() {
		return notice_count;
	}


	public void setNotice_count(int notice_count) {
		this.notice_count = notice_count;
	}


	public String getProfile_api() {
		return profile_api;
	}

	public void setProfile_api(String profile_api) {
		this.profile_api = profile_api;
	}

	public String getPhoto_protection() {
		return photo_protection;
	}

	public void setPhoto_protection(String photo_protection) {
		this.photo_protection = photo_protection;
	}

	public String getUpload_api() {
		return upload_api;
	}

	public void setUpload_api(String upload_api) {
		this.upload_api = upload_api;
	}


	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object.
	 */
	public List<Message> getMessages() {
		return messages;
	}


	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

}
