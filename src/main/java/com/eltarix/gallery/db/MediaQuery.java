/*
 * Reads image and audio metadata from the Android MediaStore content provider and turns the rows
 * into gallery model objects. getMediaFolderList lists image buckets and, for each one, calls the
 * per-bucket helpers to fill in an image id, its orientation, a thumbnail URI and an image count.
 * getPhotoList expands one bucket id into its images, and getFolderPath resolves a bucket to the
 * directory of one of its files. The two URI methods read only the first row of a given content
 * URI. Every method is static, and the sort-order constant is the only state they share.
 */
package com.eltarix.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.eltarix.gallery.data.MediaFolder;
import com.eltarix.gallery.data.MediaItem;
import com.eltarix.pudding.data.MusicMediaData;

import java.io.File;
import java.util.ArrayList;

public class MediaQuery {
	
	/**
	 * Sorts rows by DATE_TAKEN wrapped in upper(), newest first; where a query using it reads a
	 * single row, that row is the most recently taken image of the bucket.
	 */
	public static final String DEFAULT_BUCKET_SORT_ORDER = "upper(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC";
	
	
	/**
	 * getMediaFolderList
	 * @param context
	 * @return ArrayList<MediaFolder>
	 */
	public static ArrayList<MediaFolder> getMediaFolderList(Context context)
	{
		ArrayList<MediaFolder> reValue = null;
		
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
		};		
		String sortOrder = DEFAULT_BUCKET_SORT_ORDER;
		
		// Only the two bucket columns are projected, and the "distinct" parameter is passed to the
		// provider so duplicate bucket rows can be collapsed into one per bucket.
		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();
		Cursor listCursor = context.getContentResolver().query(uriFolder, projection, null, null, sortOrder);
		
		// Collects every bucket that is not named "Camera" so it can be appended after the Camera
		// entries, keeping Camera first while the rest stay in cursor order.
		ArrayList<MediaFolder> tempArr = new ArrayList<MediaFolder>();
		
