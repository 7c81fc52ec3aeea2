/*
 * Settings screen that turns the "around me" option on and off. On creation it reads the stored
 * preference, sets the checkbox image and sends the current value to the server as "yes" or "no"
 * through ProfileSettingController, showing progress meanwhile. Each tap flips the stored
 * preference and the image, then sends the new value. Responses arrive at AroundMeHandler, which
 * closes the progress dialog on success or failure.
 */
package com.eltarix.pudding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.eltarix.pudding.controller.ProfileSettingController;
import com.eltarix.pudding.data.Profile;
import com.eltarix.pudding.data.ProfileSetting;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

public class AroundMeActivity extends BaseActivity {
	
	private static final PLog Log = new PLog("AroundMeActivity");
	
	private ImageView mAroundMeIv = null;
		
	private boolean mShare = false;
	
	ProfileSetting mProfileSetting = null;
	Profile mProfile = null;
	ProfileSettingController mProfileSettingController = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout, views and title menu are set up before super.onCreate is called at the end
		// of this method.
		setContentView(R.layout.around_me_activity);
		
		mAroundMeIv = (ImageView) findViewById(R.id.iv_aroundMe);

        // 퍼미션 관련
		mShare = PuddingPreference.getAroundMe();
        // The stored value is resent on every creation, so the server receives the local setting
        // even if it was not changed.
        if (mShare) {
			//app api aroun me view

			openProgressDialog();
			mProfileSettingController = new ProfileSettingController(new AroundMeHandler());
			mProfileSettingController.AroundMenSetting("yes");

	        mAroundMeIv.setBackgroundResource(R.drawable.setting_checkbox_on);
        } else {
			openProgressDialog();
	        mAroundMeIv.setBackgroundResource(R.drawable.setting_checkbox_off);
			mProfileSettingController = new ProfileSettingController(new AroundMeHandler());
			mProfileSettingController.AroundMenSetting("no");

        }
         
        mAroundMeIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AroundMeActivity.this.showDialog(DLG_PROGRESS);
				mShare = PuddingPreference.getAroundMe();
				// The preference and image change at once, before the server answers;
				// AroundMeHandler only closes the dialog and never changes them back.
				if (mShare) {
					mAroundMeIv.setBackgroundResource(R.drawable.setting_checkbox_off);
					PuddingPreference.setAroundMe(false);
					//app api aroun me view



					mProfileSettingController = new ProfileSettingController(new AroundMeHandler());
					mProfileSettingController.AroundMenSetting("no");

				}else { 	
					mAroundMeIv.setBackgroundResource(R.drawable.setting_checkbox_on);
					PuddingPreference.setAroundMe(true);

					//app api aroun me view

					mProfileSettingController = new ProfileSettingController(new AroundMeHandler());
					mProfileSettingController.AroundMenSetting("yes");

				}        		        			
			}
		});
        
        super.setCurrentActivityClass(getClass());
        super.setTopTitleMenu();
		super.onCreate(savedInstanceState);
	}

	public class AroundMeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PuddingSettings.PROTECTION_LOCATION_SUCCESS:
				Log.d("PROTECTION_LOCATION_SUCCESS");
				closeProgressDialog();

				break;
			case PuddingSettings.PROTECTION_LOCATION_FAIL:
				Log.d("PROTECTION_LOCATION_FAIL");
				// The failure carries its exception in msg.obj; when it is null, the error report
				// is skipped and only the dialog is closed.
				PuddingNetException pne = (PuddingNetException) msg.obj;
				if (pne != null)
					PuddingUtil.applyPuddingNetException(getApplicationContext(),
							PuddingSettings.PROTECTION_LOCATION_FAIL, pne);
				closeProgressDialog();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		mAroundMeIv = null;
		
		mProfileSetting = null;
		mProfile = null;
		mProfileSettingController = null;
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Delegates to the base class's onCreateOptionsMenu, so the menu content comes from
		// BaseActivity.
		return super.onCreateOptionsMenu(menu);
	}
}
