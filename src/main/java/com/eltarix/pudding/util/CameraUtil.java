/*
 * Handles photos in two steps. runCamera builds a time-stamped file name in the folder from
 * getTempJpegPath and starts the system camera to write there, handing the path back for the
 * caller to read once the REQUEST_CAMERA result arrives. saveGallery later registers a finished
 * JPEG with the media scanner.
 */
package com.eltarix.pudding.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.eltarix.pudding.PuddingSettings;

import java.io.File;

/**
 * Camera capture into the app's image cache folder, and adding saved photos to the gallery.
 */
public class CameraUtil {

	/** The pickers read a result with this code as a camera capture. */
	public static final int REQUEST_CAMERA = 512;

	/**
	 * The app's image cache folder, which holds the temporary JPEGs (captures, crops, layouts),
	 * created when missing. No trailing slash.
	 */
	public static String getTempJpegPath() {
		String path = PuddingSettings.getImageCacheDir();
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * Opens the camera for result REQUEST_CAMERA, asking it to write the photo to a new file in the
	 * temp folder, and returns that file's path. The file exists only after the camera has saved.
	 */
	public static String runCamera(Activity activity) {
		// The millisecond time keeps names apart between captures, e.g.
		// "pudding_camera_1500000000123.jpg".
		File file = new File(getTempJpegPath(), "pudding_camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		// The camera's result need not carry this path, so the caller must keep it until the
		// result comes back.
		return file.getPath();
	}

	/**
	 * Has the media scanner index the saved JPEG so it shows in the gallery.
	 */
	public static void saveGallery(Context context, File file) {
		// The scan runs asynchronously, and with no callback the caller is not told when the photo
		// appears.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
				new String[] { "image/jpeg" }, null);
	}
}
