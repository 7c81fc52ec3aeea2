/*
 * Holds a photo's numeric id and image URL from a reply, plus a thumbnail bitmap a list decodes
 * later. The id defaults to 0 and the URL to null; the bitmap stays null until a caller sets it
 * and is null again after deserialization.
 */
package com.eltarix.pudding.data;

import android.graphics.Bitmap;

/**
 * A photo in a tag, location or discovery list.
 */
public class Photo extends BaseObject {

	private static final long serialVersionUID = 8214399510357741563L;

	private long id = 0;
	private String image_url = null;
	/**
	 * The decoded thumbnail, left out of JSON and Java serialization.
	 */
	private transient Bitmap photoThumBitmap = null;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public Bitmap getPhotoThumBitmap() {
		return photoThumBitmap;
	}

	public void setPhotoThumBitmap(Bitmap photoThumBitmap) {
		this.photoThumBitmap = photoThumBitmap;
	}
}
