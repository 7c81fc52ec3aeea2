package com.google.android.maps;

/**
 * Stand-in for the old Google Maps v1 add-on (provided on a device, served by no registry):
 * moves its MapView's centre and zoom. No tiles are drawn, so animating is the same as setting.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.requestLayout();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(1, Math.min(21, zoomLevel));
		return mMapView.mZoom;
	}
}
