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

/**
 * Description : 원본 사진 저장 기능 설정, 사진 필터 저장 기능 설정, around me 기능 설정 
 * layout : original_photo_activity.xml
 */
public class OriginalPhotoActivity extends BaseActivity {

	private static final PLog Log = new PLog("OriginalPhotoActivity"); //$NON-NLS-1$
	/**
	 * 원본 사진 저장 ImageView
	 */
	private ImageView mOriginalPhotoIv = null;
	
	/**
	 * 원본 사진 저장 변수
	 */
	private boolean mOriginal = false;
	/**
	 * 사진 필터 저장 ImageView
	 */
	private ImageView mFilterPhotoIv = null;
	
	/**
	 * 사진 필터 저장 변수
	 */
	private boolean mFilter = false;
	
	/**
	 *around me ImageView
	 */
	private ImageView mAroundMeIv = null;
	
	/**
	 * around me 변수
	 */
	private boolean mShare = false;
	
	ProfileSetting mProfileSetting = null;
	Profile mProfile = null;
	/**
	 * around me 설정을 서버에 전달하는 클래스
	 */
	ProfileSettingController mProfileSettingController = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.original_photo_activity);
		
		mOriginalPhotoIv = (ImageView) findViewById(R.id.iv_originaPhoto);
		mFilterPhotoIv = (ImageView) findViewById(R.id.iv_filterPhoto);
		mAroundMeIv = (ImageView) findViewById(R.id.iv_aroundMe);
		
		//옵션 플래그로 원본 사진 저장을 설정 하였는 가를 확인한다.
		mOriginal = PuddingPreference.getPhotoOriginal();
		if (mOriginal) {
			mOriginalPhotoIv.setBackgroundResource(R.drawable.setting_checkbox_on);
		} else {
			mOriginalPhotoIv.setBackgroundResource(R.drawable.setting_checkbox_off);
		}
		
		//원본 사진 저장 버튼 리스너
		mOriginalPhotoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//옵션 플래그로 원본 사진 저장을 설정 하였는 가를 확인한다.
				mOriginal = PuddingPreference.getPhotoOriginal();
				Log.d("mOriginal:" + mOriginal); //$NON-NLS-1$
				
				if (mOriginal) { 
					mOriginalPhotoIv.setBackgroundResource(R.drawable.setting_checkbox_off);
					PuddingPreference.setPhotoOriginal(false);
				} else {
					mOriginalPhotoIv.setBackgroundResource(R.drawable.setting_checkbox_on);
					PuddingPreference.setPhotoOriginal(true);
				}
			}
		});
		
		//옵션 플래그로 사진 필터 저장을 설정 하였는 가를 확인한다.
		mFilter = PuddingPreference.isFilterPhotoSave();
		if (mFilter) {
			mFilterPhotoIv.setBackgroundResource(R.drawable.setting_checkbox_on);
		} else {
			mFilterPhotoIv.setBackgroundResource(R.drawable.setting_checkbox_off);
		}
		
		//사진 필터 저장 버튼 리스너
		mFilterPhotoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//옵션 플래그로 사진 필터 저장을 설정 하였는 가를 확인한다.
				mFilter = PuddingPreference.isFilterPhotoSave();
				Log.d("mFilter:" + mFilter); //$NON-NLS-1$
				
				if (mFilter) { 
					mFilterPhotoIv.setBackgroundResource(R.drawable.setting_checkbox_off);
					PuddingPreference.setFilterPhotoSave(false);
				} else {
					mFilterPhotoIv.setBackgroundResource(R.drawable.setting_checkbox_on);
					PuddingPreference.setFilterPhotoSave(true);
				}
			}
		});
		
		
		//옵션 플래그로 around me 설정 하였는 가를 확인한다.
		mShare = PuddingPreference.getAroundMe();
		// On open, the current around-me value is sent to the server in either case. The progress
		// dialog stays up until AroundMeHandler receives a success or failure message.
		if (mShare) {
			openProgressDialog();
			mProfileSettingController = new ProfileSettingController(new AroundMeHandler());
			mProfileSettingController.AroundMenSetting("yes"); //$NON-NLS-1$
			mAroundMeIv.setBackgroundResource(R.drawable.setting_checkbox_on);
		} else {
			openProgressDialog();
			mAroundMeIv.setBackgroundResource(R.drawable.setting_checkbox_off);
			mProfileSettingController = new ProfileSettingController(new AroundMeHandler());
			mProfileSettingController.AroundMenSetting("no"); //$NON-NLS-1$
		}
		
		//around 버튼 클릭시 리스너
		mAroundMeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(4097);
				
				//옵션 플래그로 around me 설정 하였는 가를 확인한다.
				mShare = PuddingPreference.getAroundMe();
				// Unlike the two photo switches, this one sends the new value to the server on
				// every click. A new controller and handler are created for each request.
				if (mShare) { 
					//around me 설정을 안할경우 시스템에 바로 적용되며, 서버에 정보를 전송한다.
					mAroundMeIv.setBackgroundResource(R.drawable.setting_checkbox_off);
					PuddingPreference.setAroundMe(false);
					mProfileSettingController = new ProfileSettingController(new AroundMeHandler());
					mProfileSettingController.AroundMenSetting("no"); //$NON-NLS-1$
				} else {
					//around me 설정할경우 시스템에 바로 적용되며, 서버에 정보를 전송한다.
					mAroundMeIv.setBackgroundResource(R.drawable.setting_checkbox_on);
					PuddingPreference.setAroundMe(true);
					mProfileSettingController = new ProfileSettingController(new AroundMeHandler());
					mProfileSettingController.AroundMenSetting("yes"); //$NON-NLS-1$
				}
			}
		});

		/**
		 * 현재 액티비티 있는 클래스 지정
		 */
		super.setCurrentActivityClass(getClass());
		
		super.setTopTitleMenu();
		super.onCreate(savedInstanceState);
	}

	
	/**
	 * Activity 종료시
	 */
	@Override
	protected void onDestroy() {
		mOriginalPhotoIv = null;
		mOriginal = false;
		
		super.onDestroy();
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is about to open, the superclass's onCreateOptionsMenu fills it
		// again.
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Handles the server reply to AroundMenSetting: PROTECTION_LOCATION_SUCCESS or _FAIL.
	 * The progress dialog is closed in both cases. On failure, a non-null PuddingNetException in
	 * msg.obj is passed to PuddingUtil together with the code. Any other code is ignored.
	 */
	public class AroundMeHandler extends Handler{
		public AroundMeHandler(){}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case PuddingSettings.PROTECTION_LOCATION_SUCCESS:
				Log.d("PROTECTION_LOCATION_SUCCESS"); //$NON-NLS-1$
				
				closeProgressDialog();
				break;
				
			case PuddingSettings.PROTECTION_LOCATION_FAIL:
				Log.d("PROTECTION_LOCATION_FAIL"); //$NON-NLS-1$
				
				PuddingNetException pne = (PuddingNetException) msg.obj;
				if (pne != null){
					PuddingUtil.applyPuddingNetException(getApplicationContext(), 
							msg.what, pne);
				}
				
				closeProgressDialog();
				break;
				
			default:
				break;
			}
		}
		
	}
}
