/*
 * Lays out adapter views from left to right and keeps only the children that cover the visible
 * width, recycling removed ones through mRemovedViewQueue into adapter.getView. Gestures only
 * change mNextX or start mScroller, then request a layout. onLayout clamps mNextX to 0..mMaxX,
 * removes children that the shift dx pushes off screen, adds new children at either edge and
 * places all of them from mDisplayOffset. While the scroller is still running, onLayout posts
 * another layout, and this drives the animation. Child i on screen is adapter position
 * mLeftViewIndex + 1 + i.
 */
package com.eltarix.pudding.view.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 어댑터의 뷰를 가로로 늘어놓는 리스트. 손가락으로 끌거나 튕겨서 가로로 스크롤하고,
 * 항목을 누르면 OnItemClickListener 에 알린다.
 * mNextX 는 목표 스크롤 위치, mCurrentX 는 마지막으로 배치한 스크롤 위치다.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mLeftViewIndex = -1;			// 화면 왼쪽 밖 첫 항목의 위치
	private int mRightViewIndex = 0;			// 화면 오른쪽 밖 첫 항목의 위치
	private int mCurrentX;
	private int mNextX;
	/**
	 * Until the last item has been laid out, scrolling right has no real limit.
	 */
	private int mMaxX = Integer.MAX_VALUE;		// 마지막 항목이 배치되면 실제 끝 위치로 정해진다
	private int mDisplayOffset = 0;				// 첫 화면 항목의 왼쪽 끝이 화면 왼쪽에서 벗어난 정도
	private Scroller mScroller;
	private GestureDetector mGesture;
	private LinkedList<View> mRemovedViewQueue = new LinkedList<View>();
	/**
	 * The observer sets this and onLayout reads it, both while holding the view's lock.
	 */
	private boolean mDataChanged = false;

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Resets the scroll state and recreates the scroller and the gesture detector; reset and a
	 * data change in onLayout both call it.
	 */
	private synchronized void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}

	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set drops all children and starts again from scroll position 0.
			reset();
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		// 선택 상태는 쓰지 않는다.
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is unregistered so its changes no longer trigger layouts here.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	private synchronized void reset() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		// 선택 상태는 쓰지 않는다.
	}

	/**
	 * x 위치로 부드럽게 스크롤한다. maxX 를 넘는 값은 maxX 까지만 간다.
	 */
	public synchronized void scrollH(int x, int maxX) {
		// Example: with mNextX at 100, x 500 and maxX 300, the scroll runs 200 px to 300 at the
		// Scroller's default duration.
		int target = Math.min(x, maxX);
		mScroller.startScroll(mNextX, 0, target - mNextX, 0);
		requestLayout();
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}

		addViewInLayout(child, viewPos, params, true);
		// Children are measured at most as large as the list itself.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mAdapter == null) {
			return;
		}

		// 데이터가 바뀌면 스크롤 위치만 남기고 처음부터 다시 배치한다.
		if (mDataChanged) {
			// The children are rebuilt from adapter position 0 with mCurrentX at 0, so dx becomes
			// minus the old position and the new children are shifted left by exactly the old
			// scroll.
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}

		// This advances the animation and is true while a scroll or fling is still running.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}

		// Hitting either end also stops the scroller, so a fling does not keep asking for layouts
		// at the edge.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Example: mCurrentX 50 and mNextX 80 give dx -30, so every child moves 30 px to the left.
		int dx = mCurrentX - mNextX;

		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);

		mCurrentX = mNextX;

		// Another layout is posted while the animation runs, so the next frame picks up the
		// scroller's new position.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		// Items are added at the right until the right edge, after the shift, reaches the view
		// width or the adapter runs out.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();

			// 마지막 항목까지 놓이면 더 갈 수 있는 끝 위치가 정해진다.
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// Example: at mCurrentX 0, a last item ending at 900 px in a 480 px wide view
				// gives mMaxX 420; content narrower than the view gives 0.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		// Items are added at the left while a gap remains there after the shift and earlier
		// positions exist.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// The offset moves left by each added child's width so positionItems starts from the
			// new first child.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		// A child whose right edge, after the shift, is at or before 0 is off screen; its width is
		// added to the offset and it is kept in the queue for reuse.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// The whole row moves by dx from the old offset, then each child is placed right after
			// the previous one.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The gesture detector sees every event, even those a child handled, and the event counts
		// as handled if either used it.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			// velocityX is negated because a finger moving right scrolls toward the start; the
			// fling is limited to 0..mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	protected boolean onDown(MotionEvent e) {
		// 손가락이 닿으면 진행 중인 스크롤을 멈춘다.
		mScroller.forceFinished(true);
		return true;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (HorizontalListView.this) {
				// distanceX is the previous x minus the current x, so dragging left increases
				// mNextX and shows items further right.
				mNextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				viewRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				if (viewRect.contains((int) e.getX(), (int) e.getY())) {
					// Example: with mLeftViewIndex 4, the first child on screen (i 0) is adapter
					// position 5.
					int position = mLeftViewIndex + 1 + i;
					OnItemClickListener listener = getOnItemClickListener();
					if (listener != null) {
						listener.onItemClick(HorizontalListView.this, child, position, mAdapter.getItemId(position));
					}
					break;
				}
			}
			return true;
		}
	};
}
