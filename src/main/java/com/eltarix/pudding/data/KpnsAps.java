/*
 * Carries a push alert text and badge count through plain getters and setters; alert starts null
 * until set, and badge keeps its -1 default unless the push fills it.
 */
package com.eltarix.pudding.data;

/**
 * The "aps" part of a push message: the alert text and the badge count.
 */
public class KpnsAps extends BaseObject {

	private static final long serialVersionUID = -6807364713897102553L;

	private String alert = null;
	/**
	 * Stays -1 when the push carries no badge, which is what PuddingMessageReceiver checks for.
	 */
	private int badge = -1;

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public int getBadge() {
		return badge;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}
}
