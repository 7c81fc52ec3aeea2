/*
 * Builds a Tumblr reblog request as a Post whose target URL is fixed in the constructor. Each
 * setter adds one multipart form field to the entity inherited from Post.
 */
package com.eltarix.pudding.sns;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;

public class ReblogPost extends Post {
	public ReblogPost() {
		setPostUrl("http://www.tumblr.com/api/reblog");
	}

	public void setReblogKey(String key) throws UnsupportedEncodingException {
		// reblog-key and "as" use StringBody's default charset, while comment is encoded
		// explicitly as UTF-8.
		entity.addPart("reblog-key", new StringBody(key));
	}

	public void setComment(String comment) throws UnsupportedEncodingException {
		entity.addPart("comment", new StringBody(comment, Charset.forName("UTF-8")));
	}

	/**
	 * The blog name to reblog as.
	 */
	public void reblogAs(String reblogAs) throws UnsupportedEncodingException {
		entity.addPart("as", new StringBody(reblogAs));
	}

}
