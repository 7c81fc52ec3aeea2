package com.eltarix.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Draws up to 64 bitmaps in a three-column grid from a render thread that starts when the surface
 * is created.
 */
public class KSurfaceView extends SurfaceView implements
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, Runnable {

	private Context mContext;
	private Thread mThread = null;
	public SurfaceHolder mSurfaceHolder;
	private Canvas mCanvas;

	private GestureDetector mGestureDetector;

	public ArrayList<Bitmap> mBitmapArr = new ArrayList<Bitmap>();

	private Scroller mScroller;
	private int mFullSize = 0;
	ReentrantLock mReentrantLock;
	private volatile boolean isRun = false;
	private float mDistanceY = 0;

	public KSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mReentrantLock = new ReentrantLock();
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setFocusable(true);

		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(this);
	}

	public void run() {
		this.getWidth();
		this.getHeight();
		// The loop ends once doDraw sets isRun, after it has run past the last bitmap, or once the
		// surface is destroyed.
		while(!isRun){
			try {            
				mCanvas = mSurfaceHolder.lockCanvas(null);      
				// The 50 ms sleep paces the loop to about 20 frames per second. Nothing is drawn
				// while the surface gives no canvas.
				synchronized (mSurfaceHolder) {     
					if(mCanvas != null)
						doDraw(mCanvas);	 
					Thread.sleep(50);
				}       
			} catch(InterruptedException e) {       
				e.printStackTrace();    
			} finally {
				// lockCanvas returns null while the surface is not ready; only a canvas that was
				// actually locked is posted.
				if(mCanvas != null) {
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);    
				}       
			}       
		}
	}
	private boolean doDraw(Canvas canvas){
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();



		int bitCount = mBitmapArr.size();
		// Nothing is drawn until the expected photos have arrived: all of them when mFullSize is
		// 64 or less, otherwise at least 64.
		if(mBitmapArr.size() == 0)
			return false;
		else{
			if(mFullSize > 64 )
			{
				if(bitCount < 64)
					return false;
			}
			else
			{
				if(mFullSize != bitCount)
					return false;
			}	
		}
		// Caps the count at 64, then turns it into rows of three, counting a last partial row, when
		// it is above 3: 64 gives 22 and 10 gives 4, while 3 or fewer stay unchanged.
		if(bitCount>64)
			bitCount = 64;
		if ( bitCount > 3)
			bitCount = (bitCount + 2) / 3;
		// The scroll offset moves the whole grid once per frame.
		mCanvas.translate(0, -mScroller.getCurrY());
		for(int i = 0; i < bitCount; i++){
			// Three columns with 20 px of total margin: a 740 px display gives (740 - 20) / 3 =
			// 240 px cells.
			int bitmapWidth = (display.getWidth()-20) / 3;
			for(int j = 0; j < 3 ; j ++){
				// All bitmaps drawn: stop the drawing thread
				if (i * 3 + j >= Math.min(mBitmapArr.size(), 64)) {
					isRun = true;
					return true;
				}
				Bitmap bitmap = mBitmapArr.get(i * 3 + j);
				if(bitmap == null) {
					Log.d("HONG", " i = " + i + " j = " + j);
					break;
				}
				// Cells start 5 px in and advance by the cell width plus 5: with 240 px cells,
				// column 2 starts at 245 * 2 + 5 = 495.
				int xPos = j == 0 ? 5 : (bitmapWidth+5) * j + 5;
				int yPos = i == 0 ? 5 : (bitmapWidth+5) * i + 5;
				Paint paint = new Paint();
				paint.setFlags(Paint.DITHER_FLAG);
				paint.setFilterBitmap(true);
				// Every bitmap is scaled to a square cell, whatever its aspect ratio.
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapWidth, true);
				mCanvas.drawBitmap(bitmap, xPos, yPos, paint);
				Log.d("HONG", "mScroller.getCurrY() = " + mScroller.getCurrY());
			}
		}
		return true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A new surface is blank, so the grid is drawn again.
		isRun = false;
		mThread = new Thread(this);
		mThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		isRun = true;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets how many bitmaps doDraw waits for before drawing.
	 */
	public void setPhotoSize(int aSize)
	{
		mFullSize = aSize;
	}

	public void drawBitmapItem(Bitmap aBitmap){ 
		mBitmapArr.add(aBitmap);
	} 

	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return true;

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		int prevY = Math.round(e1.getY());
		int currY = Math.round(e2.getY());
		mScroller.startScroll(0, prevY, 0, currY - prevY);

		if (e2.getAction() != MotionEvent.ACTION_UP) {
			mDistanceY = distanceY;
		}
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
