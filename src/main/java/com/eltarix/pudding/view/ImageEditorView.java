/*
 * Shows a photo on a SurfaceView behind a fixed crop rectangle, lets the user drag it with one
 * finger and pinch to zoom, and reports where the crop falls in a 1280-based coordinate space. A
 * background ImageDrawThread starts when the surface is created; it decodes and rotates the
 * bitmap, then redraws about every 30 ms. On each frame it clamps the drag offset so the image
 * either covers the crop rectangle or stays inside it. MultiTouchController callbacks all lead to
 * setTouchValueChanged, which writes the drag offset (movePointX/Y) and passes zoom deltas to the
 * thread, while the thread reads those offsets and writes back clamped ones, so both threads share
 * these fields. Callers read the result through the getters once frames have been drawn, and
 * pause, resume and setImageRotateChange stop and restart the thread.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.util.MultiTouchController;
import com.eltarix.pudding.util.MultiTouchController.MultiTouchObjectCanvas;
import com.eltarix.pudding.util.MultiTouchController.PointInfo;
import com.eltarix.pudding.util.MultiTouchController.PositionAndScale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageEditorView extends SurfaceView implements SurfaceHolder.Callback,
        MultiTouchObjectCanvas<Object> {
    private SurfaceHolder mHolder = null;
    private ImageDrawThread mDrawThread;
    private String mImagePath;
    private MultiTouchController<Object> multiTouchController;
    private PointInfo mCurrTouchPoint;

    /**
     * Finger distance at the start of a pinch and the last distance ratio seen; both are 0 between
     * pinches, and 0 marks that no pinch is in progress.
     */
    private float beginDist = 0.0f;
    private float beginScale = 0.0f;
    /**
     * Total rotation in degrees, EXIF orientation plus requested rotation, set by the draw thread
     * once the image is loaded.
     */
    private int mAngle = 0;

    /* 고정 사이즈 */
    private int editImageWidth = 0;
    /**
     * Drawn image size and its top-left offset from the crop rectangle, in screen pixels,
     * rewritten by the draw thread on every frame and scaled by the getters.
     */
    private int editImageHeight = 0;
    private int editImagePositionX = 0;
    private int editImagePositionY = 0;
    /**
     * Offset of the crop rectangle's top-left corner inside the drawn image, in screen pixels;
     * e.g. an image drawn at x = -40, y = 100 with compare_mark 160 gives 40 and 60.
     */
    private float crop_position_x;
    private float crop_position_y;

    /* 광표의 현재 좌표 */
    private float beginPointX = -1;
    /**
     * -1 in both coordinates marks that no drag has begun; the next single-finger down event
     * records its start point here.
     */
    private float beginPointY = -1;

    /* 이동 좌표 */
    private float movePointX = -1;
    /**
     * Current drag offset from the centered position: the gesture's delta plus the offset kept
     * from earlier gestures, then clamped in place by the draw thread.
     */
    private float movePointY = -1;

    /* 마지막 좌료 */
    private float upPointX = 0;
    /**
     * Offset kept after the last finger lift, so a new drag continues from where the image rests.
     */
    private float upPointY = 0;

    /**
     * Drag offset after the draw thread's clamping, copied into upPointX/Y on finger lift so an
     * out-of-range drag does not carry over.
     */
    private float limitPointX = 0;
    private float limitPointY = 0;

    /**
     * Rotation passed to the last setImageRotateChange, reused by resume to rebuild the thread.
     */
    private int mRequestedRotate = 0;

    /**
     * Crop rectangle size in screen pixels; both constructors overwrite these defaults.
     */
    private int CROPRECTWIDTH = 480;
    private int CROPRECTHEIGHT = 480;
    /**
     * Surface size, first from PuddingSettings, then replaced by the view size on surface creation
     * and change; each new draw thread copies it.
     */
    private int width, height;

    /**
     * Reused by the draw thread for the crop rectangle's fill and outline.
     */
    Paint mPaint = null;

    boolean isSingle = false;

    /**
     * Constructor
     * @param context
     */
    public ImageEditorView(Context context, String imagePath, int rectWidth, int rectHeight) {
        super(context);

        mImagePath = imagePath;

        width = PuddingSettings.getDeviceWidth();
        height = PuddingSettings.getDeviceHeight();

        // Crop size comes from the caller here, not from the device width.
        CROPRECTWIDTH = rectWidth;
        CROPRECTHEIGHT = rectHeight;

        initSurface();
    }

    /**
     * Uses a square crop rectangle as wide as the device.
     */
    public ImageEditorView(Context context, String imagePath, boolean isSingle) {
        super(context);
        mImagePath = imagePath;

        width = PuddingSettings.getDeviceWidth();
        height = PuddingSettings.getDeviceHeight();
        CROPRECTWIDTH = width;
        CROPRECTHEIGHT = width;
        this.isSingle = isSingle;
        initSurface();
    }

  /**
   * Shared setup: touches go through MultiTouchController with this view as its canvas, and the
   * holder reports surface events here in 32-bit RGBA.
   */
  private void initSurface() {
        multiTouchController = new MultiTouchController<Object>(this);
        mCurrTouchPoint = new PointInfo();

        mHolder = getHolder();
        mHolder.addCallback(this);
        getHolder().setFormat(PixelFormat.RGBA_8888);

        mPaint = new Paint();
        mPaint.setStyle(Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Every touch goes to the controller, which calls back into getDraggableObjectAtPoint,
     * selectObject and setPositionAndScale.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return multiTouchController.onTouchEvent(event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int format, int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // Reads the laid-out size before building the thread, since the thread copies width and
        // height in its constructor.
        width = getWidth();
        height = getHeight();

        // Rotation 0 here means only the EXIF orientation is applied.
        mDrawThread = new ImageDrawThread(getContext(), mImagePath, 0);
        mDrawThread.start();

        Log.e("SURFACE","CREATED SURFACE");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.e("SURFACE","CREATED DESTROY");

        // pause joins the draw thread, so its loop has ended before this callback returns.
        pause();
        mHolder.removeCallback(this);
    }

    /**
     * Loads the image once, then redraws it at the current drag offset and zoom until isDraw
     * becomes false.
     */
    class ImageDrawThread extends Thread {

        /**
         * Loop flag written from another thread; volatile so a false set by pause or
         * setImageRotateChange is seen by the running loop.
         */
        private volatile boolean isDraw = true;
        private Bitmap bakgroundBmp = null;
        /**
         * Zoom factor on top of the fit-to-crop size, kept between 1.0 and 2.5.
         */
        private float scaleValue = 1.0f;
        private int canvasWidth;
        private int canvasHeight;

        private int imageRotate = 0;
        private String loadImagePath = null;

        public ImageDrawThread(Context context, String image, int rotate) {
            isDraw = true;
            loadImagePath = image;
            imageRotate = rotate;

            // Canvas size is fixed at construction; a later surfaceChanged does not affect this
            // thread.
            canvasWidth = width;
            canvasHeight = height;
        }

        public void setDraw(boolean value) {
            isDraw = value;
        }

        public synchronized void setPause() {
            isDraw = true;
        }

        public synchronized void setResume() {
            isDraw = false;
        }

        /**
         * Adds a pinch delta and clamps the sum; e.g. 2.4 plus 0.3 gives 2.7, stored as 2.5, and
         * shrinking stops at 1.0.
         */
        public synchronized void setScaleValue(float value) {
            scaleValue += value;
            scaleValue = Math.max(1.0f, scaleValue);
            scaleValue = Math.min(2.5f, scaleValue);
        }

        public float getScaleValue() {
            return scaleValue;
        }

        /**
         * Recycles the bitmap; callers join the thread first so the loop no longer draws it.
         */
        public void release() {
            isDraw = false;
            if (bakgroundBmp != null) {
                bakgroundBmp.recycle();
                bakgroundBmp = null;
            }
        }

        @Override
        public void run() {
            int cnt = 0;
            int rotate = 0;
            Canvas canvas = null;

            int orientation_wide = 0;
            // Top and bottom edges of the vertically centered crop rectangle; e.g. canvas height
            // 800 and crop height 480 give 160 and 640.
            int compare_mark = canvasHeight / 2 - CROPRECTHEIGHT / 2;
            int compare_mark_bottom = canvasHeight / 2 + CROPRECTHEIGHT / 2;

            try {
                // A failed EXIF read leaves rotation 0 and width 0.
                ExifInterface exif = new ExifInterface(loadImagePath);
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                orientation_wide = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                rotate = exifOrientationToDegrees(exifOrientation);

            } catch (IOException e) {
            }

            // Requested rotation is added to the EXIF rotation, e.g. EXIF 90 plus 180 gives 270.
            rotate += imageRotate;
            mAngle = rotate;

            InputStream is = null;
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // Downsamples by EXIF width over canvas width, never below 2; e.g. 4000 / 1080
                // gives 3, and a missing EXIF width gives 0 and so 2. A canvas width of 0 throws
                // ArithmeticException, caught below, leaving no bitmap.
                int samplesize = orientation_wide / canvasWidth;
                option.inSampleSize = Math.max(samplesize, 2);

                try {
                    is = new FileInputStream(loadImagePath);
                    bakgroundBmp = BitmapFactory.decodeStream(new FlushedInputStream(is), null, option);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Without a decoded bitmap the thread ends before drawing anything.
            if (bakgroundBmp != null) {
                bakgroundBmp = rotate(bakgroundBmp, rotate);
            } else {
                return;
            }

            float bmpWidth = 0;
            float bmpHeight = 0;

            int bmpWidth_org = bakgroundBmp.getWidth();
            int bmpHeight_org = bakgroundBmp.getHeight();
            // Fits the bitmap to the crop rectangle by its longer side: a 1000 x 750 image with a
            // 480 crop gives 480 x 360; a square image takes the height branch.
            if(bmpWidth_org > bmpHeight_org){
                bmpWidth = CROPRECTWIDTH;
                bmpHeight = ((float)bmpHeight_org/bmpWidth_org) * CROPRECTWIDTH;
            }else{
                bmpHeight = CROPRECTHEIGHT;
                bmpWidth = ((float)bmpWidth_org/bmpHeight_org) * CROPRECTHEIGHT;
            }

            while (isDraw) {
                // Recomputed every frame from the current zoom and centered on the canvas before
                // the drag offset is added.
                float orgWidth = bmpWidth * scaleValue;
                float orgHeight = bmpHeight * scaleValue;
                float x = canvasWidth / 2 - orgWidth / 2.0f;
                float y = canvasHeight / 2 - orgHeight / 2.0f;

                try{
                    if (bakgroundBmp != null && mHolder != null) {
                        // lock 걸기
                        canvas = mHolder.lockCanvas(null);

                        // Clears the previous frame to transparent before drawing.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        if (canvas != null) {
                            // Balances the restore below: a restore without a save throws on
                            // Android 6 and later, and the frame would not record the crop.
                            canvas.save();

                            // Horizontal clamp: an image at least as wide as the crop may not
                            // leave a gap on the left, and a narrower one may not move left of 0.
                            // movePointX absorbs the same correction, so the stored offset matches
                            // what is drawn.
                            x += movePointX;
                            if(orgWidth >= CROPRECTWIDTH){
                                if(x > 1){
                                    movePointX -= x;
                                    x = 0;
                                }
                            }
                            else{
                                if (x < 0) {
                                    movePointX -= x;
                                    x = 0;
                                }
                            }

                            // Same rule vertically, against compare_mark, the crop's top edge.
                            y += movePointY;
                            if(orgHeight >= CROPRECTHEIGHT){
                                if(y > compare_mark){
                                    movePointY -= (y-compare_mark);
                                    y = compare_mark;
                                }
                            }
                            else{
                                if(y < compare_mark){
                                    movePointY += (compare_mark-y);
                                    y = compare_mark;
                                }
                            }

                            // Right edge: a wide image must reach CROPRECTWIDTH and a narrow one
                            // must not pass it; e.g. a 600-wide image at x = -200 ends at 400 <
                            // 480, so it shifts 80 right to x = -120.
                            float x_w = x + orgWidth;
                            if(orgWidth >= CROPRECTWIDTH){
                                if(x_w < CROPRECTWIDTH){
                                    x = x + (CROPRECTWIDTH-x_w);
                                    movePointX += (CROPRECTWIDTH-x_w);
                                }
                            }else{
                                if(x_w > CROPRECTWIDTH){
                                    x = x - (x_w-CROPRECTWIDTH);
                                    movePointX -= (x_w-CROPRECTWIDTH);
                                }
                            }

                            // Bottom edge, checked against compare_mark_bottom in the same way.
                            float y_h = y + orgHeight;
                            if(orgHeight >= CROPRECTHEIGHT){
                                if( y_h < compare_mark_bottom){
                                    y = y + (compare_mark_bottom - y_h);
                                    movePointY += (compare_mark_bottom - y_h);
                                }
                            }
                            else{
                                if(y_h > compare_mark_bottom){
                                    y = y - ( y_h - compare_mark_bottom );
                                    movePointY -= ( y_h - compare_mark_bottom );
                                }
                            }

                            // Publishes the clamped offset for setTouchValueChanged to copy on
                            // finger lift.
                            limitPointX = movePointX;
                            limitPointY = movePointY;

                            int y_pos = compare_mark;
                            mPaint.setColor(Color.WHITE);
                            mPaint.setStyle(Style.FILL_AND_STROKE);
                            // A filled rect sits behind the bitmap and the outline is drawn over
                            // it. Both span CROPRECTWIDTH by CROPRECTHEIGHT from compare_mark.
                            canvas.drawRect(new RectF(1, y_pos, CROPRECTWIDTH - 1, CROPRECTHEIGHT
                                    + y_pos), mPaint);
                            canvas.drawBitmap(bakgroundBmp, null, new RectF(x, y, x + orgWidth, y + orgHeight), null);

                            // Crop origin inside the drawn image: the negated image position,
                            // measured from the crop's top edge vertically.
                            crop_position_x = -1 * x;
                            crop_position_y = compare_mark + (-1 * y);

                            y_pos = compare_mark;
                            mPaint.setColor(Color.WHITE);
                            mPaint.setStyle(Style.STROKE);
                            canvas.drawRect(new RectF(1, y_pos, CROPRECTWIDTH - 1, CROPRECTHEIGHT
                                    + y_pos), mPaint);

                            canvas.restore();
                        }
                    }

                    // About 30 ms between frames.
                    sleep(30);

                    // Logs only the first frame.
                    if(cnt==0){
                        Log.d("img_info", "bakgroundBmp.getWidth()=>"+bakgroundBmp.getWidth()+":bakgroundBmp.getHeight()=>"+bakgroundBmp.getHeight());
                        Log.d("img_info", "x=>"+x+":y=>"+y+":drawWidth=>"+orgWidth+":drawHeight=>"+orgHeight+":crop_position_x=>"+crop_position_x+":crop_position_y=>"+crop_position_y);
                        Log.d("img_info","limitBottom=>"+compare_mark_bottom+"limitTop=>"+compare_mark);
                    }
                    // Stores drawn size and position relative to the crop's top-left corner for
                    // the getters to scale.
                    float sx = x;
                    float sy = y-compare_mark;

                    setImageSize((int)orgWidth, (int)orgHeight);
                    setImagePosition((int)sx, (int)sy);
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Posts the frame even when drawing threw, so a locked canvas is released.
                    if (canvas != null) {
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }

                cnt++;
            }

            // Recycles on loop exit as well; release may run after join, and the null checks keep
            // that second step harmless.
            if (bakgroundBmp != null) {
                if(!bakgroundBmp.isRecycled()){
                    bakgroundBmp.recycle();
                }
                bakgroundBmp = null;
            }
        }

        /**
         * Rotates about the bitmap center; for 90 and 270 the result has width and height swapped.
         * The source is recycled only when a new bitmap came back, and on OutOfMemoryError the
         * source is returned unrotated.
         */
        public synchronized Bitmap rotate(Bitmap src, int degree) {
            if (degree != 0 && src != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree, (float) src.getWidth() / 2,
                        (float) src.getHeight() / 2);

                try {
                    Bitmap converted = Bitmap.createBitmap(src, 0, 0,
                            src.getWidth(), src.getHeight(), matrix, true);
                    if (src != converted) {
                        src.recycle();
                        src = converted;
                    }
                } catch (OutOfMemoryError ex) {
                }
            }
            return src;
        }
    }

    /* bitmap을 jpg 파일로 쓰기 */
    private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {

        // Creates the file if absent, and FileOutputStream then truncates it before the JPEG is
        // written at quality 95. Failures are printed rather than thrown, and the stream is closed
        // whenever it was opened.
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            bitmap.compress(CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps skipping until n bytes are passed: when the wrapped stream skips 0, one byte is read
     * instead, and end of stream stops early, returning the count so far.
     */
    static class FlushedInputStream extends FilterInputStream{
        public FlushedInputStream(final InputStream inputStream){
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException{
            long totalBytesSkipped = 0L;
            while(totalBytesSkipped < n){
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if(bytesSkipped == 0L){
                    int b = read();
                    if(b < 0) break;
                    else bytesSkipped = 1L;
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Only the three pure rotation tags map to degrees; normal, missing and mirrored orientations
     * give 0.
     */
    public int exifOrientationToDegrees(int exifOrientation) {

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    /**
     * The whole view is the single draggable object, so any touch point is accepted.
     */
    @Override
    public Object getDraggableObjectAtPoint(PointInfo touchPoint) {
        setTouchValueChanged(touchPoint);
        return this;
    }

    /**
     * Left empty, since position and zoom live in this view's fields and in the draw thread rather
     * than in PositionAndScale.
     */
    @Override
    public void getPositionAndScale(Object obj, PositionAndScale objPosAndScaleOut) {
    }

    @Override
    public boolean setPositionAndScale(Object obj, PositionAndScale newObjPosAndScale,
            PointInfo touchPoint) {
        // Ignores the controller's computed position and scale and uses only the raw touch point.
        setTouchValueChanged(touchPoint);
        return true;
    }

    @Override
    public void selectObject(Object obj, PointInfo touchPoint) {
        setTouchValueChanged(touchPoint);
    }

    /* 현재 터치 포인트의 좌표를 저장한다. */
    public void setTouchValueChanged(PointInfo touchPoint) {

        mCurrTouchPoint.set(touchPoint);
        // One finger down: the first event records the start, and later ones set the drag offset
        // to the delta since then plus the kept offset; e.g. start 100, now 150, kept 20 gives 70.
        if (mCurrTouchPoint.isMultiTouch() == false) {
            if (mCurrTouchPoint.isDown()) {
                if (beginPointX == -1 && beginPointY == -1) {
                    beginPointX = touchPoint.getX();
                    beginPointY = touchPoint.getY();

                } else {
                    movePointX = touchPoint.getX() - beginPointX;
                    movePointY = touchPoint.getY() - beginPointY;

                    movePointX += upPointX;
                    movePointY += upPointY;
                }
            }

        } else if (mCurrTouchPoint.isDown() && mCurrTouchPoint.isMultiTouch()) {
            // Pinch: distances of 10 px or less are ignored. The first valid distance becomes the
            // reference, each later one gives a ratio, and only the change since the previous
            // ratio goes to the zoom; e.g. reference 100, then 120 and 130 add nothing and then
            // 0.1.
            float currtDist = Math.round(mCurrTouchPoint.getMultiTouchDiameter());

            if (currtDist > 10) {
                // begin distance
                if (beginDist == 0f) {
                    beginDist = currtDist;

                } else {
                    float scale = currtDist / beginDist;
                    if (beginScale > 0 && mDrawThread != null) {
                        mDrawThread.setScaleValue(scale - beginScale);
                    }
                    beginScale = scale;
                }
            }
        } else {
            // Multi-touch with no finger down ends the pinch, so the next pinch takes a new
            // reference.
            beginDist = 0f;
            beginScale = 0f;
        }

        // On lift, clears the drag start and keeps the clamped offset as the base for the next
        // drag.
        if (mCurrTouchPoint.isDown() == false) {
            beginPointX = -1;
            beginPointY = -1;

            upPointX = limitPointX;
            upPointY = limitPointY;
        }
    }

    // 크롭시 보여지는 이미지와 비율을 맞춰 크롭한다.
    public int getImageWidth() {
        // Scales the drawn width to a space where the crop is 1280 wide; e.g. crop 480 and width
        // 600 give 1600.
        int ret = editImageWidth;
        double scale = 1280.0 / CROPRECTWIDTH;
        if (scale > 0.0) {
            ret = (int) (editImageWidth * scale);
        }
        return ret;
    }

    public int getImageHeight() {
        // Same scaling for height, with the crop height mapped to 1280.
        int ret = editImageHeight;
        double scale = 1280.0 / CROPRECTHEIGHT;
        if (scale > 0.0) {
            ret = (int) (editImageHeight * scale);
        }
        return ret;
    }

    public Point getImagePosition() {
        int x = editImagePositionX;
        int y = editImagePositionY;

        // Both coordinates use the factor from the crop height, so with a square crop they match
        // the width and height getters.
        double scale = 1280.0 / CROPRECTHEIGHT;
        if (scale > 0.0) {
            x = (int) (editImagePositionX * scale);
            y = (int) (editImagePositionY * scale);
        }
        return new Point(x, y);
    }

    public Point getCropImagePoint(){
        // Crop origin inside the image in the same 1280-based space; e.g. crop height 480 and 40,
        // 60 give 106, 160.
        double scale = 1280.0 / CROPRECTHEIGHT;

        int x = (int)crop_position_x;
        int y = (int)crop_position_y;
        if(scale > 0.0){
            x = (int)(crop_position_x*scale);
            y = (int)(crop_position_y*scale);
        }

        return new Point(x, y);
    }

    public float getAngle() {
        // Holds the requested rotation until the new thread loads the image and replaces it with
        // EXIF plus requested degrees.
        return mAngle;
    }

    public void setImageRotateChange(int rotate){
        // Stops and joins the current thread and frees its bitmap, then starts a new one that
        // reloads the file with the new rotation. The drag offsets in this view are kept, but zoom
        // returns to 1.0 because it lives in the thread.
        if(mDrawThread != null){
            mDrawThread.setPause();
            mDrawThread.setDraw(false);
            boolean retry = true;
            // join is retried until it finishes without interruption.
            while (retry) {
                try {
                    mDrawThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
            mDrawThread.release();
            mDrawThread = null;
        }

        mAngle = rotate;
        mRequestedRotate = rotate;
        mDrawThread = new ImageDrawThread(getContext(), mImagePath, rotate);
        mDrawThread.start();
    }

    public void pause(){
        // Ends the loop through isDraw, waits for the thread, then drops it so resume can start a
        // new one.
        if(mDrawThread != null){
            mDrawThread.setPause();
            mDrawThread.setDraw(false);
            boolean retry = true;
            while (retry) {
                try {
                    mDrawThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
            mDrawThread.release();
            mDrawThread = null;
        }
    }

    /**
     * Does nothing if a thread already exists; otherwise restarts with the last requested rotation.
     */
    public void resume(){
        if(mDrawThread==null){
            mDrawThread = new ImageDrawThread(getContext(), mImagePath, mRequestedRotate);
            mDrawThread.start();
        }
    }

    /**
     * 업로드용 이미지의 사이즈를 저장한다.
     * @param x
     * @param y
     */
   public void setImageSize(int x, int y){
        editImageWidth = x;
        editImageHeight = y;
    }

    /**
     * 업로드용 이미지의 위치를 저장한다.
     * @param x
     * @param y
     */
    public void setImagePosition(int x, int y){
        editImagePositionX = x;
        editImagePositionY = y;
    }
}
