/*
 * Plain carrier for one thumbnail load request: the photo id, the target view, the list position,
 * path and key, and for Picasa items the flag and MediaItem.
 */
package com.eltarix.gallery.data;

import com.eltarix.gallery.view.SquareImageView;

public class PhotoToLoad
{
    public long mPhotoId;
    public SquareImageView SquareImageView;
    public int  mPosition = 0;
  	public String mPath = "";
  	public String mUniqId = "";
  	public int mParentPos = 0;
  	public boolean mPicasaFlag = false;
  	public com.eltarix.gallery.data.MediaItem mMediaItem;
    /**
     * Leaves mPicasaFlag false and mMediaItem null, so the request is fetched from
     * GalleryPhotoManager; a null aPhotoId throws NullPointerException when unboxed.
     */
    public PhotoToLoad(Long aPhotoId, SquareImageView squareImageView, int aPosition, String aPath, String aUniqId){
        mPhotoId = aPhotoId;
        SquareImageView = squareImageView;
        mPosition = aPosition;
        mPath = aPath;
        mUniqId = aUniqId;

    }
    
    public PhotoToLoad(Long aPhotoId, SquareImageView squareImageView, int aPosition, String aPath, String aUniqId, 
    		boolean aPicasaFlag,  com.eltarix.gallery.data.MediaItem item){
        mPhotoId = aPhotoId;
        SquareImageView = squareImageView;
        mPosition = aPosition;
        mPath = aPath;
        mUniqId = aUniqId;
        mPicasaFlag = aPicasaFlag;
        mMediaItem = item;

    }
  	  
}
