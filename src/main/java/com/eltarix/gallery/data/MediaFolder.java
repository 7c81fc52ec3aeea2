/*
 * Mutable holder for one media folder's id, name, path, thumbnail Uri, cover image id, rotation
 * and optional Bitmap, plus fields for Picasa use; each getter returns the field as last set.
 */
package com.eltarix.gallery.data;

import android.graphics.Bitmap;
import android.net.Uri;

public class MediaFolder {
    private String id;
    private String name;
    private String path;
    private Uri thumbNailPath;
    private long imageId;
    private int  rotate;
	/**
	 * Title and real name start as empty strings and picasaPos as 0, so their getters return these
	 * defaults until set; id, name, path and the Uri start null.
	 */
	private int picasaPos =0;
	private String mTitle = "";
	private String mRealName = "";
	private boolean bPicaFlag = false;
	
	/**
	 * Held by reference; the holder neither copies nor recycles it, so it keeps the bitmap
	 * reachable as long as the folder object lives.
	 */
	private Bitmap bitmap = null;
	public String getRealName() {
		return mRealName;
	}
	public void setRealName(String aRealName) {
		this.mRealName = aRealName;
	}
    public int getRotate() {
		return rotate;
	}
	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String aTitle) {
		this.mTitle = aTitle;
	}
	public int getPicasaPos() {
		return picasaPos;
	}
	public void setPicasaPos(int picasaPos) {
		this.picasaPos = picasaPos;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isPicaFlag() {
		return bPicaFlag;
	}
	public void setPicaFlag(boolean bPicaFlag) {
		this.bPicaFlag = bPicaFlag;
	}

	public long getImageId() {
		return imageId;
	}
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	public Uri getThumbNailPath() {
		return thumbNailPath;
	}
	public void setThumbNailPath(Uri thumbNailPath) {
		this.thumbNailPath = thumbNailPath;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	
}
