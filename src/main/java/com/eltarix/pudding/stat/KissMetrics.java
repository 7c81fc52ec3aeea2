/*
 * Sends named usage events to the app server. recordEventWithID stamps the time at once and queues
 * the send on a single background thread. There, buildParam reads the signed-in user's id from
 * PuddingPreference and builds the parameter string that NetworkUtil.RequestPost sends to
 * EVENT_URL. One instance, made by getInstance, owns that thread and an application context for
 * the whole process, and events leave in the order they were queued. The string constants are the
 * event names callers pass.
 */
package com.eltarix.pudding.stat;

import android.content.Context;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Usage events. Each event is posted with the signed-in user's id and its time to the app
 * server's stat API, one at a time on a background thread, so logging never holds up the screen
 * that logs; a failed send is only logged and the event dropped.
 */
public class KissMetrics {
	private static final PLog Log = new PLog("KissMetrics");

	/** The server's event API. */
	public static final String EVENT_URL = PuddingSettings.HTTP_API_DOMAIN + "/v1/stat/event";

	// app start
	public static final String STARTED_EVENT = "Started";

	// pages viewed
	public static final String HOME_EVENT = "Viewed Home";
	public static final String POPULAR_EVENT = "Viewed Popular";
	public static final String NEARBY_EVENT = "Viewed Nearby";
	public static final String TRENDING_PAGE = "Viewed Trending";
	public static final String ARTIST_INFO_PAGE = "Viewed Artist Info";
	public static final String MUSIC_TAG_PAGE = "Viewed Music Tag";
	public static final String NEWS_ME_EVENT = "Viewed News Me";
	public static final String NEWS_FOLLOWING_EVENT = "Viewed News Following";
	public static final String PROFILE_ME_EVENT = "Viewed Profile Me";
	public static final String PROFILE_SOMEONE_EVENT = "Viewed Profile Someone";
	public static final String MY_FRIENDS_EVENT = "Viewed My Friends";
	public static final String FIND_FRIENDS_EVENT = "Viewed Find Friends";
	public static final String SUGGESTED_EVENT = "Viewed Suggested Friends";

	// searches
	public static final String TAG_PAGE_SEARCH_EVENT = "Searched Tag";
	public static final String MUSIC_TAG_PAGE_SEARCH_EVENT = "Searched Music Tag";

	// follows
	public static final String PROFILE_SOMEONE__FOLLOW_EVENT = "Followed From Profile";
	public static final String FIND_FRIENDS_FB_FOLLOW_EVENT = "Followed Facebook Friend";
	public static final String FIND_FRIENDS_TW_FOLLOW_EVENT = "Followed Twitter Friend";

	// posting a photo
	public static final String CLICKED_PHOTO_ICON_EVENT = "Clicked Photo Icon";
	public static final String CLICKED_CAMERA_EVENT = "Clicked Camera";
	public static final String CLICKED_ALBUM_EVENT = "Clicked Album";
	public static final String SELECTED_LAYOUT_EVENT = "Selected Layout";
	public static final String SELECTED_LAYOUT_END_EVENT = "Finished Layout";
	public static final String SELECTED_FILTER_EVENT = "Selected Filter";
	public static final String SELECTED_FILTER_END_EVENT = "Finished Filter";
	public static final String INPUT_TEXT_EVENT = "Opened Caption Input";
	public static final String SELECTED_TAG_EVENT = "Selected Tag";
	public static final String SELECTED_MENTION_EVENT = "Selected Mention";
	public static final String SELECTED_MUSIC_EVENT = "Selected Music";
	public static final String SELECTED_PLACE_EVENT = "Selected Place";

	// reactions
	public static final String PHOTO_LIKE_EVENT = "Liked Photo";
	public static final String PHOTO_COMMENT_EVENT = "Opened Photo Comments";
	public static final String PHOTO_MENTION_EVENT = "Replied To Comment";

	/**
	 * Created once by getInstance and never reset; contexts passed to later calls are ignored.
	 */
	private static KissMetrics mInstance = null;

	private final Context mContext;

	/** One daemon thread sends the events in the order they were recorded. */
	private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "KissMetrics");
			t.setDaemon(true);
			// Lowest priority, so sending competes as little as possible with the threads that
			// record events.
			t.setPriority(Thread.MIN_PRIORITY);
			return t;
		}
	});

	private KissMetrics(Context context) {
		// The application context is kept rather than the caller's, since the singleton outlives
		// any screen; when getApplicationContext returns null the given context is kept.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance with its own
	 * sender thread.
	 */
	public static synchronized KissMetrics getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new KissMetrics(context);
		}
		return mInstance;
	}

	/**
	 * Queues the event with the current user's id and the time now. properties, which may be
	 * null, go along as extra parameters. Returns at once.
	 */
	public void recordEventWithID(final String eventName, final Map<String, String> properties) {
		// A null name is dropped without a log entry.
		if (eventName == null) {
			return;
		}
		// Seconds since the epoch, taken when recorded, not when sent, so a queued event keeps its
		// own time: 1500000000123 ms gives 1500000000.
		final long time = System.currentTimeMillis() / 1000;
		try {
			// properties is read later on the sender thread and is not copied here, so changes the
			// caller makes after this returns can reach the request.
			mSender.execute(new Runnable() {
				@Override
				public void run() {
					try {
						NetworkUtil.RequestPost(buildParam(eventName, time, properties), EVENT_URL);
					} catch (Throwable t) {
						Log.e("send " + eventName + " : " + t);
					}
				}
			});
		} catch (Throwable t) {
			Log.e("record " + eventName + " : " + t);
		}
	}

	/**
	 * "?event=...&user_id=...&time=..." and the properties, values URL-encoded. The user id is
	 * empty when nobody is signed in.
	 */
	private String buildParam(String eventName, long time, Map<String, String> properties) {
		// Called for its effect, so the static getUserId below has a context to read from.
		PuddingPreference.getInstance(mContext);
		String userId = PuddingPreference.getUserId();

		// Event "Liked Photo" at time 1500000000 with no properties gives "?event=" + encoded
		// "Liked Photo" + "&user_id=" + encoded id + "&time=1500000000".
		StringBuilder sb = new StringBuilder("?");
		sb.append("event=").append(StringUtil.getUrlEncodeString(eventName));
		sb.append("&user_id=").append(StringUtil.getUrlEncodeString(userId));
		sb.append("&time=").append(time);
		if (properties != null) {
			// Pairs follow the map's iteration order; a key such as "time" is appended again, not
			// merged with the one above.
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				sb.append("&").append(StringUtil.getUrlEncodeString(entry.getKey()))
						.append("=").append(StringUtil.getUrlEncodeString(entry.getValue()));
			}
		}
		return sb.toString();
	}
}
