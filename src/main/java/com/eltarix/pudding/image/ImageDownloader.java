/*
 * download on the UI thread records the view's URL, then looks in the hard cache, then the soft
 * cache; on a miss it shows the default bitmap and queues a BitmapDownloader. The task checks the
 * view's URL, has ImageCache fetch and decode the file, adds the bitmap to the hard cache and
 * posts it to the main looper, where the URL is checked again. The hard cache's own eviction feeds
 * the soft cache; both caches belong to one instance, while the pool is shared by all instances.
 */
package com.eltarix.pudding.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.PLog;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the server's images in ImageViews. Each image is fetched through ImageCache (photo
 * storage) on a shared background pool and decoded at 1/sampleSize of its size. Decoded bitmaps
 * stay in a hard cache of hardCacheCapacity entries; the ones it drops move to a soft cache the
 * GC may clear. Until its image arrives a view shows the default bitmap, and a view that has been
 * given another URL meanwhile ignores the late result.
 */
public class ImageDownloader {
	private static final PLog Log = new PLog("ImageDownloader");

	private static final int HARD_CACHE_CAPACITY = 40;
	private static final int THREAD_POOL_SIZE = 2;

	// Shared, so downloaders made per screen or per message do not each keep their own threads
	private static final ExecutorService sExecutorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

	private Context mContext;
	private int mSampleSize;
	private Bitmap mDefaultBitmap;
	private int mHardCacheCapacity = HARD_CACHE_CAPACITY;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * A concurrent map, so background and UI threads use it without the hard cache's lock; entries
	 * whose bitmap the GC has cleared are dropped on lookup.
	 */
	private final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache =
			new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	// Access order, so the least recently shown bitmap is dropped first
	private final LinkedHashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Runs inside put, under the caller's lock on mHardBitmapCache. With capacity 40, the
			// 41st put moves the least recently used entry to the soft cache.
			if (size() > mHardCacheCapacity) {
				mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};

	// URL each view was last asked to show
	private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * aDefaultBitmap may be null, which leaves a waiting view empty.
	 */
	public ImageDownloader(Context aContext, int aSampleSize, Bitmap aDefaultBitmap) {
		mContext = aContext;
		mSampleSize = aSampleSize;
		mDefaultBitmap = aDefaultBitmap;
	}

	public void setHardCacheCapacity(int aCapacity) {
		mHardCacheCapacity = aCapacity;
	}

	/**
	 * A null URL shows the default bitmap and loads nothing.
	 */
	public void download(String url, ImageView imageView) {
		mImageViews.put(imageView, url);
		// The null is still recorded first, so a load started earlier for this view sees the
		// change and its result is ignored.
		if (url == null) {
			imageView.setImageBitmap(mDefaultBitmap);
			return;
		}

		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(mDefaultBitmap);
			sExecutorService.execute(new BitmapDownloader(url, imageView));
		}
	}

	private Bitmap getBitmapFromCache(String url) {
		// A LinkedHashMap in access order relinks entries on get, so reads take the same lock as
		// puts.
		synchronized (mHardBitmapCache) {
			Bitmap bitmap = mHardBitmapCache.get(url);
			if (bitmap != null) {
				return bitmap;
			}
		}

		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			}
			// The GC has cleared this bitmap; dropping the entry keeps dead references from piling
			// up, and the caller then queues a fresh load.
			mSoftBitmapCache.remove(url);
		}
		return null;
	}

	private void addBitmapToCache(String url, Bitmap bitmap) {
		synchronized (mHardBitmapCache) {
			mHardBitmapCache.put(url, bitmap);
		}
	}

	private boolean isReused(String url, ImageView imageView) {
		return !url.equals(mImageViews.get(imageView));
	}

	private class BitmapDownloader implements Runnable {
		private String mUrl;
		private ImageView mImageView;

		BitmapDownloader(String aUrl, ImageView aImageView) {
			mUrl = aUrl;
			mImageView = aImageView;
		}

		@Override
		public void run() {
			if (isReused(mUrl, mImageView)) {
				return;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes a 1024x768 image as 512x384; BitmapFactory treats values
			// below 1 as 1.
			options.inSampleSize = mSampleSize;
			Bitmap bitmap = null;
			try {
				// Storage index 0 with type 0 means the photo folder and the full-size file, not
				// the thums folder.
				bitmap = ImageCache.loadImage(mUrl, 0, 0, options);
			} catch (PuddingNetException e) {
				Log.e("download fail=>" + mUrl, e);
			}
			// After a failed download or decode the view keeps the default bitmap and nothing is
			// cached, so the next download call tries again.
			if (bitmap == null) {
				return;
			}
			addBitmapToCache(mUrl, bitmap);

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
