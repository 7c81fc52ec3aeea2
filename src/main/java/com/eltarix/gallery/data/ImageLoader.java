/*
 * Loads photo thumbnails into SquareImageView grid cells. A synchronized weak map records which
 * photo id each view is bound to, so results that arrive late for a recycled view are dropped.
 * DisplayImage decodes cached bytes at once on the calling thread, or else shows a dark gray
 * placeholder. DisplayImageNew binds a batch of views and hands one PhotosLoader to a thread pool;
 * the loader reuses or fetches the bytes, decodes them downsampled and posts a BitmapDisplayer to
 * each view. The displayer checks the binding again on the UI thread and compares the view's tag
 * position before it keeps the image.
 */
package com.eltarix.gallery.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.eltarix.gallery.manager.GalleryPhotoManager;
import com.eltarix.gallery.view.SquareImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint({"NewApi", "ParserError"})
public class ImageLoader {

    // Because the constructor gives the pool an unbounded queue, it stays at poolSize threads and
    // extra tasks wait in the queue; keepAliveTime is in seconds.
    int poolSize = 4;
    int maxPoolSize = 8;
    long keepAliveTime = 10;
    // Held by loadItem around each decode, so only one batch decode runs at a time even with
    // several pool threads.
    ReentrantLock lock;

    public class ImageListItem {
        long mId;
        SquareImageView mSquareImageView;
        int mPos;
    }

    class PhotoDecodeRunnable implements Runnable {
        public PhotoDecodeRunnable() {
        }

        @Override
        public void run() {

        }
    }

    ThreadPoolExecutor threadPool = null;
    final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    // Holds encoded bytes by photo id, not decoded bitmaps, so every display decodes again.
    MemoryCache memoryCache = new MemoryCache();

    // Maps each view to the photo id it should show now; weak keys let discarded views drop out.
    // The synchronized wrapper is also the monitor that the synchronized blocks lock.
    private Map<SquareImageView, Long> SquareImageViews =
            Collections.synchronizedMap(new WeakHashMap<SquareImageView, Long>());

    ExecutorService executorService;
    Object mThreadObject = new Object();
    GalleryPhotoManager mGalleryPhotoManager;

    public ImageLoader(Context context, GalleryPhotoManager aGalleryPhotoManager) {

        mGalleryPhotoManager = aGalleryPhotoManager;
        lock = new ReentrantLock();

        // Pool threads are created with background priority.
        threadPool = new ThreadPoolExecutor(
                poolSize, maxPoolSize, keepAliveTime,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory("thread-pool", android.os.Process.THREAD_PRIORITY_BACKGROUND));
    }

    public void DisplayImage(long aPhotoId, SquareImageView imageView, int pos) {
        // Binding first means any pending load of an earlier photo into this view now counts as
        // stale.
        SquareImageViews.put(imageView, aPhotoId);
        ImageCacheService.ImageData bitmapData = memoryCache.get(aPhotoId);
        if (bitmapData != null) {
            synchronized (SquareImageViews) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A sample size of 1 decodes at full size; the decoder fills outWidth and
                // outHeight with the image's own size.
                options.inSampleSize = 1;
                options.outWidth = 103;
                options.outHeight = 103;
                // Decodes from mOffset to the end of the array, e.g. 5000 bytes with offset 16
                // gives 4984 bytes.
                Bitmap b = BitmapFactory.decodeByteArray(bitmapData.mData,
                        bitmapData.mOffset, bitmapData.mData.length - bitmapData.mOffset, options);

                imageView.setVisibility(View.VISIBLE);
                // Fades from 30% to full opacity over 300 ms.
                AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
                alpha.setDuration(300);
                imageView.startAnimation(alpha);
                imageView.setImageBitmap(b);
                // Must stay inside the synchronized block, or notifyAll throws
                // IllegalMonitorStateException.
                SquareImageViews.notifyAll();
            }
        } else {
            queuePhoto(aPhotoId, imageView, pos);
            // Gray placeholder until the photo is loaded
            Bitmap emptyBackground = Bitmap.createBitmap(95, 95, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(emptyBackground);
            canvas.drawColor(Color.DKGRAY);
            imageView.setImageBitmap(emptyBackground);
        }
    }

