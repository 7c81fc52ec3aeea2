/*
 * Reads image and audio metadata from the Android MediaStore through ContentResolver queries.
 * Image folders are MediaStore buckets identified by BUCKET_ID. getMediaFolderList builds one
 * MediaFolder per bucket row and runs four more queries for each one, through the per-bucket
 * helpers for orientation, image id, thumbnail URI and image count. getPhotoList lists the images
 * in one bucket, and the URI helpers turn a content URI into a file path or a MusicMediaData.
 */
package com.eltarix.pudding.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.MediaColumns;

import com.eltarix.gallery.data.MediaFolder;
import com.eltarix.gallery.data.MediaItem;
import com.eltarix.pudding.data.MusicMediaData;

import java.io.File;
import java.util.ArrayList;

public class MediaQuery {

	// The default sort order for this table
	public static final String DEFAULT_BUCKET_SORT_ORDER = "upper("
			+ MediaStore.Images.Media.DATE_TAKEN + ") DESC";

	public static ArrayList<MediaFolder> getMediaFolderList(Context context) {
		ArrayList<MediaFolder> reValue = null;
		String[] projection = { MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };

		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.buildUpon()
				.appendQueryParameter("distinct", "true").build();
		Cursor listCursor = context.getContentResolver().query(uriFolder,
				projection, null, null, DEFAULT_BUCKET_SORT_ORDER);

		// Non-Camera folders collect here and are added after all Camera folders, and each group
		// keeps its cursor order.
		ArrayList<MediaFolder> tempArr = new ArrayList<MediaFolder>();

		if (!listCursor.isClosed()) {
			reValue = new ArrayList<MediaFolder>();
			while (listCursor.moveToNext()) {
				MediaFolder folder = new MediaFolder();
				folder.setId(listCursor.getString(listCursor
						.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
				folder.setRealName(listCursor.getString(listCursor
						.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
				folder.setName(listCursor.getString(listCursor
						.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
				folder.setRotate(getFolderImageRotate(context, folder.getId()));
				folder.setImageId(getFolderImageId(context, folder.getId()));
				folder.setThumbNailPath(getFolderThumbnailUrl(context,
						folder.getId()));
				// The shown name gets the image count added, so a bucket named Camera with 12
				// images becomes "Camera (12)", while realName keeps the bare name. The Camera
				// test below reads the cursor again, so this change does not affect it.
				folder.setName(String.format("%s (%d)", folder.getName(),
						getFolderCount(context, folder.getId())));

				// The camera folder is listed first
				if (listCursor.getString(
						listCursor
								.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME))
						.equals("Camera")) {
					reValue.add(folder);
				} else {
					tempArr.add(folder);
				}
			}

			reValue.addAll(tempArr);
			listCursor.close();
		}

		reValue.trimToSize();
		return reValue;
	}

	/**
	 * Counts a bucket's images as the number of cursor rows, with bId bound through the ?
	 * placeholder. The result stays 0 if the cursor comes back closed.
	 */
	public static int getFolderCount(Context context, String bId) {
		int reValue = 0;

		String[] projection = { BaseColumns._ID };
		String[] selectionArgs = { bId };

		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.buildUpon().build();

		Cursor listCursor = context.getContentResolver().query(uriFolder,
				projection, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
				selectionArgs, null);

		if (!listCursor.isClosed()) {
			reValue = listCursor.getCount();
			listCursor.close();
		}

		return reValue;
	}

	/**
	 * Builds the thumbnail URI of the newest image in the bucket: image id 42 gives the Thumbnails
	 * external URI with /42 added. Returns null when the bucket has no images.
	 */
	public static Uri getFolderThumbnailUrl(Context context, String bId) {
		Uri reValue = null;

		String[] projection = { BaseColumns._ID, MediaColumns.DATA };
		String[] selectionArgs = { bId };

		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.buildUpon()
				.appendQueryParameter("limit", "1")
				.build();

		Cursor listCursor = context.getContentResolver().query(uriFolder,
				projection, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
				selectionArgs, DEFAULT_BUCKET_SORT_ORDER);

		if (!listCursor.isClosed()) {

			while (listCursor.moveToNext()) {
				long imageId = listCursor.getLong(listCursor.getColumnIndex(BaseColumns._ID));
				reValue = Uri.withAppendedPath(Thumbnails.EXTERNAL_CONTENT_URI, "" + imageId); 
			}

			listCursor.close();
		}

		return reValue;
	}

	/**
	 * Returns the _ID of one image in the bucket, or -1 if there is none. No sort order is given,
	 * so the provider's row order decides which image it is.
	 */
	public static long getFolderImageId(Context context, String bId) {
		long reValue = -1;

		String[] projection = { BaseColumns._ID, MediaColumns.DATA };

		String[] selectionArgs = { bId };

		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.buildUpon()
				.appendQueryParameter("limit", "1")
				.build();

		Cursor listCursor = context.getContentResolver().query(uriFolder,
				projection, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
				selectionArgs, null);

		if (!listCursor.isClosed()) {

			while (listCursor.moveToNext()) {
				reValue = listCursor.getLong(listCursor
						.getColumnIndex(BaseColumns._ID));
			}

			listCursor.close();
		}

		return reValue;
	}

	/**
	 * Returns the ORIENTATION value of one image in the bucket, or -1 when there are no images.
	 * Like getFolderImageId, it gives no sort order.
	 */
	public static int getFolderImageRotate(Context context, String bId) {
		int reValue = -1;

		String[] projection = { ImageColumns.ORIENTATION };
		String[] selectionArgs = { bId };

		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.buildUpon()
				.appendQueryParameter("limit", "1")
				.build();

		Cursor listCursor = context.getContentResolver().query(uriFolder,
				projection, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
				selectionArgs, null);

		if (!listCursor.isClosed()) {

			while (listCursor.moveToNext()) {
				reValue = listCursor.getInt(listCursor
						.getColumnIndex(ImageColumns.ORIENTATION));
			}

			listCursor.close();
		}

		return reValue;
	}

	/**
	 * Lists every image in the bucket, newest taken first, as unchecked MediaItems with path,
	 * orientation and thumbnail URI.
	 */
	public static ArrayList<MediaItem> getPhotoList(Context context, String bId) {
		ArrayList<MediaItem> reValue = null;

		String[] projection = { BaseColumns._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.ImageColumns.ORIENTATION };

		String[] selectionArgs = { bId };

		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.buildUpon().build();

		Cursor listCursor = context.getContentResolver().query(uriFolder,
				projection, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
				selectionArgs, DEFAULT_BUCKET_SORT_ORDER);

		if (!listCursor.isClosed()) {

			reValue = new ArrayList<MediaItem>();

			while (listCursor.moveToNext()) {

				MediaItem item = new MediaItem();
				long imageId = listCursor.getLong(listCursor
						.getColumnIndex(BaseColumns._ID));
				item.setId(imageId);
				// Joins the bucket and image ids, so bucket 123 and image 42 give "123_42".
				item.setUniqKey(bId + "_" + imageId);
				item.setThumbNailPath(Uri.withAppendedPath(Thumbnails.EXTERNAL_CONTENT_URI, "" + imageId));
				item.setPath(listCursor.getString(listCursor
						.getColumnIndex(MediaStore.Images.Media.DATA)));
				item.setRotate(listCursor.getInt(listCursor
						.getColumnIndex(ImageColumns.ORIENTATION)));
				item.setCheckItem(false);
				reValue.add(item);
			}

			listCursor.close();
		}

		reValue.trimToSize();
		return reValue;
	}

	/**
	 * Returns the parent directory of the DATA path of the first image in bucket id, for example
	 * /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera. Null when the bucket has no images.
	 */
	public static String getFolderPath(Context context, String id) {
		String reValue = null;

		String[] projection = { MediaStore.Images.Media.DATA };

		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.buildUpon()
				.appendQueryParameter("limit", "1")
				.build();

		Cursor listCursor = context.getContentResolver().query(uriFolder,
				projection, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
				new String[] { id }, DEFAULT_BUCKET_SORT_ORDER);

		if (!listCursor.isClosed()) {

			while (listCursor.moveToNext()) {
				reValue = listCursor.getString(listCursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				// File.getParent returns null when the stored path has no separator, so the result
				// can be null even when the bucket has images.
				reValue = new File(reValue).getParent();
			}

			listCursor.close();
		}

		return reValue;
	}

	public static void createFolder(Context context, String folderId) {

	}
	
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		
		String reValue;
		if (cursor == null) {
			reValue = contentUri.getPath();
		} else {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			reValue = cursor.moveToFirst() ? cursor.getString(column_index) : null;
			cursor.close();
		}
		
	    return reValue;
	}
	
	/**
	 * Reads the id, artist, title and album from the first row behind an audio URI, or returns
	 * null when the cursor is empty. Each column lookup uses getColumnIndexOrThrow, so if any of
	 * the five columns is missing it throws IllegalArgumentException before any row is read.
	 */
	public static MusicMediaData getMusicMediaInfoFromURI(Context context, Uri contentUri) {
		MusicMediaData reValue = null;
		
		String[] mCursorCols = new String[] {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.ALBUM };
		
		Cursor cursor = context.getContentResolver().query(contentUri, mCursorCols, null, null, null);
		
	    int id_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
	    int art_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
	    int title_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
	    // DISPLAY_NAME is only checked for presence. Its index is thrown away, and the title fills
	    // displayName below.
	    cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
	    int album_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
	    
	    if (cursor.moveToFirst()) {
	    	reValue = new MusicMediaData();
	    	reValue.setMediaId(cursor.getString(id_idx));
	    	reValue.setDisplayName(cursor.getString(title_idx));
	    	reValue.setMusicAlbum(cursor.getString(album_idx));
	    	reValue.setMusicArtist(cursor.getString(art_idx));
	    	reValue.setMusicTitle(cursor.getString(title_idx));
	    }
	    
	    cursor.close();
		
	    return reValue;
	}

}
