/*
 * Supplies one album's photo list and the grid thumbnails for its photos. initPhotoList starts
 * PhotoListTask; when it finishes, its result replaces mPhotoList on the UI thread and is passed
 * to the listener. getPhoto looks for a thumbnail by id first in the memory cache, then in the
 * ImageCacheService file, and only then decodes the photo through decodeThumbnail, which samples
 * it, crops it to a square and rotates it, filling both caches. The rotation comes from
 * mPhotoList, so getPhoto's position argument must index that list. clearData cancels a pending
 * load and empties the list and the memory cache, but leaves the disk entries.
 */
package com.eltarix.gallery.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.eltarix.gallery.data.ImageCacheService;
import com.eltarix.gallery.data.MediaItem;
import com.eltarix.gallery.data.MemoryCacheBitmap;
import com.eltarix.pudding.db.MediaQuery;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Photo list and thumbnails of one album for the gallery photo screen. The list is read from
 * MediaStore off the UI thread. Thumbnails are square, one grid cell wide, decoded from the photo
 * file, and kept in memory by photo id and on disk through ImageCacheService.
 */
public class GalleryPhotoManager {
	private static final String TAG = "GalleryPhotoManager";

	/** Photos of one album (bucket). */
	public static final int FOLDER_PIC_MODE = 0;

	private static final int COLUMN = 3;
	private static final int JPEG_QUALITY = 90;

	public enum ScalingLogic {
		CROP, FIT
	}

	public interface GalleryPhotoListener {
		public void onLoadComplete(ArrayList<MediaItem> mediaItems);
	}

	private Context mContext;
	private ImageCacheService mImageCacheService;
	private int mMode;
	private int mThumbSize;
	/**
	 * Empty until the list task finishes; onPostExecute replaces this list with the task's list
	 * rather than filling it.
	 */
	private ArrayList<MediaItem> mPhotoList = new ArrayList<MediaItem>();
	private MemoryCacheBitmap mPhotoArray = new MemoryCacheBitmap();
	private PhotoListTask mPhotoListTask;

	public GalleryPhotoManager(Context aContext, ImageCacheService aImageCacheService, int aMode) {
		mContext = aContext;
		mImageCacheService = aImageCacheService;
		mMode = aMode;

		WindowManager wm = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// One grid cell, e.g. a 720 px display gives 240.
		mThumbSize = display.getWidth() / COLUMN;
	}

	/**
	 * Reads the photos of bucket aBucketId in the background; aListener gets the list on the UI
	 * thread.
	 */
	public void initPhotoList(Context aContext, String aBucketId, GalleryPhotoListener aListener) {
		Log.d(TAG, "initPhotoList mode = " + mMode + ", bucket = " + aBucketId);
		mPhotoListTask = new PhotoListTask(aContext.getApplicationContext(), aBucketId, aListener);
		mPhotoListTask.execute();
	}

	/**
	 * Returns the thumbnail of photo aId: from memory, else from the disk cache, else decoded from
	 * aPath and stored in both. aPosition is the photo's index in the loaded list, whose rotation
	 * is applied. Null when the file cannot be decoded.
	 */
	public Bitmap getPhoto(String aPath, int aPosition, long aId) {
		Bitmap bitmap = mPhotoArray.get(aId);
		if (bitmap != null) {
			return bitmap;
		}

		ImageCacheService.ImageData data = mImageCacheService.getImageData(aId, aPath);
		if (data != null) {
			// Disk entries hold the finished thumbnail, already rotated, so they are decoded as
			// stored, starting right after the key.
			bitmap = BitmapFactory.decodeByteArray(data.mData, data.mOffset, data.mData.length - data.mOffset);
		} else {
			bitmap = decodeThumbnail(aPath, getRotate(aPosition, aId));
			if (bitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The finished thumbnail goes to disk as JPEG, so a later memory miss skips
				// sampling, cropping and rotating.
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
				mImageCacheService.putImageData(aId, aPath, bos.toByteArray());
			}
		}

		// A failed decode is not cached, so the next call tries again.
		if (bitmap != null) {
			mPhotoArray.put(aId, bitmap);
		}
		return bitmap;
	}

	/**
	 * Stores aBitmap in the memory cache only; nothing is written to disk.
	 */
	public void saveBitmap(Bitmap aBitmap, long aId) {
		mPhotoArray.put(aId, aBitmap);
	}

	/**
	 * True when a thumbnail of photo aId is held in memory.
	 */
	public boolean isPhotoArray(long aId) {
		// Only the memory cache is checked; disk entries are not consulted.
		return mPhotoArray.get(aId) != null;
	}

	public void clearData() {
		if (mPhotoListTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so the old list reaches neither
			// mPhotoList nor the listener.
			mPhotoListTask.cancel(true);
			mPhotoListTask = null;
		}
		mPhotoList.clear();
		mPhotoArray.clear();
	}

