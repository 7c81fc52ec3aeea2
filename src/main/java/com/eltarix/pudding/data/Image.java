/*
 * Pairs an image URL with an int index through plain accessors; the URL starts null and the index
 * starts at 0, so a fresh object already points at index 0.
 */
package com.eltarix.pudding.data;

/**
 * An image to load: its URL and the list index the decoded bitmap belongs to.
 */
public class Image extends BaseObject {

	private static final long serialVersionUID = 6724461862950134497L;

	private String url = null;
	private int index = 0;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
