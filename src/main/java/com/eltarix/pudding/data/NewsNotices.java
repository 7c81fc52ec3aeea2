/*
 * Pairs a list of FeedNotices with a list of News entries; both stay null until set.
 */
package com.eltarix.pudding.data;

import java.util.List;

public class NewsNotices extends BaseObject {
	private List<FeedNotices> feed_notices = null;
	private List<News>feeds = null;
	
	/**
	 * The singular name in the accessors refers to the plural field feed_notices.
	 */
	public List<FeedNotices> getFeed_notice() {
		return feed_notices;
	}
	
	public void setFeed_notice(List<FeedNotices> feed_notice) {
		this.feed_notices = feed_notice;
	}

	public List<News> getFeeds() {
		return feeds;
	}

	public void setFeeds(List<News> feeds) {
		this.feeds = feeds;
	}


}
