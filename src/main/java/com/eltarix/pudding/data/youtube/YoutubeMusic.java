/*
 * Holds the list of videos a search returned; the list is null until set and is returned as the
 * stored reference, not a copy.
 */
package com.eltarix.pudding.data.youtube;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" element of a YouTube video search reply: the videos found.
 */
public class YoutubeMusic implements Serializable {

	private static final long serialVersionUID = 2186207964834434129L;

	private List<Items> items = null;

	public List<Items> getItems() {
		return items;
	}

	public void setItems(List<Items> items) {
		this.items = items;
	}
}
