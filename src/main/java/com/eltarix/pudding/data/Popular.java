/*
 * Holds one popular photo's id and URL together with the load state and bitmap a list keeps for
 * it. photoLoadingState is not transient, so it is written out while the bitmap is not, and a
 * restored object can report success (1) with a null bitmap.
 */
package com.eltarix.pudding.data;

import android.graphics.Bitmap;

/**
 * A photo in the popular list. The id is kept as text, as PopularListAdapter passes it on.
 */
public class Popular extends BaseObject {

	private static final long serialVersionUID = -1311427361468405112L;

	private String id = null;
	private String image_url = null;
	/**
	 * Uses the values of News: -1 fail, 0 init, 1 success, 2 recycled, 3 loading.
	 */
	private int photoLoadingState = 0;
	/**
	 * Transient, so it is left out of Java serialization and gson output and is null after a
	 * restore.
	 */
	private transient Bitmap photoBitmap = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getPhotoLoadingState() {
		return photoLoadingState;
	}

	public void setPhotoLoadingState(int photoLoadingState) {
		this.photoLoadingState = photoLoadingState;
	}

	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}

	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = photoBitmap;
	}
}
