/*
 * Holds a photo or comment author: numeric id, username, picture URL and the viewer's relations,
 * filled through plain accessors. The id starts at 0 and the other fields start null.
 */
package com.eltarix.pudding.data;

import java.util.List;

/**
 * The author of a photo or comment.
 */
public class User extends BaseObject {

	private static final long serialVersionUID = -6048163706604567310L;

	private long id = 0;
	private String username = null;
	private String profile_picture = null;
	/**
	 * Relations of the viewer to this user, e.g. [follow, followRequested]. Callers pass it on as
	 * its toString text, which ProfileMainActivity takes apart again.
	 */
	private List<String> relation_status = null;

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

	public String getProfile_picture() {
		return profile_picture;
	}

	public void setProfile_picture(String profile_picture) {
		this.profile_picture = profile_picture;
	}

	/**
	 * Returns the stored list, whose toString form is "[a, b]", with a comma and a space between
	 * items, so the parsing side has to expect brackets and that separator.
	 */
	public List<String> getRelation_status() {
		return relation_status;
	}

	public void setRelation_status(List<String> relation_status) {
		this.relation_status = relation_status;
	}
}
