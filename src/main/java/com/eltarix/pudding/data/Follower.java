/*
 * Holds one follow-relation status as text through a plain getter and setter; the status stays
 * null until a parser or caller sets it.
 */
package com.eltarix.pudding.data;

/**
 * The state of a follow relation, e.g. "followRequested". Privacy holds one for its follower and
 * its grant, and Profile one for the follow request just made.
 */
public class Follower extends BaseObject {

	private static final long serialVersionUID = -1545016427436591375L;

	private String status = null;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
