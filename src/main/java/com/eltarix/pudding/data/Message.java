/*
 * Holds one notice as five strings, all null until set through the accessors. No field is parsed
 * or checked here, so the type stays text such as "1" and the sequence stays text. Any numeric
 * meaning is up to the reader, and a notice that lacks a URL simply returns null from that getter.
 */
package com.eltarix.pudding.data;

/**
 * A notice sent with the app init reply. notice_type "1", "2" or "3" selects how TimeLineActivity
 * shows it; anid is the notice sequence, compared as text with the last one shown.
 */
public class Message extends BaseObject {

	private static final long serialVersionUID = 3700766567339963700L;

	private String anid = null;
	private String notice_type = null;
	private String message = null;
	private String notice_url = null;
	private String market_url = null;

	public String getAnid() {
		return anid;
	}

	public void setAnid(String anid) {
		this.anid = anid;
	}

	public String getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(String notice_type) {
		this.notice_type = notice_type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNotice_url() {
		return notice_url;
	}

	public void setNotice_url(String notice_url) {
		this.notice_url = notice_url;
	}

	public String getMarket_url() {
		return market_url;
	}

	public void setMarket_url(String market_url) {
		this.market_url = market_url;
	}
}
