/*
 * Exercises the home timeline row, the comment screen, relative time labels, the settings version
 * row and an invite link under Robolectric. Each test uses a PuddingServer from AppTests and a
 * fixed client id. Tests seed users, photos and comments through the API classes, switching the
 * stored user token and id to choose who acts. They then drive activities by clicking views,
 * polling with waitUntil and idling the main looper where posted work must run. The helpers row,
 * written, shownTexts and texts let assertions read list data rather than header or footer views.
 */
package com.eltarix.pudding;

import static com.eltarix.pudding.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.pudding.api.PuddingAppInitApi;
import com.eltarix.pudding.api.TimeLineApi;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.stub.PuddingServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** What the manifest gives the app: its version, and the launch mode the home timeline's onNewIntent needs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startApp();
		PuddingPreference.setClientId("device-1");
	}

	@After
	public void tearDown() throws Exception {
		AppTests.stopApp(server);
	}

	@Test
	public void commentWrittenShowsItsCountOnHomeRowAfterBack() throws Exception {
		JSONObject amy = AppTests.signUp("amy");
		AppTests.postPhoto(new PhotoUploadData());
		long photo = AppTests.newestPhotoId();
		AppTests.signUp("cy");
		for (String text : new String[] {"one", "two", "three"})
			TimeLineApi.writeUserComment(photo, text);
		PuddingPreference.setUserToken(amy.getString("token"));
		PuddingPreference.setUserId(amy.getString("uid"));

		ActivityController<TimeLineActivity> homeController = Robolectric.buildActivity(TimeLineActivity.class).setup();
		TimeLineActivity home = homeController.get();
		ListView list = (ListView) home.findViewById(R.id.lv_timeLine);
		// Waits until the list has a child past its headers and that child has been bound with a
		// comment button, since rows fill asynchronously.
		waitUntil(() -> list.getChildCount() > list.getHeaderViewsCount() && row(list).findViewById(R.id.btn_comment) != null);
		// Before the owner writes, the tag line is hidden on this row even though three comments
		// by another account already exist.
		assertEquals(View.GONE, row(list).findViewById(R.id.tv_commentTags).getVisibility());
		row(list).findViewById(R.id.btn_comment).performClick();
		// The click only records an intent; building CommentActivity from it opens the screen.
		// Pausing and stopping home mirrors the timeline going into the background.
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		homeController.pause().stop();
		((EditText) comment.findViewById(R.id.et_commentInput)).setText("mine");
		comment.findViewById(R.id.btn_commentVerify).performClick();
		ListView comments = (ListView) comment.findViewById(R.id.lv_userCommentList);
		waitUntil(() -> written(comments, "mine"));

		// Both the down and up of the back key are dispatched. The screen is expected to start the
		// timeline again, and that intent is read next.
		comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(comment).getNextStartedActivity();
		// Android hands a CLEAR_TOP start of the timeline under this screen to that timeline's
		// onNewIntent when it is singleTop (by manifest or flag); otherwise it makes a new timeline.
		int mode = home.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode;
		// Only in the singleTop case is the existing controller given the intent and brought back
		// to the foreground; otherwise the old home activity is left stopped.
		if (mode == ActivityInfo.LAUNCH_SINGLE_TOP || (back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
			homeController.newIntent(back).restart().resume();
		waitUntil(() -> row(list).findViewById(R.id.tv_commentTags).isShown());
		// The expected text is the string resource with {0} replaced by 4: the three earlier
		// comments plus the one just written.
		assertEquals(home.getString(R.string.timeline_comment_ment).replace("{0}", "4"),
				((TextView) row(list).findViewById(R.id.tv_commentTags)).getText().toString());
	}

	@Test
	public void sendTappedWhileTheLastCommentIsPendingKeepsTheTypedText() throws Exception {
		AppTests.signUp("amy");
		AppTests.postPhoto(new PhotoUploadData());
		long photo = AppTests.newestPhotoId();
		CommentActivity comment = openComments();
		ListView comments = (ListView) comment.findViewById(R.id.lv_userCommentList);
		EditText input = (EditText) comment.findViewById(R.id.et_commentInput);

		// amy sends one comment and, while it is still being written, types another and taps send.
		input.setText("first");
		comment.findViewById(R.id.btn_commentVerify).performClick();
		input.setText("second");
		comment.findViewById(R.id.btn_commentVerify).performClick();
		// The second tap comes while the first write is pending, so the typed text must stay in
		// the box instead of being sent or cleared.
		assertEquals("second", input.getText().toString());

		// A moment after the first is written, her next tap sends the second.
		waitUntil(() -> written(comments, "first"));
		// Once the first write completes, the main looper clock is moved forward 1.5 seconds
		// before the next tap, and only that tap is expected to send the second comment.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		comment.findViewById(R.id.btn_commentVerify).performClick();
		waitUntil(() -> written(comments, "second"));
		// Server order is checked as well: exactly these two comments, in the order they were
		// sent.
		assertEquals("[first, second]", texts(TimeLineApi.getUserCommentList(photo, 20, 0)).toString());
	}

	@Test
	public void ownCommentDeletedAfterLoadingOlderComments() throws Exception {
		// amy's photo has 21 comments by others, then her own; the home row carries the newest 20.
		JSONObject amy = AppTests.signUp("amy");
		AppTests.postPhoto(new PhotoUploadData());
		long photo = AppTests.newestPhotoId();
		for (int i = 0; i < 21; i++) {
			// A new account at i = 0, 5, 10, 15 and 20 spreads the 21 comments over five other
			// users.
			if (i % 5 == 0) AppTests.signUp("friend" + i);
			TimeLineApi.writeUserComment(photo, "c" + i);
		}
		PuddingPreference.setUserToken(amy.getString("token"));
		PuddingPreference.setUserId(amy.getString("uid"));
		// Written last, the owner's comment is among the newest 20 together with c20 to c2, which
		// leaves c0 and c1 behind the more footer.
		TimeLineApi.writeUserComment(photo, "mine");
		CommentActivity comment = openComments();
		ListView comments = (ListView) comment.findViewById(R.id.lv_userCommentList);

		// She taps "more" for the older comments, then the X on her own comment.
		View more = (View) comment.findViewById(R.id.rl_moreViweFooterArea).getParent();
		waitUntil(more::isShown);
		more.performClick();
		waitUntil(() -> !more.isShown());
		// The adapter position is the comment's index among Comment items plus the header count.
		// setSelection and an idle looper scroll it into view, and getChildAt counts only visible
		// children, so the first visible position is subtracted.
		int at = comments.getHeaderViewsCount() + shownTexts(comments).indexOf("mine");
		comments.setSelection(at);
		shadowOf(Looper.getMainLooper()).idle();
		comments.getChildAt(at - comments.getFirstVisiblePosition()).findViewById(R.id.btn_action).performClick();
		// The row must leave the list at once. The server is then polled with a page of 30, which
		// is larger than the 22 comments.
		assertFalse(shownTexts(comments).contains("mine"));
		waitUntil(() -> {
			try {
				return !texts(TimeLineApi.getUserCommentList(photo, 30, 0)).contains("mine");
			} catch (Exception e) {
				// The lambda cannot throw a checked exception, so the API call's exception is
				// rethrown wrapped.
				throw new RuntimeException(e);
			}
		});
	}

	/** Opens the signed-in user's home timeline and taps the first photo's comment button. */
	private static CommentActivity openComments() throws InterruptedException {
		TimeLineActivity home = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_timeLine);
		waitUntil(() -> list.getChildCount() > list.getHeaderViewsCount() && row(list).findViewById(R.id.btn_comment) != null);
		row(list).findViewById(R.id.btn_comment).performClick();
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Idling lets the comment screen's posted work run before callers touch its list.
		shadowOf(Looper.getMainLooper()).idle();
		return comment;
	}

	/**
	 * Reads adapter items rather than child views, so comments scrolled off screen still count.
	 */
	private static List<String> shownTexts(ListView list) {
		List<Comment> shown = new ArrayList<Comment>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Comment) shown.add((Comment) list.getAdapter().getItem(i));
		return texts(shown);
	}

	@Test
	public void photoPostedTwoAndAHalfHoursAgoIsLabelledTwoHoursAgo() throws Exception {
		AppTests.signUp("amy");
		AppTests.postPhoto(new PhotoUploadData());
		// 9000 seconds is two and a half hours, and the label is expected to show whole hours, so
		// 2.
		postedSecondsEarlier(9000);

		TimeLineActivity home = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_timeLine);
		waitUntil(() -> list.getChildCount() > list.getHeaderViewsCount() && row(list).findViewById(R.id.tv_photoTime) != null);
		assertEquals("2" + home.getString(R.string.time_hour),
				((TextView) row(list).findViewById(R.id.tv_photoTime)).getText().toString());
	}

	/** The server stand-in stamps a photo with the second it got it; this moves its only photo that much earlier. */
	private void postedSecondsEarlier(long seconds) throws Exception {
		// The server's private photos list is reached by reflection. With one photo posted, index
		// 0 is that photo, and lowering its created value moves its post time back by the given
		// seconds.
		Field photos = PuddingServer.class.getDeclaredField("photos");
		photos.setAccessible(true);
		Object photo = ((List<?>) photos.get(server)).get(0);
		Field created = photo.getClass().getDeclaredField("created");
		created.setAccessible(true);
		created.setLong(photo, created.getLong(photo) - seconds);
	}

	@Test
	public void versionReachesInitSettingsRowAndKakaoInvite() throws Exception {
		AppTests.signUp("amy");
		// The version is checked twice: first through the app-init API, then on the settings
		// screen's row.
		assertEquals("1.0", PuddingAppInitApi.getAppInitInfo(RuntimeEnvironment.getApplication()).getAppInfo().getApp_version());
		ProfileSettingActivity settings = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_versionInfo)).getText().toString());

		// KakaoTalk is installed and opens kakaolink:// links.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName kakao = new ComponentName("com.kakao.talk", "com.kakao.talk.LinkActivity");
		// Registering an activity with a VIEW filter for the kakaolink scheme lets the package
		// manager resolve such links; the invite icon is then asserted to be shown.
		packages.addActivityIfNotPresent(kakao);
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addDataScheme("kakaolink");
		packages.addIntentFilterForActivity(kakao, links);
		FindFriendsImprovementActivity friends = Robolectric.buildActivity(FindFriendsImprovementActivity.class).setup().get();
		assertTrue(friends.findViewById(R.id.iv_cacao).isShown());
		friends.findViewById(R.id.iv_cacao).performClick();
		// The invite asks for confirmation first. Only the positive button leads to the link
		// intent, which is awaited because it may follow background work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(friends).peekNextStartedActivity() != null);
		String invite = shadowOf(friends).getNextStartedActivity().getDataString();
		// The URL is passed as the message so a failure shows it; its appver parameter must carry
		// the same version.
		assertTrue(invite, invite.startsWith("kakaolink://sendurl?") && invite.contains("&appver=1.0&"));
	}

	private static View row(ListView list) {
		// Returns the first child after the headers, which is the first data row only while the
		// list is scrolled to the top.
		return list.getChildAt(list.getHeaderViewsCount());
	}

	private static List<String> texts(List<Comment> comments) {
		List<String> out = new ArrayList<String>();
		for (Comment c : comments) out.add(c.getComment());
		return out;
	}

	private static boolean written(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only a matching Comment whose write state is 2 counts, so the same text shown with
			// any other state is not yet taken as written.
			if (item instanceof Comment && text.equals(((Comment) item).getComment()) && ((Comment) item).getCommentWriteState() == 2) return true;
		}
		return false;
	}
}
