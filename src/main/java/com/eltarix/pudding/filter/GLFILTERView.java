/*
 * Bridges settings made on the UI thread to the GL thread for the filter preview. Setters write
 * volatile fields and, where a change must show at once, call requestRender. On the GL thread,
 * onDrawFrame pushes any pending image first, then either clears the frame or hands the filter,
 * frame, angle and tilt-shift to the native library and draws. A save is one-shot:
 * setSaveImagePath raises a flag that the next drawn frame consumes, and saveImage then writes the
 * files and reports to the handler.
 */
package com.eltarix.pudding.filter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.lib.ImageProcLib;
import com.eltarix.pudding.util.PLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Filter preview of ImageFilterActivity. The setters only record the settings on the UI thread;
 * the view's renderer hands them to the native filter library (ImageProcLib) on the GL thread,
 * draws, and saves the image when a save path has been set. Renders only on requestRender.
 */
public class GLFILTERView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private static final PLog Log = new PLog("GLFILTERView");

	/** Tilt-shift area: centre and the sharp and fading band widths, as parts of the image. */
	private static final float TILT_SHIFT_X = 0.5f;
	private static final float TILT_SHIFT_Y = 0.5f;
	private static final float TILT_SHIFT_SPACE1 = 0.1f;
	private static final float TILT_SHIFT_SPACE2 = 0.2f;
	private static final float TILT_SHIFT_BLUR = 1.0f;

	/** ImageProcLib.GUIDE_MODE shows the tilt-shift guide over the image, REAL_MODE the blur. */
	public int currentBlurMode = ImageProcLib.GUIDE_MODE;

	private Handler mPreViewCallback = null;

	/**
	 * Volatile because the UI thread writes these and the GL thread reads them without a lock, so
	 * each read sees the latest write.
	 */
	private volatile boolean mScreenOn = true;
	private volatile boolean mWithoutFramebuffer = false;
	private volatile boolean mPushImage = false;
	private volatile boolean mImagePushed = false;
	private volatile int mFilter = 0;
	private volatile int mFrame = 0;
	private volatile int mAngle = 0;
	private volatile int mTiltShiftMode = ImageProcLib.OFF_MINIATURE;
	private volatile float mTiltShiftX = TILT_SHIFT_X;
	private volatile float mTiltShiftY = TILT_SHIFT_Y;

	private volatile String mSaveImagePath = null;
	private volatile boolean mSaveRequested = false;

	/**
	 * Written in onSurfaceChanged and read in saveImage, both on the GL thread, so these need not
	 * be volatile.
	 */
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;

	public GLFILTERView(Context context) {
		super(context);
		// Requests an OpenGL ES 2.0 context; this must come before setRenderer.
		setEGLContextClientVersion(2);
		setRenderer(this);
		// Draws only when requestRender is called, so setFilter, setFrame and setAngle take effect
		// at the next requested frame, not on their own.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * The handler gets the save result: what 1 when the image and the upload copy
	 * (PuddingSettings.IMAGE_PATH_640) were written, 2 when only the image was, 0 when it was not;
	 * obj is the save path.
	 */
	public void setOnPreViewCallback(Handler handler) {
		mPreViewCallback = handler;
	}

	/** While off, frames are cleared instead of drawn. */
	public void turnOnScreen(boolean on) {
		mScreenOn = on;
		requestRender();
	}

	/** Without framebuffer support the image is saved at the surface size. */
	public void setWithoutFramebuffer(boolean withoutFramebuffer) {
		mWithoutFramebuffer = withoutFramebuffer;
	}

	/** Shows the image the library prepared last (makeCropImage or the layout images). */
	public void setPushImage() {
		mPushImage = true;
		requestRender();
	}

	public void setFilter(int filter) {
		mFilter = filter;
	}

	public void setFrame(int frame) {
		mFrame = frame;
	}

	public void setAngle(int angle) {
		mAngle = angle;
	}

	/** ImageProcLib.OFF_MINIATURE, RECT_MINIATURE (line) or CIRCLE_MINIATURE. */
	public void setTiltShiftMode(int mode) {
		mTiltShiftMode = mode;
	}

	/** A newly chosen tilt-shift starts from the middle of the image. */
	public void drawTiltShift() {
		mTiltShiftX = TILT_SHIFT_X;
		mTiltShiftY = TILT_SHIFT_Y;
		requestRender();
	}

	/** Draws the tilt-shift again where it is. */
	public void refreshTiltShift() {
		requestRender();
	}

	public String getSaveImagePath() {
		return mSaveImagePath;
	}

	/** The next frame drawn is saved to path; the result goes to the preview callback. */
	public void setSaveImagePath(String path) {
		mSaveImagePath = path;
		// No requestRender here: the save happens on whichever frame is drawn next.
		mSaveRequested = true;
	}

	@Override
	public void onPause() {
		// The GL objects go before onPause destroys the context.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				ImageProcLib.glSurfaceDestory();
			}
		});
		super.onPause();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Hands the app's files directory to the library on every new surface.
		ImageProcLib.glSurfaceCreated(getContext().getFilesDir().getPath());
		// A new context has no texture yet, so a shown image is pushed again.
		if (mImagePushed) {
			mPushImage = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		ImageProcLib.glSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The push runs before the screen-off check, so an image set while the screen is off is
		// still loaded and shows once the screen is turned on.
		if (mPushImage) {
			mPushImage = false;
			ImageProcLib.glPushImage();
			mImagePushed = true;
		}

		if (!mScreenOn) {
			ImageProcLib.glClearFrame();
			return;
		}

		// The flag is taken and cleared before drawing, so a request made after these lines waits
		// for the next frame. While the screen is off, the return above comes first and the
		// request stays pending.
		boolean save = mSaveRequested;
		mSaveRequested = false;

		ImageProcLib.glSetFilter(mFilter);
		ImageProcLib.glSetFrame(mFrame);
		ImageProcLib.glSetAngle(mAngle);
		// A saved image gets the blur itself, never the guide.
		ImageProcLib.glSetTiltShiftInfo(save ? ImageProcLib.REAL_MODE : currentBlurMode, mTiltShiftMode);
		ImageProcLib.glSetTiltShiftData(mTiltShiftX, mTiltShiftY, TILT_SHIFT_SPACE1, TILT_SHIFT_SPACE2, TILT_SHIFT_BLUR);
		ImageProcLib.glDrawFrame();

		if (save) {
			saveImage(mSaveImagePath);
		}
	}

	private void saveImage(String path) {
		// Saves at the fixed processing size unless setWithoutFramebuffer was set, in which case
		// the surface size from onSurfaceChanged is used.
		int width = PuddingSettings.IMAGE_PROCESSING_WIDTH;
		int height = PuddingSettings.IMAGE_PROCESSING_HEIGHT;
		if (mWithoutFramebuffer) {
			width = mSurfaceWidth;
			height = mSurfaceHeight;
		}

		int what = 0;
		// The upload copy is tried only after the main save succeeds, so what is never 1 without
		// the image; 0 means this call wrote neither file.
		if (ImageProcLib.glSaveImage(path, width, height)) {
			what = 2;
			if (ImageProcLib.glSaveImage(PuddingSettings.IMAGE_PATH_640, PuddingSettings.UPLOAD_IMAGE_SIZE, PuddingSettings.UPLOAD_IMAGE_SIZE)) {
				what = 1;
			}
		}
		Log.d("saveImage what:" + what + " path:" + path);

		// With no handler set, the result is only logged.
		if (mPreViewCallback != null) {
			mPreViewCallback.obtainMessage(what, path).sendToTarget();
		}
	}
}