    // Binds every view before any decoding starts, and one runnable serves the whole list, so its
    // items decode in order on a single pool thread.
    public void DisplayImageNew(ArrayList<PhotoToLoad> arr) {

        for (int i = 0; i < arr.size(); i++) {
            PhotoToLoad ptl = arr.get(i);
            SquareImageViews.put(ptl.SquareImageView, ptl.mPhotoId);
        }

        queuePhotoArr(arr);
    }


    private void queuePhotoArr(ArrayList<PhotoToLoad> arr) {

        PhotosLoader p = new PhotosLoader(arr);

        runTask(p);
    }

    private void queuePhoto(Long aPhotoId, SquareImageView imageView, int pos) {

    }


    private ImageCacheService.ImageData getBitmap(int position, long aPhotoId) {

        return null;


    }

    // True when the view has since been bound to a different photo
    boolean SquareImageViewReused(PhotoToLoad photoToLoad) {
        Long tag = SquareImageViews.get(photoToLoad.SquareImageView);

        // A missing entry also counts as reused, e.g. after a displayer removed it. equals
        // compares the id values, where == on boxed Long would compare references.
        if (tag == null || !tag.equals((Long) photoToLoad.mPhotoId)) return true;
        return false;
    }


    // Handles one photo or a list; mIsBatch, set only by the list constructor, picks the path.
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        ArrayList<PhotoToLoad> mPhotoToLoadArr = new ArrayList();
        boolean mIsBatch = false;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        PhotosLoader(ArrayList<PhotoToLoad> arr) {
            mPhotoToLoadArr = arr;
            mIsBatch = true;
        }

        @Override
        public void run() {
            if (mIsBatch) {
                for (int i = 0; i < mPhotoToLoadArr.size(); i++) {
                    PhotoToLoad ptl = mPhotoToLoadArr.get(i);

                    loadItem(ptl);
                }
            } else
                loadSingle();


        }

        /**
         * Skips a view already rebound, caches the fetched bytes, decodes and hands the result to
         * the activity's UI thread.
         */
        private void loadSingle() {

            if (SquareImageViewReused(photoToLoad)) {
                return;
            }

            ImageCacheService.ImageData bmpData = getBitmap(photoToLoad.mPosition, photoToLoad.mPhotoId);
            memoryCache.put(photoToLoad.mPhotoId, bmpData);

            Bitmap bitmap;
            synchronized (SquareImageViews) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Halves width and height, e.g. 1024×1024 decodes to 512×512.
                options.inSampleSize = 2;
                options.outWidth = 103;
                options.outHeight = 103;
                options.inPreferQualityOverSpeed = true;

                bitmap = BitmapFactory.decodeByteArray(bmpData.mData,
                        bmpData.mOffset, bmpData.mData.length - bmpData.mOffset, options);

                SquareImageViews.notifyAll();
            }

