/*
 * Runs the real start sequence under Robolectric against the PuddingServer that AppTests.startApp
 * returns. It checks that a fresh install stops at the intro screen and that a signed-up user is
 * sent on to TimeLineActivity, whose list shows the photo posted beforehand. Each test prints the
 * screen reached and its texts. Both tests poll by idling the main looper and sleeping, because
 * the app's requests finish on other threads.
 */
package com.eltarix.pudding.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.pudding.AppStartActivity;
import com.eltarix.pudding.AppTests;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineActivity;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.stub.PuddingServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as Android runs it: PuddingApplication, then the launcher activity, pointed at
 * the server stand-in. It prints the screen it reached and what that screen shows; the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		// Tests before this one may have left the app's singletons on their preferences.
		server = AppTests.startApp();
	}

	@After
	public void tearDown() throws Exception {
		AppTests.stopApp(server);
	}

	@Test
	public void freshInstallReachesStartScreen() throws Exception {
		Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// Polls until the start button exists, meaning the intro screen has been inflated.
		waitForMainLooper(start, R.id.btn_first);

		List<String> shows = texts(start.getWindow().getDecorView());
		System.out.println("Reached " + start.getClass().getSimpleName() + ", showing " + shows);
		// The screen must show both the start and login labels.
		assertTrue(shows.contains(start.getString(R.string.intro_start)));
		assertTrue(shows.contains(start.getString(R.string.intro_login)));
	}

	@Test
	public void loggedInStartReachesHomeTimelineFromServer() throws Exception {
		// Sign up as singupEmail.html does, then post a photo as the upload service does.
		AppTests.signUp("amy");
		PuddingPreference.setClientId("device-1");
		PhotoUploadData meta = new PhotoUploadData();
		meta.setCaption("hello from amy");
		// The photo is posted before the app starts, so the timeline's first load must include it.
		AppTests.postPhoto(meta);

		Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		Intent next = null;
		// Polls for up to about 10 seconds. Each pass idles the main looper, then drains started
		// activities and skips any that are not TimeLineActivity; it sleeps only when none was
		// found.
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(start).getNextStartedActivity();
			while (next != null && !TimeLineActivity.class.getName().equals(next.getComponent().getClassName()))
				next = shadowOf(start).getNextStartedActivity();
			if (next == null) Thread.sleep(100);
		}
		TimeLineActivity home = Robolectric.buildActivity(TimeLineActivity.class, next).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_timeLine);
		List<String> shows = new ArrayList<String>();
		// Polls until the adapter has at least one Timeline item. Rows of other types are skipped,
		// so they never count as shown photos.
		for (int i = 0; i < 100 && shows.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			for (int k = 0; k < list.getAdapter().getCount(); k++) {
				Object item = list.getAdapter().getItem(k);
				if (item instanceof Timeline) shows.add(((Timeline) item).getCaption());
			}
		}
		System.out.println("Reached " + home.getClass().getSimpleName() + ", showing photos " + shows);
		// Exactly one photo, with amy's caption, must be listed.
		assertEquals("[hello from amy]", shows.toString());
	}

	private static void waitForMainLooper(Activity activity, int viewId) throws InterruptedException {
		// Up to 100 passes of 100 ms, ending early once the view exists. It returns quietly on
		// timeout, and the caller's assertions then fail.
		for (int i = 0; i < 100 && activity.findViewById(viewId) == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Collects texts depth-first in child order. Only the visibility of each view itself is
	 * checked, not its parents'; buttons count, since Button is a TextView.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
