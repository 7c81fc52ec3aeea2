/*
 * Stacks an image view over a horizontal progress bar in one frame and redirects the image and
 * background setters to the image view, so the frame itself draws no background.
 */
package com.eltarix.pudding.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ProgressImageView extends FrameLayout {
	private Context mContext;
	private ProgressBar mProgressBar;
	private ImageView mImageView;
	
	public ProgressImageView(Context context) {
		super(context);
		mContext = context;
		initProgressImageView();
	}
	
	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initProgressImageView();
	}
	
	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		initProgressImageView();
	}
	
	private void initProgressImageView() {
		mProgressBar = new ProgressBar(mContext, null,android.R.attr.progressBarStyleHorizontal);
		mImageView = new ImageView(mContext);
		
		// Children of a FrameLayout are drawn in the order they are added, so the image view is
		// drawn on top of the progress bar.
		addView(mProgressBar);
		addView(mImageView);		
		
		// A background from XML has already been applied to the frame by the superclass
		// constructor; it is moved onto the image view here.
		Drawable background = getBackground();
		if (background != null) {
			super.setBackgroundDrawable(null);
			mImageView.setBackgroundDrawable(background);
		}
	}
	
	public ImageView getImageView() {
		return mImageView;
	}
	
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}
	
	public void setImageBitmap (Bitmap bm) {
		mImageView.setImageBitmap(bm);
	}
	
	public void setImageResource (int resId) {
		mImageView.setImageResource(resId);
	}
	
	public void setImageDrawable (Drawable drawable) {
		mImageView.setImageDrawable(drawable);
	}

	@Override
	public void setBackgroundColor (int color) {
		mImageView.setBackgroundColor(color);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		// The superclass constructor can call this before mImageView exists, so the drawable goes
		// to the frame and is moved later by initProgressImageView.
		if (mImageView == null) {
			super.setBackgroundDrawable(drawable);
			return;
		}
		mImageView.setBackgroundDrawable(drawable);
	}

	@Override
	public void setBackgroundResource(int resid) {
		mImageView.setBackgroundResource(resid);
	}
}
