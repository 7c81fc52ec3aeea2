/*
 * Reads a GPS fix from an image's EXIF and writes EXIF into saved images. The single-purpose
 * addEXIFInfo(path, location) only stamps coordinates. The overload that takes an original
 * ExifInterface also copies camera tags, fills date, make and model for camera shots, forces
 * normal orientation and adds coordinates. Both writers open a fresh ExifInterface on the target
 * path, change tags in memory, then call saveAttributes once, so nothing reaches the file until
 * that last step. Coordinates go through setLocation, which relies on LocationUtil for the
 * degree-minute-second text and the hemisphere letters, and I/O failures are logged and swallowed.
 */
package com.eltarix.pudding.util;

import android.content.Context;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the GPS position from a photo's EXIF and writes EXIF into the images the app saves: the
 * original photo's camera tags, an upright orientation and, when given, a GPS position.
 */
public class ExifUtils {
	private static final PLog Log = new PLog("ExifUtils");

	/** Camera tags carried over from the original photo. */
	private static final String[] COPY_TAGS = {
		ExifInterface.TAG_DATETIME,
		ExifInterface.TAG_MAKE,
		ExifInterface.TAG_MODEL,
		ExifInterface.TAG_FLASH,
		ExifInterface.TAG_FOCAL_LENGTH,
		ExifInterface.TAG_WHITE_BALANCE,
		ExifInterface.TAG_EXPOSURE_TIME,
		ExifInterface.TAG_APERTURE,
		ExifInterface.TAG_ISO,
	};

	/**
	 * The GPS position in the file's EXIF, or null when it has none or cannot be read.
	 */
	public static Location getEXIFInfo(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// getLatLong fills index 0 with latitude and index 1 with longitude, and returns false
			// when the GPS tags are missing, so a photo without them falls through to null.
			float[] latLong = new float[2];
			if (exif.getLatLong(latLong)) {
				Location location = new Location("exif");
				location.setLatitude(latLong[0]);
				location.setLongitude(latLong[1]);
				return location;
			}
		} catch (IOException e) {
			// An unreadable file is logged and also ends in null, so callers cannot tell it apart
			// from a photo that has no GPS tags.
			Log.e("getEXIFInfo " + path + " : " + e.getMessage());
		}
		return null;
	}

	/**
	 * Writes the location's GPS position into the file's EXIF; other tags stay as they are.
	 */
	public static void addEXIFInfo(String path, Location location) {
		try {
			ExifInterface exif = new ExifInterface(path);
			setLocation(exif, location);
			// Nothing is written to the file before this call; a failure here is only logged.
			exif.saveAttributes();
		} catch (IOException e) {
			Log.e("addEXIFInfo " + path + " : " + e.getMessage());
		}
	}

	/**
	 * Writes EXIF into the app's saved image at path. The camera tags come from orgExif, the
	 * original photo's EXIF, when there is one. The orientation is set to normal because the saved
	 * image is already drawn upright. A non-null location adds its GPS position; a null one leaves
	 * the file's GPS tags as they are. For a photo just taken with the camera (isCamera) whose
	 * original carries no date, make or model, the current time and this device fill them in.
	 */
	public static void addEXIFInfo(Context context, ExifInterface orgExif, String path, Location location, boolean isCamera) {
		try {
			ExifInterface exif = new ExifInterface(path);

			if (orgExif != null) {
				for (String tag : COPY_TAGS) {
					String value = orgExif.getAttribute(tag);
					// A tag the original lacks is skipped rather than set, so the saved file keeps
					// whatever value it already had for that tag.
					if (value != null) {
						exif.setAttribute(tag, value);
					}
				}
			}

			// Runs after the copy, so only the tags the original did not supply are filled in
			// here.
			if (isCamera) {
				if (exif.getAttribute(ExifInterface.TAG_DATETIME) == null) {
					// EXIF dates use this colon-separated form; Locale.US keeps the digits ASCII
					// whatever the device locale is.
					exif.setAttribute(ExifInterface.TAG_DATETIME,
							new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
				}
				if (exif.getAttribute(ExifInterface.TAG_MAKE) == null) {
					exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
				}
				if (exif.getAttribute(ExifInterface.TAG_MODEL) == null) {
					exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
				}
			}

			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));

			if (location != null) {
				setLocation(exif, location);
			}

			exif.saveAttributes();
		} catch (IOException e) {
			// The caller gets no signal of the failure; the image keeps whatever EXIF it had
			// before.
			Log.e("addEXIFInfo " + path + " : " + e.getMessage());
		}
	}

	/**
	 * Writes the four GPS tags: latitude -33.5 becomes "33/1,30/1,0/1000" with reference "S".
	 * Altitude and GPS time tags are not touched.
	 */
	private static void setLocation(ExifInterface exif, Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, LocationUtil.convertToExifDMS(latitude));
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, LocationUtil.getLatitudeRef(latitude));
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, LocationUtil.convertToExifDMS(longitude));
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, LocationUtil.getLongitudeRef(longitude));
	}
}
