/*
 * Shows one cell of a layout editor and lets the user drag the image inside it. The cell's size
 * comes from mImageSizeRect rather than from the parent's measure specs. A touch down records the
 * finger, each move turns the change into an offset, and moveBitmap clamps that offset before
 * translating the image matrix. The clamp uses getBitmapRect, which is the drawable's bounds
 * mapped through the current matrix.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 레이아웃 편집 화면의 한 칸. mImageSizeRect 는 ImageGridView 안에서 이 칸이 차지하는 영역(픽셀)이다.
 * 칸보다 큰 비트맵을 손가락으로 끌어 보이는 부분을 고르며, 비트맵은 항상 칸을 모두 덮도록 움직인다.
 */
public class RectImageView extends ImageView {
	
	/**
	 * onMeasure uses only the width and height of this rect, so it must be set before layout; the
	 * default empty rect measures the view as 0 by 0.
	 */
	private Rect mImageSizeRect = new Rect();	// 칸 영역
	private int mDegree = 0;					// 원본 이미지 회전 각도
	
	private float mLastTouchX = 0;
	private float mLastTouchY = 0;
	
	public RectImageView(Context context) {
		super(context);
	}
	
	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Rect getmImageSizeRect() {
		return mImageSizeRect;
	}
	
	public void setmImageSizeRect(Rect imageSizeRect) {
		mImageSizeRect = imageSizeRect;
	}
	
	public int getDegree() {
		return mDegree;
	}
	
	public void setDegree(int degree) {
		mDegree = degree;
	}
	
	/**
	 * 뷰 좌표로 옮긴 비트맵 영역. 끌어서 옮긴 만큼 left, top 이 0 이하로 내려간다.
	 */
	public RectF getBitmapRect() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getImageMatrix().mapRect(rect);
		}
		return rect;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored and the cell always takes exactly its rect's
		// size.
		setMeasuredDimension(mImageSizeRect.width(), mImageSizeRect.height());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchX = event.getX();
			mLastTouchY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Each move uses only the change since the previous event, so the image follows the
			// finger step by step.
			float dx = event.getX() - mLastTouchX;
			float dy = event.getY() - mLastTouchY;
			mLastTouchX = event.getX();
			mLastTouchY = event.getY();
			moveBitmap(dx, dy);
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 비트맵이 칸 밖으로 빠져 빈 곳이 생기지 않도록 이동량을 잘라서 옮긴다.
	 */
	private void moveBitmap(float dx, float dy) {
		RectF rect = getBitmapRect();
		
		// Example: a cell 100 px wide with a bitmap 160 px wide gives minLeft -60, so left stays
		// between -60 and 0; a drag of +30 from left -10 is clipped to 0. A bitmap narrower than
		// the cell gives minLeft 0 and cannot move.
		float minLeft = Math.min(0, getWidth() - rect.width());
		float minTop = Math.min(0, getHeight() - rect.height());
		float newLeft = Math.max(minLeft, Math.min(0, rect.left + dx));
		float newTop = Math.max(minTop, Math.min(0, rect.top + dy));
		
		// The translation is applied to a copy of the current matrix, which is then set back on
		// the view.
		Matrix matrix = new Matrix(getImageMatrix());
		matrix.postTranslate(newLeft - rect.left, newTop - rect.top);
		setImageMatrix(matrix);
	}
}
