/*
 * Shows a media item in a dialog: the caller's thumbnail appears at once in a square image view,
 * while a background thread decodes the full file, scales and rotates it, then swaps it in and
 * shows the item name. The view is built in onCreate, so nothing is inflated until the dialog is
 * first shown. Any touch on the dialog or its layout dismisses it, and dismissal recycles whatever
 * bitmap is being shown.
 */
package com.eltarix.pudding.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltarix.gallery.data.MediaItem;
import com.eltarix.gallery.manager.GalleryPhotoManager;
import com.eltarix.pudding.R;

public class GalleryPopup extends Dialog implements DialogInterface.OnDismissListener,View.OnTouchListener {

	private ViewGroup mMainLayout;
	private ImageView mImageView;
	private Context mContext;
	private Bitmap mThumbNailBitmap;
	private Bitmap mRealBitmap;
	private MediaItem mMediaItem;
	private TextView mTitleTv;
	private int mViewWidthSize;
	private ProgressBar mProgressBar;

	public GalleryPopup(Context context, Bitmap aThumbNailBitmap ,MediaItem aMediaItem) {
		super(context);
		mContext = context;
		mMediaItem = aMediaItem;
		mThumbNailBitmap = aThumbNailBitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViewSetting(mThumbNailBitmap);
	}

	private void initViewSetting(Bitmap aThumbNailBitmap) {
		mMainLayout = (ViewGroup)((LayoutInflater) mContext.getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_dialog, null); 
		mImageView = (ImageView)mMainLayout.findViewById(R.id.iv_dialog);

		
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The image view is a square just under the screen width, e.g. 670 by 670 on a
		// 720-pixel-wide display; realPictureSetting uses the same size as its decode target.
		mViewWidthSize = display.getWidth()-50;
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(mViewWidthSize,mViewWidthSize);
		mImageView.setLayoutParams(layoutParams);

		mImageView.setImageBitmap(aThumbNailBitmap);
		mTitleTv = (TextView)mMainLayout.findViewById(R.id.tv_dialog);

		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView (mMainLayout);

		// Started before mProgressBar is assigned below; the update it posts runs on the UI thread
		// only after this method returns, so the field is set by then.
		realPictureSetting();

		setOnDismissListener(this);

		mMainLayout.setOnTouchListener(this);

		mProgressBar = (ProgressBar)mMainLayout.findViewById(R.id.progress);

		AnimationUtils.loadAnimation(
				mContext, R.anim.popup_animation);

	}
	
	private void realPictureSetting() {
		Thread picThread = new Thread(new Runnable() {
			public void run() {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions, so a large photo is not fully decoded
				// just to learn its width.
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile (mMediaItem.getPath(), options);

				Bitmap bitmap = null;
				
				// Only images wider than the view are subsampled and scaled to the square size;
				// narrower ones are decoded at full size and shown as they are.
				if (options.outWidth > mViewWidthSize) {
					options.inJustDecodeBounds = false;
					options.inSampleSize = GalleryPhotoManager.calculateSampleSize(options.outWidth, options.outHeight,mViewWidthSize,mViewWidthSize,GalleryPhotoManager.ScalingLogic.CROP);
					bitmap = BitmapFactory.decodeFile (mMediaItem.getPath(), options);
					bitmap = GalleryPhotoManager.thumbNailScale(bitmap,mViewWidthSize,mViewWidthSize);
					
				}else{
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile (mMediaItem.getPath(), options); 
				}


				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				
				if (bitmap!=null) {

					bitmap = GalleryPhotoManager.rotate(bitmap, mMediaItem.getRotate());
					mRealBitmap = bitmap;

					// The decode thread cannot touch views, so the swap is posted to the layout's
					// UI thread; if decoding failed, the thumbnail and progress bar stay as they
					// were.
					mMainLayout.post(new Runnable() {
						public void run() {
							mImageView.setImageBitmap(mRealBitmap);
							mTitleTv.setText(mMediaItem.getName());
							Log.d("TAG","mMediaItem.getName() = " + mMediaItem.getName());
							mProgressBar.setVisibility(View.GONE);
						}
					});


				}else{
					Log.d("TAG", "realPictureSetting");
				}
			}
		},"");
		picThread.start();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// If the full image has not arrived yet, the bitmap recycled here is the thumbnail passed
		// to the constructor.
		Drawable d = mImageView.getDrawable();

		if(d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable)d).getBitmap();
			b.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		dismiss();

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismiss();
		// Returning false leaves the event unconsumed for other handlers.
		return false;
	}
}
