/*
 * loadImage is the single path in: getCacheFile maps the URL, storage index and type to a file,
 * download fills that file only when it is absent, and BitmapFactory decodes it. download turns
 * every failure into a PuddingNetException with a category code for network, HTTP status, socket
 * timeout or I/O, so callers handle one exception type. The singleton instance holds no state; all
 * the work is in static methods.
 */
package com.eltarix.pudding.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Disk cache of the server's images under CACHE_ROOT_DIR/puddingTo. The storage index picks the
 * sub directory in mSubCacheDirNames (0 photos, 1 profile pictures, 2 music), and image type 1
 * keeps the file in that directory's "thums" folder. Each file is named by its URL-encoded URL.
 * A missing file is downloaded first. Every load decodes a new bitmap, so callers may recycle it.
 */
public class ImageCache {
	private static final PLog Log = new PLog("ImageCache");

	public static final String[] mSubCacheDirNames = { PuddingSettings.CACHE_PHOTO_DIR,
			PuddingSettings.CACHE_USER_PROFILE_DIR, PuddingSettings.CACHE_MUSIC_DIR };

	public static final int IMAGE_TYPE_THUMB = 1;
	private static final String THUMB_DIR_NAME = "thums";

	private static ImageCache sInstance = null;

	private ImageCache() {
	}

	public static synchronized ImageCache getInstance() {
		if (sInstance == null) {
			sInstance = new ImageCache();
		}
		return sInstance;
	}

	public static Bitmap loadImage(String url, int storageIndex, int imgType) throws PuddingNetException {
		return loadImage(url, storageIndex, imgType, null);
	}

	/**
	 * Decodes the cached file of url with options, downloading it first when it is not cached.
	 * A file that does not decode is deleted, so the next load fetches it again.
	 */
	public static Bitmap loadImage(String url, int storageIndex, int imgType, BitmapFactory.Options options)
			throws PuddingNetException {
		File file = getCacheFile(url, storageIndex, imgType);
		if (!file.exists()) {
			download(url, file);
		}

		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			Log.d("decode fail=>" + file);
			file.delete();
		}
		return bitmap;
	}

	/**
	 * For example a photo thumbnail of "http://a/b.jpg" is
	 * CACHE_ROOT_DIR/puddingTo/photo/thums/http%3A%2F%2Fa%2Fb.jpg.
	 */
	public static File getCacheFile(String url, int storageIndex, int imgType) {
		// storageIndex must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException
		// here.
		String dir = PuddingSettings.CACHE_ROOT_DIR + "/" + PuddingSettings.CACHE_STORAGE_DIR + "/"
				+ mSubCacheDirNames[storageIndex];
		if (imgType == IMAGE_TYPE_THUMB) {
			dir = dir + "/" + THUMB_DIR_NAME;
		}
		return new File(dir, StringUtil.getUrlEncodeString(url));
	}

	/**
	 * The body goes to a temporary file that is renamed into place once complete, so a broken
	 * download never stands as a cached image.
	 */
	private static void download(String url, File file) throws PuddingNetException {
		// Checked before touching the disk, so an offline device fails with NETWORK_EX and creates
		// no folders.
		if (!PuddingSettings.isNetworkOk()) {
			throw new PuddingNetException(PuddingNetException.NETWORK_EX, "Network is not connected");
		}

		// Creates the storage and thums folders on first use; the result is not checked, and a
		// folder that cannot be made shows up as an IOException when the temp file is opened.
		file.getParentFile().mkdirs();
		// The thread id keeps two threads that fetch the same URL at once from writing into one
		// file; on thread 12 the temp file is the encoded name plus ".12.tmp".
		File tempFile = new File(file.getParentFile(), file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(NetworkUtil.HTTP_CONNECTION_TIMEOUT);
			conn.setReadTimeout(NetworkUtil.HTTP_CONNECTION_READ_TIMEOUT);
			int resCode = conn.getResponseCode();
			// Any status but 200 is reported as HTTP_RESPONSE_EX with the code in the message, and
			// no file is created.
			if (resCode != HttpURLConnection.HTTP_OK) {
				throw new PuddingNetException(PuddingNetException.HTTP_RESPONSE_EX, "HttpResponseCode=>" + resCode);
			}

			is = conn.getInputStream();
			os = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			// Closed and nulled before the rename, so the data is complete on disk when it is
			// moved and the finally block does not close it twice.
			os.close();
			os = null;
			if (!tempFile.renameTo(file)) {
				throw new PuddingNetException(PuddingNetException.IO_EX, "rename fail=>" + file);
			}
		} catch (SocketTimeoutException e) {
			throw new PuddingNetException(PuddingNetException.SOCKET_TIMEOUT_EX, e.toString());
		} catch (IOException e) {
			throw new PuddingNetException(PuddingNetException.IO_EX, e.toString());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the temp path no longer exists and this delete does
			// nothing; after any failure it removes the partial file.
			tempFile.delete();
		}
	}
}
