/*
 * Covers the news screen's two tabs and the friends screen's Facebook tab under Robolectric. Each
 * test uses a PuddingServer from AppTests and a fixed client id, and Facebook is signed out
 * afterwards. Tests build a feed by signing up accounts, posting, commenting, liking and following
 * through the API classes, then switch the stored token and id to the account whose screen is
 * opened. rows reads the visible news texts from list children, openedPhoto follows a row's photo
 * link into TimeLineSideActivity, and names collects friend names from the adapter.
 */
package com.eltarix.pudding;

import static com.eltarix.pudding.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.pudding.api.ProfileApi;
import com.eltarix.pudding.api.ProfileSettingApi;
import com.eltarix.pudding.api.TimeLineApi;
import com.eltarix.pudding.data.ExternalFriends;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.sns.Facebook;
import com.eltarix.pudding.stub.PuddingServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The news screen's two tabs from the server stand-in's feed, and the friends screen's Facebook tab
 * from the Facebook stand-in: both read data classes with Bitmap fields through Gson.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsScreenTest {
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startApp();
		PuddingPreference.setClientId("device-1");
	}

	@After
	public void tearDown() throws Exception {
		AppTests.stopApp(server);
		// Signing out keeps one test's Facebook sign-in from reaching the next test.
		Facebook.signOut();
	}

	@Test
	public void newsTabsListFeedAndOpenPhoto() throws Exception {
		JSONObject amy = AppTests.signUp("amy");
		AppTests.postPhoto(new PhotoUploadData());
		long amyPhoto = AppTests.newestPhotoId();
		AppTests.signUp("cy");
		AppTests.postPhoto(new PhotoUploadData());
		long cyPhoto = AppTests.newestPhotoId();
		TimeLineApi.writeUserComment(amyPhoto, "nice");
		JSONObject bob = AppTests.signUp("bob");
		TimeLineApi.toggleLike(String.valueOf(amyPhoto), "no");
		TimeLineApi.toggleLike(String.valueOf(cyPhoto), "no");
		PuddingPreference.setUserToken(amy.getString("token"));
		PuddingPreference.setUserId(amy.getString("uid"));
		// Following the liker gives the following tab content: that account's like on the other
		// user's photo.
		ProfileApi.setFollow(bob.getString("uid"), 1);

		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.lv_newsList);
		waitUntil(() -> rows(list).size() == 2);
		// The first tab lists only actions on the owner's photos, newest first: the like, then the
		// earlier comment. The like on the other photo is absent.
		assertEquals("[bob liked your photo., cy commented on your photo: \"nice\"]", rows(list).toString());
		assertEquals(amyPhoto, openedPhoto(news, list));

		// Switching tabs replaces the list, so waiting for exactly one row means the earlier two
		// rows are gone.
		news.findViewById(R.id.btn_following).performClick();
		waitUntil(() -> rows(list).size() == 1);
		assertEquals("[bob liked cy's photo.]", rows(list).toString());
		assertEquals(cyPhoto, openedPhoto(news, list));
	}

	@Test
	public void tappingANewsRowsTextAreaKeepsTheList() throws Exception {
		JSONObject amy = AppTests.signUp("amy");
		AppTests.postPhoto(new PhotoUploadData());
		long amyPhoto = AppTests.newestPhotoId();
		AppTests.signUp("bob");
		TimeLineApi.toggleLike(String.valueOf(amyPhoto), "no");
		PuddingPreference.setUserToken(amy.getString("token"));
		PuddingPreference.setUserId(amy.getString("uid"));

		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.lv_newsList);
		waitUntil(() -> rows(list).size() == 1);
		// amy taps the row beside the text (its grouped "more" area), not on a name.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ll_moerView).performClick();
		waitUntil(() -> rows(list).size() == 1);
		assertEquals("[bob liked your photo.]", rows(list).toString());
	}

	@Test
	public void facebookTabListsFacebookFriends() throws Exception {
		AppTests.signUp("bob");
		// Two accounts link Facebook ids. The signed-in account's Facebook friends are one linked
		// id and one id no account has linked.
		ProfileSettingApi.connectSns("FB", "fb-bob", "Bob", "", "bob-token");
		AppTests.signUp("cy");
		ProfileSettingApi.connectSns("FB", "fb-cy", "Cy", "", "cy-token");
		AppTests.signUp("amy");
		Facebook.signIn("fb-amy", "Amy", "amy@mail.test");
		Facebook.addFriend("fb-bob", "Bob");
		Facebook.addFriend("fb-dan", "Dan");

		FindFriendsImprovementActivity friends = Robolectric.buildActivity(FindFriendsImprovementActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.lv_findfriendsList);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		friends.findViewById(R.id.iv_facebook).performClick();
		waitUntil(() -> names(list).size() > 0);
		// The linked friend is listed by its app username and the unlinked one by its Facebook
		// name. The other linked account is absent because it is not a friend.
		assertEquals("[bob, Dan]", names(list).toString());
	}

	/** The names on the friends list's rows, its section headers left out. */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof ExternalFriends && ((ExternalFriends) row).getUsername() != null) out.add(((ExternalFriends) row).getUsername());
		}
		return out;
	}

	/** Taps the first row's photo once it has loaded, opens the screen that starts and returns the photo it shows. */
	private static long openedPhoto(NewsActivity news, ListView list) throws InterruptedException {
		// The first data row's photo link is visible only once it is shown, so that is awaited
		// before the click.
		View photo = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_newsPhotoLink);
		waitUntil(photo::isShown);
		photo.performClick();
		// getNextStartedActivity consumes the recorded intent, and building TimeLineSideActivity
		// from it opens the photo's screen.
		Intent next = shadowOf(news).getNextStartedActivity();
		TimeLineSideActivity side = Robolectric.buildActivity(TimeLineSideActivity.class, next).setup().get();
		ListView shown = (ListView) side.findViewById(R.id.lv_timeLine);
		// Waits until the adapter holds an item beyond its header and footer rows; the first item
		// after the headers is then the photo.
		waitUntil(() -> shown.getAdapter().getCount() > shown.getHeaderViewsCount() + shown.getFooterViewsCount());
		return ((Timeline) shown.getAdapter().getItem(shown.getHeaderViewsCount())).getId();
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only shown text views count, and only children are read, so the result covers the
			// visible rows alone.
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_newsUserComment);
			if (text != null && text.isShown()) out.add(text.getText().toString());
		}
		return out;
	}
}