	private int getRotate(int aPosition, long aId) {
		// The id check turns away a position that now points at another photo, for example after
		// the list was reloaded, and every position before the list arrives; both cases give 0.
		if (aPosition >= 0 && aPosition < mPhotoList.size() && mPhotoList.get(aPosition).getId() == aId) {
			return mPhotoList.get(aPosition).getRotate();
		}
		return 0;
	}

	private Bitmap decodeThumbnail(String aPath, int aRotate) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, options);
		// The decoder reports no positive size for a file it cannot open or recognise.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		options.inJustDecodeBounds = false;
		// Example: a 640x480 photo into a 240 cell gives 480 / 240 = 2, while a source smaller
		// than the cell gives 0, which the decoder treats as no subsampling.
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, mThumbSize, mThumbSize, ScalingLogic.CROP);
		Bitmap bitmap = BitmapFactory.decodeFile(aPath, options);
		if (bitmap == null) {
			return null;
		}
		// Cropping to a square first means a turn of 90, 180 or 270 degrees leaves the size at
		// mThumbSize x mThumbSize.
		bitmap = thumbNailScale(bitmap, mThumbSize, mThumbSize);
		return rotate(bitmap, aRotate);
	}

	/**
	 * Sample size that keeps the decoded image at least as large as the destination: with CROP
	 * the shorter side fills it, with FIT the longer side does. For example 1600x1200 into 240x240
	 * with CROP gives 1200 / 240 = 5.
	 */
	public static int calculateSampleSize(int aSrcWidth, int aSrcHeight, int aDstWidth, int aDstHeight, ScalingLogic aScalingLogic) {
		final float srcAspect = (float) aSrcWidth / (float) aSrcHeight;
		final float dstAspect = (float) aDstWidth / (float) aDstHeight;

		// Integer division rounds down, e.g. FIT with 1600x1200 into 240x240 gives 1600 / 240 = 6.
		if (aScalingLogic == ScalingLogic.FIT) {
			if (srcAspect > dstAspect) {
				return aSrcWidth / aDstWidth;
			} else {
				return aSrcHeight / aDstHeight;
			}
		} else {
			if (srcAspect > dstAspect) {
				return aSrcHeight / aDstHeight;
			} else {
				return aSrcWidth / aDstWidth;
			}
		}
	}

	/**
	 * Scales aBitmap to fill aWidth x aHeight, cutting the centre out of the longer side.
	 */
	public static Bitmap thumbNailScale(Bitmap aBitmap, int aWidth, int aHeight) {
		final float srcAspect = (float) aBitmap.getWidth() / (float) aBitmap.getHeight();
		final float dstAspect = (float) aWidth / (float) aHeight;

		int srcLeft = 0;
		int srcTop = 0;
		int srcWidth = aBitmap.getWidth();
		int srcHeight = aBitmap.getHeight();
		// Example: 320x240 into 240x240 sets srcWidth to 240 and srcLeft to 40, cutting 40 px from
		// each side; a portrait 240x320 takes the other branch with srcTop at 40.
		if (srcAspect > dstAspect) {
			srcWidth = (int) (srcHeight * dstAspect);
			srcLeft = (aBitmap.getWidth() - srcWidth) / 2;
		} else {
			srcHeight = (int) (srcWidth / dstAspect);
			srcTop = (aBitmap.getHeight() - srcHeight) / 2;
		}

		Bitmap croppedBitmap = Bitmap.createBitmap(aBitmap, srcLeft, srcTop, srcWidth, srcHeight);
		return Bitmap.createScaledBitmap(croppedBitmap, aWidth, aHeight, true);
	}

	/**
	 * Turns aBitmap clockwise by aDegrees, the MediaStore ORIENTATION value. 0 returns aBitmap
	 * itself.
	 */
	public static Bitmap rotate(Bitmap aBitmap, int aDegrees) {
		if (aDegrees == 0) {
			return aBitmap;
		}
		Matrix matrix = new Matrix();
		// setRotate turns the image about the origin; createBitmap with the matrix places the
		// result in its own bounds, which swaps width and height for 90 or 270 degrees.
		matrix.setRotate(aDegrees);
		return Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), matrix, true);
	}

	private class PhotoListTask extends AsyncTask<Void, Void, ArrayList<MediaItem>> {
		private Context mTaskContext;
		private String mBucketId;
		private GalleryPhotoListener mListener;

		PhotoListTask(Context aContext, String aBucketId, GalleryPhotoListener aListener) {
			mTaskContext = aContext;
			mBucketId = aBucketId;
			mListener = aListener;
		}

		@Override
		protected ArrayList<MediaItem> doInBackground(Void... params) {
			return MediaQuery.getPhotoList(mTaskContext, mBucketId);
		}

		@Override
		protected void onPostExecute(ArrayList<MediaItem> result) {
			// Runs on the UI thread, and the list it receives becomes the manager's own list,
			// shared with the listener.
			mPhotoList = result;
			mListener.onLoadComplete(result);
		}
	}
}
