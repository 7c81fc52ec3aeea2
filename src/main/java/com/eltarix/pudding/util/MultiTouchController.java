/*
 * Drives the drag and two-finger pinch of one object at a time through four canvas callbacks. On
 * the first finger, the canvas is asked for the object under it and told that it is selected. The
 * controller then anchors the object's offset and scale together with the finger position and
 * spread. Every move sends the anchor offset plus the finger travel, and the anchor scale times
 * the spread ratio. Adding or lifting a finger re-anchors, so the jump from one finger's point to
 * a two-finger midpoint never moves the object. Lifting all fingers, or a cancel, deselects, and
 * only the first two pointers count.
 */
package com.eltarix.pudding.util;

import android.view.MotionEvent;

/**
 * Turns touch events into drag and pinch-zoom of one object on a canvas. One finger moves the
 * object; two fingers move it by their midpoint and scale it by the change of the distance between
 * them. The canvas picks the object under the first finger, reports its position and scale when a
 * gesture (re)starts, and gets the new position and scale with every move.
 */
public class MultiTouchController<T> {

	/**
	 * The view whose object is dragged and scaled.
	 */
	public interface MultiTouchObjectCanvas<T> {
		/** The object under the point, or null when nothing there can be dragged. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		/** Fills in the object's current position and scale. */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		/** Moves and scales the object; false when the object refuses the change. */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/** obj is the object taken by a new touch, or null when the fingers are lifted. */
		void selectObject(T obj, PointInfo touchPoint);
	}

	/**
	 * The touch points of one event: up to two fingers, and whether any is still down.
	 */
	public static class PointInfo {
		/**
		 * The number of slots in xs and ys that hold real points, 0 to 2; slot 1 is stale when
		 * this is 1.
		 */
		private int numPoints;
		private final float[] xs = new float[2];
		private final float[] ys = new float[2];
		private boolean isDown;

		/**
		 * Copies every field, so a caller can keep a snapshot of mCurrPt, which the controller
		 * overwrites on each event.
		 */
		public void set(PointInfo other) {
			numPoints = other.numPoints;
			xs[0] = other.xs[0];
			xs[1] = other.xs[1];
			ys[0] = other.ys[0];
			ys[1] = other.ys[1];
			isDown = other.isDown;
		}

		private void set(int numPoints, float x0, float y0, float x1, float y1, boolean isDown) {
			this.numPoints = numPoints;
			xs[0] = x0;
			ys[0] = y0;
			xs[1] = x1;
			ys[1] = y1;
			this.isDown = isDown;
		}

		public boolean isMultiTouch() {
			return numPoints >= 2;
		}

		public boolean isDown() {
			return isDown;
		}

		/** The finger's x, or the midpoint of two fingers. */
		public float getX() {
			return isMultiTouch() ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return isMultiTouch() ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		/** The distance between the two fingers; 0 for one finger. */
		public float getMultiTouchDiameter() {
			if (!isMultiTouch()) {
				return 0f;
			}
			float dx = xs[1] - xs[0];
			float dy = ys[1] - ys[0];
			return (float) Math.sqrt(dx * dx + dy * dy);
		}
	}

	/**
	 * An object's offset and scale.
	 */
	public static class PositionAndScale {
		private float xOff;
		private float yOff;
		/**
		 * Starts at 1 so that an unset value means unscaled.
		 */
		private float scale = 1f;

		public void set(float xOff, float yOff, float scale) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.scale = scale;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}
	}

	private final MultiTouchObjectCanvas<T> objectCanvas;
	/**
	 * Reused for every event instead of being allocated; canvas callbacks must copy it to keep it.
	 */
	private final PointInfo mCurrPt = new PointInfo();
	/**
	 * The object's offset and scale at the last anchor; each move is computed from here, not from
	 * the previous move.
	 */
	private final PositionAndScale mStartPosAndScale = new PositionAndScale();
	private final PositionAndScale mNewPosAndScale = new PositionAndScale();

	/**
	 * Null between gestures and when the touch started on empty canvas; it gates every move.
	 */
	private T selectedObject = null;
	private float mStartX;
	private float mStartY;
	private float mStartDiameter;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	/**
	 * Feeds one touch event through the gesture. Returns true while an object is being handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int count = event.getPointerCount();
		// the lifted finger of ACTION_POINTER_UP is no longer counted
		int skip = (action == MotionEvent.ACTION_POINTER_UP) ? event.getActionIndex() : -1;

		float[] x = new float[2];
		float[] y = new float[2];
		int n = 0;
		// The loop stops after two kept points, so a third finger is ignored; on ACTION_POINTER_UP
		// the lifted index is skipped and the next finger takes its slot.
		for (int i = 0; i < count && n < 2; i++) {
			if (i == skip) {
				continue;
			}
			x[n] = event.getX(i);
			y[n] = event.getY(i);
			n++;
		}
		// UP and CANCEL end the gesture, which the canvas callbacks see through isDown.
		boolean isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		mCurrPt.set(n, x[0], y[0], x[1], y[1], isDown);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new press always replaces the selection, so a null result leaves nothing selected.
			selectedObject = objectCanvas.getDraggableObjectAtPoint(mCurrPt);
			if (selectedObject != null) {
				objectCanvas.selectObject(selectedObject, mCurrPt);
				anchor();
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// the finger count changed, so the gesture restarts from where the object is now
			if (selectedObject != null) {
				anchor();
				// Right after anchor, this resends the unchanged offset and scale together with
				// the new touch points.
				move();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (selectedObject != null) {
				move();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (selectedObject != null) {
				selectedObject = null;
				objectCanvas.selectObject(null, mCurrPt);
				// Returns true even though the selection is now cleared, so the last event of a
				// handled gesture is still consumed.
				return true;
			}
			break;
		}
		return selectedObject != null;
	}

	private void anchor() {
		objectCanvas.getPositionAndScale(selectedObject, mStartPosAndScale);
		mStartX = mCurrPt.getX();
		mStartY = mCurrPt.getY();
		// The spread is 0 for one finger, which move treats as no scaling.
		mStartDiameter = mCurrPt.getMultiTouchDiameter();
	}

	private void move() {
		float scale = mStartPosAndScale.getScale();
		float diameter = mCurrPt.getMultiTouchDiameter();
		// Both spreads must be positive: one finger, or two fingers on the same spot, keeps the
		// anchor scale and avoids dividing by zero.
		if (mStartDiameter > 0f && diameter > 0f) {
			scale = scale * diameter / mStartDiameter;
		}
		// Anchor offset (10, 20), scale 2, midpoint (200, 300) and spread 100; fingers now at
		// midpoint (230, 290) with spread 150 give offset (40, 10) and scale 3.
		mNewPosAndScale.set(mStartPosAndScale.getXOff() + mCurrPt.getX() - mStartX,
				mStartPosAndScale.getYOff() + mCurrPt.getY() - mStartY, scale);
		objectCanvas.setPositionAndScale(selectedObject, mNewPosAndScale, mCurrPt);
	}
}
