/*
 * Rotates thumbnail bitmaps around their centre with a Matrix, handing back the new bitmap and
 * recycling the old one.
 */
package com.eltarix.pudding.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for the gallery thumbnails.
 */
public class ImageUtil {

	/**
	 * Returns the bitmap turned clockwise by degrees. The input is returned unchanged when degrees
	 * is 0, it is null, or memory runs out; otherwise it is recycled, so callers keep only the
	 * result.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// createBitmap sizes the result to the turned bounds, so 90 degrees on a 200x100
			// bitmap gives 100x200.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap can hand back the same instance, which must not be recycled
				if (rotated != bitmap) {
					bitmap.recycle();
					return rotated;
				}
			} catch (OutOfMemoryError ignored) {
			}
		}
		return bitmap;
	}
}
