/*
 * Shows a list of popular photos with two choices: the new-face button opens NewhereActivity and
 * the login button opens LoginNativeActivity, and either one finishes this screen. onCreate opens
 * a progress dialog and asks PuddingController for the popular list. Results come back as Messages
 * to PopularHandler, which is created on the UI thread and so handles them on the main looper. The
 * handler fills the adapter, adds a footer once, updates each item's photo state when decoding
 * succeeds or fails, and closes the dialog. onDestroy recycles the adapter and sets it to null;
 * the handler checks for that null and drops late messages.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class PuddingCameraPopularActivity extends BaseActivity implements
		TopTitleMenu.OnTopTitleAreaClickListener {
	private static final PLog Log = new PLog("PuddingCameraPopularActivity");


	PuddingNewsReceiver mPushNewsReceiver = null;

	PopularListAdapter mPopularAdapter = null;
	
	ListView mPopularListView = null;
	RelativeLayout mRlNotice = null;
	TextView mTvNotice = null;
	ImageView mIvClose = null;

	List<Popular> mPopularList = null;
	/**
	 * Set to the adapter's count at the start of each handled message and then only logged.
	 */
	int mCurrentListSize = 0;
	PuddingController mPuddingController = null;
	boolean isCreate = false;

	LinearLayout mProfileDummy = null;
	String first = "";
	String extenalPath = "";
	
	BottomMenuGNB mBottomMenuGNB = null;	
	LinearLayout mSelectButton = null;
	LinearLayout mSelectNewFace = null;
	LinearLayout mSelectLogin = null;
	TextView mPopularStart = null;
	TextView mPopularLogin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setCurrentActivityClass(this.getClass());
		super.setContentView(R.layout.popular_activity2);

		// The dialog opens before the request and stays up until the handler receives a result and
		// closes it.
		openProgressDialog();

		mPopularListView = (ListView) findViewById(R.id.lv_popularList);
		mSelectButton = (LinearLayout) findViewById(R.id.ll_selectButton);
		mSelectNewFace = (LinearLayout) findViewById(R.id.ll_selectNewFace);
		mSelectLogin = (LinearLayout) findViewById(R.id.ll_selectLogin);
		mPopularStart = (TextView) findViewById(R.id.tv_popular_start);
		mPopularLogin = (TextView) findViewById(R.id.tv_popular_login);
		
		mPopularAdapter = new PopularListAdapter(this);

		// The handler is built here on the UI thread, so the controller's callbacks run on the
		// main thread, where views may be touched.
		mPuddingController = new PuddingController(new PopularHandler());
		mPuddingController.getPopular();
		
		super.setBottomGNB();
		mBottomMenuGNB = (BottomMenuGNB) findViewById(R.id.bmg_bottomMenu);
		// This global flag is set to true while the screen is created; nothing in this class sets
		// it back.
		PuddingSettings.setPucaPopularPhotoMode(true);
	
		
		super.setTopTitleMenu("PUDDINGCAMERA", this);
		
		// On this screen the usual bottom menu is hidden and the two select buttons are shown in
		// its place.
		mBottomMenuGNB.setVisibility(View.GONE);
		mSelectButton.setVisibility(View.VISIBLE);		
	
		mSelectNewFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The pressed colour and background are applied just before moving on to the next
				// screen.
				mPopularStart.setTextColor(Color.parseColor("#0693b1"));
				mSelectNewFace.setBackgroundResource(R.drawable.popular_bg_s1);
				Intent intent = new Intent(getApplicationContext(), NewhereActivity.class);
				startActivity(intent);
				// Finishing here means Back from the next screen does not return to this one.
				finish();
			}
		});
		
		mSelectLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopularLogin.setTextColor(Color.parseColor("#0693b1"));
				mSelectLogin.setBackgroundResource(R.drawable.popular_bg_s2);
				Intent intent = new Intent(getApplicationContext(), LoginNativeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.STARTED_EVENT, null);
		

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The adapter is recycled before being set to null, and PopularHandler returns early once it
	 * is null.
	 */
	@Override
	protected void onDestroy() {
		Log.d("onDestroy()");
		mPushNewsReceiver = null;

		if (mPopularAdapter != null) {
			Log.d("onPause()-mPopularAdapter.recycleAll()");
			mPopularAdapter.recycleAll();
		}
		mPopularAdapter = null;
		super.onDestroy();
	}

	/**
	 * The menu is cleared and rebuilt each time, so it always holds exactly one refresh item with
	 * id Menu.FIRST.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,
				getString(R.string.option_menu_refresh)).setIcon(
				R.drawable.optionm_refresh);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			refreshPopular("REFRESH");
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only "REFRESH" reopens the progress dialog; any other type reloads without one. Nothing
	 * happens when the controller is null.
	 */
	private void refreshPopular(String type) {
		if (mPuddingController != null) {
			Log.e("refreshTimeLine:" + System.currentTimeMillis());
			if (type.equals("REFRESH")) {
				openProgressDialog();
			}
			mPuddingController.getPopular();
		}
	}


	public class PopularHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			if (mPopularAdapter == null) {
				Log.d("mPopularGrid-null-return");
				return;
			} else {
				mCurrentListSize = mPopularAdapter.getCount();
			}

			int position;
			int imgLoadingType;
			Popular popular;
			switch (what) {

			// Decoding failures are only logged here, and the progress dialog stays open.
			case PuddingSettings.IMAGE_DECODING_FAIL:
				Log.d("PopularHandler-IMAGE_DECODING_FAIL");
				PuddingNetException obj = (PuddingNetException) msg.obj;
				position = msg.arg1;
				Log.d("Popular photo image decoding fail index=>" + position);
						break;
			case PuddingSettings.DATA_UPDATE_SUCCESS:
				Log.d("PopularHandler-DATA_UPDATE_SUCCESS");

				// Checking the footer count makes sure the dummy footer is added only once across
				// repeated refreshes. It is added before setAdapter, which older ListView versions
				// require.
				if (mPopularListView.getFooterViewsCount() < 1) {
					LayoutInflater inflater = (LayoutInflater) 
					getSystemService(LAYOUT_INFLATER_SERVICE);
					mProfileDummy = (LinearLayout) inflater.inflate(
							R.layout.list_dummy_footer, null, false);
					mPopularListView.addFooterView(mProfileDummy);
				}

				closeProgressDialog();
				// obj is cast to List<Popular> without a check. A null list returns after the
				// dialog is closed and leaves the adapter as it was.
				mPopularList = (List<Popular>) msg.obj;
				int listType = msg.arg1;

				if (mPopularList == null) {
					Log.d("TimeLine data none");
					return;
				}

				Log.d("CurrentSize adapter0=>" + mCurrentListSize + "," + listType);
				mPopularListView.setAdapter(mPopularAdapter);
				mPopularAdapter.setmPopularList(mPopularList);
				mPopularAdapter.notifyDataSetChanged();

				break;

			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:
				Log.d("PopularHandler-IMAGE_PHOTO_DECODING_FAIL");
				closeProgressDialog();

				obj = (PuddingNetException) msg.obj;

				position = msg.arg1;
				imgLoadingType = msg.arg2;
				Log.d("position:" + position + "-imgLoadingType:"
						+ imgLoadingType);
				Log.d("position:" + position);
				try {
					// A position outside the adapter throws; the catch logs it and the list is not
					// refreshed. A state of -1 marks the photo as failed, and 1 marks it as loaded
					// in the success case.
					popular = (Popular) mPopularAdapter.getItem(position);
					popular.setPhotoLoadingState(-1);
					Log.d("photo decode fail postion=>" + position);
					mPopularAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(e.getMessage(), "fail-position:" + position + e);
				}
				break;
			case PuddingSettings.DATA_UPDATE_FAIL:
				Log.d("TimeLineHandler-DATA_UPDATE_FAIL");
				closeProgressDialog();
				break;
			case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:
				Log.d("PopularHandler-IMAGE_PHOTO_DECODING_SUCCESS");
				closeProgressDialog();
				Bitmap bitmap = (Bitmap) msg.obj;
				position = msg.arg1;
				imgLoadingType = msg.arg2;
				Log.d("position:" + position + "-imgLoadingType:"
						+ imgLoadingType);

				try {
					popular = (Popular) mPopularAdapter.getItem(position);
					popular.setPhotoLoadingState(1);
					popular.setPhotoBitmap(bitmap);
					mPopularAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					Log.e(e.getMessage(), "err-position:" + position + e);
				}

				break;							
			// Any unknown message code just closes the dialog.
			default:
				closeProgressDialog();
				break;
			}

		}
	}
	

	@Override
	public void onLeftButtonClick(View view) {

	}

	@Override
	public void onRightButtonClick(View view) {

	}
	@Override
	public void onBackPressed() {
		// Sets the global close flag before exitApplication and the default Back handling.
		PuddingSettings.mIsClose = true;
		PuddingUtil.exitApplication(this);
		super.onBackPressed();		
	}	
}
