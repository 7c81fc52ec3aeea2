/*
 * Shows a user's notification switches and a sleep-hours window, and saves them. onCreate seeds
 * the screen from PuddingPreference, then ProfileSettingController loads the server copy, which
 * ProfileSettingHandler writes into the fields, preferences and checkboxes. Each checkbox tap
 * flips its stored flag at once, and the start and end hours are picked in DateTimeSlider dialogs
 * and drawn by updateDisplay. The top-right button sends the general flag, the sleep flag and both
 * hours to the server. ProfileServerSettingHandler then starts or stops KPNS and closes the
 * screen, or on failure reloads the server settings. mCNomal, mCSleep, mSHour and mEHour are
 * shared across all these steps.
 */
package com.eltarix.pudding;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eltarix.kpns.manager.KPNSSystemController;
import com.eltarix.pudding.controller.ProfileSettingController;
import com.eltarix.pudding.data.ProfileSetting;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.DateSlider;
import com.eltarix.pudding.util.DateTimeSlider;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.view.TransparentDialog;

import java.util.Calendar;

/**
 * Listens to its own checkbox and time-row clicks, and to the top title bar, whose right button
 * saves and whose left button does nothing.
 */
public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener, TopTitleMenu.OnTopTitleAreaClickListener {

	private static final PLog Log = new PLog("NotificationSettingActivity");
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog to build the start-hour or end-hour
	 * slider.
	 */
	static final int START_TIME_DIALOG_ID = 0;
	static final int STOP_TIME_DIALOG_ID = 1;

	private TimePicker mTime = null;
	private ImageView mNomalNotiIv = null;
	private ImageView mPopupNotiIv = null;
	private ImageView mSleepSettingIv = null;

	private ImageView mIvFollower = null; //new follower notification
	private ImageView mIvLike = null; //new like notification
	private ImageView mIvComment = null; //new comment notification
	private ImageView mIvPopular = null; //popular content notification
	
	private ImageView mIvFb = null; //facebook join
	
	private RelativeLayout mSettingTime = null;
	private LinearLayout mStartService = null, mAlertOption = null;
	private LinearLayout mStopService;
	private TextView mStartServiceTv;
	private TextView mStopServiceTv;

	/**
	 * Hours are on a 24-hour scale (0–23), parsed from the slider's "%tH" text or the server
	 * strings. The minute fields are only ever set to 0, and updateDisplay always prints ":00".
	 */
	private int mSHour = 0;
	private int mSMinute = 0;
	private int mEHour = 6;
	private int mEMinute = 0;

	private ProfileSetting mProfileSetting = null;
	private ProfileSettingController mProfileSettingController = null;
	private ProfileSettingController mProfileServerSettingController = null;

	/**
	 * Each of these holds the flag read from PuddingPreference just before a toggle; the
	 * preference, not the field, decides the next state.
	 */
	private boolean mNomal = false;
	private boolean mPopup = false;
	private boolean mSleep = false;
	
	private boolean mNotiFollower = false;
	private boolean mNotiLike = false; 
	private boolean mNotiComment = false; 
	private boolean mNotiPopular = false;
	private boolean mNotiFb = false;

	/**
	 * "yes"/"no" strings sent as-is to NotificationServerSetting; mCSleep stays null until the
	 * server load or a sleep tap assigns it.
	 */
	private String mCNomal = null;
	private String mCSleep = null;

    private ImageView mServiceNotiIv = null;    //service noti checkbox.
    private boolean mNotiService = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or every lookup returns null
		// and the setOnClickListener calls fail.
		setContentView(R.layout.notification_setting_activity);
		mNomalNotiIv = (ImageView) findViewById(R.id.iv_nomalNoti);
		mNomalNotiIv.setOnClickListener(this);
		mPopupNotiIv = (ImageView) findViewById(R.id.iv_popupNoti);
		mPopupNotiIv.setOnClickListener(this);
		mSleepSettingIv = (ImageView) findViewById(R.id.iv_sleep);
		mSleepSettingIv.setOnClickListener(this);
		
		mIvFollower = (ImageView) findViewById(R.id.iv_noti_follower);
		mIvFollower.setOnClickListener(this);
		mIvLike = (ImageView) findViewById(R.id.iv_noti_like);
		mIvLike.setOnClickListener(this);
		mIvComment = (ImageView) findViewById(R.id.iv_noti_comment);
		mIvComment.setOnClickListener(this);
		mIvPopular = (ImageView) findViewById(R.id.iv_noti_popular);
		mIvPopular.setOnClickListener(this);

		mIvFb = (ImageView) findViewById(R.id.iv_noti_fb);
		mIvFb.setOnClickListener(this);
		
		mSettingTime = (RelativeLayout) findViewById(R.id.Rl_SettingTime);
		mStartService = (LinearLayout) findViewById(R.id.startservice);
		mStartService.setOnClickListener(this);
		mStopService = (LinearLayout) findViewById(R.id.stopservice);
		mStopService.setOnClickListener(this);
		mAlertOption = (LinearLayout) findViewById(R.id.alertOption);
		mStartServiceTv = (TextView) findViewById(R.id.tv_startservice);
		mStopServiceTv = (TextView) findViewById(R.id.tv_stopservice);
		mTime = (TimePicker) findViewById(R.id.timePicker);
        mServiceNotiIv = (ImageView) findViewById(R.id.iv_noti_service);
        mServiceNotiIv.setOnClickListener(this);

		// The loading indicator stays up until ProfileSettingHandler closes it on either the
		// success or the failure message.
		openProgressDialog();

		// Seeds mCNomal from the stored flag so a save before the server answers still sends a
		// value; the per-type options in mAlertOption only show while general notification is on.
		if (PuddingPreference.getNomalNotification()) {
			mAlertOption.setVisibility(View.VISIBLE);
			mCNomal = "yes";
		} else {
			mAlertOption.setVisibility(View.GONE);
			mCNomal = "no";
		}

		// The popup flag is never read from or sent to the server, so its checkbox always reflects
		// the local preference only.
		mPopup = PuddingPreference.getPopupNotification();
		if (mPopup) {
			mPopupNotiIv.setBackgroundResource(R.drawable.setting_checkbox_on);
		} else {
			mPopupNotiIv.setBackgroundResource(R.drawable.setting_checkbox_off);
		}

		// The inline picker stays hidden; hours are chosen through the DateTimeSlider dialogs
		// instead.
		mTime.setVisibility(View.GONE);

		mStartService.setOnClickListener(this);
		mStopService.setOnClickListener(this);

		openProgressDialog();

		// The load runs through the controller, and its result arrives as a Message in
		// ProfileSettingHandler.
		mProfileSettingController = new ProfileSettingController(new ProfileSettingHandler());
		mProfileSettingController.NotificationSetting();
		
		super.setCurrentActivityClass(getClass());
		super.setTopTitleMenu(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Every toggle case reads the stored flag, writes the opposite, and swaps the checkbox
		// image to match. Two quick taps therefore return to the starting value.
		int action = v.getId();
		Log.d("onClick:"+action);
		switch (action) {
		// Besides the preference, this updates mCNomal for the save request.
		// ProfileServerSettingHandler later rewrites the preference from mCNomal once the server
		// accepts it.
		case R.id.iv_nomalNoti:
			mNomal = PuddingPreference.getNomalNotification();
			if (mNomal) {
				mNomalNotiIv.setBackgroundResource(R.drawable.setting_checkbox_off);
				PuddingPreference.setNomalNotification(false);
				mCNomal = "no";
				mAlertOption.setVisibility(View.GONE);
			} else {
				mNomalNotiIv.setBackgroundResource(R.drawable.setting_checkbox_on);
				PuddingPreference.setNomalNotification(true);
				mCNomal = "yes";
				mAlertOption.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_popupNoti:
			mPopup = PuddingPreference.getPopupNotification();
			if (mPopup) {
				mPopupNotiIv.setBackgroundResource(R.drawable.setting_checkbox_off);
				PuddingPreference.setPopupNotification(false);
			} else {
				mPopupNotiIv.setBackgroundResource(R.drawable.setting_checkbox_on);
				PuddingPreference.setPopupNotification(true);
			}
			break;
		case R.id.iv_noti_follower:
			mNotiFollower = PuddingPreference.getNotiFollower();
			if (mNotiFollower) {
				mIvFollower.setBackgroundResource(R.drawable.setting_checkbox_off);
				PuddingPreference.setNotiFollower(false);
			} else {
				mIvFollower.setBackgroundResource(R.drawable.setting_checkbox_on);
				PuddingPreference.setNotiFollower(true);
			}
			break;
		case R.id.iv_noti_like:
			mNotiLike = PuddingPreference.getNotiLike();
			if (mNotiLike) {
				mIvLike.setBackgroundResource(R.drawable.setting_checkbox_off);
				PuddingPreference.setNotiLike(false);
			} else {
				mIvLike.setBackgroundResource(R.drawable.setting_checkbox_on);
				PuddingPreference.setNotiLike(true);
			}
			break;
		case R.id.iv_noti_comment:
			mNotiComment = PuddingPreference.getNotiComment();
			if (mNotiComment) {
				mIvComment.setBackgroundResource(R.drawable.setting_checkbox_off);
				PuddingPreference.setNotiComment(false);
			} else {
				mIvComment.setBackgroundResource(R.drawable.setting_checkbox_on);
				PuddingPreference.setNotiComment(true);
			}
			break;
		case R.id.iv_noti_popular:
			mNotiPopular = PuddingPreference.getNotiPopular();
			if (mNotiPopular) {
				mIvPopular.setBackgroundResource(R.drawable.setting_checkbox_off);
				PuddingPreference.setNotiPopular(false);
			} else {
				mIvPopular.setBackgroundResource(R.drawable.setting_checkbox_on);
				PuddingPreference.setNotiPopular(true);
			}
			break;
		case R.id.iv_noti_fb:
			mNotiFb = PuddingPreference.getNotiFb();
			if (mNotiFb) {
				mIvFb.setBackgroundResource(R.drawable.setting_checkbox_off);
				PuddingPreference.setNotiFb(false);
			} else {
				mIvFb.setBackgroundResource(R.drawable.setting_checkbox_on);
				PuddingPreference.setNotiFb(true);
			}
			break;
        case R.id.iv_noti_service:
            mNotiService = PuddingPreference.getNotiService();
            if (mNotiService) {
                mServiceNotiIv.setBackgroundResource(R.drawable.setting_checkbox_off);
                PuddingPreference.setNotiService(false);
            } else {
                mServiceNotiIv.setBackgroundResource(R.drawable.setting_checkbox_on);
                PuddingPreference.setNotiService(true);
            }
            break;
		// Turning sleep on also shows the time row. If both hours are 0, they are reset to the 0–6
		// default, for example displaying "12:00 AM" to "06:00 AM".
		case R.id.iv_sleep:
			mSleep = PuddingPreference.getSleepNotification();
			if (mSleep) {
				mSleepSettingIv.setBackgroundResource(R.drawable.setting_checkbox_off);
				mSettingTime.setVisibility(View.INVISIBLE);
				PuddingPreference.setSleepNotification(false);
				mCSleep = "no";
			} else {
				mSleepSettingIv.setBackgroundResource(R.drawable.setting_checkbox_on);
				mSettingTime.setVisibility(View.VISIBLE);
				PuddingPreference.setSleepNotification(true);

				if(mSHour == 0 && mEHour == 0) {
					mSHour = 0;
					mEHour = 6;

					updateDisplay();
				}
				mCSleep = "yes";
			} 
			break;
		// Android's managed dialogs call onCreateDialog only on the first showDialog for an id and
		// reuse that dialog afterwards.
		case R.id.startservice:
			showDialog(START_TIME_DIALOG_ID);
			break;

		case R.id.stopservice:
			showDialog(STOP_TIME_DIALOG_ID);
			break;
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Lazily builds one TransparentDialog into the inherited mProgressDialog and returns the same
	 * instance on later calls.
	 */
	private Dialog dlgProgress() {
		getResources();
        if (mProgressDialog == null) {
            mProgressDialog = new TransparentDialog(this, R.layout.custom_loading);
        }
        return mProgressDialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both sliders open at the current time; only the hour of the chosen value is used.
		final Calendar c = Calendar.getInstance();
		Dialog dlg = null;

		switch (id) {
		case START_TIME_DIALOG_ID:
			dlg = new DateTimeSlider(this, mStartTimeSetListener, c);
			break;
		case STOP_TIME_DIALOG_ID:
			dlg = new DateTimeSlider(this, mStopTimeSetListener, c);
			break;
		// Returns the shared progress dialog; unmatched ids fall through and return null, so no
		// dialog is shown.
		case 4097: //progress dialog
			dlg = dlgProgress();
			break;
		default:
			break;
		}
		return dlg;
	}	 

	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) { 
		return super.onCreateOptionsMenu(menu); 
	}

	private DateSlider.OnDateSetListener mStartTimeSetListener = new DateSlider.OnDateSetListener() {

		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			// "%tH" formats the hour as two 24-hour digits. For example, a pick of 06:30 gives
			// "06", which parses to 6 and is rejected when mEHour is 6; minutes are discarded.
			int vaild = StringUtil.StringToInt(String.format("%tH", selectedDate));

			if(vaild == mEHour) {
				MessageUtil.PhotoSNSToastLong(getApplicationContext(), getBaseContext().getString(R.string.duplication_alert));
				// The start picker is reopened so the user must choose again; mSHour keeps its old
				// value.
				showDialog(START_TIME_DIALOG_ID);
			} else {
				mSHour = vaild;
				updateDisplay();
			}
		};
	};

	private DateSlider.OnDateSetListener mStopTimeSetListener = new DateSlider.OnDateSetListener() {

		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			// The end hour may not equal the start hour; an equal pick shows the duplication toast
			// and reopens the end picker, leaving mEHour unchanged.
			int vaild = StringUtil.StringToInt(String.format("%tH", selectedDate));

			if(mSHour == vaild) {
				MessageUtil.PhotoSNSToastLong(getApplicationContext(), getBaseContext().getString(R.string.duplication_alert));
				showDialog(STOP_TIME_DIALOG_ID);
			} else {
				mEHour = vaild;
				updateDisplay();
			}
		};
	};

	/**
	 * A message with what == 1 opens the progress dialog and any other value closes it. Returning
	 * false lets the Handler's own handleMessage run afterwards.
	 */
	protected Handler openDlgHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				openProgressDialog();
			} else {
				closeProgressDialog();
			}
			return false;
		}
	});

	/**
	 * Converts both 24-hour values to 12-hour text with AM/PM. For example, 0 gives pad(0) = "12
	 * AM", 9 gives "09 AM", 12 gives pad(0) = "12 PM", and 13 gives pad(1) = "01 PM". The end
	 * label uses the same rule in both start branches.
	 */
	private void updateDisplay() {		

		if (mSHour >= 12) {
			mStartServiceTv.setText(new StringBuilder().append(pad(mSHour - 12)).append(":").append("00").append(" PM"));

			if (mEHour >= 12) {
				mStopServiceTv.setText(new StringBuilder().append(pad(mEHour - 12)).append(":").append("00").append(" PM"));
			} else if (mEHour < 12) {
				mStopServiceTv.setText(new StringBuilder().append(pad(mEHour + 0)).append(":").append("00").append(" AM"));
			}
		} else if	(mSHour < 12) {
			mStartServiceTv.setText(new StringBuilder().append(pad(mSHour + 0)).append(":").append("00").append(" AM"));

			if (mEHour >= 12) {
				mStopServiceTv.setText(new StringBuilder().append(pad(mEHour - 12)).append(":").append("00").append(" PM"));
			} else if (mEHour < 12) {
				mStopServiceTv.setText(new StringBuilder().append(pad(mEHour + 0)).append(":").append("00").append(" AM"));
			}
		}
	}

	/**
	 * Maps 0 to "12" for the 12-hour clock, zero-pads 1–9 to two digits, and returns 10 and above
	 * unchanged.
	 */
	private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else if(c == 0)
        	return String.valueOf(12);
        else
            return "0" + String.valueOf(c);
    }

	/**
	 * Applies the loaded server settings (GET_NOTIFICATION_SUCCESS) or the defaults
	 * (GET_NOTIFICATION_FAIL) to the fields, preferences and checkboxes.
	 */
	public class ProfileSettingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PuddingSettings.GET_NOTIFICATION_SUCCESS:
				Log.d("GET_NOTIFICATION_SUCCESS");
				// The time row is looked up again before its visibility is changed below.
				mSettingTime = (RelativeLayout) findViewById(R.id.Rl_SettingTime);
				// The indicator closes before parsing, so a null or partial setting still leaves
				// the screen usable.
				closeProgressDialog();
				mProfileSetting = (ProfileSetting) msg.obj;
				if (mProfileSetting != null) {
					// start_time and end_time are hour strings turned into ints. For example, "22"
					// and "22" are equal, so they fall back to 0 and 6, just as the pickers never
					// accept equal hours.
					mSHour =StringUtil. StringToInt(mProfileSetting.getStart_time());
					mSMinute = 0;
					mEHour = StringUtil.StringToInt(mProfileSetting.getEnd_time());
					mEMinute = 0;

					if ((mSHour == 0 && mEHour == 0) || mSHour == mEHour){
						mSHour = 0;
						mEHour = 6;

						updateDisplay();
					}

					// Only an exact "yes" or "no" changes state; null or any other value leaves
					// the preference, checkbox and mCNomal as onCreate set them.
					String push = mProfileSetting.getNotification();
					//Put the value
					if ("yes".equals(push)) {
						PuddingPreference.setNomalNotification(true);
						mNomalNotiIv.setBackgroundResource(R.drawable.setting_checkbox_on);
						mAlertOption.setVisibility(View.VISIBLE);
						mCNomal = "yes";
					} else if("no".equals(push)) {
						PuddingPreference.setNomalNotification(false);
						mNomalNotiIv.setBackgroundResource(R.drawable.setting_checkbox_off);
						mAlertOption.setVisibility(View.INVISIBLE);
						mCNomal = "no";
					}

					// The sleep result also sets mCSleep, which onRightButtonClick uses to decide
					// whether the hours must differ before sending.
					String sleep = mProfileSetting.getSleep_mode();
					if ("yes".equals(sleep)) {
						mSleepSettingIv.setBackgroundResource(R.drawable.setting_checkbox_on);
						mSettingTime.setVisibility(View.VISIBLE);
						PuddingPreference.setSleepNotification(true);
						mCSleep = "yes";
					} else if ("no".equals(sleep)) {
						mSleepSettingIv.setBackgroundResource(R.drawable.setting_checkbox_off);
						mSettingTime.setVisibility(View.INVISIBLE);
						PuddingPreference.setSleepNotification(false);
						mCSleep = "no";
					}
					//Follower노티 설정 가져오기
					push = mProfileSetting.getNotification_follower();
					if ("yes".equals(push)) {
						PuddingPreference.setNotiFollower(true);
						mIvFollower.setBackgroundResource(R.drawable.setting_checkbox_on);
					} else if ("no".equals(push)) {
						PuddingPreference.setNotiFollower(false);
						mIvFollower.setBackgroundResource(R.drawable.setting_checkbox_off);
					}

					//Like노티 설정 가져오기
					push = mProfileSetting.getNotification_like();
					if ("yes".equals(push)) {
						PuddingPreference.setNotiLike(true);
						mIvLike.setBackgroundResource(R.drawable.setting_checkbox_on);
					} else if ("no".equals(push)) {
						PuddingPreference.setNotiLike(false);
						mIvLike.setBackgroundResource(R.drawable.setting_checkbox_off);
					}

					//Comment노티 설정 가져오기
					push = mProfileSetting.getNotification_comment();
					if ("yes".equals(push)) {
						PuddingPreference.setNotiComment(true);
						mIvComment.setBackgroundResource(R.drawable.setting_checkbox_on);
					} else if ("no".equals(push)) {
						PuddingPreference.setNotiComment(false);
						mIvComment.setBackgroundResource(R.drawable.setting_checkbox_off);
					}

					//Popular노티 설정 가져오기
					push = mProfileSetting.getNotification_popular();
					if ("yes".equals(push)) {
						PuddingPreference.setNotiPopular(true);
						mIvPopular.setBackgroundResource(R.drawable.setting_checkbox_on);
					} else if ("no".equals(push)) {
						PuddingPreference.setNotiPopular(false);
						mIvPopular.setBackgroundResource(R.drawable.setting_checkbox_off);
					}
					//facebook friend join노티 설정 가져오기
					push = mProfileSetting.getNotification_snsjoin();
					if ("yes".equals(push)) {
						PuddingPreference.setNotiFb(true);
						mIvFb.setBackgroundResource(R.drawable.setting_checkbox_on);
					} else if ("no".equals(push)) {
						PuddingPreference.setNotiFb(false);
						mIvFb.setBackgroundResource(R.drawable.setting_checkbox_off);
					}

                    //service noti.
                    push = mProfileSetting.getNotification_push_notice();
                    if ("yes".equals(push)) {
                        PuddingPreference.setNotiService(true);
                        mServiceNotiIv.setBackgroundResource(R.drawable.setting_checkbox_on);
                    } else if ("no".equals(push)) {
                        PuddingPreference.setNotiService(false);
                        mServiceNotiIv.setBackgroundResource(R.drawable.setting_checkbox_off);
                    }

					// Redraws the hour labels with the loaded or defaulted hours.
					updateDisplay();
				} else {
					// No setting object came back, so only the default 0–6 window is shown and
					// every flag keeps its local value.
					mSHour = 0;
					mEHour = 6;

					updateDisplay();
				}
				break;
			case PuddingSettings.GET_NOTIFICATION_FAIL:
				// On failure the default window is drawn; the flags stay as onCreate set them, and
				// mCSleep remains null unless the user taps sleep.
				mSHour = 0;
				mEHour = 6;

				updateDisplay();

				Log.d("GET_NOTIFICATION_FAIL");
				PuddingNetException pne2 = (PuddingNetException) msg.obj;
				if (pne2 != null) {
					// The error is passed on with the fail message code before the indicator is
					// closed.
					PuddingUtil.applyPuddingNetException(getApplicationContext(), msg.what, pne2);
				}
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
		// When sleep is on, a request is sent only if the two hours differ. When sleep is "no" or
		// still null, the hours are sent unchecked.
		openProgressDialog();
		if("yes".equals(mCSleep)) {
			if(mSHour != mEHour) {
				mProfileServerSettingController = new ProfileSettingController(new ProfileServerSettingHandler());
				try {
					// Only the general-notification flag, the sleep flag and the two hours go to
					// the server. The follower, like, comment, popular, Facebook and service
					// toggles are kept only in PuddingPreference. mCNomal starts from the stored
					// flag; mCSleep stays null until the server load or a tap sets it.
					mProfileServerSettingController.NotificationServerSetting(mCNomal, mCSleep, StringUtil.intToString(mSHour), StringUtil.intToString(mEHour) ,PuddingPreference.getUserToken(), PuddingPreference.getClientId());
				} catch (Exception e) {
					// A failure to start the request is only printed; no fail message reaches
					// ProfileServerSettingHandler from here.
					e.printStackTrace();
				}	
			}
		} else {
			mProfileServerSettingController = new ProfileSettingController(new ProfileServerSettingHandler());
			try {
				mProfileServerSettingController.NotificationServerSetting(mCNomal, mCSleep, StringUtil.intToString(mSHour), StringUtil.intToString(mEHour) ,PuddingPreference.getUserToken(), PuddingPreference.getClientId());
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Handles the save result: SET_NOTIFICATION_SUCCESS stores the flag and closes the screen,
	 * SET_NOTIFICATION_FAIL reports the error and reloads the settings.
	 */
	public class ProfileServerSettingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PuddingSettings.SET_NOTIFICATION_SUCCESS:
				Log.d("SET_NOTIFICATION_SUCCESS");

				// The preference is rewritten from mCNomal only after the server accepts it.
				if("yes".equals(mCNomal)){
					PuddingPreference.setNomalNotification(true);
				} else {
					PuddingPreference.setNomalNotification(false);
				}
				
				//일반알림을 키면 켠다.
				if(PuddingPreference.getNomalNotification()) {
					Log.d("onKpns");
					PuddingSettings.onKpns();
				} else if(KPNSSystemController.getInstance(getApplicationContext()).isServiceOn()) {
					PuddingSettings.stopKpns();
				}

				closeProgressDialog();
				// The screen closes only after a successful save; the failure path keeps it open.
				finish();
				break;

			case PuddingSettings.SET_NOTIFICATION_FAIL:
				Log.d("SET_NOTIFICATION_FAIL");
				PuddingNetException pne2 = (PuddingNetException) msg.obj;
				if (pne2 != null) {
					// The error is passed on with -1 as its code rather than the message's what
					// value.
					PuddingUtil.applyPuddingNetException(getApplicationContext(), -1, pne2);
				}
				// The indicator is closed and reopened around the reload. The fresh
				// ProfileSettingHandler then re-applies the server's values, overwriting local
				// toggles for every field the server returns as "yes" or "no".
				closeProgressDialog();
				openProgressDialog();
				mProfileSettingController = new ProfileSettingController(new ProfileSettingHandler());
				mProfileSettingController.NotificationSetting();
				break;

			}
		}
	}
}
