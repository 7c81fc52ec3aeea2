/*
 * Pairs a context with an OnLoadImageComplete callback, which takes a loaded bitmap together with
 * the position of the photo it belongs to.
 */
package com.eltarix.gallery.thread;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds the context and the listener that a finished image load reports to, with the image's
 * photo index.
 */
public class ImageAsyncLoader {

	public interface OnLoadImageComplete {
		public void onLoadImageComplete(Bitmap bimtap, int pos);
	}

	private Context mContext;
	private OnLoadImageComplete mOnLoadImageComplete;

	public ImageAsyncLoader(Context aContext, OnLoadImageComplete aOnLoadImageComplete) {
		mContext = aContext;
		mOnLoadImageComplete = aOnLoadImageComplete;
	}
}
