package com.eltarix.pudding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.pudding.api.TimeLineApi;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.stub.PuddingServer;
import com.eltarix.pudding.view.PuddingWebView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Values the local pages send reach the screens as the user typed them: a profile tag opens the
 * feed of that tag, whose comment reply keeps the photo owner's delete button, an artist's info shows
 * the server's description, and a refused log-in shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class PageValuesTest {
	/**
	 * A new server per test keeps one test's users, photos and comments out of the next.
	 */
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startApp();
	}

	@After
	public void tearDown() throws Exception {
		AppTests.stopApp(server);
	}

	@Test
	public void profileTagOpensItsFeedAndAReplyThereKeepsTheOwnersDeleteButton() throws Exception {
		// amy posts a photo with music by Daft Punk, and bob comments on it.
		JSONObject amy = AppTests.signUp("amy");
		PhotoUploadData meta = new PhotoUploadData();
		meta.setCaption("night drive");
		meta.setMusicTitle("Around the World");
		meta.setMusicArtist("Daft Punk");
		AppTests.postPhoto(meta);
		// With only one photo posted, the first timeline entry is that photo, and its id is the
		// one the comment is written against.
		long photo = TimeLineApi.getTimeLineList(1, 0).get(0).getId();
		// Signing up switches the signed-in user, so the comment below is written as bob.
		AppTests.signUp("bob");
		TimeLineApi.writeUserComment(photo, "nice");
		// Both token and id are switched back together, because the app reads them from
		// PuddingPreference.
		PuddingPreference.setUserToken(amy.getString("token"));
		PuddingPreference.setUserId(amy.getString("uid"));

		// On her profile's tag page amy taps the artist; the web view sends the title URL-encoded.
		ProfileTagActivity tags = Robolectric.buildActivity(ProfileTagActivity.class).setup().get();
		PuddingWebView webView = (PuddingWebView) tags.findViewById(R.id.wv_profiletag_view);
		// The title arrives percent-encoded (%20 for the space), and the assertion below expects
		// the plain text in the TITLE extra.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "puddingsns://SELECTTAG?type=music&title=Daft%20Punk&poi_id=");
		// Popping the started Intent and building the feed from it passes every extra exactly as
		// the tag page set it.
		Intent feedIntent = shadowOf(tags).getNextStartedActivity();
		assertEquals("Daft Punk", feedIntent.getStringExtra("TITLE"));

		TimeLineSideActivity feed = Robolectric.buildActivity(TimeLineSideActivity.class, feedIntent).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.lv_timeLine);
		// Waits until a row with a comment view has been bound, which shows that the feed reply
		// has arrived.
		AppTests.waitUntil(() -> list.findViewById(R.id.tv_comment) != null);

		// She taps bob's name in his comment and picks "Reply" in the menu.
		TextView comment = (TextView) list.findViewById(R.id.tv_comment);
		((Spanned) comment.getText()).getSpans(0, comment.length(), ClickableSpan.class)[0].onClick(comment);
		// Item 0 of the menu opened from the name is the reply entry.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent reply = shadowOf(feed).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), reply.getComponent().getClassName());

		// The comment screen knows her as the photo's owner and offers to delete bob's comment.
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, reply).setup().get();
		// Idling runs the comment screen's posted work before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView commentList = (ListView) comments.findViewById(R.id.lv_userCommentList);
		// findViewById on the list returns the first row's button; if it is visible, the screen
		// has treated the signed-in user as the photo's owner.
		assertEquals(View.VISIBLE, commentList.findViewById(R.id.btn_action).getVisibility());
	}

	@Test
	public void artistInfoShowsTheCataloguesDescriptionUnderTheArtistsTags() throws Exception {
		AppTests.signUp("amy");
		PhotoUploadData meta = new PhotoUploadData();
		meta.setCaption("night drive #synth");
		meta.setMusicTitle("Around the World");
		meta.setMusicArtist("Daft Punk");
		AppTests.postPhoto(meta);
		// The description is looked up in the server's artists map under the exact artist name.
		server.artists.put("Daft Punk", "A French electronic duo.");

		// The music tag list's header names the artist; tapping it opens the artist's info.
		Intent open = new Intent().putExtra("SEARCH_TAG", "Daft Punk");
		MusicTagListActivity tagList = Robolectric.buildActivity(MusicTagListActivity.class, open).setup().get();
		tagList.findViewById(R.id.tv_artistName).performClick();
		Intent info = shadowOf(tagList).getNextStartedActivity();
		MusicArtistDetailActivity artist = Robolectric.buildActivity(MusicArtistDetailActivity.class, info).setup().get();
		TextView description = (TextView) artist.findViewById(R.id.tv_description);
		AppTests.waitUntil(() -> description.length() > 0);
		// The expected text puts the caption's tag without its hash first, then a blank line, then
		// the description.
		assertEquals("synth\n\nA French electronic duo.", description.getText().toString());
	}

	@Test
	public void refusedLogInShowsTheServersMessage() throws Exception {
		AppTests.signUp("amy");
		// Built after sign-up, so the account exists when the wrong password is posted.
		LoginNativeActivity login = Robolectric.buildActivity(LoginNativeActivity.class).setup().get();
		PuddingWebView webView = (PuddingWebView) login.findViewById(R.id.wv_login_view);

		// logIn.html posts the wrong password and sends the reply's message URL-encoded.
		String msg = new JSONObject(NetworkUtil.RequestPost("?email=amy@mail.test&password=nope",
				"https://api.backend.example/v1/authorize")).getJSONObject("meta").getString("error_message");
		// Only the spaces are encoded here, so the dialog can match the message only if the screen
		// decodes %20 back to spaces.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "puddingsns://loginfail?msg=" + msg.replace(" ", "%20"));

		assertEquals("wrong email or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
