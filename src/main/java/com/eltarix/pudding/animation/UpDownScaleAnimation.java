/*
 * Scales a view while moving its top margin in a LinearLayout frame by frame, so the view either
 * slides down into place or slides up until it is out of sight above. The constructor captures the
 * view's layout params and its current height once. On every frame, applyTransformation rewrites
 * the top margin from those values and asks the parent to lay out again. Because the height is
 * read at construction, the view must already be measured; otherwise the height is 0 and the
 * margin never moves.
 */
package com.eltarix.pudding.animation;

import android.util.Log;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class UpDownScaleAnimation extends ScaleAnimation {
	/**
	 * Cast at construction, so the view's parent must use LinearLayout params; this same object is
	 * changed in place on every frame.
	 */
	private LinearLayout.LayoutParams mLayoutParams;

	private View mView;
	private boolean mVanishAfter = false;

	private int mMarginBottomFromY;
	private int mMarginBottomToY;

	private int mViewHeight = 0;

	public UpDownScaleAnimation(float fromX, float toX, float fromY,
			float toY, int duration, View v, boolean vanishAfter) {
		super(fromX, toX, fromY, toY);

		setDuration(duration);
		mView = v;
		mVanishAfter = vanishAfter;
		mLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();

		mViewHeight = mView.getHeight();
		Log.d("ANIM_DEBUG","height = "+mViewHeight);

		//애니메이션 하는동안의 변화를 기록 
		mMarginBottomFromY = (int) (mViewHeight * fromY)	+ mLayoutParams.bottomMargin - mViewHeight;
		mMarginBottomToY = (int) (0 - (mViewHeight * toY + mLayoutParams.bottomMargin))	- mViewHeight;
		
		if (!mVanishAfter) {
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {

			if (mVanishAfter) {
				int newMarginBottom = mMarginBottomFromY
						+ (int) ((mMarginBottomToY - mMarginBottomFromY)
								* interpolatedTime);
				// Example: moving from 0 to -100 at time 0.5 gives newMarginBottom -50; with top
				// margin 0, top is -25, and -55 after the shift below.
				int top = (mLayoutParams.topMargin + newMarginBottom) / 2;

				Log.d("ANIM_DEBUG", "top size = " + top);
				Log.d("ANIM_DEBUG", "mLayoutParams.topMargin = "+mLayoutParams.topMargin);
				Log.d("ANIM_DEBUG", "interpolatedTime = "+interpolatedTime);
				Log.d("ANIM_DEBUG", "mMarginBottomFromY = "+mMarginBottomFromY);
				Log.d("ANIM_DEBUG", "mMarginBottomToY = "+mMarginBottomToY);
				Log.d("ANIM_DEBUG", "newMarginBottom = "+ newMarginBottom);
				
				top -= 30;
				// Keeps the top margin above minus the view height; the last frame then sets
				// exactly minus the height.
				if (top > mViewHeight * -1) {

					mLayoutParams.setMargins(mLayoutParams.leftMargin, top,
							mLayoutParams.rightMargin,
							mLayoutParams.bottomMargin);
					// The new margin takes effect only after the parent lays out again.
					mView.getParent().requestLayout();
				}

			} else { //애니메이션 시작시 여기에서 담당
				int newMarginBottom = mMarginBottomFromY
						+ (int) ((mMarginBottomToY - mMarginBottomFromY)
								* interpolatedTime);
				int i = (mLayoutParams.topMargin + newMarginBottom) / 2;

				// Top margin moves from minus the height at time 0 to 0 at time 1; with height 100
				// and time 0.25 it is (100-25)*-1 = -75.
				int top = (mViewHeight - (int) (mViewHeight * interpolatedTime)) * -1;
				
				Log.d("ANIM_DEBUG", "top size = " + top);
				
				mLayoutParams.setMargins(mLayoutParams.leftMargin, top,
						mLayoutParams.rightMargin, mLayoutParams.bottomMargin); 
				mView.getParent().requestLayout();

			}

		} else { // Fix the final top margin: hidden above, or 0
			// At time 1 the margin is fixed to its end value, so a hidden view ends exactly its
			// own height above its slot.
			if (mVanishAfter) {
				mLayoutParams.setMargins(mLayoutParams.leftMargin, mViewHeight * -1,
						mLayoutParams.rightMargin, mLayoutParams.bottomMargin);
				mView.getParent().requestLayout();
			}

			else if (!mVanishAfter) {
				mLayoutParams.setMargins(mLayoutParams.leftMargin, 0,
						mLayoutParams.rightMargin, mLayoutParams.bottomMargin);
				mView.getParent().requestLayout();
			}
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		Log.d("ANIM_DEBUG", "cancel");
	}

}
