/*
 * Calls the API classes directly, with no screens, against a PuddingServer whose base URL goes
 * into the "pudding.server" property. setUp prepares the PuddingPreference and PuddingSettings
 * singletons with the application, then marks the network as available and fills in the client id
 * and upload URL before any call is made. Tests switch users by setting the token in
 * PuddingPreference, and they check failures through PuddingNetException's meta code.
 */
package com.eltarix.pudding.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.eltarix.pudding.AppTests;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.stub.PuddingServer;
import com.eltarix.pudding.util.TimeManagerUtil;

/**
 * The app's API classes against the server stand-in, with the "pudding.server" setting on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerApiTest {
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 asks for any free port, and baseUrl reports the one that was chosen.
		server = new PuddingServer(0);
		System.setProperty("pudding.server", server.baseUrl());
		// Called with the application so that the static getters and setters used below have an
		// instance to work on.
		PuddingPreference.getInstance(RuntimeEnvironment.getApplication());
		PuddingSettings.getInstance(RuntimeEnvironment.getApplication());
		PuddingSettings.setNetworkOk(true);
		PuddingPreference.setClientId("device-1");
		PuddingPreference.setCurrentUploadApiUrl(TimeManagerUtil.GetTimeZone() + "/v1/photo/upload");
	}

	@After
	public void tearDown() {
		// Cleared so that test classes run later do not pick up this server's address.
		System.clearProperty("pudding.server");
		server.stop();
	}

	@Test
	public void tokenIsValidUntilLogout() throws Exception {
		AppTests.signUp("amy");
		assertTrue(ProfileApi.isValid());

		// After logout with the current token and client id, isValid with the same token must fail
		// with meta code 403.
		assertTrue(ProfileSettingApi.getLogoutServerSetting(PuddingPreference.getUserToken(), PuddingPreference.getClientId()));
		try {
			ProfileApi.isValid();
			fail("token still valid after logout");
		} catch (PuddingNetException e) {
			assertEquals("403", e.getMetaCode());
		}
	}

	@Test
	public void uploadedPhotoReachesFollowersTimelineWithLikesAndComments() throws Exception {
		String amy = AppTests.signUp("amy").getString("uid");
		String amyToken = PuddingPreference.getUserToken();
		AppTests.signUp("bob");
		String bobToken = PuddingPreference.getUserToken();
		// Sent as bob, the latest sign-up, toward amy's uid.
		ProfileApi.setFollow(amy, 1);

		PuddingPreference.setUserToken(amyToken);
		PuddingPreference.setUserId(amy);
		PhotoUploadData meta = new PhotoUploadData();
		meta.setCaption("sunset #beach");
		meta.setEmotionId(3);
		assertTrue(PuddingUploadApi.CheckMetaUploadData(AppTests.postPhoto(meta)));

		// A third user who follows nobody sees an empty timeline, so only followers receive the
		// photo.
		AppTests.signUp("cat");
		assertEquals(0, TimeLineApi.getTimeLineList(20, 0).size());
		PuddingPreference.setUserToken(bobToken);
		List<Timeline> home = TimeLineApi.getTimeLineList(20, 0);
		assertEquals(1, home.size());
		Timeline photo = home.get(0);
		assertEquals("sunset #beach", photo.getCaption());
		assertEquals("amy", photo.getUser().getUsername());
		assertEquals("3", photo.getEmotion());

		// Passing "no" turns the like on, as the refetched photo shows: liked "yes", with a count
		// of 1.
		assertTrue(TimeLineApi.toggleLike(String.valueOf(photo.getId()), "no"));
		TimeLineApi.writeUserComment(photo.getId(), "nice");
		Timeline again = TimeLineApi.getTimeLineByPhotoId(photo.getId());
		assertEquals("yes", again.getI_liked());
		assertEquals(1, again.getLikes_count());
		assertEquals("nice", again.getComments().get(0).getComment());
		// The tag search finds the photo by the caption's "#beach" without the hash.
		assertEquals(1, TimeLineApi.getTagList("beach", 1, 40, 0).getPhotos_count());
	}

	@Test
	public void takenNicknameAndMissingPhotoAreReportedAsTheAppExpects() throws Exception {
		AppTests.signUp("amy");
		// "yes" means the nickname amy is already taken, and "no" means amy2 is free.
		assertEquals("yes", ProfileSettingApi.getProfileSetting("amy").getResponse());
		assertEquals("no", ProfileSettingApi.getProfileSetting("amy2").getResponse());
		try {
			// A fresh server has no photo with id 999, so the request must fail with meta code
			// 404.
			TimeLineApi.getTimeLineByPhotoId(999);
			fail("missing photo returned");
		} catch (PuddingNetException e) {
			assertEquals("404", e.getMetaCode());
		}
	}
}
