/*
 * Fetches the trending-photo list on a new background thread and passes the parsed list to a
 * listener. getDiscoveryData does the GET and the parsing, and initDiscoveryApi wraps it in the
 * thread. On a network exception, the listener receives an empty list rather than null.
 */
package com.eltarix.pudding.api;

import com.eltarix.pudding.data.DiscoveryData;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.util.PLog;

import java.util.ArrayList;

public class DiscoveryApi extends PuddingApi {

	private static final PLog Log = new PLog(DiscoveryApi.class.getName());

	public interface DiscoveryApiListener {

		public void onServerApiComplete(
				ArrayList<DiscoveryData> DiscoveryDataList);

	}

	/**
	 * The callback runs on the newly started thread, not on the caller's thread.
	 */
	public static void initDiscoveryApi(final DiscoveryApiListener aDiscoveryApiListener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<DiscoveryData> DiscoveryDataList = getDiscoveryData();
				
				aDiscoveryApiListener.onServerApiComplete(DiscoveryDataList);
			}
		});
		
		thread.start();
	}

	private static ArrayList<DiscoveryData> getDiscoveryData() {
		
		ArrayList<DiscoveryData> reDisArr = new ArrayList<DiscoveryData>();
		String apiUrl = "https://api.photoapp.example/v1/photo/trend";

		Log.d("apiUrl=>" + apiUrl);

		try {
			// The first argument is an empty string, so only the fixed URL is sent.
			String jsonData = NetworkUtil.RequestGet("", apiUrl);

			Log.d("jsonData=>" + jsonData);
			reDisArr = JsonDataParser.getDiscoveryList(jsonData);

		} catch (PuddingNetException e) {
			e.printStackTrace();
		}

		// If a PuddingNetException was caught, this returns the empty list created at the start.
		return reDisArr;

	}
}
