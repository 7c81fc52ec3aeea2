/*
 * download runs on the UI thread: it records the URL asked of the view, then either shows the
 * cached bitmap at once or blanks the view and queues a ThumbnailLoader on a pool of two threads.
 * The loader reads the MediaStore micro thumbnail, rotates it, caches it and posts it back through
 * a Handler on the main looper, checking the view's recorded URL both before loading and again
 * before showing. release clears the view map and the context, so a loader that then runs finds no
 * context and returns, and any result still pending counts as reused and is never shown.
 */
package com.eltarix.pudding.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.eltarix.gallery.manager.GalleryPhotoManager;
import com.eltarix.pudding.util.PLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads MediaStore thumbnails into ImageViews off the UI thread. A URL has the form
 * "local://<image id>"; the view's tag, when it is an Integer, is the rotation in degrees applied
 * to the thumbnail. Loaded thumbnails are kept by URL until clearCache, and a view given another
 * URL meanwhile ignores the late result.
 */
public class ImageAsyncLoader {
	private static final PLog Log = new PLog("ImageAsyncLoader");

	private static final String LOCAL_SCHEME = "local://";
	private static final int THREAD_POOL_SIZE = 2;

	private Context mContext;
	private final Map<String, Bitmap> mImageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys, so a view that has left the UI is not kept alive by this map; the value is the
	 * last URL requested for that view, which isReused compares against.
	 */
	private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageAsyncLoader(Context aContext) {
		mContext = aContext;
	}

	public void download(String url, ImageView imageView) {
		mImageViews.put(imageView, url);
		Bitmap bitmap = mImageCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		// Clears the old image, which may belong to a recycled row, while this thumbnail loads.
		imageView.setImageBitmap(null);
		// A tag of Integer 90 gives rotate 90; a tag of any other type, or none, gives 0.
		int rotate = (imageView.getTag() instanceof Integer) ? (Integer) imageView.getTag() : 0;
		mExecutorService.execute(new ThumbnailLoader(url, imageView, rotate));
	}

	public void clearCache() {
		mImageCache.clear();
	}

	/**
	 * Stops the loads still queued. The loader cannot be used afterwards.
	 */
	public void release() {
		mExecutorService.shutdownNow();
		mImageViews.clear();
		mContext = null;
	}

	private boolean isReused(String url, ImageView imageView) {
		return !url.equals(mImageViews.get(imageView));
	}

	private class ThumbnailLoader implements Runnable {
		private String mUrl;
		private ImageView mImageView;
		private int mRotate;

		ThumbnailLoader(String aUrl, ImageView aImageView, int aRotate) {
			mUrl = aUrl;
			mImageView = aImageView;
			mRotate = aRotate;
		}

		@Override
		public void run() {
			// Read once into a local, since release may set the field to null from another thread
			// between the check and the use.
			Context context = mContext;
			if (context == null || isReused(mUrl, mImageView)) {
				return;
			}

			long imageId = Long.parseLong(mUrl.substring(LOCAL_SCHEME.length()));
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId,
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			if (bitmap == null) {
				Log.d("no thumbnail=>" + mUrl);
				return;
			}
			bitmap = GalleryPhotoManager.rotate(bitmap, mRotate);
			mImageCache.put(mUrl, bitmap);

			final Bitmap result = bitmap;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isReused(mUrl, mImageView)) {
						mImageView.setImageBitmap(result);
					}
				}
			});
		}
	}
}
