/*
 * Loads photo thumbnails into SquareImageViews on a background thread pool and keeps decoded
 * bitmaps in a memory cache keyed by photo id. A display call binds a view to its photo id in
 * SquareImageViews, shows a cached bitmap or a dark gray placeholder at once, and queues a
 * PhotosLoader. The worker fetches from BitmapUtil for Picasa items or from GalleryPhotoManager
 * otherwise, then hands a BitmapDisplayer to the UI thread. The displayer checks that binding
 * again, so a view rebound to another id in the meantime keeps its newer photo.
 */
package com.eltarix.gallery.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Process;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.eltarix.gallery.manager.GalleryPhotoManager;
import com.eltarix.gallery.manager.PicasaManager;
import com.eltarix.gallery.picasa.BitmapUtil;
import com.eltarix.gallery.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi") 
public class ImageLoaderBitmap {
    ExecutorService executorService;
    public static final String CACHE_ROOT_DIR = Environment.getExternalStorageDirectory().toString() + "/" + "Android" + "/" + "data" + "/" +  ".com.eltarix.pudding/cache";

    /**
     * Because the pool's work queue is unbounded, ThreadPoolExecutor never adds threads beyond
     * poolSize, so at most 4 loads run at once and the rest wait.
     */
    int        poolSize        = 4;
    int        maxPoolSize        = 128;
    long         keepAliveTime     = 1;
    ThreadPoolExecutor threadPool = null;

    final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    /**
     * The shared placeholder is 321 x 321 in RGB_565 at 2 bytes a pixel, so 206082 bytes, drawn
     * once per loader.
     */
    private static final int EMPTY_SIZE = 321;

    GalleryPhotoManager mGalleryPhotoManager;
    
    MemoryCacheBitmap memoryCache=new MemoryCacheBitmap();
    /**
     * Holds the id each view should show now; put replaces a recycled view's old id, and
     * SquareImageViewReused compares against that id. Weak keys let collected views drop out, and
     * the wrapper locks on the map itself, so synchronized (SquareImageViews) also blocks every
     * other map call.
     */
    private Map<SquareImageView, Long> SquareImageViews=Collections.synchronizedMap(new WeakHashMap<SquareImageView, Long>());


    Object mThreadObject = new Object();
    private Bitmap mEmptyBitmap = null;
    
    private String mPath = "";
  
    private File directory = new File(this.CACHE_ROOT_DIR);
    ReentrantLock lock;
    private Context mContext;
    private AlphaAnimation mAnimation;

    /**
     * Leaves mGalleryPhotoManager null, so getBitmap throws NullPointerException for any item
     * whose mPicasaFlag is false.
     */
    public ImageLoaderBitmap(Context context)
    {
    	directory.mkdirs();
    	mContext = context;
    	lock = new ReentrantLock();
        threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, 
        		new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory("thread-pool", Process.THREAD_PRIORITY_BACKGROUND) );
        
        mAnimation = new AlphaAnimation(0.3f, 1.0f);
		mAnimation.setDuration(300);
		
