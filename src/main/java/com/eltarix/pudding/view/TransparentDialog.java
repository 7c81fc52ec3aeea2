/*
 * Builds a dialog in the TransparentDialog theme whose content is either an inflated layout or a
 * bare indeterminate progress bar. For layouts, setCloseButton connects optional close views to
 * dismiss(), and isCloseButtonClick reports whether one of the two close buttons, rather than the
 * touch_close view, ended the dialog. getContentView returns the shown view until dismiss() clears
 * it.
 */
package com.eltarix.pudding.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.eltarix.pudding.R;

public class TransparentDialog extends Dialog
{
	private boolean isCloseClick = false;
	
	protected View mContentView = null;
	
	public TransparentDialog(Context context, int layoutId) {
		super(context, R.style.TransparentDialog);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(layoutId, null);
		// Colour 0 is fully transparent, so only the layout's children show over the themed
		// window; the constructor taking LayoutParams skips this step and keeps the layout's own
		// background.
		dialogView.setBackgroundColor(0);
		setCloseButton(dialogView);
		mContentView = dialogView;
		addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public TransparentDialog(Context context, int layoutId, ViewGroup.LayoutParams params) {
		super(context, R.style.TransparentDialog);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(layoutId, null);
		mContentView = dialogView;
		setCloseButton(dialogView);
		addContentView(dialogView, params);
	}	
	
	public TransparentDialog(Context context, Drawable dra) {
		super(context, R.style.TransparentDialog);

		// This variant has no close views at all, so it can only be dismissed from outside and
		// isCloseButtonClick stays false.
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminateDrawable(dra);
		mContentView = progress;
		addContentView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	private void setCloseButton(View dialogView) {
		// The flag is reset only here, during construction, so it keeps its value if the same
		// dialog instance is shown again.
		isCloseClick = false;
		View btnView = dialogView.findViewById(R.id.btn_close);
		if(btnView != null) {
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before dismiss() is called, so the flag is already true by the time the
					// dialog has gone.
					isCloseClick = true;
					dismiss();
				}
			});
		} else {
			// btn_workClose is looked up only when btn_close is missing, so a layout containing
			// both leaves btn_workClose without a listener.
			btnView = dialogView.findViewById(R.id.btn_workClose);
			if(btnView != null) {
				btnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isCloseClick = true;
						dismiss();
					}
				});				
			}
		}
		
		// touch_close is checked independently of the two buttons above and dismisses without
		// setting isCloseClick, so isCloseButtonClick stays false for it.
		btnView = dialogView.findViewById(R.id.touch_close);
		if(btnView != null) {
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});			
		}
	}
	
	public boolean isCloseButtonClick() {
		return isCloseClick;
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	@Override
	public void dismiss() {
		// After dismissal getContentView returns null.
		mContentView = null;
		super.dismiss();
	}
}
