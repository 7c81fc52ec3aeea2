/*
 * Holds a track title and artist as strings, both null until set; nothing here checks that either
 * one is present.
 */
package com.eltarix.pudding.data;

/**
 * The music tagged on a photo.
 */
public class Music extends BaseObject {

	private static final long serialVersionUID = 3169734826807964946L;

	private String title = null;
	private String artist = null;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}
}
