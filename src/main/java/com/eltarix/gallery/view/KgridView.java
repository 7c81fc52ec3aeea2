/*
 * Adds two detectors to ListView's touch handling, both fed from onTouchEvent. A GestureDetector
 * passes flings on to the OnFlingListener. A ScaleGestureDetector adds up mScale across one pinch
 * through its begin, scale and end callbacks and reports a single zoom direction when the pinch
 * ends. Either listener may be set at any time, and a null listener is ignored.
 */
package com.eltarix.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

/**
 * Photo grid built as a list of rows. Besides scrolling like a ListView, it reports flings to an
 * OnFlingListener and two-finger pinches to an OnZoomInOutListener: spreading the fingers gives
 * ZOOM_IN (0), pinching them together gives ZOOM_OUT (1).
 */
public class KgridView extends ListView {

	public static final int ZOOM_IN = 0;
	public static final int ZOOM_OUT = 1;

	public interface OnFlingListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	public interface OnZoomInOutListener {
		public void onActionZoomInOut(int aZoomState);
	}

	private OnFlingListener mOnFlingListener;
	private OnZoomInOutListener mOnZoomInOutListener;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	// Product of the scale factors since the pinch began
	private float mScale = 1f;

	public KgridView(Context context) {
		super(context);
		init(context);
	}

	public KgridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KgridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mOnFlingListener != null) {
					return mOnFlingListener.onFling(e1, e2, velocityX, velocityY);
				}
				// Without a listener the fling is not consumed.
				return false;
			}
		});

		mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Resetting here keeps one pinch's total from carrying into the next.
				mScale = 1f;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factors multiply into the total ratio of finger spans, e.g. 1.1 then 1.2
				// gives 1.32, which is reported as ZOOM_IN.
				mScale *= detector.getScaleFactor();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				if (mOnZoomInOutListener == null) {
					return;
				}
				// A pinch that ends at exactly 1 reports nothing.
				if (mScale > 1f) {
					mOnZoomInOutListener.onActionZoomInOut(ZOOM_IN);
				} else if (mScale < 1f) {
					mOnZoomInOutListener.onActionZoomInOut(ZOOM_OUT);
				}
			}
		});
	}

	public void setOnFlingListener(OnFlingListener aOnFlingListener) {
		mOnFlingListener = aOnFlingListener;
	}

	public void setOnZoomInOutListener(OnZoomInOutListener aOnZoomInOutListener) {
		mOnZoomInOutListener = aOnZoomInOutListener;
	}

	/**
	 * The list always sees the event too, so its own scrolling and flinging go on as usual.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Both detectors see every event, the scale detector first, whatever either one returns.
		mScaleGestureDetector.onTouchEvent(ev);
		boolean handled = mGestureDetector.onTouchEvent(ev);
		// super is the left operand, so || never skips it; the event counts as handled when either
		// the list or the gesture detector took it.
		return super.onTouchEvent(ev) || handled;
	}
}
