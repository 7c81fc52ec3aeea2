/*
 * Holds a page of Photo objects with the tag's total and an optional picture URL, all through
 * plain accessors.
 */
package com.eltarix.pudding.data;

import java.util.List;

/**
 * One page of the photos of a tag. photos_count is the tag's total from the server, not the size
 * of this page, so the two are kept apart (as in LocationPhotos).
 */
public class TagPhotos extends BaseObject {

	private static final long serialVersionUID = -8406962781911961424L;

	/**
	 * The artist picture when the tag is a music artist.
	 */
	private String image_url = null;
	/**
	 * Stays 0 when the reply leaves it out.
	 */
	private int photos_count = 0;
	/**
	 * Null until set; each Photo carries its own id, URL and transient thumbnail.
	 */
	private List<Photo> photos = null;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getPhotos_count() {
		return photos_count;
	}

	public void setPhotos_count(int photos_count) {
		this.photos_count = photos_count;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
}
