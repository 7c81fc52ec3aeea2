/*
 * Opens a photo's thumbnail URL as a stream and decodes it straight into a Bitmap with the
 * caller's pixel config, returning null when reading fails.
 */
package com.eltarix.gallery.picasa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.eltarix.gallery.data.MediaItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Decodes the web thumbnail of a Picasa photo.
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/**
	 * Reads aItem's thumbnail URL and decodes it with aConfig. Null when it cannot be read or
	 * decoded.
	 */
	public static Bitmap LoadBitmap(MediaItem aItem, Context aContext, Bitmap.Config aConfig) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = aConfig;

		InputStream is = null;
		// A malformed URL also raises an IOException and so ends in null; data the decoder cannot
		// read gives null without an exception.
		try {
			is = new URL(aItem.getThumbNailPath().toString()).openStream();
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			Log.w(TAG, "LoadBitmap fail: " + aItem.getThumbNailPath(), e);
			return null;
		} finally {
			// is stays null when the URL could not be opened; otherwise the stream is closed
			// whether or not decoding worked.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
