package com.eltarix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.eltarix.pudding.adapter.MyLocationListThumbAdapter;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.stub.PuddingServer;
import com.eltarix.pudding.view.PuddingWebView;
import com.google.android.maps.MapView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static LocationManager gpsOn() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return manager;
	}

	@Test
	public void nearbyScreenCentresOnTheFixAndListsPhotosPostedNearIt() throws Exception {
		// Sign up and post a photo at a place in Seoul, as the upload service does.
		AppTests.signUp("amy");
		PhotoUploadData meta = new PhotoUploadData();
		meta.setCaption("city hall");
		meta.setLatitude(37.5663);
		meta.setLongitude(126.9779);
		AppTests.postPhoto(meta);

		LocationManager manager = gpsOn();
		MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
		shadowOf(manager).simulateLocation(fix(37.5700, 126.9800));

		ListView list = (ListView) screen.findViewById(R.id.lv_locationListThumb);
		MyLocationListThumbAdapter adapter = (MyLocationListThumbAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < 100 && adapter.getTagListTotalCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		MapView map = (MapView) screen.findViewById(R.id.myMapView);
		assertEquals(37570000, map.getMapCenter().getLatitudeE6());
		assertEquals(126980000, map.getMapCenter().getLongitudeE6());
		List<Timeline> photos = adapter.getTimelineList();
		assertEquals(1, photos.size());
		assertEquals("city hall", photos.get(0).getCaption());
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
		assertTrue(page, page.contains("/locationInfo.html?") && page.contains("&latitude=37.57&longitude=126.98&"));

		// locationInfo.html: tapping a place sends SELECTPOI, its Select button sends SELECTEDPOI.
		String place = "?id=p9&name=City%20Hall&latitude=37.5663&longitude=126.9779";
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "puddingsns://SELECTPOI" + place);
		MapView map = (MapView) picker.findViewById(R.id.myMapView);
		assertEquals(37566300, map.getMapCenter().getLatitudeE6());
		assertEquals(126977900, map.getMapCenter().getLongitudeE6());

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
