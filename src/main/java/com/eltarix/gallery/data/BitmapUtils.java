/*
 * Turns a size ratio into a decode sample size that is a power of two, by doubling from 1 while
 * the next doubling still does not go above the ratio.
 */
package com.eltarix.gallery.data;

/**
 * Sample-size helper for BitmapFactory decodes.
 */
public class BitmapUtils {

	/**
	 * aScale is how many times the source is larger than the target (source size / target size).
	 * Returns the largest power of two not above it, so the decoded image is never smaller than
	 * the target, and 1 when the source is not larger. For example 1024 / 103 = 9.94 gives 8.
	 */
	public static int computeSampleSize(float aScale) {
		int sampleSize = 1;
		// A ratio below 2, including 0 or a negative value, leaves the result at 1.
		while (sampleSize * 2 <= aScale) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
