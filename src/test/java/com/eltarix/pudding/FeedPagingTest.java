/*
 * Drives the home timeline and news screens under Robolectric and checks that their lists fill in
 * pages. Each test gets a PuddingServer from AppTests.startApp and hands it back to
 * AppTests.stopApp afterwards. Data is seeded through AppTests and the API classes, an activity is
 * built, and its adapter is then polled with AppTests.waitUntil because loading finishes
 * asynchronously. The captions helper reads only Timeline items, so header and footer rows never
 * count toward a page size.
 */
package com.eltarix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltarix.pudding.adapter.NewsAdapter;
import com.eltarix.pudding.api.TimeLineApi;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.Timeline;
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

/** Lists that page: the home timeline past one page, and the news screen on a later visit. */
@RunWith(RobolectricTestRunner.class)
public class FeedPagingTest {
	private PuddingServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startApp();
	}

	@After
	public void tearDown() throws Exception {
		AppTests.stopApp(server);
	}

	private static List<String> captions(ListAdapter adapter) {
		List<String> shows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Timeline) shows.add(((Timeline) adapter.getItem(i)).getCaption());
		return shows;
	}

	@Test
	public void homeTimelineShowsOnePageAndMoreLoadsTheRest() throws Exception {
		AppTests.signUp("amy");
		for (int i = 1; i <= 23; i++) {
			PhotoUploadData meta = new PhotoUploadData();
			meta.setCaption("photo " + i);
			AppTests.postPhoto(meta);
		}
		TimeLineActivity home = Robolectric.buildActivity(TimeLineActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.lv_timeLine);
		// Posts come back newest first. After 23 uploads, the first page holds the 20 newest
		// (captions 23 down to 4), and index 0 is photo 23.
		AppTests.waitUntil(() -> captions(list.getAdapter()).size() == 20);
		assertEquals("photo 23", captions(list.getAdapter()).get(0));

		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The last adapter position is the footer, and getView on it builds the more view.
		// Clicking it loads the next page, so the count reaches 23 with photo 1 last at index 22.
		View more = adapter.getView(adapter.getCount() - 1, null, list);
		assertNotNull(more.findViewById(R.id.tv_listMoreViewText));
		more.performClick();
		AppTests.waitUntil(() -> captions(list.getAdapter()).size() == 23);
		assertEquals("photo 1", captions(list.getAdapter()).get(22));
	}

	@Test
	public void newsKeepsOlderItemsOnALaterVisit() throws Exception {
		JSONObject amy = AppTests.signUp("amy");
		PhotoUploadData meta = new PhotoUploadData();
		meta.setCaption("sunset");
		AppTests.postPhoto(meta);
		// The photo id is read back from the first timeline page because postPhoto does not return
		// it.
		long photo = TimeLineApi.getTimeLineList(20, 0).get(0).getId();
		JSONObject bob = AppTests.signUp("bob");
		TimeLineApi.toggleLike(String.valueOf(photo), "no");
		TimeLineApi.writeUserComment(photo, "nice");

		// The stored token is switched back to the photo owner so the news screen shows that
		// account's feed.
		PuddingPreference.setUserToken(amy.getString("token"));
		NewsAdapter first = visitNews();
		AppTests.waitUntil(() -> first.getCount() == 2);

		// An extra comment between visits makes the later feed one item longer. Waiting for 3
		// checks that the two earlier entries are still kept beside it.
		PuddingPreference.setUserToken(bob.getString("token"));
		TimeLineApi.writeUserComment(photo, "again");
		PuddingPreference.setUserToken(amy.getString("token"));
		NewsAdapter second = visitNews();
		AppTests.waitUntil(() -> second.getCount() == 3);
	}

	private static NewsAdapter visitNews() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		return (NewsAdapter) ((HeaderViewListAdapter) ((ListView) news.findViewById(R.id.lv_newsList)).getAdapter()).getWrappedAdapter();
	}
}