		if(!listCursor.isClosed())
		{
			reValue = new ArrayList<MediaFolder>();
			
			while (listCursor.moveToNext()) {
				MediaFolder mdItem = new MediaFolder();
				
				mdItem.setId(listCursor.getString(listCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
				mdItem.setName(listCursor.getString(listCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
				
				// Each bucket costs four more provider queries (id, rotation, thumbnail, count),
				// so N buckets mean 1 + 4N queries in total.
				mdItem.setImageId(getFolderImageId(context,mdItem.getId()));
				mdItem.setRotate(getFolderImageRotate(context, mdItem.getId()));
				mdItem.setThumbNailPath(getFolderThumbnailUrl(context,mdItem.getId()));
				// Rewrites the label with the image count, e.g. "Screenshots" holding 12 images
				// becomes "Screenshots (12)".
				mdItem.setName(String.format("%s (%d)", mdItem.getName(),getFolderCount(context,mdItem.getId())));
				
                //카메라를 가장 먼저 출력하게 설정  
				if(listCursor.getString(listCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)).equals("Camera")){
				    reValue.add(mdItem);
				    }
				else
				    tempArr.add(mdItem);
				}
			reValue.addAll(tempArr);
			listCursor.close();
			}
		
		reValue.trimToSize();
		
		return reValue;
	}
	
	public static int getFolderImageRotate(Context context, String bId)
	{
		// Stays -1 when the bucket has no image rows; otherwise holds the ORIENTATION value in
		// degrees.
		int reValue = -1;
		
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns.ORIENTATION,
		};		
		

		String[] selectionArgs = new String[] {
		    bId
		};
		
		// The "limit" parameter asks the provider for one row; since the loop keeps whatever it
		// reads last, the last row returned wins if more arrive.
		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build();
		// No sort order is passed, so which image of the bucket supplies the orientation depends
		// on the provider's default order.
		Cursor listCursor = context.getContentResolver().query(uriFolder, projection, MediaStore.Images.ImageColumns.BUCKET_ID +" = ?", selectionArgs, null);
		
		if(!listCursor.isClosed())
		{			
			while (listCursor.moveToNext()) {
				reValue = listCursor.getInt(listCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
				
			}
			listCursor.close();
		}
		
		return reValue;
	}
	
	/**
	 * Counts a bucket's images by selecting only their _ID column and taking the cursor's row
	 * count; stays 0 if the cursor is already closed.
	 */
	public static int getFolderCount(Context context,String bId)
	{
		int reValue = 0;
		
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns._ID,
		};		
		

		String[] selectionArgs = new String[] {
		    bId
		};
		
		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().build();
		Cursor listCursor = context.getContentResolver().query(uriFolder, projection, MediaStore.Images.ImageColumns.BUCKET_ID +" = ?", selectionArgs, null);

		if(!listCursor.isClosed())
		{	
			reValue = listCursor.getCount();
			listCursor.close();
		}
		return reValue;
	}
	
	/**
	 * Returns the thumbnail URI of the newest image in the bucket, or null when the bucket has no
	 * images.
	 */
	public static Uri getFolderThumbnailUrl(Context context,String bId)
	{
		Uri reValue = null;
		
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
		};		
		
		String sortOrder = DEFAULT_BUCKET_SORT_ORDER;
		String[] selectionArgs = new String[] {
		    bId
		};
		
		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build();
		Cursor listCursor = context.getContentResolver().query(uriFolder, projection, MediaStore.Images.ImageColumns.BUCKET_ID +" = ?", selectionArgs, sortOrder);
		
		if(!listCursor.isClosed())
		{			
			while (listCursor.moveToNext()) {
				long imageId = listCursor.getLong(listCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				
				// The image id becomes the last path segment of the thumbnails content URI, so
				// image 42 maps to that URI with "42" appended.
				reValue =  Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + imageId);
			}
			listCursor.close();
		}
		
		return reValue;
	}
	
	/**
	 * Returns the _ID of one image in the bucket, or -1 if the bucket has none; with no sort
	 * order, the row chosen follows the provider's default order.
	 */
	public static long getFolderImageId(Context context,String bId)
	{
		long reValue = -1;
		
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
		};		
		
		String[] selectionArgs = new String[] {
		    bId
		};
		
		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build();
		Cursor listCursor = context.getContentResolver().query(uriFolder, projection, MediaStore.Images.ImageColumns.BUCKET_ID +" = ?", selectionArgs, null);
		
		if(!listCursor.isClosed())
		{			
			while (listCursor.moveToNext()) {
				reValue = listCursor.getLong(listCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			}
			listCursor.close();
		}
		
		return reValue;
	}
	
	/**
	 * getPhotoList
	 * @param context
	 * @param bId
	 * @return ArrayList<MediaItem>
	 */
	public static ArrayList<MediaItem> getPhotoList(Context context,String bId)
	{
		// Stays null until the cursor is confirmed open, then holds one MediaItem per image,
		// newest first.
		ArrayList<MediaItem> reValue = null;
		
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
		};		
		
		String sortOrder = DEFAULT_BUCKET_SORT_ORDER;
		String[] selectionArgs = new String[] {
		    bId
		};
		
		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().build();
		Cursor listCursor = context.getContentResolver().query(uriFolder, projection, MediaStore.Images.ImageColumns.BUCKET_ID +" = ?", selectionArgs, sortOrder);
		
