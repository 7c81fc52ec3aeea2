/*
 * Holds a name and photo count from a search reply; the count is an int starting at 0, so a reply
 * without it reads as zero photos.
 */
package com.eltarix.pudding.data;

/**
 * A tag or artist found by a search, with the number of photos carrying it.
 */
public class Tag extends BaseObject {

	private static final long serialVersionUID = 1492655309361553407L;

	private String name = null;
	private int photos_count = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPhotos_count() {
		return photos_count;
	}

	public void setPhotos_count(int photos_count) {
		this.photos_count = photos_count;
	}
}
