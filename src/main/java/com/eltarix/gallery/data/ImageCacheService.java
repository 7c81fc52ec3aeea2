/*
 * Stores thumbnail bytes on disk and reads them back, checking on each read that an entry still
 * belongs to the requested id and path. putImageData writes the key and then the bytes to a
 * temporary file and renames it into place. getImageData reads the whole file and compares its
 * start with a key rebuilt by makeKey. Both methods find the file through getCacheFile and build
 * the key through makeKey, so a change to either one affects reads and writes alike. Read and
 * write failures are logged and end as misses rather than exceptions.
 */
package com.eltarix.gallery.data;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Disk cache of encoded gallery thumbnails, one file per photo id under the app's cache
 * directory. Each file starts with the key it was stored under (photo id and file path), followed
 * by the image bytes, so ImageData.mOffset is the key's length. A file whose key differs, because
 * the media id now names another file, counts as a miss.
 */
public class ImageCacheService {
	private static final String TAG = "ImageCacheService";
	private static final String IMAGE_CACHE_DIR = "imgcache";
	private static final String IMAGE_CACHE_EXT = ".thumb";

	private File mCacheDir;

	public ImageCacheService(Context context) {
		mCacheDir = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
		mCacheDir.mkdirs();
	}

	/**
	 * Returns null on a miss, when the stored key does not match, or when the file cannot be read.
	 */
	public ImageData getImageData(long aId, String aPath) {
		File file = getCacheFile(aId);
		if (!file.exists()) {
			return null;
		}
		byte[] key = makeKey(aId, aPath);
		try {
			byte[] value = readFile(file);
			if (!isSameKey(key, value)) {
				return null;
			}
			// The buffer is returned as it was read, key included, so the image bytes are not
			// copied a second time.
			return new ImageData(value, key.length);
		} catch (IOException e) {
			Log.w(TAG, "read fail: " + file, e);
			return null;
		}
	}

	/**
	 * Writes the key and the image bytes to a temporary file, then renames it over the entry, so
	 * a reader never sees a half-written file.
	 */
	public void putImageData(long aId, String aPath, byte[] aValue) {
		byte[] key = makeKey(aId, aPath);
		File file = getCacheFile(aId);
		// The thread id in the temporary name keeps two threads that write the same photo from
		// sharing one temporary file, e.g. "42.thumb.7.tmp".
		File tempFile = new File(mCacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		OutputStream os = null;
		try {
			os = new FileOutputStream(tempFile);
			os.write(key);
			os.write(aValue);
			os.close();
			// Clearing os tells the finally block that close already succeeded, so it only closes
			// a stream left open by a failed write.
			os = null;
			// When the rename fails, any older entry stays as it was and the temporary file is
			// removed.
			if (!tempFile.renameTo(file)) {
				tempFile.delete();
			}
		} catch (IOException e) {
			Log.w(TAG, "write fail: " + file, e);
			tempFile.delete();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private File getCacheFile(long aId) {
		return new File(mCacheDir, aId + IMAGE_CACHE_EXT);
	}

	private static byte[] makeKey(long aId, String aPath) {
		try {
			// The trailing newline ends the key, so id 4 with path "/a" gives "4+/a\n", which
			// cannot match the start of a file stored for "/ab".
			return (aId + "+" + aPath + "\n").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}

	private static boolean isSameKey(byte[] aKey, byte[] aBuffer) {
		// A file shorter than the key, such as an empty one, counts as a miss.
		if (aBuffer.length < aKey.length) {
			return false;
		}
		for (int i = 0; i < aKey.length; i++) {
			if (aKey[i] != aBuffer[i]) {
				return false;
			}
		}
		return true;
	}

	private static byte[] readFile(File aFile) throws IOException {
		InputStream is = new FileInputStream(aFile);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream((int) aFile.length());
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	/**
	 * Encoded image bytes start at mOffset in mData and run to its end.
	 */
	public static class ImageData {
		public byte[] mData;
		public int mOffset;

		public ImageData(byte[] aData, int aOffset) {
			mData = aData;
			mOffset = aOffset;
		}
	}
}
