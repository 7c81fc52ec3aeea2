/*
 * Runs the photo posting path end to end against PuddingServer on a local port; the app finds that
 * server through the pudding.server system property. openHome signs up, starts UploadService and
 * opens TimeLineActivity bound to it. handToService broadcasts a FileData, and compose fills in
 * and completes the compose screen with the same upload key. Each test pauses the home screen
 * while posting, resumes it, then polls its list for Timeline captions. idle sleeps and advances
 * the main looper by the same amount, so the upload's worker thread and its main-thread callbacks
 * both progress.
 */
package com.eltarix.pudding.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.pudding.AppTests;
import com.eltarix.pudding.MoodInputAcitivity;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineActivity;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.stub.PuddingServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Posting a photo as the app does it: the filter screen hands the photo to the upload service, the
 * compose screen sends its caption, and the open home timeline shows the photo the server made.
 */
@RunWith(RobolectricTestRunner.class)
public class PostPhotoTest {
	/**
	 * Set at construction; used for broadcasts, system services and the bind shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port, and baseUrl reports which one it got.
		server = new PuddingServer(0);
		System.setProperty("pudding.server", server.baseUrl());
		// External storage is reported as mounted for the whole test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		// Cleared so a redirected address from one test never reaches the next, along with the
		// server and the app singletons.
		System.clearProperty("pudding.server");
		server.stop();
		AppTests.clearAppSingletons();
	}

	@Test
	public void postedPhotoAppearsInHomeTimeline() throws Exception {
		ActivityController<TimeLineActivity> home = openHome();
		// Paused while the photo is posted, then resumed once the caption is done, before its list
		// is read.
		home.pause();
		File photo = AppTests.savedPhoto();
		// The key links the service's upload to the compose screen's EXTRA_SELECT_UPLOAD_KEY.
		long key = handToService(photo);
		// 500 ms of sleep and looper time before the caption is written.
		idle(500);

		// The image uploads while the user writes the caption on the compose screen and taps complete.
		compose(photo, key, "first post");
		home.resume();

		// The list's toString shows exactly one Timeline with this caption.
		assertEquals("[first post]", shownCaptions(home).toString());
	}

	@Test
	public void photoWhoseImageUploadFailedGoesUpWhenTheCaptionIsDone() throws Exception {
		ActivityController<TimeLineActivity> home = openHome();
		home.pause();
		// The network drops (nothing listens on this port) while the image uploads, and the status bar says so.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		System.setProperty("pudding.server", "http://127.0.0.1:" + gone.getLocalPort());
		File photo = AppTests.savedPhoto();
		long key = handToService(photo);
		NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String failed = app.getString(R.string.uploadService_status_error);
		// A failure is recognised by a notification whose ticker text equals the error string.
		BooleanSupplier failedShown = () -> shadowOf(bar).getAllNotifications().stream().anyMatch(n -> failed.equals(String.valueOf(n.tickerText)));
		// Polls for up to about 10 s.
		for (int i = 0; i < 100 && !failedShown.getAsBoolean(); i++)
			idle(100);
		assertTrue(failedShown.getAsBoolean());

		// With the network back, completing the caption sends the photo again.
		System.setProperty("pudding.server", server.baseUrl());
		compose(photo, key, "first post");
		home.resume();

		assertEquals("[first post]", shownCaptions(home).toString());
	}

	@Test
	public void captionDoneAfterTheImageIsUpSendsOnlyTheCaption() throws Exception {
		ActivityController<TimeLineActivity> home = openHome();
		home.pause();
		File photo = AppTests.savedPhoto();
		long key = handToService(photo);
		// Waits up to about 10 s for the server's images map to hold an entry, then runs 200 ms
		// more.
		for (int i = 0; i < 100 && storedImages() == 0; i++)
			idle(100);
		idle(200);

		// The image is on the server before the user taps complete, so only the caption follows it.
		compose(photo, key, "first post");
		home.resume();

		assertEquals("[first post]", shownCaptions(home).toString());
		// Still one image, so the caption step did not upload the image a second time.
		assertEquals(1, storedImages());
	}

	/** How many images the server stand-in has received. */
	private int storedImages() throws Exception {
		// Reads the private images map by reflection; only its size is used.
		Field images = PuddingServer.class.getDeclaredField("images");
		images.setAccessible(true);
		return ((Map<?, ?>) images.get(server)).size();
	}