            BitmapDisplayer bd = new BitmapDisplayer(photoToLoad, bitmap);
            // The cast throws ClassCastException unless the view's context is an Activity.
            Activity a =
                    (Activity) photoToLoad.SquareImageView.getContext();
            a.runOnUiThread(bd);

        }

        private void loadItem(PhotoToLoad aPhotoToLoad) {
            ImageCacheService.ImageData bmpData = memoryCache.get(aPhotoToLoad.mPhotoId);
            // The cache is read first, then the binding is checked.
            if (SquareImageViewReused(aPhotoToLoad)) {
                return;
            }

            if (bmpData == null) {
                bmpData = getBitmap(aPhotoToLoad.mPosition, aPhotoToLoad.mPhotoId);
                memoryCache.put(aPhotoToLoad.mPhotoId, bmpData);
                // Checked again because fetching can take long, and the view may be rebound
                // meanwhile.
                if (SquareImageViewReused(aPhotoToLoad)) {
                    return;
                }
                Log.d("HONG", "getBitmap = " + bmpData);
            }


            Bitmap bitmap = null;
            lock.lock();
            try {


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                final float   sSize = 1024f;
                int mWidth = 103;
                int mHeight = 103;

                // Passes 1024 / 103 ≈ 9.94 to computeSampleSize, whose result becomes the sample
                // size.
                options.inSampleSize = BitmapUtils.computeSampleSize(sSize / Math.max(mWidth, mHeight));
                options.outWidth = 103;
                options.outHeight = 103;
                options.inPreferQualityOverSpeed = true;

                bitmap = BitmapFactory.decodeByteArray(bmpData.mData,
                        bmpData.mOffset, bmpData.mData.length - bmpData.mOffset, options);
                Log.d("HONG", "decodeByteArray = " + bitmap);

            } catch (Exception e) {
                // The finally block still runs, so it posts a displayer with a null bitmap, which
                // shows the placeholder, and it releases the lock.
                return;
            } finally {
                BitmapDisplayer bd = new BitmapDisplayer(aPhotoToLoad, bitmap);
                // View.post runs the displayer on the UI thread.
                aPhotoToLoad.SquareImageView.post(bd);
                lock.unlock();
            }

        }

    }


    // Runs on the UI thread. run reads only mBitmap, so an instance built from bytes shows the
    // placeholder.
    class BitmapDisplayer implements Runnable {
        Bitmap mBitmap;
        PhotoToLoad photoToLoad;
        byte[] bitbmpDatamap;

        public BitmapDisplayer(byte[] data, PhotoToLoad photo) {
            bitbmpDatamap = data;
            photoToLoad = photo;
        }

        public BitmapDisplayer(PhotoToLoad p, Bitmap aBitmap) {
            photoToLoad = p;
            mBitmap = aBitmap;
        }

        @Override
        public void run() {

            Log.d("HONG", "run" + photoToLoad.SquareImageView);

            // A view rebound since this load started keeps what it shows.
            if (SquareImageViewReused(photoToLoad))
                return;
            // Set before the null test, so a null bitmap first clears the view.
            photoToLoad.SquareImageView.setImageBitmap(mBitmap);

            if (mBitmap != null) {
                AlphaAnimation alpha = new AlphaAnimation(0.3f, 1.0f);
                alpha.setDuration(300);
                photoToLoad.SquareImageView.startAnimation(alpha);

                Log.d("HONG", "photoToLoad.SquareImageView = " + photoToLoad.SquareImageView);
                // Posted again so it runs after messages already queued. The view's tag must be a
                // PhotoToLoad or null, or the cast throws.
                photoToLoad.SquareImageView.post(new Runnable() {

                    @Override
                    public void run() {

                        // Only show the bitmap if the view still belongs to the same position
                        PhotoToLoad boundPhotoToLoad = (PhotoToLoad) photoToLoad.SquareImageView.getTag();
                        Log.d("HONG", "mTEmpPhotoToLoad.mPosition = " + (boundPhotoToLoad != null ? boundPhotoToLoad.mPosition : null) + ", photoToLoad.mPosition = " + photoToLoad.mPosition);

                        if (boundPhotoToLoad != null
                                && boundPhotoToLoad.mPosition == photoToLoad.mPosition) {
                            photoToLoad.SquareImageView.setImageBitmap(mBitmap);
                            Log.d("HONG", "photoToLoad.SquareImageView = " + photoToLoad.SquareImageView);
                            // Removing the binding makes every later reuse check for this view
                            // true until it is bound again.
                            SquareImageViews.remove(photoToLoad.SquareImageView);
                        } else {
                            photoToLoad.SquareImageView.setImageDrawable(null);
                            SquareImageViews.remove(photoToLoad.SquareImageView);
                        }
                    }
                });

            } else {
                // Same 95×95 gray placeholder that DisplayImage uses.
                Bitmap emptyBackground = Bitmap.createBitmap(95, 95, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(emptyBackground);
                canvas.drawColor(Color.DKGRAY);
                photoToLoad.SquareImageView.setImageBitmap(emptyBackground);
            }
        }

    }

    public void clearCache() {

        // Drops the cached bytes only; view bindings stay.
        memoryCache.clear();

    }

    public void runTask(Runnable task) {

        // With the default rejection policy, execute throws RejectedExecutionException after
        // shutDown.
        threadPool.execute(task);
        System.out.println("Task count.." + queue.size());

    }

    public void shutDown() {

        // Tasks already queued still run; new ones are refused.
        threadPool.shutdown();

    }


}
