/*
 * Fetches one fixed YouTube data feed query on a background thread started by test(), parses the
 * JSON reply into a YoutubeMusic and logs each item's title, default player and first content
 * entry. Nothing is posted to the handler; results and errors reach only the log.
 */
package com.eltarix.pudding.controller.youtube;

import android.os.Handler;

import com.eltarix.pudding.data.youtube.Items;
import com.eltarix.pudding.data.youtube.YoutubeMusic;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.parser.JsonYouTubeDataParser;
import com.eltarix.pudding.util.PLog;

import java.util.List;

/**
 * Play Youtube Controller
 */

public class YoutubeController {

	private static final PLog Log = new PLog("YoutubeController");
	/**
	 * Set only by the one-argument constructor; run does not read it.
	 */
	Handler mHandler;

	/**
	 * Leaves mHandler null, which run does not need.
	 */
	public YoutubeController() {

	}

	/**
	 * Controller 생성자
	 * 
	 * @param aHandler
	 */
	public YoutubeController(Handler aHandler) {
		mHandler = aHandler;
	}

	public void test() {
		YoutubeThread ptt = new YoutubeThread();
		new Thread(ptt).start();
	}

	public class YoutubeThread implements Runnable {

		public YoutubeThread() {
		}

		public void run() {

			try {
				// The request URL is fixed; no part of the query is built from an argument.
				String url = "http://gdata.youtube.com/feeds/api/videos/-/%7Bhttp%3A%2F%2Fgdata.youtube.com%2Fschemas%2F2007%2Fcategories.cat%7DMusic?max-results=2&start-index=3&alt=jsonc&v=2&q=%EC%95%84%EC%9D%B4%EC%9C%A0";
				Log.d("youtube", "urlStr=>" + url);
				String jsonData = NetworkUtil.RequestGet("", url);
				Log.d("youtube", "jsonData=>" + jsonData);
				YoutubeMusic youtubeDatalist = JsonYouTubeDataParser.getYutubeList(jsonData);
				// If the parser returns null, nothing is logged and the thread ends quietly.
				if (youtubeDatalist != null) {
					
					List<Items> youtubeMusicItem = youtubeDatalist.getItems();
					
					for (Items item : youtubeMusicItem) {
						Log.d("youtube", item.getTitle());
						Log.d("youtube", "player=>" + item.getPlayer().getDefaultPlayer());
						Log.d("youtube", "content1=>" + item.getContent().getContent1());
					}
				}
			} catch (PuddingNetException pe) {
				// A network failure is logged with the exception's own message as the log text.
				Log.e(pe.getMessage(), pe);
			} catch (Exception e) {
				// Any other exception from the fetch, the parse or the item loop ends up here, so
				// the thread never ends with an uncaught exception.
				Log.e(e.getMessage(), e);
			}
			
		}

	}
}
