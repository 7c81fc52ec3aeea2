/*
 * Holds an artist's name, description, picture URL and tag list, all null until set. Each Tag
 * carries a name and a photo count, and getTags returns the stored list itself, so changes made to
 * that list show in this object.
 */
package com.eltarix.pudding.data;

import java.util.ArrayList;

/**
 * Details of a music artist: name, description, picture and the tags related to the artist.
 */
public class MusicArtistInfo extends BaseObject {

	private static final long serialVersionUID = -2055409367565932437L;

	private String name = null;
	private String description = null;
	private String imageURL = null;
	private ArrayList<Tag> tags = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public ArrayList<Tag> getTags() {
		return tags;
	}

	public void setTags(ArrayList<Tag> tags) {
		this.tags = tags;
	}
}
