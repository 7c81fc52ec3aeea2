/*
 * Fetches the popular list on a background thread, posts it to the Handler given at construction,
 * and then starts an ImageLoader for the items' images on that same Handler. Success sends
 * DATA_UPDATE_SUCCESS with the list as obj, and a PuddingNetException sends DATA_UPDATE_FAIL with
 * the exception.
 */
package com.eltarix.pudding.controller;

import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.api.ProfileApi;
import com.eltarix.pudding.data.Popular;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;

import java.util.List;

public class PuddingController {
	private static final PLog Log = new PLog("PuddingController");
	Handler mCommonHandler = null;
	ImageLoader imageLoader = null;
	boolean mIsImageLoadingComplete = false; 
	
	List<Popular> mPopularList = null;
	public PuddingController(Handler handler) {
		mCommonHandler = handler;
	}
	
	
	public void getPopular() {
		PopularThread timeLineThread = new PopularThread();
		new Thread(timeLineThread).start();
	}
	public class PopularThread implements Runnable {

		@Override
		public void run() {
			try {
				mPopularList = ProfileApi.getPopularList();
				Message msg = mCommonHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
				msg.obj = mPopularList;
				mCommonHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mCommonHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_FAIL;
				msg.obj = pe;
				mCommonHandler.sendMessage(msg);
			}

			// Image loading is skipped while the list field is null.
			if(mPopularList == null)
				return;
			{
				int listSize = mPopularList.size();

				// Null image URLs become empty strings so that entry i still lines up with item i.
				String[] urls = new String[mPopularList.size()];

				for (int i = 0; i < listSize; i++) {

					Popular popular = mPopularList.get(i);
					Log.d("popular:" + popular + ":" + i);
					if (popular.getImage_url() != null) {
						urls[i] = popular.getImage_url();
					} else {
						urls[i] = "";
					}

				}
				ImageLoader imageLoader;
				// The loader is built outside the try, so only an exception from
				// processImageDecode is caught and printed.
				imageLoader = new ImageLoader(mCommonHandler, urls,
						4);
				try {

					imageLoader.processImageDecode(
							0, 1);

				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		}

	}

}
