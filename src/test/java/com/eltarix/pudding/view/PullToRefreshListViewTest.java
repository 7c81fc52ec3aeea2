/*
 * Builds a PullToRefreshListView with three items inside a real activity and feeds it synthetic
 * touch gestures. onRefresh calls are counted in mRefreshCount to check three rules: only a long
 * pull refreshes, refreshing blocks further pulls until onRefreshComplete, and with refresh mode
 * off pulls are ignored.
 */
package com.eltarix.pudding.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The timeline list: pulling it down from the top and letting go asks the screen to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * Shared by both lists the test builds, so the last assertion shows that the list with refresh
	 * mode off added nothing.
	 */
	private int mRefreshCount = 0;

	private PullToRefreshListView listOnScreen(boolean refreshMode) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setRefreshMode(refreshMode);
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mRefreshCount++;
			}
		});
		activity.setContentView(list);
		// Runs pending main-looper work so the list is laid out and sits at the top before any
		// touch arrives.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void pull(PullToRefreshListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		// Down at y=5, moves to 5+distance/2 and then 5+distance, and up there. With distance 600
		// the finger ends at y=605; with 10 it ends at y=15.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 5 + distance / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 5 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 5 + distance, 0));
	}

	@Test
	public void aLongPullRefreshesOnceAndAShortOneOrRefreshModeOffDoesNot() {
		PullToRefreshListView list = listOnScreen(true);
		pull(list, 10);
		assertEquals(0, mRefreshCount);
		pull(list, 600);
		assertEquals(1, mRefreshCount);
		// while refreshing, a second pull is ignored until the screen reports completion
		pull(list, 600);
		assertEquals(1, mRefreshCount);
		list.onRefreshComplete("updated");
		pull(list, 600);
		assertEquals(2, mRefreshCount);

		pull(listOnScreen(false), 600);
		assertEquals(2, mRefreshCount);
	}
}
