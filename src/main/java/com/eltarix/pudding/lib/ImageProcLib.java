/*
 * Exposes native image routines from the "pudingsns" library: a crop into a result file, an OpenGL
 * surface pipeline for filters, angle, frames, tilt-shift and saving, and a layout composer that
 * takes images by path or pixel array. The static initializer loads the library when the class is
 * first used, and every method is a static native call with no Java logic.
 */
package com.eltarix.pudding.lib;

public class ImageProcLib {
	
	public static final int GUIDE_MODE = 0;
	public static final int REAL_MODE = 1;
	
	public static final int OFF_MINIATURE = 0;
	public static final int RECT_MINIATURE = 1;
	public static final int CIRCLE_MINIATURE = 2;

	static {
		try {
			// A load failure is caught and printed, so the class still initializes, but each
			// native call would then throw UnsatisfiedLinkError.
			System.loadLibrary("pudingsns");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
    
	/* filter library */
	public static native void makeCropImage(String rawPath, int angle, int width, int height, int dstWidth, int dstHeight, int offsetX, int offsetY, String resultPath);
	/**
	 * The gl methods take no surface handle, so their state lives inside the native library.
	 */
	public static native void glSurfaceCreated(String shaderPath);
	public static native void glSurfaceChanged(int width, int height);
	public static native void glPushImage();
	public static native void glDrawFrame();
	public static native void glClearFrame();
	public static native void glSetAngle(int degrees);
	public static native void glSetFilter(int filter);
	public static native void glSetFrame(int index);
	public static native boolean glSaveImage(String path, int width, int height);
	public static native void glSetTiltShiftInfo(int mode, int miniature);
	public static native void glSetTiltShiftData(float x, float y, float space1, float space2, float blur);
	public static native void glSurfaceDestory();
	
	/* layout library */
	public static native void initLayoutImage(int imageCount, int layoutType, int canvasWidth, int canvasHeight, int displayWidth);
	/**
	 * Adds one image by file path, while pushLayoutImageArray passes pixel data as an int array
	 * with its size and edit rectangle.
	 */
	public static native void pushLayoutImage(String path, int x, int y, int rotate, int layerIndex, int degrees, int flag, int arrayIndex);
	public static native void pushLayoutImageArray(final int[] dataArray, int rotate, int editImageWidth, int editImageHeight, int rectWidth, int rectHeight, int editPositionLeft, int editPositionTop, int pixelWidth, int pixelHeight);
	
	
}
