/*
 * Checks the nearby-photos map screen, the around-me setting and the place picker under
 * Robolectric. Setup builds its own PuddingServer, points the app at it through the pudding.server
 * system property, marks external storage mounted and creates the preference and settings
 * singletons; teardown undoes each step. Location comes from enabling the GPS provider on the
 * shadow LocationManager and simulating a fix after the activity is set up. Results are read from
 * the map centre, the list's wrapped adapter, the web view's loaded URL and the picker's result
 * intent.
 */
package com.eltarix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.eltarix.pudding.adapter.MyLocationListThumbAdapter;
import com.eltarix.pudding.api.PuddingAppInitApi;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.stub.PuddingServer;
import com.eltarix.pudding.view.PuddingWebView;
import com.google.android.maps.MapView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The two map screens as the app runs them: the nearby screen centres on the device's fix and lists
 * the photos posted near it; the place picker hands the place a page picked back to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		// Singletons are cleared both before and after each test, so instances from another test
		// do not carry into this one.
		AppTests.clearAppSingletons();
		server = new PuddingServer(0);
		System.setProperty("pudding.server", server.baseUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PuddingPreference.getInstance(RuntimeEnvironment.getApplication());
		PuddingSettings.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("pudding.server");
		server.stop();
		AppTests.clearAppSingletons();
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix gets the current time as its time stamp.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static LocationManager gpsOn() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return manager;
	}

	/** Posts a photo at a place in Seoul for the signed-in user, as the upload service does. */
	private static void postAt(String caption, double latitude, double longitude) throws Exception {
		PhotoUploadData meta = new PhotoUploadData();
		meta.setCaption(caption);
		meta.setLatitude(latitude);
		meta.setLongitude(longitude);
		AppTests.postPhoto(meta);
	}

	/** Opens the nearby screen at a fix in Seoul and waits for its list. */
	private static MyLocationActivity openNearby() throws Exception {
		LocationManager manager = gpsOn();
		MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
		// The fix arrives after setup, once the screen is running. The loop then idles the main
		// looper and sleeps, up to 100 rounds of 100 ms (about ten seconds), until the list's tag
		// total is non-zero. It returns even if that never happens.
		shadowOf(manager).simulateLocation(fix(37.5700, 126.9800));
		for (int i = 0; i < 100 && nearbyList(screen).getTagListTotalCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return screen;
	}

	private static MyLocationListThumbAdapter nearbyList(MyLocationActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_locationListThumb);
		return (MyLocationListThumbAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void nearbyScreenCentresOnTheFixAndListsPhotosPostedNearIt() throws Exception {
		AppTests.signUp("amy");
		postAt("city hall", 37.5663, 126.9779);

		MyLocationActivity screen = openNearby();
		MapView map = (MapView) screen.findViewById(R.id.myMapView);
		// Map centres are in microdegrees: 37.5700 becomes 37570000 and 126.9800 becomes
		// 126980000. The map therefore sits on the fix, not on the photo's place.
		assertEquals(37570000, map.getMapCenter().getLatitudeE6());
		assertEquals(126980000, map.getMapCenter().getLongitudeE6());
		List<Timeline> photos = nearbyList(screen).getTimelineList();
		assertEquals(1, photos.size());
		assertEquals("city hall", photos.get(0).getCaption());
	}

	@Test
	public void nearbyOpenedWithLocationOffCanBeLeft() throws Exception {
		AppTests.signUp("amy");
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off the screen has no source for a fix. The test only checks that
		// back finishes it and that the lifecycle can run through to destroy.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<MyLocationActivity> controller = Robolectric.buildActivity(MyLocationActivity.class).setup();
		MyLocationActivity screen = controller.get();

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(screen.isDestroyed());
	}

	@Test
	public void aroundMeTurnedOffInSettingsLeavesTheUsersPhotosOutOfNearby() throws Exception {
		JSONObject amy = AppTests.signUp("amy");
		postAt("amy at city hall", 37.5663, 126.9779);
		AppTests.signUp("bob");
		postAt("bob at the plaza", 37.5651, 126.9895);
		// The token is switched back to the first account, so the setting change and the later
		// nearby list apply to it.
		PuddingPreference.setUserToken(amy.getString("token"));
		// App init turns the setting on from the server's "Y"; amy turns it off on the settings screen.
		PuddingSettings.setPuddingAppInitInfo(PuddingAppInitApi.getAppInitInfo(RuntimeEnvironment.getApplication()));
		AroundMeActivity settings = Robolectric.buildActivity(AroundMeActivity.class).setup().get();
		// The progress dialog is captured right after setup and waited on twice: once for the load
		// and once for the save that follows the tap.
		Dialog progress = ShadowDialog.getLatestDialog();
		AppTests.waitUntil(() -> !progress.isShowing());
		settings.findViewById(R.id.iv_aroundMe).performClick();
		AppTests.waitUntil(() -> !progress.isShowing());

		// After the tap the server reports N, and the nearby list opened by the same account holds
		// only the other account's photo.
		assertEquals("N", PuddingAppInitApi.getAppInitInfo(RuntimeEnvironment.getApplication()).getPhoto_protection());
		List<Timeline> photos = nearbyList(openNearby()).getTimelineList();
		assertEquals(1, photos.size());
		assertEquals("bob at the plaza", photos.get(0).getCaption());
	}

	@Test
	public void pickerShowsTheTappedPlaceAndReturnsTheSelectedOne() {
		PuddingSettings.htmlAndImageFileCopy(RuntimeEnvironment.getApplication());
		LocationManager manager = gpsOn();
		POIPickerActivity picker = Robolectric.buildActivity(POIPickerActivity.class).setup().get();
		shadowOf(manager).simulateLocation(fix(37.5700, 126.9800));
		shadowOf(Looper.getMainLooper()).idle();
		PuddingWebView webView = (PuddingWebView) picker.findViewById(R.id.wv_poi);
		String page = shadowOf(webView).getLastLoadedUrl();
		// The page URL carries the fix as query parameters with trailing zeros dropped, so 37.5700
		// appears as 37.57.
		assertTrue(page, page.contains("/locationInfo.html?") && page.contains("&latitude=37.57&longitude=126.98&"));

		// locationInfo.html: tapping a place sends SELECTPOI, its Select button sends SELECTEDPOI.
		String place = "?id=p9&name=City%20Hall&latitude=37.5663&longitude=126.9779";
		// Calling the web view client directly stands for the page's tap. SELECTPOI only recentres
		// the map, here 37.5663 becoming 37566300 microdegrees.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "puddingsns://SELECTPOI" + place);
		MapView map = (MapView) picker.findViewById(R.id.myMapView);
		assertEquals(37566300, map.getMapCenter().getLatitudeE6());
		assertEquals(126977900, map.getMapCenter().getLongitudeE6());

		// SELECTEDPOI finishes the picker with RESULT_OK and returns the place's id, name and
		// coordinates as string extras. The %20 in the name comes back as a space.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "puddingsns://SELECTEDPOI" + place);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("p9", result.getStringExtra(PuddingSettings.EXTRA_SELECT_POI_ID));
		assertEquals("City Hall", result.getStringExtra(PuddingSettings.EXTRA_SELECT_POI_NAME));
		assertEquals("37.5663", result.getStringExtra(PuddingSettings.EXTRA_SELECT_POI_LATITUDE));
		assertEquals("126.9779", result.getStringExtra(PuddingSettings.EXTRA_SELECT_POI_LONGOTUDE));
	}
}
