/*
 * Opens the home timeline (TimeLineActivity) against the PuddingServer that AppTests.startApp
 * returns, and checks how its app-init reply is handled. A bundle newer than the installed one is
 * offered in an alert; when accepted, HtmlDownLoadService downloads it, unpacks logIn.html into
 * the current HTML storage folder and records the new version. Each notice type's message must
 * show in an alert. setUp copies the packaged HTML and images and resets the service's static
 * download state to INIT, so a previous test's success or failure cannot satisfy this test's wait.
 */
package com.eltarix.pudding.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.eltarix.pudding.AppTests;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineActivity;
import com.eltarix.pudding.service.HtmlDownLoadService;
import com.eltarix.pudding.stub.PuddingServer;
import com.eltarix.pudding.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app-init reply as the home timeline takes it: a newer HTML bundle the server announces is offered,
 * downloaded and unpacked where the web screens load their pages; the server's app notices show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitReplyTest {
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startApp();
		PuddingSettings.htmlAndImageFileCopy(RuntimeEnvironment.getApplication());
		// Without this reset, a SUCCESS left by an earlier test would end acceptOfferedBundle's
		// wait at once.
		HtmlDownLoadService.setHtmlDownState(HtmlDownLoadService.HTML_DOWN_LOAD_STATE_INIT);
		AppTests.signUp("amy");
	}

	@After
	public void tearDown() throws Exception {
		AppTests.stopApp(server);
	}

	/** Opens the home timeline and waits for an alert with this message. */
	private static AlertDialog alertOnTimeline(String message) throws Exception {
		Robolectric.buildActivity(TimeLineActivity.class).setup();
		AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The timeline offers a 1.1.0 bundle, the user accepts, and the download service runs to its end; returns the installed login page. */
	private File acceptOfferedBundle() throws Exception {
		// The bundle is a zip with one entry under HTMLFiles/android/html/, and the server
		// announces it as version 1.1.0.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("HTMLFiles/android/html/logIn.html"));
			out.write("<p>log in, version 1.1.0</p>".getBytes(StandardCharsets.UTF_8));
		}
		server.setHtmlBundle("1.1.0", zip.toByteArray());

		AlertDialog offer = alertOnTimeline(RuntimeEnvironment.getApplication().getString(R.string.html_download_content));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the accept button posted, which starts the download service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download;
		// Started services are drained until the first HtmlDownLoadService intent is found.
		do download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the timeline starts the upload service too
		while (!HtmlDownLoadService.class.getName().equals(download.getComponent().getClassName()));
		// Robolectric does not run started services, so the service is created and started by hand
		// with flags 0 and start id 1.
		Robolectric.buildService(HtmlDownLoadService.class, download).create().startCommand(0, 1);
		// Waiting for either end state lets a failed download fail the assertion below rather than
		// time out.
		AppTests.waitUntil(() -> HtmlDownLoadService.getHtmlDownState() == HtmlDownLoadService.HTML_DOWN_LOAD_STATE_SUCCESS
				|| HtmlDownLoadService.getHtmlDownState() == HtmlDownLoadService.HTML_DOWN_LOAD_STATE_FAIL);
		assertEquals(HtmlDownLoadService.HTML_DOWN_LOAD_STATE_SUCCESS, HtmlDownLoadService.getHtmlDownState());
		return new File(PuddingSettings.getCurrentHtmlSroageDir().substring("file://".length()), "logIn.html");
	}

	@Test
	public void newerHtmlBundleIsOfferedDownloadedAndUnpacked() throws Exception {
		File page = acceptOfferedBundle();
		assertEquals("<p>log in, version 1.1.0</p>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		assertEquals("1.1.0", PuddingPreference.getCurrentHtmlVersion());
	}

	@Test
	public void newerHtmlBundleInstallsWhenTheCacheFolderIsGone() throws Exception {
		// The app's folder on the SD card was cleared (e.g. with a file manager) while the app ran.
		FileUtil.deleteDir(PuddingSettings.CACHE_ROOT_DIR + "/puddingTo");
		// The download must recreate the deleted folders before unpacking.
		File page = acceptOfferedBundle();
		assertTrue(page.isFile());
		assertEquals("<p>log in, version 1.1.0</p>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		assertEquals("1.1.0", PuddingPreference.getCurrentHtmlVersion());
	}

	@Test
	public void closingUpdateAndGeneralNoticesShow() throws Exception {
		String[] texts = {"Pudding is closed for maintenance.", "A new Pudding is out.", "Pudding has stickers now."};
		// Notice types 1 to 3 map to texts[0] to texts[2]. Each pass makes that notice the
		// server's only message and opens a new timeline to show it.
		for (int type = 1; type <= 3; type++) {
			server.messages.clear();
			server.messages.add(Map.<String, Object>of("anid", "7", "notice_type", String.valueOf(type), "message", texts[type - 1],
					"notice_url", "", "market_url", "market://details?id=com.eltarix.pudding"));
			alertOnTimeline(texts[type - 1]).dismiss();
		}
	}
}
