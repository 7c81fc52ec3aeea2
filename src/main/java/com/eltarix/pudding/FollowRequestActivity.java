/*
 * Fetches the user's pending follow-permission requests from the server and lists them. The fetch
 * goes through PrivacyController, whose reply arrives as a message on FollowListRequestHandler. On
 * success, the list view gets a new adapter over the returned Privacy list. The fetch is started
 * in onCreate, again in every onResume, and once more on back press.
 */
package com.eltarix.pudding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltarix.pudding.adapter.FollowRequestListAdapter;
import com.eltarix.pudding.controller.PrivacyController;
import com.eltarix.pudding.data.Privacy;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.util.List;

/**
 * 기능 : 나의 팔로잉 허가 요청 정보를 받아온다...
 *
 */
public class FollowRequestActivity extends BaseActivity {
	private final static PLog Log = new PLog("FollowRequestActivity");
	
	private LinearLayout mLinearLayoutFollowRequestColumn = null; 
	List<Privacy> mPrivacylist;
	private ListView mFollowRequestListView = null;
	private FollowRequestListAdapter mFollowRequestListAdapter = null;
	PrivacyController mPrivacyController = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_request_activity);
		
		super.setCurrentActivityClass(this.getClass());
		super.setTopTitleMenu(null);
		
		// onResume runs right after onCreate, so a fresh start issues this request twice.
		controlGetMyPrivacyFollowList();
		
	}

	public void controlGetMyPrivacyFollowList() {
		mPrivacyController = new PrivacyController(new FollowListRequestHandler());
		mPrivacyController.getMyPrivacyFollowList();
	}
	
	
	@Override
	protected void onResume() {
		controlGetMyPrivacyFollowList();
		super.onResume();
	}



	@Override
	public void onBackPressed() {
		controlGetMyPrivacyFollowList();
		super.onBackPressed();
	}

	/**
	 * Handles the list reply. On success with at least one entry, a new FollowRequestListAdapter
	 * replaces the list's adapter. An empty list leaves the view as it was, so entries from an
	 * earlier fetch stay shown.
	 */
	public class FollowListRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;

			switch (what) {

			case PuddingSettings.PRIVACY_FOLLOW_LIST_SUCCESS:
				Log.d("PRIVACY_FOLLOW_LIST_SUCCESS");
				mPrivacylist = (List<Privacy>)msg.obj;
			
				int count = mPrivacylist.size();
				Log.d("FollowRequestCount" + mPrivacylist.size()); // Follow request count
				if(mPrivacylist.size() > 0){
					mFollowRequestListView = (ListView)findViewById(R.id.listViewFollowRequestList);
					mFollowRequestListAdapter = new FollowRequestListAdapter(FollowRequestActivity.this, mPrivacylist);
					mFollowRequestListView.setAdapter(mFollowRequestListAdapter);
					
				}
				

				break;
				 
			case PuddingSettings.PRIVACY_FOLLOW_LIST_FAIL:
				Log.d("PRIVACY_FOLLOW_LIST_FAIL");
				// A failure may carry a PuddingNetException in obj, which is reported with code
				// -120 only when present.
				PuddingNetException pne = (PuddingNetException)msg.obj;
				if(pne != null) {
					PuddingUtil.applyPuddingNetException(getApplicationContext(), -120, pne);
				}
				break;

			}

		}
	};
	
}
