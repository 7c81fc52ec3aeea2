package com.eltarix.pudding.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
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
		server = new PuddingServer(0);
		System.setProperty("pudding.server", server.baseUrl());
		PuddingPreference.getInstance(RuntimeEnvironment.getApplication());
		PuddingSettings.getInstance(RuntimeEnvironment.getApplication());
		PuddingSettings.setNetworkOk(true);
		PuddingPreference.setClientId("device-1");
		PuddingPreference.setCurrentUploadApiUrl(TimeManagerUtil.GetTimeZone() + "/v1/photo/upload");
	}

	@After
	public void tearDown() {
		System.clearProperty("pudding.server");
		server.stop();
	}

	/** What singupEmail.html does: posts the account, then the app keeps the returned token and id. */
	private String signUpAndUse(String name) throws Exception {
		JSONObject res = new JSONObject(NetworkUtil.RequestPost("?email=" + name + "@mail.test&password=pw&username=" + name,
				"https://api.backend.example/v1/user")).getJSONObject("response");
		PuddingPreference.setUserToken(res.getString("token"));
		PuddingPreference.setUserId(res.getString("uid"));
		return res.getString("uid");
	}

	@Test
	public void tokenIsValidUntilLogout() throws Exception {
		signUpAndUse("amy");
		assertTrue(ProfileApi.isValid());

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
		String amy = signUpAndUse("amy");
		String amyToken = PuddingPreference.getUserToken();
		signUpAndUse("bob");
		String bobToken = PuddingPreference.getUserToken();
		ProfileApi.setFollow(amy, 1);

		PuddingPreference.setUserToken(amyToken);
		PuddingPreference.setUserId(amy);
		File jpeg = File.createTempFile("shot", ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		}
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("token", amyToken);
		JSONObject image = new JSONObject(NetworkUtil.multipartUpload(PuddingApi.GET_IMAGE_UPLOAD_URL(), fields, "image",
				jpeg.getPath())).getJSONObject("response");
		PhotoUploadData meta = new PhotoUploadData();
		meta.setCaption("sunset #beach");
		meta.setServerFileName(image.getString("image"));
		meta.setServerFileCode(image.getString("code"));
		meta.setEmotionId(3);
		FileData file = FileData.createFileData(jpeg, meta);
		assertTrue(PuddingUploadApi.CheckMetaUploadData(file));
		PuddingUploadApi.getMetaDataUpload(file);

		signUpAndUse("cat");
		assertEquals(0, TimeLineApi.getTimeLineList(20, 0).size());
		PuddingPreference.setUserToken(bobToken);
		List<Timeline> home = TimeLineApi.getTimeLineList(20, 0);
		assertEquals(1, home.size());
		Timeline photo = home.get(0);
		assertEquals("sunset #beach", photo.getCaption());
		assertEquals("amy", photo.getUser().getUsername());
		assertEquals("3", photo.getEmotion());

		assertTrue(TimeLineApi.toggleLike(String.valueOf(photo.getId()), "no"));
		TimeLineApi.writeUserComment(photo.getId(), "nice");
		Timeline again = TimeLineApi.getTimeLineByPhotoId(photo.getId());
		assertEquals("yes", again.getI_liked());
		assertEquals(1, again.getLikes_count());
		assertEquals("nice", again.getComments().get(0).getComment());
		assertEquals(1, TimeLineApi.getTagList("beach", 1, 40, 0).getPhotos_count());
	}

	@Test
	public void takenNicknameAndMissingPhotoAreReportedAsTheAppExpects() throws Exception {
		signUpAndUse("amy");
		assertEquals("yes", ProfileSettingApi.getProfileSetting("amy").getResponse());
		assertEquals("no", ProfileSettingApi.getProfileSetting("amy2").getResponse());
		try {
			TimeLineApi.getTimeLineByPhotoId(999);
			fail("missing photo returned");
		} catch (PuddingNetException e) {
			assertEquals("404", e.getMetaCode());
		}
	}
}