	/** The filter screen saves the photo and hands it to the service (ImageFilterActivity.addFileUpload); returns its key. */
	private long handToService(File photo) {
		// Any value works as long as compose is given the same key.
		long key = System.currentTimeMillis();
		FileData file = FileData.createFileData(photo, new PhotoUploadData());
		file.setFileKey(key);
		// Goes through a broadcast with ADD_UPLOAD_FILE rather than a method call, so the running
		// service must already be listening, which openHome sees to.
		app.sendBroadcast(new Intent(UploadService.ADD_UPLOAD_FILE).putExtra(UploadService.EXTRA_FILE_DATA, file));
		return key;
	}

	/** Writes the caption on the compose screen and taps complete. */
	private void compose(File photo, long key, String caption) {
		Intent compose = new Intent(app, MoodInputAcitivity.class).putExtra("EXTRA_IMAGE_PATH", photo.getPath())
				.putExtra("EXTRA_SELECT_UPLOAD_KEY", key);
		MoodInputAcitivity input = Robolectric.buildActivity(MoodInputAcitivity.class, compose).setup().get();
		((TextView) input.findViewById(R.id.txt_content)).setText(caption);
		// The top-right action completes the caption.
		input.findViewById(R.id.btn_topRightAction).performClick();
	}

	/** Signs up, runs the upload service and opens the home timeline bound to it, which shows no photos yet. */
	private ActivityController<TimeLineActivity> openHome() throws Exception {
		// The singletons are created with the application before signUp and setClientId use them.
		PuddingPreference.getInstance(app);
		PuddingSettings.getInstance(app);
		AppTests.signUp("amy");
		PuddingPreference.setClientId("device-1");
		// startCommand(0, 1) passes no flags and start id 1, leaving the service running.
		ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
		// Robolectric binds nothing by itself, so a bind to UploadService is answered with this
		// service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), service.get().onBind(null));
		ActivityController<TimeLineActivity> home = Robolectric.buildActivity(TimeLineActivity.class).setup();
		ListView list = (ListView) home.get().findViewById(R.id.lv_timeLine);
		// The empty-timeline area becoming visible means the first load finished with no photos.
		// Polls for up to about 10 s.
		for (int i = 0; i < 100 && !shown(list.findViewById(R.id.ll_dataNoneArea)); i++)
			idle(100);
		return home;
	}

	/** Waits until the home timeline lists photos and returns their captions. */
	private static List<String> shownCaptions(ActivityController<TimeLineActivity> home) throws InterruptedException {
		ListView list = (ListView) home.get().findViewById(R.id.lv_timeLine);
		List<String> shows = new ArrayList<String>();
		// Stops after the first round that finds any Timeline items, and returns an empty list
		// after about 10 s. Items that are not Timeline objects are skipped.
		for (int i = 0; i < 100 && shows.isEmpty(); i++) {
			idle(100);
			for (int k = 0; k < list.getAdapter().getCount(); k++)
				if (list.getAdapter().getItem(k) instanceof Timeline) shows.add(((Timeline) list.getAdapter().getItem(k)).getCaption());
		}
		return shows;
	}

	private static boolean shown(View view) {
		// A null view, or one that is invisible or gone, counts as not shown.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/** Lets the main looper's clock run on while the upload's background thread works. */
	private static void idle(long ms) throws InterruptedException {
		// The real sleep gives the worker thread time. The looper then runs the same span,
		// delivering delayed posts as well.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