		if(!listCursor.isClosed())
		{			
			reValue = new ArrayList<MediaItem>();
			
			while (listCursor.moveToNext()) {
				MediaItem mdItem = new MediaItem();
				long imageId = listCursor.getLong(listCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				mdItem.setId(imageId);
				// Combines bucket and image id, e.g. bucket "77" and image 42 give "77_42", so
				// keys stay distinct across buckets.
				mdItem.setUniqKey(bId+"_"+imageId);
				// Uses the same thumbnail URI scheme as getFolderThumbnailUrl, so folder covers
				// and list items point at the same thumbnail for an image.
				mdItem.setThumbNailPath(Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + imageId));
				
				
				mdItem.setPath(listCursor.getString(listCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
				// Every item starts unchecked, so a fresh list carries no selection.
				mdItem.setCheckItem(false);
				reValue.add(mdItem);
			}
			
			listCursor.close();
		}
		
		reValue.trimToSize();
		
		return reValue;
	}	
	
	/**
	 * Returns the directory holding the newest image of the bucket, or null when the bucket has no
	 * images.
	 */
	public static String getFolderPath(Context context, String id)
	{
		String reValue = null;
	
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns.DATA,
		};		
		
		String sortOrder = DEFAULT_BUCKET_SORT_ORDER;
		
		Uri uriFolder = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("limit", "1").build();
		Cursor listCursor = context.getContentResolver().query(uriFolder, projection, MediaStore.Images.ImageColumns.BUCKET_ID +" = ?", new String[] { id }, sortOrder);
		
		if(!listCursor.isClosed())
		{			
			while (listCursor.moveToNext()) {
				reValue = listCursor.getString(listCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				File settedPathFile = new File(reValue);
				// Keeps only the parent directory of the file path, e.g.
				// "/sdcard/DCIM/Camera/a.jpg" yields "/sdcard/DCIM/Camera".
				reValue = settedPathFile.getParent();
			}
			
			listCursor.close();
		}
		
		return reValue;
	}
	
	
	
	public static void createFolder(Context context,String folderId)
	{
		
	}
	
	/**
	 * getRealPathFromURI(Content URI 경로를 실제 경로로 변환 한다.)
	 * @param context
	 * @param contentUri
	 * @return
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
	    // getColumnIndexOrThrow throws IllegalArgumentException if the provider returns no DATA
	    // column for this URI.
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    // Only the first row is read; an empty result gives null.
	    String reValue = cursor.moveToFirst() ? cursor.getString(column_index) : null;
	    cursor.close();
	    return reValue;
	}
	
	/**
	 * getMusicMediaInfoFromURI(Content URI의 음악 정보를 읽어 온다.)
	 * @param context
	 * @param contentUri
	 * @return
	 */
	public static MusicMediaData getMusicMediaInfoFromURI(Context context, Uri contentUri) {
		MusicMediaData reValue = null;
		
		String[] mCursorCols = new String[] {
	            MediaStore.Audio.Media._ID,
	            MediaStore.Audio.Media.ARTIST,
	            MediaStore.Audio.Media.TITLE,
	            MediaStore.Audio.Media.DISPLAY_NAME,
	            MediaStore.Audio.Media.ALBUM,
	    };
		
	    // Queries the given URI directly, so the caller passes a URI pointing at one audio item.
	    Cursor cursor = context.getContentResolver().query(contentUri, mCursorCols, null, null, null);
	    // All five column indexes are resolved before any row is read, so a missing column throws
	    // before the cursor is checked for rows.
	    int id_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
	    int art_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
	    int title_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
	    int diplay_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
	    int album_idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
	    
	    
	    // The MusicMediaData object is built only when a first row exists; otherwise the method
	    // returns null, and the media id is kept as a string.
	    if (cursor.moveToFirst()) {
	    	reValue = new MusicMediaData();
	        reValue.setMediaId(cursor.getString(id_idx));
	        reValue.setDisplayName(cursor.getString(diplay_idx));
	        reValue.setMusicAlbum(cursor.getString(album_idx));
	        reValue.setMusicArtist(cursor.getString(art_idx));
	        reValue.setMusicTitle(cursor.getString(title_idx));
	    }
	    cursor.close();
	    
	    return reValue;
	}		
	

}
