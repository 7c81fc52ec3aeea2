/*
 * Both fields start empty: postUrl stays null until setPostUrl or a subclass sets it, and each
 * Post gets its own MultipartEntity, so form parts never carry over from one post to another.
 */
package com.eltarix.pudding.sns;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A Tumblr post: the API address it goes to and the multipart form entity its fields are added to.
 * Subclasses set the address and add their own fields to entity.
 */
public class Post {
	protected String postUrl = null;
	protected MultipartEntity entity = new MultipartEntity();

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}
}
