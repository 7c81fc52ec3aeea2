/*
 * Holds one profile settings response. It carries a numeric code and two error strings, read
 * through overridden inherited accessors, plus string-valued push and notification options, a
 * start and end time, a response string, a locale and a nested Meta. Apart from code and the two
 * error strings, the fields are package-private, so any class in this package can read or write
 * them directly and skip the accessors. Only the start and end time getters change state: each
 * turns a null value into "0" and stores it.
 */
package com.eltarix.pudding.data;

public class ProfileSetting extends BaseObject {

	private int code;
	private String error;
	private String error_message;

	/**
	 * Every string option starts null and stays null until it is set; no getter except the two
	 * time getters supplies a default.
	 */
	String push = null;
	String start_time = null;
	String end_time = null;
	String response = null;

	String sleep_mode = null;
	String notification = null;
	String notification_follower = null;
	String notification_like = null;
	String notification_comment = null;
	String notification_popular = null;
	String notification_snsjoin = null;
	String notification_push = null;
	String notification_push_notice = null;

	String locale = null;

	/**
	 * Meta starts null, so getMeta returns null until setMeta runs.
	 */
	Meta meta = null;

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public String getSleep_mode() {
		return sleep_mode;
	}

	public void setSleep_mode(String sleep_mode) {
		this.sleep_mode = sleep_mode;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public void setError(String error) {
		this.error = error;
	}

	@Override
	public String getError_message() {
		return error_message;
	}

	@Override
	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getStart_time() {
		// The default is applied lazily: a null field becomes "0" on the first read and stays "0".
		// A later setStart_time(null) brings null back until the next read, and direct field
		// access in this package can still see null.
		if (this.start_time == null)
			this.start_time = "0";
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		// Same lazy "0" default as getStart_time, applied to end_time.
		if (this.end_time == null)
			this.end_time = "0";
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getNotification_follower() {
		return notification_follower;
	}

	public void setNotification_follower(String notification_follower) {
		this.notification_follower = notification_follower;
	}

	public String getNotification_like() {
		return notification_like;
	}

	public void setNotification_like(String notification_like) {
		this.notification_like = notification_like;
	}

	public String getNotification_comment() {
		return notification_comment;
	}

	public void setNotification_comment(String notification_comment) {
		this.notification_comment = notification_comment;
	}

	public String getNotification_popular() {
		return notification_popular;
	}

	public void setNotification_popular(String notification_popular) {
		this.notification_popular = notification_popular;
	}

	public String getNotification_snsjoin() {
		return notification_snsjoin;
	}

	public void setNotification_snsjoin(String notification_snsjoin) {
		this.notification_snsjoin = notification_snsjoin;
	}

	public String getNotification_push() {
		return notification_push;
	}

	public void setNotification_push(String notification_push) {
		this.notification_push = notification_push;
	}

	public String getNotification_push_notice() {
		return notification_push_notice;
	}

	public void setNotification_push_notice(String notification_push_notice) {
		this.notification_push_notice = notification_push_notice;
	}

}
