package com.eltarix.pudding.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.graphics.Bitmap;

import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.ProfileSetting;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonDataParserTest {

	private static final String TIMELINE_REPLY = "{\"meta\":{\"code\":200},\"response\":["
			+ "{\"id\":9001,\"caption\":\"rainy #seoul\",\"created_time\":1340000000,\"emotion\":\"3\",\"filter\":7,"
			+ "\"image_url\":\"http://127.0.0.1/p/9001.jpg\",\"thumb_url\":\"http://127.0.0.1/p/9001_t.jpg\","
			+ "\"shorten_url\":\"http://127.0.0.1/s/a1\",\"i_liked\":\"yes\",\"likes_count\":12,"
			+ "\"likes\":[{\"username\":\"amy\"},{\"username\":\"bob\"}],\"comments_count\":5,"
			+ "\"comments\":[{\"id\":77,\"comment\":\"nice @amy\",\"created_time\":1340000100,"
			+ "\"user\":{\"id\":11,\"username\":\"carl\",\"profile_picture\":\"http://127.0.0.1/u/11.jpg\"}}],"
			+ "\"user\":{\"id\":10,\"username\":\"dana\",\"profile_picture\":\"http://127.0.0.1/u/10.jpg\","
			+ "\"relation_status\":[\"follow\",\"followRequested\"]},"
			+ "\"location\":{\"id\":\"poi-5\",\"name\":\"Namsan\",\"latitude\":37.5512,\"longitude\":126.9882},"
			+ "\"music\":{\"title\":\"Good Day\",\"artist\":\"IU\"}},"
			+ "{\"id\":9000,\"caption\":\"\",\"created_time\":1339990000,\"emotion\":\"15\",\"i_liked\":\"no\","
			+ "\"user\":{\"id\":12,\"username\":\"eve\"}}]}";

	@Test
	public void timelineReplyIsWrittenToTheCacheAndReadBack() throws Exception {
		List<Timeline> parsed = JsonDataParser.getTimeLineList(TIMELINE_REPLY);
		// The adapter keeps the decoded photo on the item; the cache must still be writable.
		parsed.get(0).setPhotoBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

		String cache = JsonDataParser.getTimelineJsonFromObj(parsed);
		List<Timeline> cached = JsonDataParser.getTimeLineCacheList(cache);

		assertEquals(2, cached.size());
		Timeline t = cached.get(0);
		assertEquals(9001, t.getId());
		assertEquals("rainy #seoul", t.getCaption());
		assertEquals(1340000000L, t.getCreated_time());
		assertEquals(3, Integer.parseInt(t.getEmotion()));
		assertEquals(7, t.getFilter());
		assertEquals("http://127.0.0.1/p/9001.jpg", t.getImage_url());
		assertEquals("http://127.0.0.1/p/9001_t.jpg", t.getThumb_url());
		assertEquals("http://127.0.0.1/s/a1", t.getShorten_url());
		assertEquals("yes", t.getI_liked());
		assertEquals(12, t.getLikes_count());
		assertEquals("bob", t.getLikes().get(1).getUsername());
		assertEquals(5, t.getComments_count());
		Comment c = t.getComments().get(0);
		assertEquals(77, c.getId());
		assertEquals("nice @amy", c.getComment());
		assertEquals(1340000100L, c.getCreated_time());
		assertEquals("carl", c.getUser().getUsername());
		assertEquals(10, t.getUser().getId());
		assertEquals("http://127.0.0.1/u/10.jpg", t.getUser().getProfile_picture());
		// TimeLineAdapter hands this text to ProfileMainActivity, which splits it again.
		assertEquals("[follow, followRequested]", "" + t.getUser().getRelation_status());
		assertEquals("poi-5", t.getLocation().getId());
		assertEquals("Namsan", t.getLocation().getName());
		assertEquals(37.5512, t.getLocation().getLatitude(), 0);
		assertEquals(126.9882, t.getLocation().getLongitude(), 0);
		assertEquals("Good Day by IU", t.getMusic().getTitle() + " by " + t.getMusic().getArtist());
		assertNull(t.getPhotoBitmap());
		assertEquals("eve", cached.get(1).getUser().getUsername());
		assertNull(cached.get(1).getLocation());
	}

	@Test
	public void timelineCommentsPassedToTheCommentScreenKeepTheirAuthors() throws Exception {
		Timeline t = JsonDataParser.getTimeLineList(TIMELINE_REPLY).get(0);
		t.getComments().get(0).setProfileThumBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));

		// TimeLineAdapter puts this text in the Intent; CommentActivity reads it back.
		String extra = JsonDataParser.getCommentJson(t.getComments());
		List<Comment> comments = JsonDataParser.getUserCommentListFromTimeline(extra);

		assertEquals(1, comments.size());
		assertEquals(11, comments.get(0).getUser().getId());
		assertEquals("nice @amy", comments.get(0).getComment());
		// Not "being written" (1), so the comment screen offers delete, not a spinner.
		assertEquals(0, comments.get(0).getCommentWriteState());
	}

	@Test
	public void timelineReplyWithErrorMetaThrows1006WithServerCodeAndMessage() {
		String reply = "{\"meta\":{\"code\":401,\"error_message\":\"token expired\"},\"response\":[]}";
		try {
			JsonDataParser.getTimeLineList(reply);
			fail("no exception for meta code 401");
		} catch (PuddingNetException e) {
			assertEquals("1006", e.getCode());
			assertEquals("401", e.getMetaCode());
			assertEquals("token expired", e.getMessage());
		}
	}

	@Test
	public void commentListErrorReplyWithoutResponseKeepsTheServersCode() {
		String reply = "{\"meta\":{\"code\":412,\"error_message\":\"too many comments, try again later\"}}";
		try {
			JsonDataParser.getCommentList(reply);
			fail("no exception for meta code 412");
		} catch (PuddingNetException e) {
			assertEquals("412", e.getCode());
			assertEquals("too many comments, try again later", e.getMessage());
		}
	}

	@Test
	public void notificationSettingsAreMappedOntoProfileSetting() throws Exception {
		// ProfileSetting declares its own code/error fields beside BaseObject's; gson must accept
		// the class and fill the settings.
		String reply = "{\"meta\":{\"code\":200},\"response\":{\"push\":\"Y\",\"sleep_mode\":\"N\","
				+ "\"start_time\":\"23\",\"notification_like\":\"N\",\"notification_comment\":\"Y\"}}";
		ProfileSetting setting = JsonDataParser.getNotificationSetting(reply);

		assertEquals(Arrays.asList("Y", "N", "23", "N", "Y", "0"), Arrays.asList(setting.getPush(),
				setting.getSleep_mode(), setting.getStart_time(), setting.getNotification_like(),
				setting.getNotification_comment(), setting.getEnd_time()));
	}
}
