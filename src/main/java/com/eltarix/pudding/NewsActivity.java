/*
 * Shows a two-tab news screen. The "me" tab lists the user's own news items with three notice
 * header slots above them, and the "following" tab lists feeds from followed users. Both list
 * fields look up the same view id, so the tabs share one ListView, and switching tabs swaps its
 * adapter and sends a fresh request through a NewsController. Each controller replies through its
 * own Handler, which fills the adapter, adds a "more" footer when a page overflows, and patches
 * decoded bitmaps into items. mFoucusMe records the visible tab and is read by both handlers and
 * by refresh, so every tab change must set it.
 */
package com.eltarix.pudding;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.adapter.NewsAdapter;
import com.eltarix.pudding.adapter.NewsFollowAdapter;
import com.eltarix.pudding.controller.NewsController;
import com.eltarix.pudding.controller.ProfileController;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.FeedList;
import com.eltarix.pudding.data.FeedNotices;
import com.eltarix.pudding.data.News;
import com.eltarix.pudding.data.NewsFollwing;
import com.eltarix.pudding.data.NewsNotices;
import com.eltarix.pudding.data.Profile;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.LinkEnabledTextView;
import com.eltarix.pudding.view.TopTitleMenu;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity implements LinkEnabledTextView.EventLinkClickListener, TopTitleMenu.OnTopTitleAreaClickListener {
	private static final PLog Log = new PLog("NewsActivity");

	private Button mMeBtn = null;
	private Button mFollowingBtn = null;
	private LinearLayout mMeLl = null;

	private ListView mNewsListView = null;
	private ListView mNewsFollowListView = null;
	private LinearLayout mNewsLinearListView = null;

	/**
	 * Text colour of the selected tab button; mStrColor, white, is used for the unselected one.
	 */
	final String mStrColorSelected = "#323232";
	final String mStrColor = "#ffffff";

	NewsController mNewsController = null;
	NewsAdapter mNewsAdapter = null;
	/**
	 * Adapter item count, taken at the start of every message by either handler; it is the base
	 * for turning an image reply's page-relative position into an adapter position.
	 */
	int mCurrentListSize = 0;
	/**
	 * Item count of the last page loaded, after the overflow item is dropped; for an appended
	 * page, adapter position = page position + mCurrentListSize - mAddListItem.
	 */
	int mAddListItem = 0;

	Profile mProfile = null;
	ProfileController mProfileController = null;

	private List<News> mNewsList = null;
	private NewsNotices mNewsNotice = null;
	private List<FeedNotices> mFeedNoticesList = null;

	LinearLayout mListFooterView = null;
	private TextView mLocationNoPicTxt = null;

	// ------------------ more view add photo list
	private LinearLayout mMoreView = null;
	/**
	 * Spinner and label inside mMoreView; the show and hide helpers toggle them so only one is
	 * visible at a time.
	 */
	private ProgressBar mMoreViewProgressBar = null;
	/**
	 * Footer attached in onCreate; the removeFooterView calls here name only mListFooterView and
	 * mMoreView, so it stays attached and always counts in getFooterViewsCount().
	 */
	private LinearLayout mDummyMoreView = null;
	private RelativeLayout mDataNoneView = null;
	TextView mMoreTextView = null;
	boolean mIsMoreViewExist = false;
	// ------------------

	boolean mFoucusMe = false;
	/**
	 * Newest photo id stored when the "me" tab was last loaded from the top; "more" requests on
	 * that tab pass this value instead of the preference, because a default load overwrites the
	 * preference with the new newest id.
	 */
	long mEnterInitFeedId = 0;

	// --------------- notice view
	LinearLayout mNewsNativeActivityList0 = null;
	LinearLayout mNewsNativeActivityList1 = null;
	LinearLayout mNewsNativeActivityList2 = null;
	LinearLayout mNewsFollowNativeActivityList = null;
	LinearLayout mNewsNoticeList0 = null;
	LinearLayout mNewsNoticeList1 = null;
	LinearLayout mNewsNoticeList2 = null;
	LinearLayout mNewsFollowNoticeList = null;
	ImageView mNewsNoticeIcon = null;
	LinkEnabledTextView mNewsNoticeTxt = null;
	LinkEnabledTextView mNewsFollowNoticeTxt = null;
	ImageView mNewsNoticeClose = null;
	ImageView mNewsFollowNoticeClose = null;

	List<LinearLayout> mNewsNativeActivityListList = new ArrayList<LinearLayout>();
	// -------------- notice view end

	String mFind = "";

	/**
	 * Shown in place of the list when a load has nothing to display; its message depends on the
	 * active tab.
	 */
	TextView mNoNewsTv = null;
	private List<FeedList> mFeedList = null;
	private NewsFollwing mNewsFollwing = null;
	private NewsFollowAdapter mNewsfollowAdapter = null;
	NewsController mNewsFollowController = null;

	LayoutInflater minflater = null;

	LinearLayout mHeaderDivider0 = null;
	LinearLayout mHeaderDivider1 = null;
	LinearLayout mHeaderDivider2 = null;
	LinearLayout mFollowHeaderDivider = null;

	/**
	 * All three notice headers, the follow header and the dummy footer are added before the first
	 * setAdapter call, which older ListView versions require. The first "me" request passes the
	 * stored newest photo id and 0 as its third argument, as the tab buttons and refresh do for a
	 * load from the top. super.onCreate runs last, after the activity class and title menu are
	 * handed to BaseActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.news_native_activity);
		String flag = getIntent().getStringExtra("FLAG");
		Log.d("NewsActivity-flag:" + flag);
		// Any non-empty FLAG extra logs an APP_START event; a missing or empty one sends nothing.
		if (flag != null && !"".equals(flag)) {
			sendLogMSG("APP_START");
		}

		mNewsLinearListView = (LinearLayout) findViewById(R.id.ll_newsList);
		mNewsListView = (ListView) findViewById(R.id.lv_newsList);
		mNewsListView.setDivider(null);
		// Same id as mNewsListView, so both fields hold one ListView and the tabs differ only by
		// the adapter set on it.
		mNewsFollowListView = (ListView) findViewById(R.id.lv_newsList);

		mMeBtn = (Button) findViewById(R.id.btn_me);
		mFollowingBtn = (Button) findViewById(R.id.btn_following);
		mMeLl = (LinearLayout) findViewById(R.id.ll_news);

		mMeLl.setBackgroundResource(R.drawable.profile_tab_btn_sel);

		mNoNewsTv = (TextView) findViewById(R.id.no_news_tv);

		mNewsListView.setHeaderDividersEnabled(false);

		// The screen opens on the "me" tab; the handlers and refresh branch on this flag.
		mFoucusMe = true;

		// add footer view for more button
		setDummyMoreView();
		mNewsListView.addFooterView(mDummyMoreView);

		minflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// ----------------- news notice native view

		mNewsNativeActivityList0 = (LinearLayout) minflater.inflate(R.layout.news_native_activity_list_notice, null, false);
		mNewsNativeActivityList1 = (LinearLayout) minflater.inflate(R.layout.news_native_activity_list_notice, null, false);
		mNewsNativeActivityList2 = (LinearLayout) minflater.inflate(R.layout.news_native_activity_list_notice, null, false);

		// addHeader fills these three slots by notice index, and the success handlers hide their
		// inner list and divider before each new load.
		mNewsListView.addHeaderView(mNewsNativeActivityList0);
		mNewsListView.addHeaderView(mNewsNativeActivityList1);
		mNewsListView.addHeaderView(mNewsNativeActivityList2);

		mNewsNoticeList0 = (LinearLayout) mNewsNativeActivityList0.findViewById(R.id.ll_newsNotiList);
		mHeaderDivider0 = (LinearLayout) mNewsNativeActivityList0.findViewById(R.id.ll_headerDivider);
		mNewsNoticeList1 = (LinearLayout) mNewsNativeActivityList1.findViewById(R.id.ll_newsNotiList);
		mHeaderDivider1 = (LinearLayout) mNewsNativeActivityList1.findViewById(R.id.ll_headerDivider);
		mNewsNoticeList2 = (LinearLayout) mNewsNativeActivityList2.findViewById(R.id.ll_newsNotiList);
		mHeaderDivider2 = (LinearLayout) mNewsNativeActivityList2.findViewById(R.id.ll_headerDivider);

		// ----------------- news following native view
		mNewsFollowNativeActivityList = (LinearLayout) minflater.inflate(R.layout.news_native_activity_list_notice, null, false);
		// This header lands on the same list as the three notice headers; it carries the fixed
		// follow-tab message and is hidden whenever the "me" tab is chosen.
		mNewsFollowListView.addHeaderView(mNewsFollowNativeActivityList);

		mNewsFollowNoticeList = (LinearLayout) mNewsFollowNativeActivityList.findViewById(R.id.ll_newsNotiList);
		mNewsNoticeIcon = (ImageView) mNewsFollowNativeActivityList.findViewById(R.id.iv_newsNoticeIcon);
		mNewsFollowNoticeTxt = (LinkEnabledTextView) mNewsFollowNativeActivityList.findViewById(R.id.tv_newsNoticeTxt);
		mNewsFollowNoticeTxt.setText(R.string.profile_follow_header_msg);
		mNewsFollowNoticeClose = (ImageView) mNewsFollowNativeActivityList.findViewById(R.id.iv_newsNoticeClose);
		mNewsNoticeIcon.setBackgroundResource(R.drawable.news_icon_notice);
		mFollowHeaderDivider = (LinearLayout) mNewsFollowNativeActivityList.findViewById(R.id.ll_headerDivider);
		// ----------------- news notice view end

		mNewsAdapter = new NewsAdapter(this);

		mNewsfollowAdapter = new NewsFollowAdapter(this);

		mNewsAdapter.setMoreViewClickListener(new ClickListener());

		mNewsListView.setAdapter(mNewsAdapter);

		// No-data footer; its text starts as the "me" message, and tabInit switches it to the
		// following message.
		mListFooterView = (LinearLayout) getLayoutInflater().inflate(R.layout.news_native_acitivity_no_list, null);
		mLocationNoPicTxt = (TextView) mListFooterView.findViewById(R.id.tv_profile_upload_txt);
		mLocationNoPicTxt.setText(R.string.news_no_data_me);

		// Each controller posts to its own handler; the Handler objects are created here on the UI
		// thread, so their messages are handled on it too.
		mNewsFollowController = new NewsController(new NewsFollowSettingHandler());
		openProgressDialog();
		mNewsController = new NewsController(new NewsSettingHandler());
		Log.d("PuddingPreference.getNewsLastPhotoId():" + PuddingPreference.getNewsLastPhotoId());
		mNewsController.NewsSetting("my/notice", PuddingPreference.getNewsLastPhotoId(), 0);
		callKissMatrics(KissMetrics.NEWS_ME_EVENT);
		// Read after the request is sent, but replies are only handled after onCreate returns, so
		// this still holds the pre-load value that "more" requests need once the first reply
		// replaces the preference.
		mEnterInitFeedId = PuddingPreference.getNewsLastPhotoId();

		mMeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabInit();

				mNewsFollowNoticeList.setVisibility(View.GONE);
				mFollowHeaderDivider.setVisibility(View.GONE);
				// Puts the "me" adapter back on the shared list, replacing the follow adapter;
				// notice headers reappear only when the reply runs addNoticeView.
				mNewsListView.setAdapter(mNewsAdapter);
				callKissMatrics(KissMetrics.NEWS_ME_EVENT);

				mMeLl.setBackgroundResource(R.drawable.profile_tab_btn_sel);
				mMeBtn.setTextColor(Color.parseColor(mStrColorSelected));
				mFollowingBtn.setTextColor(Color.parseColor(mStrColor));
				mNewsController.NewsSetting("my/notice", PuddingPreference.getNewsLastPhotoId(), 0);
				mFoucusMe = true;
			}
		});

		mFollowingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabInit();

				mNewsFollowListView.setAdapter(mNewsfollowAdapter);

				// The follow header shows only while the first-login flag is false, and the flag
				// is set right after, so later visits to this tab keep it hidden.
				if (PuddingPreference.isFirstLoginNews() == true) {
					mNewsFollowNoticeList.setVisibility(View.GONE);
					mFollowHeaderDivider.setVisibility(View.GONE);
				} else {
					mNewsFollowNoticeList.setVisibility(View.VISIBLE);
					mFollowHeaderDivider.setVisibility(View.VISIBLE);
				}
				PuddingPreference.setFirstLoginNews(true);

				callKissMatrics(KissMetrics.NEWS_FOLLOWING_EVENT);

				mMeLl.setBackgroundResource(R.drawable.profile_tab_btn_sel2);
				mMeBtn.setTextColor(Color.parseColor(mStrColor));
				mFollowingBtn.setTextColor(Color.parseColor(mStrColorSelected));

				// The "me" notice headers stay attached to the shared list, so their contents are
				// hidden while the following tab shows.
				mNewsNoticeList0.setVisibility(View.GONE);
				mHeaderDivider0.setVisibility(View.GONE);
				mNewsNoticeList1.setVisibility(View.GONE);
				mHeaderDivider1.setVisibility(View.GONE);
				mNewsNoticeList2.setVisibility(View.GONE);
				mHeaderDivider2.setVisibility(View.GONE);
				// Following always starts from the top: third argument 0, with the same stored
				// newest id the "me" tab uses.
				mNewsFollowController.NewsSetting("follower", PuddingPreference.getNewsLastPhotoId(), 0);
				mFoucusMe = false;
			}
		});

		// Closing the follow header only hides it; unlike notice headers, nothing is saved to
		// preferences.
		mNewsFollowNoticeClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNewsFollowNoticeList.setVisibility(View.GONE);
				mFollowHeaderDivider.setVisibility(View.GONE);
			}
		});

		super.setCurrentActivityClass(getClass());
		super.setTopTitleMenu(this);
		super.onCreate(savedInstanceState);
	}

	public void callKissMatrics(String msg) {
		// Records a named analytics event with no extra properties.
		KissMetrics.getInstance(getApplicationContext()).recordEventWithID(msg, null);
	}

	/**
	 * It initializes Get for the next retrieve data.
	 */
	private void tabInit() {
		// The dialog opened here is closed by the handler when the reply arrives; clearing the
		// adapter first keeps the previous tab's rows from showing under the new one.
		openProgressDialog();
		if (mNewsAdapter != null) {
			mNewsAdapter.recycleAll();
			mNewsAdapter.clearAll();
		}
		if (mNewsListView != null) {
			mNewsListView.setSelection(0);
		}
		hideMoreViewProgressBar();
		hideDataNoneView();

		// Set on every tab change, so after any switch, including back to "me", this footer
		// carries the following message.
		mLocationNoPicTxt.setText(R.string.news_no_data_following);
		// removeFooterView returns false for a view that is not attached, so both removals are
		// made without checking which footer is present.
		if (mNewsListView.getFooterViewsCount() >= 1) {
			mNewsListView.removeFooterView(mListFooterView);
			mNewsListView.removeFooterView(mMoreView);
		}
	}

	/**
	 * Offers each notice from the last reply to addHeader by index; indices 2 and up all land in
	 * the third slot, so only the last of those that are not dismissed stays there.
	 */
	private void addNoticeView() {
		if (mFeedNoticesList != null) {
			Log.d("mFeedNoticesList.size():" + mFeedNoticesList.size());

			for (int i = 0; i < mFeedNoticesList.size(); i++) {
				addHeader(i);
			}
		}
	}

	/**
	 * Shows notice i in its slot unless its fnid is in the dismissed-id preference. The stored
	 * list is split on commas and each part trimmed; a list without a comma is compared whole.
	 * Example: stored "4, 7" and fnid "7" returns early, leaving the slot hidden as the handler
	 * left it.
	 */
	private void addHeader(final int i) {
		mFind = mFeedNoticesList.get(i).getFnid();
		Log.d("PuddingPreference.getNewsNotiListId():" + PuddingPreference.getNewsNotiListId());
		if (PuddingPreference.getNewsNotiListId() == null || "".equals(PuddingPreference.getNewsNotiListId())) {
		} else {
			final String findlist = PuddingPreference.getNewsNotiListId();
			if (findlist.indexOf(",") != -1) {
				final String[] tempStr = findlist.split(",");
				for (int x = 0; x < tempStr.length; x++) {
					Log.d("mFind:" + mFind + "--tempStr[x].trim():" + tempStr[x].trim());
					if (mFind.equals(tempStr[x].trim())) {
						Log.d("mFind.equals(tempStr[x].trim())");
						return;
					}
				}
			} else {
				if (findlist.equals(mFind)) {
					return;
				}
			}
		}

		// Indices 0 and 1 pick their own slot; every other index goes to the third. Type "1"
		// notices get the event icon, all other types the notice icon.
		if (i == 0) {
			mNewsNoticeIcon = (ImageView) mNewsNativeActivityList0.findViewById(R.id.iv_newsNoticeIcon);
			mNewsNoticeTxt = (LinkEnabledTextView) mNewsNativeActivityList0.findViewById(R.id.tv_newsNoticeTxt);
			mNewsNoticeClose = (ImageView) mNewsNativeActivityList0.findViewById(R.id.iv_newsNoticeClose);
			if (mFeedNoticesList.get(i).getNotice_type().equals("1")) {
				mNewsNoticeIcon.setBackgroundResource(R.drawable.news_icon_event);
			} else {
				mNewsNoticeIcon.setBackgroundResource(R.drawable.news_icon_notice);
			}
			mNewsNativeActivityList0.setVisibility(View.VISIBLE);
			mNewsNoticeList0.setVisibility(View.VISIBLE);
			mHeaderDivider0.setVisibility(View.VISIBLE);
			// Copied because mFind changes on the next addHeader call; the close listener must
			// save this slot's own id.
			final String mF = mFind;
			mNewsNoticeClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("mFind:" + mF);
					removeOneHeader(mF);
					mNewsNoticeList0.setVisibility(View.GONE);
					mHeaderDivider0.setVisibility(View.GONE);
				}
			});
		} else if (i == 1) {
			mNewsNoticeIcon = (ImageView) mNewsNativeActivityList1.findViewById(R.id.iv_newsNoticeIcon);
			mNewsNoticeTxt = (LinkEnabledTextView) mNewsNativeActivityList1.findViewById(R.id.tv_newsNoticeTxt);
			mNewsNoticeClose = (ImageView) mNewsNativeActivityList1.findViewById(R.id.iv_newsNoticeClose);
			if (mFeedNoticesList.get(i).getNotice_type().equals("1")) {
				mNewsNoticeIcon.setBackgroundResource(R.drawable.news_icon_event);
			} else {
				mNewsNoticeIcon.setBackgroundResource(R.drawable.news_icon_notice);
			}
			mNewsNativeActivityList1.setVisibility(View.VISIBLE);
			mNewsNoticeList1.setVisibility(View.VISIBLE);
			mHeaderDivider1.setVisibility(View.VISIBLE);
			final String mF = mFind;
			mNewsNoticeClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("mFind:" + mF);
					removeOneHeader(mF);
					mNewsNoticeList1.setVisibility(View.GONE);
					mHeaderDivider1.setVisibility(View.GONE);
				}
			});
		} else {
			mNewsNoticeIcon = (ImageView) mNewsNativeActivityList2.findViewById(R.id.iv_newsNoticeIcon);
			mNewsNoticeTxt = (LinkEnabledTextView) mNewsNativeActivityList2.findViewById(R.id.tv_newsNoticeTxt);
			mNewsNoticeClose = (ImageView) mNewsNativeActivityList2.findViewById(R.id.iv_newsNoticeClose);
			if (mFeedNoticesList.get(i).getNotice_type().equals("1")) {
				mNewsNoticeIcon.setBackgroundResource(R.drawable.news_icon_event);
			} else {
				mNewsNoticeIcon.setBackgroundResource(R.drawable.news_icon_notice);
			}
			mNewsNativeActivityList2.setVisibility(View.VISIBLE);
			mNewsNoticeList2.setVisibility(View.VISIBLE);
			mHeaderDivider2.setVisibility(View.VISIBLE);
			final String mF = mFind;
			mNewsNoticeClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("mFind:" + mF);
					removeOneHeader(mF);
					mNewsNoticeList2.setVisibility(View.GONE);
					mHeaderDivider2.setVisibility(View.GONE);
				}
			});
		}

		Log.d("mFeedNoticesList.get(" + i + ").getMessage():" + mFeedNoticesList.get(i).getMessage());
		String msg = mFeedNoticesList.get(i).getMessage();

		// more : [R.string.news_noti_read_more]
		String link_url = mFeedNoticesList.get(i).getNotice_url();
		if (link_url != null && link_url.length() > 0) {
			String txt = getResources().getString(R.string.news_noti_read_more);
			msg += " [" + txt + "]";
		}
		mNewsNoticeTxt.setLinkTextColor(Color.rgb(135, 65, 103));
		// The notice index is passed on so the link callback can fetch the same FeedNotices entry
		// by position.
		mNewsNoticeTxt.gatherLinksForNewsNotice(msg, i);
		mNewsNoticeTxt.setOnEventLinkClickListener(this);

		// Installs LinkMovementMethod only when links are clickable and some other movement method
		// is in place, so taps on links reach the listener; an existing LinkMovementMethod is
		// kept.
		final MovementMethod m = mNewsNoticeTxt.getMovementMethod();
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			Log.d("mNewsNoticeTxt.getLinksClickable():" + mNewsNoticeTxt.getLinksClickable());
			if (mNewsNoticeTxt.getLinksClickable()) {
				mNewsNoticeTxt.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/**
	 * Remembers a closed notice id, trimming ids that are much older than it.
	 */
	private void removeOneHeader(final String find) {
		// Ids are parsed as ints, so a non-numeric id throws NumberFormatException. With two or
		// more stored ids, save ends as the last entry, in stored order, more than 11 below the
		// closed id, and the list is cut to start at its first textual match. Example: stored
		// "3,5,20", closing 25: 14 > 3 and 14 > 5, save = 5, list becomes "5,20", saved as
		// "5,20,25". A single stored id is never trimmed.
		Log.d("mFind:" + find);
		if (PuddingPreference.getNewsNotiListId() == null || "".equals(PuddingPreference.getNewsNotiListId())) {
			PuddingPreference.setNewsNotiListId(find);
		} else {
			String findlist = PuddingPreference.getNewsNotiListId();
			final int ifind = Integer.parseInt(find);
			int save = 0;
			int comp = 0;
			int idx = 0;
			if (findlist.indexOf(",") != -1) {
				final String[] tempStr = findlist.split(",");
				for (int x = 0; x < tempStr.length; x++) {
					Log.d("mFind:" + mFind + "--tempStr[x].trim():" + tempStr[x].trim());
					comp = Integer.parseInt(tempStr[x].trim());
					if (ifind - 11 > comp) {
						save = comp;
					}
				}
				if (save > 0) {
					idx = findlist.indexOf(String.valueOf(save));
					if (idx != -1) {
						findlist = findlist.substring(idx, findlist.length());
						Log.d("findlist:" + findlist);
					}
				}
			}
			PuddingPreference.setNewsNotiListId(findlist + "," + find);
		}
	}

	/**
	 * Finds the no-data area inside the dummy footer on first use and caches it; both helpers rely
	 * on setDummyMoreView having run, which onCreate does before any reply.
	 */
	private void showDataNoneView() {
		if (mDataNoneView == null && mDummyMoreView != null)
			mDataNoneView = (RelativeLayout) mDummyMoreView.findViewById(R.id.ll_dataNoneArea);

		mDataNoneView.setVisibility(View.VISIBLE);
	}

	private void hideDataNoneView() {
		if (mDataNoneView == null && mDummyMoreView != null)
			mDataNoneView = (RelativeLayout) mDummyMoreView.findViewById(R.id.ll_dataNoneArea);

		mDataNoneView.setVisibility(View.GONE);
	}

	/**
	 * Inflates the dummy footer that holds the no-data area.
	 */
	private void setDummyMoreView() {
		// Inflated once; later calls keep the same view, which stays attached as a footer.
		if (mDummyMoreView == null) {
			mDummyMoreView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_more_view_dummy_footer, null,
					false);
		}
	}

	/**
	 * Builds the "more" footer on the first overflowing page and reuses it afterwards; each
	 * handler that attaches it replaces its click listener.
	 */
	private void setMoreView() {
		if (mMoreView == null) {
			mMoreView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_more_view_footer, null, false);
			mMoreViewProgressBar = (ProgressBar) mMoreView.findViewById(R.id.pb_moreViewProgress);
			mMoreTextView = (TextView) mMoreView.findViewById(R.id.tv_listMoreViewText);
		}
	}

	/**
	 * While a page loads the footer is made unclickable so taps are ignored;
	 * hideMoreViewProgressBar restores it. Both do nothing until setMoreView has run.
	 */
	private void showMoreViewProgressBar() {
		if (mMoreView != null)
			mMoreView.setClickable(false);

		if (mMoreViewProgressBar != null) {
			mMoreTextView.setVisibility(View.GONE);
			mMoreViewProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideMoreViewProgressBar() {
		if (mMoreView != null)
			mMoreView.setClickable(true);

		if (mMoreViewProgressBar != null) {
			mMoreTextView.setVisibility(View.VISIBLE);
			mMoreViewProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The left title button has no action; the right one closes the screen.
	 */
	@Override
	public void onLeftButtonClick(View view) {

	}

	@Override
	public void onRightButtonClick(View view) {
		finish();
	}

	/**
	 * Releases the "me" adapter's items and drops the tab views; this method does not touch the
	 * follow adapter.
	 */
	@Override
	protected void onDestroy() {
		Log.d("NewsActivity-onDestroy");

		if (mNewsAdapter != null) {
			mNewsAdapter.recycleAll();
			mNewsAdapter.clearAll();
		}

		mMeBtn = null;
		mFollowingBtn = null;
		mMeLl = null;
		super.onDestroy();
	}

	/**
	 * Each resume cancels the notification with id 1792; an exception from cancel is printed and
	 * ignored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dispatchNotification(getIntent());
	}

	/**
	 * Leaving the screen resets the stored badge count to 0.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PuddingPreference.setNowBadgeCount(0);
		Log.d("PuddingPreference.getNowBadgeCount():" + PuddingPreference.getNowBadgeCount());
	}

	private void dispatchNotification(Intent intent) {
		intent.getAction();

		NotificationManager systemService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			systemService.cancel(1792);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the menu on every preparation with ids 1 refresh, 5 timeline and 3 settings;
	 * onOptionsItemSelected acts on 1 and 5 and hands every item to the superclass afterwards.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItemRefresh = null;
		MenuItem menuItemSetting = null;
		MenuItem menuItemNews = null;

		menu.clear();
		menuItemRefresh = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.option_menu_refresh));
		menuItemRefresh.setIcon(R.drawable.optionm_refresh);

		menuItemNews = menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.Timeline));
		menuItemNews.setIcon(R.drawable.optionm_home);

		menuItemSetting = menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.option_menu_setting));
		menuItemSetting.setIcon(R.drawable.optionm_setting);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		int id = item.getItemId();
		switch (id) {

		case 1:
			// Refresh reloads the visible tab from the top; on "me" it also re-captures
			// mEnterInitFeedId so later "more" pages use the same id as this load.
			tabInit();

			if (mFoucusMe) {
				mEnterInitFeedId = PuddingPreference.getNewsLastPhotoId();
				mNewsController.NewsSetting("my/notice", PuddingPreference.getNewsLastPhotoId(), 0);
			} else {
				mNewsFollowController.NewsSetting("follower", PuddingPreference.getNewsLastPhotoId(), 0);
			}
			break;

		case 5:
			intent = new Intent(this.getApplicationContext(), TimeLineActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dispatches a tapped token by its first character: '[' opens the notice URL, '#' opens the
	 * tag list for the text after the mark, '@' opens that user's profile. Empty text is ignored.
	 * position indexes mFeedNoticesList from the latest reply.
	 */
	@Override
	public void onEventLinkClick(View textView, int clickIndex, String clickedString, int position) {
		if (clickedString == null || clickedString.length() == 0) {
			return;
		}
		FeedNotices notice = mFeedNoticesList.get(position);
		if (notice != null) {
			final String noticeType = notice.getNotice_type();

			// check whether it is tag ? or user_name ?
			final char mark = clickedString.charAt(0);

			if (mark == '[') {
				String url = notice.getNotice_url();

				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = "http://" + url;

				// Type "2" opens the URL in a browser, type "1" hands it to SNSActivity; other
				// types do nothing.
				if (noticeType.equals("2")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} else if (noticeType.equals("1")) {
					// Wakeup SNSActivity
					Intent intent = new Intent(this.getApplicationContext(), SNSActivity.class);
					intent.putExtra("URL", url);
					intent.putExtra("TYPE", "news");
					startActivity(intent);
				}
			} else if (mark == '#') {
				// Wakeup mTagListActivity
				Intent intent = new Intent(this.getApplicationContext(), TagListActivity.class);

				intent.putExtra("SEARCH_TAG", clickedString.substring(1));
				intent.putExtra("SEARCH_TYPE", TagController.SEARCH_TYPE_TAG_LIST);
				startActivity(intent);
			} else if (mark == '@') {
				// Wakeup ProfileMainActivity
				Intent intent = new Intent(this.getApplicationContext(), ProfileMainActivity.class);
				intent.putExtra("SEARCH_FROM", "name");
				intent.putExtra("USER_NAME", clickedString.substring(1));
				startActivity(intent);
			}
		}
	}

	/**
	 * Handles replies for the "me" tab: list results and photo and profile bitmaps, by their
	 * PuddingSettings reply codes.
	 */
	public class NewsSettingHandler extends Handler {
		/**
		 * mCurrentListSize is read before the switch, so image positions map against the adapter
		 * size at the moment each reply arrives. Any exception inside closes the progress dialog
		 * and is logged instead of propagating.
		 */
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;

			if (mNewsAdapter != null) {
				int position = 0;
				News news = null;
				Bitmap bitmap = null;
				int listType = 0;
				int imgLoadingType = 0;
				int listCount = 0;
				int footerViewCount = 0;

				mCurrentListSize = mNewsAdapter.getCount();

				try {
					switch (what) {

					case PuddingSettings.NEWS_UPDATE_SUCCESS: {

						Log.d("NEWS_UPDATE_SUCCESS");
						// On "me" the reply carries both news and notices; otherwise it is a bare
						// news list and notices are cleared.
						if (mFoucusMe) {
							mNewsNotice = (NewsNotices) msg.obj;
							mNewsList = mNewsNotice.getFeeds();
							mFeedNoticesList = mNewsNotice.getFeed_notice();
						} else {
							mNewsList = (List<News>) msg.obj;
							mFeedNoticesList = null;
						}

						hideMoreViewProgressBar();
						hideDataNoneView();

						try {
							footerViewCount = mNewsListView.getFooterViewsCount();
							// The dummy footer keeps this count at 1 or more, so both removals run
							// on each success; the catch only logs.
							if (footerViewCount >= 1) {
								mNewsListView.removeFooterView(mListFooterView);
								mNewsListView.removeFooterView(mMoreView);
							}
						} catch (Exception e) {
							Log.d("footerViewCount-err:" + footerViewCount);
						}

						// Notice headers are hidden before deciding what to show; addNoticeView
						// re-shows the ones not dismissed.
						mNewsNoticeList0.setVisibility(View.GONE);
						mHeaderDivider0.setVisibility(View.GONE);
						mNewsNoticeList1.setVisibility(View.GONE);
						mHeaderDivider1.setVisibility(View.GONE);
						mNewsNoticeList2.setVisibility(View.GONE);
						mHeaderDivider2.setVisibility(View.GONE);

						listType = msg.arg1;

						Log.d("mNewsList:" + String.valueOf(mNewsList) + "-mFeedNoticesList:" + String.valueOf(mFeedNoticesList));
						// Nothing at all arrived: a default load (arg1 1) hides the list and shows
						// the no-data footer and text; any other type leaves the list as it was.
						if ((mNewsList == null || mNewsList.size() == 0) && (mFeedNoticesList == null || mFeedNoticesList.size() == 0)) {

							if (listType == 1) {
								mNewsListView.addFooterView(mListFooterView);
								mNewsListView.setAdapter(mNewsAdapter);
								mNewsListView.setVerticalScrollBarEnabled(false);
								mNewsListView.setDivider(null);
								mNewsListView.setVisibility(View.GONE);

								mNoNewsTv.setVisibility(View.VISIBLE);
								if (mFoucusMe) {
									mNoNewsTv.setText(R.string.news_no_data_me);
								} else {
									mNoNewsTv.setText(R.string.news_no_data_following);
								}
								closeProgressDialog();
							}
							break;
						} else {
							mNewsListView.setVisibility(View.VISIBLE);
							mNoNewsTv.setVisibility(View.GONE);
						}

						listCount = mNewsList.size();

						// More than 20 items signals another page: the extra last item is dropped
						// and the "more" footer added. Example: 21 items arrive, 20 are shown and
						// the footer appears; exactly 20 adds no footer.
						if ((listCount > 20)) {
							Log.d("LIST_COUNT_PER_PAGE");
							mNewsList.remove(listCount - 1);
							mAddListItem = listCount - 1;
							setMoreView();

							mNewsListView.addFooterView(mMoreView);
							mMoreView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.d("setOnClickListenermMoreView");

									showMoreViewProgressBar();
									if (mFoucusMe) {
										// "me" pages use the id captured at entry plus the
										// adapter's last photo id; following uses 0 in place of
										// the entry id.
										mNewsController.NewsSetting("my/notice", mEnterInitFeedId, mNewsAdapter.getLastPhotoId());
									} else {
										mNewsController.NewsSetting("follower", 0, mNewsAdapter.getLastPhotoId());
									}
								}
							});
						}

						if (mFoucusMe) {

							if (mFeedNoticesList != null) {
								addNoticeView();
							}

							// If every notice slot ended up hidden because each was dismissed, and
							// no news came, the empty text shows even though the reply held
							// notices.
							if ((mNewsList == null || mNewsList.size() == 0) && mNewsNoticeList0.getVisibility() == View.GONE && mNewsNoticeList1.getVisibility() == View.GONE
									&& mNewsNoticeList2.getVisibility() == View.GONE) {

								mNoNewsTv.setVisibility(View.VISIBLE);
								if (mFoucusMe) {
									mNoNewsTv.setText(R.string.news_no_data_me);
								} else {
									mNoNewsTv.setText(R.string.news_no_data_following);
								}
								closeProgressDialog();
								break;
							}
						}

						// Overwrites the value set above with the page size after the drop, e.g.
						// 20 for a 21-item reply.
						mAddListItem = mNewsList.size();
						// Type 1 replaces the adapter contents and scrolls to the top; type 2
						// appends the page.
						if (listType == 1) {
							Log.d("TIME_LINE_DEFAULT_TYPE");
							mNewsAdapter.setNewsList(mNewsList);
							mNewsAdapter.notifyDataSetChanged();
							mNewsListView.setSelection(0);
						} else if (listType == 2) {
							Log.d("TIME_LINE_MORE_TYPE");
							mNewsAdapter.addNewsList(mNewsList);
							mNewsAdapter.notifyDataSetChanged();

							mIsMoreViewExist = false;
						}

						// Only a default "me" load advances the stored newest id; on the other tab
						// mEnterInitFeedId is reset from the preference.
						if (mFoucusMe) {
							if (listType == 1) {
								PuddingPreference.setNewsLastPhotoId(mNewsAdapter.getNewsLastPhotoId());
							}
						} else {
							mEnterInitFeedId = PuddingPreference.getNewsLastPhotoId();
						}

						closeProgressDialog();
						break;
					}

					case PuddingSettings.NEWS_UPDATE_FAIL:
						Log.d("DATA_UPDATE_FAIL");

						hideMoreViewProgressBar();

						// A count above 1 means a footer besides the dummy is attached, so the
						// "more" footer is dropped after a failed page.
						if (mNewsListView.getFooterViewsCount() > 1) {
							mNewsListView.removeFooterView(mMoreView);
						}

						if (!mFoucusMe) {
							mEnterInitFeedId = PuddingPreference.getNewsLastPhotoId();
						}

						closeProgressDialog();
						break;

					// arg1 is the item's position within the page that requested the image and
					// arg2 that page's list type; type 2 positions are shifted by mCurrentListSize
					// - mAddListItem. Example: 40 items after a 20-item append, page position 3
					// maps to 3 + 40 - 20 = 23. Positions past the last item are dropped.
					case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:

						if (mFoucusMe) {
							Log.e("IMAGE_PHOTO_DECODING_SUCCESS");
							closeProgressDialog();
							bitmap = (Bitmap) msg.obj;
							position = msg.arg1;
							imgLoadingType = msg.arg2;

							if (mNewsList != null && mNewsList.size() != 0) {
								if (imgLoadingType == 2) {
									position += mCurrentListSize - mAddListItem;
								}

								Log.d("IMAGE_PHOTO_DECODING_SUCCESS", mNewsList.size() + " " + position + " " + mCurrentListSize + " " + mAddListItem);

								if (!(mCurrentListSize - 1 < position)) {
									news = (News) mNewsAdapter.getItem(position);
									news.setPhotoLoadingState(1);
									news.setPhotoBitmap(bitmap);
									mNewsAdapter.notifyDataSetChanged();
								}
							}
						}
						break;

					// A failed decode reports the exception through PuddingUtil and marks the
					// item's loading state -1 after the same position shift.
					case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:
						Log.e("IMAGE_PHOTO_DECODING_FAIL");
						closeProgressDialog();
						PuddingNetException pne = (PuddingNetException) msg.obj;
						PuddingUtil.applyPuddingNetException(getApplicationContext(), 0, pne);

						position = msg.arg1;
						imgLoadingType = msg.arg2;

						if (imgLoadingType == 2) {
							position += mCurrentListSize - mAddListItem;
						}

						news = (News) mNewsAdapter.getItem(position);
						news.setPhotoLoadingState(-1);
						mNewsAdapter.notifyDataSetChanged();
						break;

					// Profile bitmaps for the "me" tab; the _NEWS_FOLLOWER cases are the following-tab
					// versions of photo and profile and are ignored while the "me" tab is shown.
					case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS:
						if (mFoucusMe) {
							Log.e("IMAGE_PROFILE_DECODING_PHOTO_SUCCESS");
							bitmap = (Bitmap) msg.obj;
							position = msg.arg1;
							imgLoadingType = msg.arg2;

							if (mNewsList != null && mNewsList.size() != 0) {
								if (imgLoadingType == 2) {
									position += mCurrentListSize - mAddListItem;
								}

								Log.d("IMAGE_PHOTO_DECxODING_SUCCESS", mNewsList.size() + " " + position + " " + mCurrentListSize + " " + mAddListItem);

								if (!(mCurrentListSize - 1 < position)) {
									news = (News) mNewsAdapter.getItem(position);
									news.setProfileBitmap(bitmap);
									mNewsAdapter.notifyDataSetChanged();
								}
							}
						}
						break;

					case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS_NEWS_FOLLOWER:
						if (!mFoucusMe) {
							Log.e("IMAGE_PROFILE_DECODING_PHOTO_SUCCESS");
							bitmap = (Bitmap) msg.obj;
							position = msg.arg1;
							imgLoadingType = msg.arg2;

							if (mNewsList != null && mNewsList.size() != 0) {
								if (imgLoadingType == 2) {
									position += mCurrentListSize - mAddListItem;
								}

								Log.d("IMAGE_PHOTO_DECxODING_SUCCESS", mNewsList.size() + " " + position + " " + mCurrentListSize + " " + mAddListItem);

								if (!(mCurrentListSize - 1 < position)) {
									news = (News) mNewsAdapter.getItem(position);
									news.setProfileBitmap(bitmap);
									mNewsAdapter.notifyDataSetChanged();
								}
							}
						}
						break;

					case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS_NEWS_FOLLOWER:
						if (!mFoucusMe) {
							Log.e("IMAGE_PHOTO_DECODING_SUCCESS");
							closeProgressDialog();
							bitmap = (Bitmap) msg.obj;
							position = msg.arg1;
							imgLoadingType = msg.arg2;

							if (mNewsList != null && mNewsList.size() != 0) {
								if (imgLoadingType == 2) {
									position += mCurrentListSize - mAddListItem;
								}

								Log.d("IMAGE_PHOTO_DECODING_SUCCESS", mNewsList.size() + " " + position + " " + mCurrentListSize + " " + mAddListItem);

								if (!(mCurrentListSize - 1 < position)) {
									news = (News) mNewsAdapter.getItem(position);
									news.setPhotoLoadingState(1);
									news.setPhotoBitmap(bitmap);
									mNewsAdapter.notifyDataSetChanged();
								}
							}
						}
						break;
					// Any other code stops the "more" spinner and closes the dialog.
					default:
						hideMoreViewProgressBar();
						closeProgressDialog();
						break;
					}
				} catch (Exception e) {
					closeProgressDialog();
					Log.e("exception:" + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Expands a collapsed group: every item whose grouped value equals groupNum is set to 0, then
	 * the list is handed back to the adapter and redrawn. groupCount and Position are only logged.
	 */
	public class ClickListener implements LinkEnabledTextView.MoreViewClickListener {
		@Override
		public void onMoreViewClick(int groupCount, int groupNum, int Position) {

			List<News> moreViewList = mNewsAdapter.getNewsList();

			for (int i = 0; i < moreViewList.size(); i++) {
				if (moreViewList.get(i).getGrouped() == groupNum) {
					moreViewList.get(i).setGrouped(0);
				}
			}

			Log.d("MoreViewClickListener" + "moreViewList : " + moreViewList.size() + "Position : " + Position + "groupNum : " + groupNum + "groupCount : " + groupCount);
			mNewsAdapter.setNewsList(moreViewList);
			mNewsAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Follow-tab counterpart of NewsSettingHandler working on mNewsfollowAdapter; it has no image
	 * cases, so every other code falls to default. It writes the same mCurrentListSize and
	 * mAddListItem fields as the "me" handler.
	 */
	public class NewsFollowSettingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			if (mNewsfollowAdapter != null) {
				int listType = 0;
				int listCount = 0;
				int footerViewCount = 0;

				mCurrentListSize = mNewsfollowAdapter.getCount();

				try {
					switch (what) {

					case PuddingSettings.NEWS_UPDATE_SUCCESS:

						Log.d("NEWS_UPDATE_SUCCESS");
						// The reply is a NewsFollwing; its getListCount decides emptiness and
						// paging, and notices are cleared since this tab has none.
						mNewsFollwing = (NewsFollwing) msg.obj;
						mFeedList = mNewsFollwing.getFeedList();
						mFeedNoticesList = null;

						hideMoreViewProgressBar();
						hideDataNoneView();

						try {
							footerViewCount = mNewsFollowListView.getFooterViewsCount();
							if (footerViewCount >= 1) {
								mNewsFollowListView.removeFooterView(mListFooterView);
								mNewsFollowListView.removeFooterView(mMoreView);
							}
						} catch (Exception e) {
							Log.d("footerViewCount-err:" + footerViewCount);
						}

						mNewsNoticeList0.setVisibility(View.GONE);
						mHeaderDivider0.setVisibility(View.GONE);
						mNewsNoticeList1.setVisibility(View.GONE);
						mHeaderDivider1.setVisibility(View.GONE);
						mNewsNoticeList2.setVisibility(View.GONE);
						mHeaderDivider2.setVisibility(View.GONE);

						listType = msg.arg1;

						Log.d("mFeedList:" + String.valueOf(mFeedList));

						// With notices null, emptiness depends on the list count alone; only a
						// default load shows the no-data state.
						if ((mNewsFollwing == null || mNewsFollwing.getListCount() == 0) && (mFeedNoticesList == null || mFeedNoticesList.size() == 0)) {

							if (listType == 1) {
								mNewsFollowListView.addFooterView(mListFooterView);
								mNewsFollowListView.setAdapter(mNewsfollowAdapter);
								mNewsFollowListView.setVerticalScrollBarEnabled(false);
								mNewsFollowListView.setDivider(null);
								mNewsFollowListView.setVisibility(View.GONE);

								mNoNewsTv.setVisibility(View.VISIBLE);
								mNoNewsTv.setText(R.string.news_no_data_following);
								closeProgressDialog();
							}
							break;
						} else {
							listCount = mNewsFollwing.getListCount();
							// mNewsListView is the same view as mNewsFollowListView, so this makes
							// the follow list visible.
							mNewsListView.setVisibility(View.VISIBLE);
							mNoNewsTv.setVisibility(View.GONE);
						}

						// Same paging rule as the "me" tab; this footer's listener always requests
						// followers from 0 with the follow adapter's last photo id.
						if ((listCount > 20)) {
							Log.d("LIST_COUNT_PER_PAGE");
							mNewsFollwing.getFeedList().remove(listCount - 1);
							mAddListItem = listCount - 1;
							setMoreView();

							mNewsFollowListView.addFooterView(mMoreView);
							mMoreView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.d("setOnClickListenermMoreView");

									showMoreViewProgressBar();
									mNewsFollowController.NewsSetting("follower", 0, mNewsfollowAdapter.getLastPhotoId());
								}
							});
						}

						mAddListItem = mNewsFollwing.getListCount();
						if (listType == 1) {
							Log.d("TIME_LINE_DEFAULT_TYPE");
							mNewsfollowAdapter.setNewsList(mNewsFollwing.getFeedList());
							mNewsfollowAdapter.notifyDataSetChanged();
							mNewsFollowListView.setSelection(0);
						} else if (listType == 2) {
							Log.d("TIME_LINE_MORE_TYPE");
							mNewsfollowAdapter.addNewsList(mNewsFollwing.getFeedList());
							mNewsfollowAdapter.notifyDataSetChanged();

							mIsMoreViewExist = false;
						}

						// Each follow success re-reads the stored newest id into mEnterInitFeedId,
						// as the "me" handler does when the following tab is active.
						mEnterInitFeedId = PuddingPreference.getNewsLastPhotoId();

						closeProgressDialog();
						break;

					case PuddingSettings.NEWS_UPDATE_FAIL:
						Log.d("DATA_UPDATE_FAIL");
						hideMoreViewProgressBar();

						// Same rule as the "me" failure case: only a footer beyond the dummy is
						// removed.
						if (mNewsFollowListView.getFooterViewsCount() > 1) {
							mNewsFollowListView.removeFooterView(mMoreView);
						}

						if (!mFoucusMe) {
							mEnterInitFeedId = PuddingPreference.getNewsLastPhotoId();
						}

						closeProgressDialog();
						break;

					default:
						hideMoreViewProgressBar();
						closeProgressDialog();
						break;
					}
				} catch (Exception e) {
					closeProgressDialog();
					Log.e("exception:" + e.getMessage(), e);
				}
			}
		}
	}

}
