/*
 * Shows a list of popular items and a first-run notice, fetching the list through a
 * PuddingController that reports back by posting messages to a PopularHandler. onCreate opens a
 * progress dialog and starts the fetch. On DATA_UPDATE_SUCCESS the handler attaches the adapter
 * and hands it the list. Later photo-decode messages update the Popular at the given adapter
 * position. A PuddingNewsReceiver, registered only between onResume and onPause, feeds news counts
 * to MessagePushHandler for the title badge. onDestroy recycles and drops the adapter, after which
 * handler messages are ignored.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.adapter.PopularListAdapter;
import com.eltarix.pudding.controller.PuddingController;
import com.eltarix.pudding.data.Popular;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.receiver.PuddingNewsReceiver;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.BottomMenuGNB;
import com.eltarix.pudding.view.TopTitleMenu;

import java.util.List;

public class PopularActivity2 extends BaseActivity implements TopTitleMenu.OnTopTitleAreaClickListener {
	private static final PLog Log = new PLog("PopularActivity2");

	PuddingNewsReceiver mPushNewsReceiver = null;

	PopularListAdapter mPopularAdapter = null;

	ListView mPopularListView = null;

	RelativeLayout mRlNotice = null;

	TextView mTvNotice = null;

	ImageView mIvClose = null;

	List<Popular> mPopularList = null;

	/**
	 * Reset to the adapter's count at the start of every PopularHandler message; it is only
	 * written to the log.
	 */
	int mCurrentListSize = 0;

	PuddingController mPuddingController = null;

	/**
	 * True from onCreate until the first onResume clears it; only logged.
	 */
	boolean isCreate = false;

	LinearLayout mProfileDummy = null;
	
	/**
	 * Holds the SIGNUP intent extra; the value "FIRST" makes the notice visible at the end of
	 * onCreate.
	 */
	String first = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setCurrentActivityClass(getClass());
		super.setContentView(R.layout.popular_activity2);
		// The dialog stays up until PopularHandler closes it on success, fetch failure, a photo
		// decode result or an unknown message; IMAGE_DECODING_FAIL leaves it open.
		openProgressDialog();
		isCreate = true;
		mPopularListView = (ListView) findViewById(R.id.lv_popularList);
		mPopularAdapter = new PopularListAdapter(this);

		// The Handler is built in onCreate on the main thread, so its handleMessage runs there and
		// may touch views directly.
		mPuddingController = new PuddingController(new PopularHandler());
		mPuddingController.getPopular();
		// Created here but registered only in onResume, so news broadcasts are missed while the
		// activity is paused.
		mPushNewsReceiver = new PuddingNewsReceiver(new MessagePushHandler());
		super.setTopTitleMenu(this);
		super.setBottomGNB();
		mBottomMenuGNB = (BottomMenuGNB)findViewById(R.id.bmg_bottomMenu);
		first = getIntent().getStringExtra("SIGNUP");
		// Clearing photo mode makes onPrepareOptionsMenu fall through to the base menu and stops
		// onBackPressed from exiting the application.
		PuddingSettings.setPucaPopularPhotoMode(false);
		Log.d("PopularActivity2-first:" + first);
		mRlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
		mRlNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		mIvClose = (ImageView) findViewById(R.id.iv_close);
		mIvClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mRlNotice.setVisibility(View.GONE);
			}
		});
		mTvNotice = (TextView) findViewById(R.id.tv_notice);
		// Turns the notice text into HTML: newlines become breaks, {1} and {2} open and close a
		// pink font span, and {3} becomes a non-breaking space, so "a{1}b{2}" yields a<font
		// color='#ff457c'>b</font>.
		Spanned htmltext = Html.fromHtml(getResources().getString(R.string.intro_notice_text).replace("\n", "<br/>")
				.replace("{1}", "<font color='#ff457c'>").replace("{2}", "</font>")
				.replace("{3}", "&nbsp;"));
		mTvNotice.setText(htmltext);
		KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.POPULAR_EVENT, null);
		if(first != null && "FIRST".equals(first)) {
			mRlNotice.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Paired with unregisterReceiver in onPause; the badge is reloaded from preferences
		// because pushes that arrive while paused never reach the handler.
		registerReceiver(mPushNewsReceiver, new IntentFilter("com.eltarix.pudding.receiver.NEWS"));
		setLeftTitleNewsCnt(PuddingPreference.getNowBadgeCount());
		Log.d("onResume()-isCreate:" + isCreate);
		isCreate = false;

		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mPushNewsReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d("onDestroy()");

		mPushNewsReceiver = null;

		// recycleAll runs before the reference is dropped; once mPopularAdapter is null, any
		// PopularHandler message still queued from the controller returns at its first check.
		if (mPopularAdapter != null) {
			Log.d("onPause()-mPopularAdapter.recycleAll()");
			mPopularAdapter.recycleAll();
		}

		mPopularAdapter = null;

		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt every time the menu is shown, with a single refresh item whose id is Menu.FIRST.
		// In photo mode it returns true without calling super, so the base menu entries are not
		// added.
		menu.clear();

		MenuItem itemRefresh = menu.add(0, Menu.FIRST + 0, 0, getString(R.string.option_menu_refresh));
		itemRefresh.setIcon(R.drawable.optionm_refresh);
		
		if (PuddingSettings.isPucaPopularPhotoMode()) {
			return true;
		} else {
			return super.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case Menu.FIRST + 0:
			//새로고침
			refreshPopular("REFRESH");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the "REFRESH" type shows the progress dialog; other types fetch silently. The type must
	 * not be null, because equals is called on it.
	 */
	private void refreshPopular(String type) {
		if (null != mPuddingController) {
			Log.e("refreshTimeLine:" + System.currentTimeMillis());
			
			if(type.equals("REFRESH")) {
				openProgressDialog();
			}

			mPuddingController.getPopular();
		}
	}

	@Override
	public void onBackPressed() {
		// In photo mode, back flags mIsClose and asks PuddingUtil to exit the application;
		// super.onBackPressed still runs afterwards.
		if (PuddingSettings.isPucaPopularPhotoMode()) {
			PuddingSettings.mIsClose = true;
			PuddingUtil.exitApplication(this);
		}
		super.onBackPressed();
	}

	public class MessagePushHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int msgCnt = 0;

			// msg.obj must be an Integer. It is unboxed before the switch, so a message with a
			// null obj throws whatever its what value.
			msgCnt = (Integer) msg.obj;

			switch (what) {
			case 1: // 뉴스 새로운 메시지 왔을때
				setLeftTitleNewsCnt(msgCnt);
				break;
			}
		}
	}

	@Override
	public void onLeftButtonClick(View view) {
		Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRightButtonClick(View view) {
		Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
		startActivity(intent);
	}

	public class PopularHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			// Guards against messages that arrive after onDestroy has dropped the adapter.
			if (mPopularAdapter == null) {
				Log.d("mPopularGrid-null-return");
				return;
			}

			int position = 0;
			int imgLoadingType = 0;
			PuddingNetException errorMessage = null;
			mCurrentListSize = mPopularAdapter.getCount();
			
			switch (what) {

			case PuddingSettings.DATA_UPDATE_SUCCESS:
				Log.d("PopularHandler-DATA_UPDATE_SUCCESS");
				
				// The dummy footer is added only once, so repeated refreshes do not stack footers
				// under the list.
				if(mPopularListView.getFooterViewsCount() < 1) {
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mProfileDummy = (LinearLayout)inflater.inflate(R.layout.list_dummy_footer, null, false);
					mPopularListView.addFooterView(mProfileDummy);
				}
				
				closeProgressDialog();

				mPopularList = (List<Popular>) msg.obj;

				// arg1 carries a list type that is only logged.
				int listType = msg.arg1;
				if (mPopularList == null) {
					Log.d("TimeLine data none");
					
				} else {
					Log.d("CurrentSize adapter0=>" + mCurrentListSize + "," + listType);
					
					mPopularListView.setAdapter(mPopularAdapter);
					mPopularAdapter.setmPopularList(mPopularList);
					mPopularAdapter.notifyDataSetChanged();
				}

				break;

			case PuddingSettings.DATA_UPDATE_FAIL:
				Log.d("TimeLineHandler-DATA_UPDATE_FAIL");

				closeProgressDialog();
				break;

			// Only logs the failing index; the progress dialog and the list are left as they are.
			case PuddingSettings.IMAGE_DECODING_FAIL:
				Log.d("PopularHandler-IMAGE_DECODING_FAIL");

				errorMessage = (PuddingNetException) msg.obj;
				int index = msg.arg1;
				Log.d("Popular photo image decoding fail index=>" + index);
				break;

			case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:
				Log.d("PopularHandler-IMAGE_PHOTO_DECODING_SUCCESS");

				closeProgressDialog();

				Bitmap bitmap = (Bitmap) msg.obj;
				position = msg.arg1;
				imgLoadingType = msg.arg2;

				Log.d("position:" + position + "-imgLoadingType:" + imgLoadingType);

				// getItem with a position that no longer exists after the list was replaced
				// throws; the catch logs it instead of crashing the UI thread.
				try {
					Popular popular = (Popular) mPopularAdapter.getItem(position);
					// Loading state 1 marks a decoded photo; the failure branch below sets -1 for
					// the adapter to render.
					popular.setPhotoLoadingState(1);
					popular.setPhotoBitmap(bitmap); // 이미지 업데이트
					mPopularAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(e.getMessage(), "err-position:" + position + e);
				}

				break;

			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:
				Log.d("PopularHandler-IMAGE_PHOTO_DECODING_FAIL");

				closeProgressDialog();

				errorMessage = (PuddingNetException) msg.obj;
				position = msg.arg1;
				imgLoadingType = msg.arg2;

				Log.d("position:" + position + "-imgLoadingType:" + imgLoadingType);

				Log.d("position:" + position);

				try {
					Popular popular = (Popular) mPopularAdapter.getItem(position);
					popular.setPhotoLoadingState(-1);
					Log.d("photo decode fail postion=>" + position);
					mPopularAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(e.getMessage(), "fail-position:" + position + e);
				}
				
				
				break;

			default:
				closeProgressDialog();
				break;
			}

		}
	}

}
