/*
 * Loads the device's media folders off the UI thread, fills in each folder's thumbnail, then hands
 * the list to a listener. doInBackground queries the folders through MediaQuery and publishes one
 * progress step per folder index. onProgressUpdate runs on the UI thread for each step, fetching
 * that folder's micro thumbnail and storing it on the folder. onPostExecute calls the listener
 * only when at least one folder was found.
 */
package com.eltarix.gallery.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.eltarix.gallery.data.MediaFolder;
import com.eltarix.gallery.db.MediaQuery;
import com.eltarix.gallery.manager.PicasaManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryAlbumAsyncTask extends AsyncTask<Void, Integer, Boolean>{

	public interface GalleryAlbumAsyncTaskListener {
		public void onLoadComplete(List<MediaFolder> data);
	}

	private GalleryAlbumAsyncTaskListener mGalleryAlbumAsyncTaskListener;
	private List<MediaFolder> mAlbumList = new ArrayList<MediaFolder>();
	private Context mContext;

	private BitmapFactory.Options opt = new BitmapFactory.Options();

	public GalleryAlbumAsyncTask(Context aContext, GalleryAlbumAsyncTaskListener aOnLoadComplete) {
		super();
		mGalleryAlbumAsyncTaskListener = aOnLoadComplete;
		mContext = aContext;
		// A sample size of 2 decodes thumbnails at half width and height, so they have a quarter
		// of the pixels.
		opt.inSampleSize = 2;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean bReturn = initGetLocalData();
		for(int i=0; i<mAlbumList.size(); i++) {
			if(!isCancelled()) {
				// Once the task is cancelled, no more steps are published, so the remaining
				// folders keep no bitmap.
				publishProgress(i);
			}
		}
		return bReturn;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(result != false) {
			mGalleryAlbumAsyncTaskListener.onLoadComplete(mAlbumList);
            System.gc();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(mAlbumList.size() > values[0]) {
			MediaFolder mf = mAlbumList.get(values[0]);
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), mf.getImageId(), MediaStore.Images.Thumbnails.MICRO_KIND, opt);
			mf.setBitmap(bitmap);
		}
		super.onProgressUpdate(values);
	}


	private boolean initGetLocalData() {
		boolean boolReturn = false;
		mAlbumList = MediaQuery.getMediaFolderList(mContext);

		if(mAlbumList.size() > 0) {
			boolReturn = true;
		}
		return boolReturn;
	}

	private void initGetPicasaData()
	{
		PicasaManager pm = new PicasaManager();
		pm.startPicasaData(mContext, mAlbumList);
	}
}
