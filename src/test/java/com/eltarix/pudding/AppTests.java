/*
 * Collects static helpers for tests that run the app against a local server. They reset app
 * singletons by reflection, start and stop the app with a fresh server, and pump the main looper
 * until a condition holds. They also create an account and post photos through the app's own
 * network calls. Tests call startApp or clearAppSingletons before use and stopApp or
 * clearAppSingletons afterwards, because the static singletons and the pudding.server property
 * outlive a single test.
 */
package com.eltarix.pudding;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.eltarix.kpns.manager.KPNSSystemController;
import com.eltarix.pudding.api.PuddingApi;
import com.eltarix.pudding.api.PuddingUploadApi;
import com.eltarix.pudding.controller.TimeLineController;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.stub.PuddingServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Setup shared by the tests that run the app against the server stand-in. */
public final class AppTests {
	/**
	 * A static counter for the whole test run, so successive postPhoto calls get file keys 1, 2, 3
	 * and so on, even across tests.
	 */
	private static long fileKey;

	private AppTests() {
	}

	/** A device starts a new process each run; here the singletons that keep an earlier test's application are cleared instead. */
	public static void clearAppSingletons() throws Exception {
		clear(PuddingPreference.class, "mPuddingPreference");
		clear(PuddingSettings.class, "mPuddingSettings");
		clear(KPNSSystemController.class, "mInstance");
		// The page size is put back to 20 on every clear.
		TimeLineController.LIST_COUNT_PER_PAGE = 20; // the nearby screen leaves its own page size in this static
	}

	/** Starts the app afresh (singletons cleared, PuddingApplication.onCreate) against a new server stand-in, with storage mounted. */
	public static PuddingServer startApp() throws Exception {
		clearAppSingletons();
		// External storage outlives a test here: an earlier user's cached home timeline would show first.
		new File(PuddingSettings.CACHE_ROOT_DIR + "/puddingTo/timeline").delete();
		// onCreate runs only after the singletons are cleared, so the app builds them again from
		// this application.
		RuntimeEnvironment.getApplication().onCreate();
		PuddingServer server = new PuddingServer(0);
		System.setProperty("pudding.server", server.baseUrl());
		// External storage is reported as mounted, so code that checks its state goes on to use
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	public static void stopApp(PuddingServer server) throws Exception {
		System.clearProperty("pudding.server");
		server.stop();
		clearAppSingletons();
	}

	/**
	 * Sets the named static field to null; a wrong class or field name throws NoSuchFieldException
	 * to the caller.
	 */
	private static void clear(Class<?> owner, String name) throws Exception {
		Field instance = owner.getDeclaredField(name);
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until done holds, as the app's replies arrive from its worker threads; fails after 15 s. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// The condition is checked after every idle pass, every 10 ms, and fail throws an
		// AssertionError once 15 s have passed.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(10);
		}
	}

	/** Signs up as singupEmail.html does, keeps the token and user id, and returns the reply's "response". */
	public static JSONObject signUp(String name) throws Exception {
		JSONObject account = new JSONObject(NetworkUtil.RequestPost("?email=" + name + "@mail.test&password=pw&username=" + name,
				"https://api.backend.example/v1/user")).getJSONObject("response");
		PuddingPreference.setUserToken(account.getString("token"));
		PuddingPreference.setUserId(account.getString("uid"));
		return account;
	}

	/** A small JPEG file, as the camera or filter screen saves a photo. */
	public static File savedPhoto() throws Exception {
		File photo = File.createTempFile("UPLOAD", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// An 8 by 8 bitmap compressed as JPEG at quality 90 is enough for a valid image file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return photo;
	}

	/** Posts a small JPEG with this metadata for the signed-in user as the upload service does (image, then metadata), each under its own file key; returns it. */
	public static FileData postPhoto(PhotoUploadData meta) throws Exception {
		File jpeg = savedPhoto();
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("token", PuddingPreference.getUserToken());
		// The image upload's reply gives the server file name and code, which are stored in meta
		// before the metadata upload that follows.
		JSONObject image = new JSONObject(NetworkUtil.multipartUpload(PuddingApi.GET_IMAGE_UPLOAD_URL(), fields, "image",
				jpeg.getPath())).getJSONObject("response");
		meta.setServerFileName(image.getString("image"));
		meta.setServerFileCode(image.getString("code"));
		FileData file = FileData.createFileData(jpeg, meta);
		// The counter is pre-incremented, so the first key is 1.
		file.setFileKey(++fileKey);
		PuddingUploadApi.getMetaDataUpload(file);
		return file;
	}

	/** The id of the signed-in user's newest photo, the first on their home timeline. */
	public static long newestPhotoId() throws Exception {
		// Element 0 of the timeline is taken as the newest; an empty timeline makes getJSONObject
		// throw a JSONException.
		return new JSONObject(NetworkUtil.RequestGet("?token=" + PuddingPreference.getUserToken(), "https://api.backend.example/v1/user/timeline"))
				.getJSONArray("response").getJSONObject(0).getLong("id");
	}
}
