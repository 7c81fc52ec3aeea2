/*
 * Holds the username of one liker, null until set, read and written only through the two
 * accessors.
 */
package com.eltarix.pudding.data;

/**
 * One user who liked a photo.
 */
public class Like extends BaseObject {

	private static final long serialVersionUID = 1880214187604557934L;

	private String username = null;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