		mEmptyBitmap = Bitmap.createBitmap(EMPTY_SIZE, EMPTY_SIZE, android.graphics.Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mEmptyBitmap);
        canvas.drawColor(Color.DKGRAY);
    }
    
    
    public ImageLoaderBitmap(Context context, GalleryPhotoManager aGalleryPhotoManager)
    {
    	directory.mkdirs();
    	mContext = context;
    	mGalleryPhotoManager = aGalleryPhotoManager;
    	lock = new ReentrantLock();
        threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, 
        		new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory("thread-pool", Process.THREAD_PRIORITY_BACKGROUND) );
        
        mAnimation = new AlphaAnimation(0.3f, 1.0f);
		mAnimation.setDuration(300);
		
		mEmptyBitmap = Bitmap.createBitmap(EMPTY_SIZE, EMPTY_SIZE, android.graphics.Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mEmptyBitmap);
        canvas.drawColor(Color.DKGRAY);    
    }


    /**
     * Shows a cached bitmap with a 300 ms fade-in, or on a miss a new 95 x 95 dark gray bitmap;
     * this overload queues no load, so a miss stays a placeholder.
     */
    public void DisplayImage(long aPhotoId, SquareImageView SquareImageView, int pos, String aPath) {
        SquareImageViews.put(SquareImageView, aPhotoId);  
        final Bitmap bitmapData = memoryCache.get(aPhotoId);
        if(bitmapData != null )
        {
            // notifyAll throws IllegalMonitorStateException unless the caller holds this monitor;
            // holding it also makes loadSingle's cache write wait until the view is set.
            synchronized (SquareImageViews)
            {   
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 1;
                options.outWidth = 103;
                options.outHeight = 103;
                AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
                animation.setDuration(300);
                SquareImageView.startAnimation(animation);
                SquareImageView.setImageBitmap(bitmapData);
                SquareImageViews.notifyAll();
            }    
        }
        else {

        	Bitmap bitmap = Bitmap.createBitmap(95, 95, android.graphics.Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.DKGRAY);
            
            SquareImageView.setImageBitmap(bitmap);
        }
    }
    
    /**
     * A load is always queued, even on a cache hit. The view is registered to this id either way,
     * so a late load for the id it showed before is dropped, and the worker loads only if the view
     * is registered to this same id.
     */
    public void DisplayImage(PhotoToLoad ptl) {

        
        final Bitmap bmpData = memoryCache.get(ptl.mPhotoId);
        SquareImageViews.put(ptl.SquareImageView, ptl.mPhotoId); 
        // Setting an image at once replaces what a recycled view still shows for its old id.
        if(bmpData != null )
        {
        	ptl.SquareImageView.setImageBitmap(bmpData);            
        }
        else {
            ptl.SquareImageView.setImageBitmap(mEmptyBitmap);
        }   
        queuePhoto(ptl);
    }
    
    /**
     * Each entry gets the shared placeholder and its binding, then the whole list goes to one
     * batch PhotosLoader that loads the items in turn on a single pool thread.
     */
    public void DisplayImageNew(ArrayList<PhotoToLoad> arr) {

    	for(int i=0; i<arr.size(); i++)
    	{
        	PhotoToLoad ptl = arr.get(i);
	        final Bitmap bmpData = 	null;
	        if(bmpData != null )
	        {
	        	ptl.SquareImageView.setImageBitmap(bmpData);
	        	arr.remove(i);
	        
	        }
	        else {
	            ptl.SquareImageView.setImageBitmap(mEmptyBitmap);
	            SquareImageViews.put(ptl.SquareImageView, ptl.mPhotoId); 
	        }   
    	}
        queuePhotoArr(arr);
    }
    
    private void queuePhoto(PhotoToLoad ptl)
    {

        PhotosLoader pl =new PhotosLoader(ptl);
        // false selects the single-item path (loadSingle), which also fills memoryCache.
        pl.mIsBatch = false;
        runTask(pl);
        
    }

    private void queuePhotoArr(ArrayList<PhotoToLoad> arr)
    {

        PhotosLoader pl =new PhotosLoader(arr);
        runTask(pl);
        
    }

    private void queuePhoto(Long aPhotoId, SquareImageView SquareImageView, int pos, String aPath, String aUniqId)
    {

        PhotoToLoad p=new PhotoToLoad(aPhotoId, SquareImageView, pos, aPath, aUniqId);
        PhotosLoader pl =new PhotosLoader(p);
        runTask(pl);
        
    }
    
    class BitmapDisplayer implements Runnable
    {
        PhotoToLoad photoToLoad;
        byte[] bitbmpDatamap;
        Bitmap  mBitmap;
        public BitmapDisplayer(byte[] b, PhotoToLoad p){bitbmpDatamap=b;photoToLoad=p;}
        public BitmapDisplayer(PhotoToLoad p, Bitmap aBitmap){
        	photoToLoad = p;
        	mBitmap = aBitmap;
        	}
        public void run()
        {
        	// Checked again on the UI thread because the view may have been rebound while the load
        	// ran or while this task waited; without it a late result would replace the newer
        	// photo.
        	if(SquareImageViewReused(photoToLoad))
       		{
        		return;
       		}
        	// Outcome by case: id -1 clears the image, a null bitmap shows mEmptyBitmap, otherwise
        	// the loaded bitmap is set.
        	if (photoToLoad.mPhotoId == -1) {
                photoToLoad.SquareImageView.setImageBitmap(null);
        	} else if (mBitmap != null)  {
                if(SquareImageViews.containsKey(photoToLoad.SquareImageView))
                {
                	photoToLoad.SquareImageView.setImageBitmap(mBitmap);
                }
                else
                {
                    photoToLoad.SquareImageView.setImageBitmap(mBitmap);
                }
            }
        	else
        	{
        		photoToLoad.SquareImageView.setImageBitmap(mEmptyBitmap);
        	}

        }
    }

    /**
     * With mIsBatch true it loads the list through loadItem, and nothing is cached. With mIsBatch false it
     * loads photoToLoad through loadSingle and caches the result.
     */
    class PhotosLoader implements Runnable
    {
        PhotoToLoad photoToLoad;
        ArrayList<PhotoToLoad> mPhotoToLoadArr = new ArrayList<PhotoToLoad>();
        boolean mIsBatch = false;
        PhotosLoader(PhotoToLoad photoToLoad){this.photoToLoad=photoToLoad;}
        PhotosLoader(ArrayList<PhotoToLoad> arr){mPhotoToLoadArr = arr;mIsBatch=true;}
        
        @Override
        public void run()
        {
        	if(mIsBatch)
        	{
        		for(int i=0; i<mPhotoToLoadArr.size(); i++)
        		{
        			PhotoToLoad ptl = mPhotoToLoadArr.get(i);
        			loadItem(ptl);
        		}
        	}
        	else
        	{
        		loadSingle();
        	}
        }
        
        /**
         * Posts through View.post, so no Activity is needed, and does no reuse check before
         * fetching; BitmapDisplayer makes that check.
         */
        private void loadItem(PhotoToLoad aPhotoToLoad)
        {
        	Bitmap bmpData = null;
        	
            try {
            	if(aPhotoToLoad.mPhotoId != -1)
            	{
            		bmpData = getBitmap(aPhotoToLoad);  
            	}
            } catch(Exception e) {
            	// fall through and display whatever was loaded
            } catch(Throwable t) {
            	// On an Error such as OutOfMemoryError bmpData is still null, so the posted
            	// displayer shows mEmptyBitmap before the error is rethrown to the pool thread.
            	BitmapDisplayer bd=new BitmapDisplayer(aPhotoToLoad, bmpData);
            	aPhotoToLoad.SquareImageView.post(bd);
            	throw t;
            }
            
            BitmapDisplayer bd=new BitmapDisplayer(aPhotoToLoad, bmpData);
            aPhotoToLoad.SquareImageView.post(bd);
        }
        
        
        /**
         * An exception from getBitmap leaves run, so neither the cache nor the view changes and
         * the view keeps what DisplayImage set.
         */
        private void loadSingle()
        {
     	
        	Bitmap bitmap = null;
        	
        	if(SquareImageViewReused(photoToLoad))
       		{
        		return;
       		}
            // The load runs before the lock on SquareImageViews is taken, so the UI thread's
            // DisplayImage calls do not wait for a decode.
            bitmap = getBitmap(photoToLoad);
            synchronized (SquareImageViews)
            { 	
            	// A null result is stored as well; it counts 0 bytes and get returns null for it,
            	// so the next DisplayImage still treats the id as a miss.
            	memoryCache.put(photoToLoad.mPhotoId, bitmap);
                SquareImageViews.notifyAll();
            }
        	BitmapDisplayer bd=new BitmapDisplayer(photoToLoad, bitmap);
        	// The view's context must be an Activity or this cast throws ClassCastException.
        	Activity a=(Activity)photoToLoad.SquareImageView.getContext();
        	a.runOnUiThread(bd);
        }    
        
        
    }

	private File getImageFileByItemId(String id)
    {
        return new File(directory, id+".thumb1");
    }
    
    /**
     * Picasa items need mMediaItem, which only the seven-argument PhotoToLoad constructor sets;
     * exceptions from either source reach the caller.
     */
    private Bitmap getBitmap(PhotoToLoad item) {
	
		Bitmap bmp = null;

		if(item.mPicasaFlag)
		{
			bmp = BitmapUtil.LoadBitmap(item.mMediaItem, mContext, PicasaManager.sThumbnailConfig);
		}
		else
		{
			bmp = mGalleryPhotoManager.getPhoto(item.mPath, item.mPosition, item.mPhotoId);
		}

		return bmp;
	}


    /**
     * True when the view is unbound or bound to another id. Example: a view bound to 42 and then
     * rebound to 57 reads tag 57 for a load of 42, so that load is skipped. mPhotoId is boxed, so
     * equals compares values.
     */
    boolean SquareImageViewReused(PhotoToLoad photoToLoad)
    {
        Long tag=SquareImageViews.get(photoToLoad.SquareImageView);
        if(tag==null || !tag.equals(photoToLoad.mPhotoId)) 
        {
        	return true;
    	}
        
        return false;
    }
    
    /**
     * Queued tasks still run after shutdown, but with mEmptyBitmap null their fallback clears the
     * view, and any later runTask throws RejectedExecutionException.
     */
    public void clearCache() 
    {
        memoryCache.clear();
        SquareImageViews.clear();
        mEmptyBitmap = null;
        threadPool.shutdown();
    }

    public void runTask(Runnable task)
    {
        threadPool.execute(task);
        System.out.println("Task count.." + queue.size());
    }

    public void shutDown()
    {
        threadPool.shutdown();
    }
    
    class PhotoDecodeRunnable implements Runnable 
    {
	    public PhotoDecodeRunnable() 
	    {
	    }
	
	    @Override
	    public void run() 
	    {
	  
	    }
    }

    private static  void recycleBitmap(ImageView iv){  
    	Drawable d = iv.getDrawable();  
    	if(d instanceof BitmapDrawable){  
    		Bitmap b = ((BitmapDrawable)d).getBitmap();
    		if(b!=null&&!b.isRecycled())
    		{
    			try
    			{
    				b.recycle();
    			}catch(Exception e){
    			}
    		} 
    	}
	    	d.setCallback(null);
    	}
    
    public class ImageListItem
    {
        long mId;
        int mPos;
        SquareImageView mSquareImageView;
    }
}
