/*
 * A photo picker cell that holds a thumbnail and a check-mark image, and stores its adapter
 * position and checked state on the view. setViewLayout must run before setChecked, setImageUri or
 * getImageView, because it inflates the layout and finds both images.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltarix.pudding.R;

public class PhotoPickerItemView  extends FrameLayout{
	private ImageView mThumbnailView;
	private ImageView mCheckView;
	/**
	 * Stays -1 until setPosition is called.
	 */
	private int mCurrentPosition = -1;
	private Uri mLoadImageUri;
	private boolean mChecked = false;

	public PhotoPickerItemView(Context context) {
		super(context);
	}

	public PhotoPickerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoPickerItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setViewLayout(int layout) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the inflated layout's own root layout parameters are not applied;
		// addView gives it the FrameLayout defaults.
		View v = inflater.inflate(layout, null);

		mThumbnailView = (ImageView) v.findViewById(R.id.photo_image);
		mCheckView = (ImageView) v.findViewById(R.id.check_image);
		
		addView(v);	
	}
	
	public void setPosition(int position) {
		mCurrentPosition = position;
	}
	
	public int getPosition() {
		return mCurrentPosition;
	}
	
	public boolean isChecked() {
		return mChecked;
	}
	
	public void setToggle() {
		setChecked(!mChecked);
	}
	
	public void setChecked(boolean checked) {
		mChecked = checked;
		// INVISIBLE hides the check mark but keeps its space in the layout.
		int visible = mChecked ? VISIBLE : INVISIBLE;
		mCheckView.setVisibility(visible);
		postInvalidate();
	}
	
	public void setImageUri(Uri url) {
		mThumbnailView.setImageURI(url);
	}
	
	public ImageView getImageView() {
		return mThumbnailView;
	}


}
