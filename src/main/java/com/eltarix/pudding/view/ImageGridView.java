/*
 * Lays out its children at fixed rectangles. Each child must be a RectImageView, and its
 * getmImageSizeRect value, in this view's own coordinates, sets both the child's exact measured
 * size and where it is placed. The grid's own size comes only from the parent's measure spec, not
 * from its children.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 레이아웃 편집 작업영역. 자식 RectImageView 를 각자의 mImageSizeRect 위치와 크기로 배치한다.
 */
public class ImageGridView extends ViewGroup {
	
	public ImageGridView(Context context) {
		super(context);
	}
	
	public ImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// The cast throws ClassCastException for any other child type.
			RectImageView child = (RectImageView) getChildAt(i);
			Rect rect = child.getmImageSizeRect();
			child.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			Rect rect = ((RectImageView) child).getmImageSizeRect();
			// Rect values are used as they are; padding and the l and t arguments are not added.
			child.layout(rect.left, rect.top, rect.right, rect.bottom);
		}
	}
}
