/*
 * Mutable record for one media entry: id, name, path, thumbnail Uri, list position, rotation,
 * selection state, bucket id and an optional Bitmap, read and written through plain accessors.
 */
package com.eltarix.gallery.data;

import android.graphics.Bitmap;
import android.net.Uri;

public class MediaItem {
	private long id;
	private String name;
	private String path;
	private Uri thumbNailPath;
	private boolean useBitmap;
	/**
	 * checkItem and mAnimationFlag start false and mBucketId empty; name, path, uniqKey, the Uri
	 * and the Bitmap start null.
	 */
	private boolean checkItem = false;
	private int  position;
	private int  rotate;
	public int getRotate() {
		return rotate;
	}
	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
	/**
	 * Stored by reference, not copied, so recycling the bitmap elsewhere affects what this item
	 * returns.
	 */
	private Bitmap mBitmap ;
	private String uniqKey;
	private boolean mAnimationFlag = false;
	private String mBucketId = "";
	
	public String getBucketId() {
		return mBucketId;
	}
	public void setBucketId(String aBucketId) {
		this.mBucketId = aBucketId;
	}
	public boolean isAnimationFlag() {
		return mAnimationFlag;
	}
	public void setAnimationFlag(boolean aAnimationFlag) {
		this.mAnimationFlag = aAnimationFlag;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	public void setBitmap(Bitmap aBitmap) {
		this.mBitmap = aBitmap;
	}
	public boolean isUseBitmap() {
		return useBitmap;
	}
	public void setUseBitmap(boolean useBitmap) {
		this.useBitmap = useBitmap;
	}
	public boolean isCheckItem() {
		return checkItem;
	}
	public void setCheckItem(boolean checkItem) {
		this.checkItem = checkItem;
	}
	public int getPosition() {
		return position;
	}
	/**
	 * Writes position exactly as setPosition does; either name may be called.
	 */
	public void setPositoin(int pos) {
		position = pos;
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
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUniqKey() {
		return uniqKey;
	}
	public void setUniqKey(String uniqKey) {
		this.uniqKey = uniqKey;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
}
