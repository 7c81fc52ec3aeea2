package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the old Google Maps v1 add-on (provided on a device, served by no registry):
 * a ViewGroup that keeps its centre and zoom and places its child views (markers) at their
 * points around the centre. It draws no map tiles.
 */
public class MapView extends ViewGroup {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;
	private final MapController mController = new MapController(this);

	/**
	 * This stub needs no API key and no MapActivity host, unlike the library's MapView, which
	 * throws without either.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Web Mercator pixels at this zoom (256 px tiles), relative to the centre.
		double scale = 256 * Math.pow(2, mZoom) / 360.0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = (r - l) / 2, y = (b - t) / 2;
			int alignment = Gravity.CENTER;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				alignment = params.alignment;
				if (params.point != null) {
					x += (int) ((params.point.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * scale);
					// Latitude is scaled linearly here, so markers far from the centre sit off
					// their true Mercator position, which the library projects.
					y -= (int) ((params.point.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 * scale);
				}
			}
			int left = (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? x : x - w / 2;
			int top = (alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? y
					: (alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? y - h : y - h / 2;
			child.layout(left, top, left + w, top + h);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int CENTER = Gravity.CENTER;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
