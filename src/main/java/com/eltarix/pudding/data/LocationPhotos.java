/*
 * Pairs a Location with a list of photos and a separate photo count. Because the count is stored
 * apart from the list, nothing here makes it equal to photos.size().
 */
package com.eltarix.pudding.data;

import java.util.List;

public class LocationPhotos extends BaseObject {
	
	private static final long serialVersionUID = -763153651128983296L;
	private Location location;
	/**
	 * Set only through its setter, independently of photos, so it can report more photos than the
	 * list holds.
	 */
	private int photos_count;
	private List<Photo> photos;
	
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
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
