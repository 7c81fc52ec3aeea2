/*
 * Shared base for the app's screens: a subclass sets its content view, registers its class with
 * setCurrentActivityClass, then attaches the top title bar and bottom navigation bar, which are
 * found by fixed view ids. One progress dialog is run through the framework's showDialog,
 * onCreateDialog and onPrepareDialog path under DLG_PROGRESS. It is opened directly or by posting
 * messages to openDlgHandler, and a 15-second timer closes it. onResume sends an APP_START log
 * when a stored flag says the app left the foreground, checks storage and the user token, and
 * registers a connectivity receiver that onPause unregisters.
 */
package com.eltarix.pudding;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.eltarix.pudding.receiver.NetworkStateReceiver;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.NWAppUsageLogger;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.BottomMenuGNB;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.view.TopTitleMenu.OnTopTitleAreaClickListener;
import com.eltarix.pudding.view.TransparentDialog;

import java.util.List;

/**
 * ContentView 는 비지니스별로 구성한다.
 * topMenu 와 botommeny 는 기능 On/Off를 적절하게 체크해서 호출해준다.
 * */
public class BaseActivity extends Activity {

	//Progressbar를 띄우는 경우에는 이 값을 사용.. ProgressDialog 타입별로 아래 타입을 사용한다.
	public static final int DLG_PROGRESS = 4097;

	private static final PLog Log = new PLog("BaseActivity");

	/**
	 * 각 Activity 에서 Initalize 된다. 
	 */
	Class mCurrentActivityClass = null;
	/**
	 * Stays null until a setTopTitleMenu overload or createEmotionMenu finds the view, and
	 * hideRightAction and showRightAction use it without a null check, so one of those must run
	 * first.
	 */
	TopTitleMenu mTopTitleMenu = null;
	/**
	 * Set only by setBottomGNB, which show/hideBottomGNB depend on; onResume alone tolerates it
	 * being null.
	 */
	BottomMenuGNB mBottomMenuGNB = null;

	
	/**
	 * Appliction 
	 */
	PuddingApplication mPuddingApplication = null;
	/**
	 * One receiver instance per activity, registered at the end of onResume and unregistered in
	 * onPause, so each resume/pause pair stays balanced.
	 */
	BroadcastReceiver mNetworkStateReceiver = new NetworkStateReceiver();
    
	/**
	 * Progress
	 */
	ProgressBar mMainPgrogressBar = null;
	
	/**
	 * Replaced by each openProgressDialog call; cancelled by the handler's close path, by onStop
	 * and by its own onFinish.
	 */
	CountDownTimer mCountDown = null;
	
	/**
	 * App Usage
	 */
	private NWAppUsageLogger logger;
	

	/**
	 * ProgressDialog  Mgmt 통일화를 위해 만듬.
	 */
	
	protected Handler openDlgHandler = new Handler(new android.os.Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A what of 1 opens the dialog with its timeout; any other value cancels the pending
			// timeout and closes the dialog, so a sender only has to choose between 1 and anything
			// else.
			if (msg.what == 1) {
				openProgressDialog();
			} else {
				if (mCountDown != null)
					mCountDown.cancel();
				closeProgressDialog();
			}
			// Returning false lets the Handler's own handleMessage run after this callback, and
			// the base Handler does nothing with the message.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be PuddingApplication, or it
		// throws ClassCastException.
		mPuddingApplication = (PuddingApplication) getApplication();
		logger = NWAppUsageLogger.getInstance();

	}

	protected void sendLogMSG(String MSG) {
		
		if(logger!=null){
			// APP_DESC is rebuilt on each call as model, OS version and app version name joined by
			// "|", and the logger is initialised with the log URL right before each event is
			// fired.
			PuddingSettings.APP_DESC = PuddingUtil.getModel() + "|" + PuddingUtil.getOSVersion() + "|"
					+ PuddingUtil.getAppVersionName(getApplicationContext());
			logger.init(PuddingSettings.LOG_URL, "puddingto_android", this);
			logger.fireUsageLog(MSG, PuddingSettings.APP_DESC, null);
			Log.d("NWAppUsageLogger", "NWAppUsageLogger:" + MSG + PuddingSettings.APP_DESC);
		}

	}

	/**
	 * TopMenu  공통 method
	 */
	public void setLeftTitleNewsCnt(int newsCnt) {
		if (mTopTitleMenu != null) {
			mTopTitleMenu.setLeftNewsCnt(newsCnt);
		}
	}
	
	/**
	 * 	ActionBar 영역에 progressbar 를 위치시키고 호출하기 위한 코드 
	 *  서버와 통신할때 호출된다.  
	 */
	public void setMainProgressBar(ProgressBar progressBar) {
		mMainPgrogressBar = progressBar;
	}
	public void showMainProgressBar() {
		if (mMainPgrogressBar != null) {
			// The visibility only changes when the bar is in the other state; bringToFront raises
			// it above its siblings in the same parent.
			if (mMainPgrogressBar.getVisibility() == View.GONE) {
				mMainPgrogressBar.setVisibility(View.VISIBLE);
				mMainPgrogressBar.bringToFront();
			}
		}
	}
	public void hideMainProgressBar() {
		if (mMainPgrogressBar != null) {
			if (mMainPgrogressBar.getVisibility() == View.VISIBLE) {
				mMainPgrogressBar.setVisibility(View.GONE);
			}
		}
	}	
	
	/**
	 * 현재 이 메소드를 호출하는 클레스의 이름을 담는다.  
	 * @param activityClass
	 */
	public void setCurrentActivityClass(Class activityClass) {
		this.mCurrentActivityClass = activityClass;
	}

	/**
	 * TopTitleMenu  영역 관련 메소드  
	 * 필요한 Activity 에서 메소드를 호출하면 topTitle 영역이 나온다.
	 * 호출 후 아무재 관련 데이터가 설정 되지 않을 경우 공백을 유지한다. 
	 * 
	 */

	public void setTopTitleMenu() {
		setTopTitleMenu(null);
	}

	public TopTitleMenu getTopTitleMenu(){
		return mTopTitleMenu;
	}
	
	public void setTopTitleMenu(OnTopTitleAreaClickListener listener) {
		// The shorter overloads end here with an empty title, which leaves the title area blank.
		setTopTitleMenu("", listener);
	}

	public void setTopTitleMenu(String titleName, OnTopTitleAreaClickListener listener) {
		mTopTitleMenu = (TopTitleMenu) findViewById(R.id.ttm_topTitleMenu);
		if (mTopTitleMenu != null) {
			Log.d("TAG", "titleMenuName = " + titleName);
			// The simple name is read without a null check, so setCurrentActivityClass must run
			// before any setTopTitleMenu overload; if the layout has no ttm_topTitleMenu view the
			// call does nothing.
			mTopTitleMenu.createMenu(mCurrentActivityClass.getSimpleName(), titleName);
			mTopTitleMenu.setOnTopTitleAreaClickListener(listener);
		}
	}
	
	public void setTopTitleMenu(String titleName, OnTopTitleAreaClickListener listener, boolean isLeftBtnOn, boolean isRightBtnOn) {
		mTopTitleMenu = (TopTitleMenu) findViewById(R.id.ttm_topTitleMenu);

		if (mTopTitleMenu != null) {
			Log.d("TAG", "titleMenuName = " + titleName);
			mTopTitleMenu.createMenu(mCurrentActivityClass.getSimpleName(), titleName, isLeftBtnOn, isRightBtnOn);
			mTopTitleMenu.setOnTopTitleAreaClickListener(listener);
		}
	}
	
	/**
	 * The emotionCode argument is not read; the result is the same menu as the two-argument title
	 * overload, plus a log of the class name.
	 */
	public void setTopTitleMenu(String titleName, String emotionCode, OnTopTitleAreaClickListener listener) {
		Log.d(mCurrentActivityClass.getSimpleName());
		mTopTitleMenu = (TopTitleMenu) findViewById(R.id.ttm_topTitleMenu);

		if (mTopTitleMenu != null) {
			mTopTitleMenu.createMenu(mCurrentActivityClass.getSimpleName(), titleName);
			mTopTitleMenu.setOnTopTitleAreaClickListener(listener);
		}
	}

	public void createEmotionMenu(String activityClassName, String titleName, String eCode) {
		Log.d("createEmotionMenu:" + mCurrentActivityClass.getSimpleName());
		mTopTitleMenu = (TopTitleMenu) findViewById(R.id.ttm_topTitleMenu);

		if (mTopTitleMenu != null) {
			// Null, empty or "0" codes become 1, so eCode "0" gives emotion 1, while "3" is parsed
			// as 3; other non-numeric text makes parseInt throw NumberFormatException.
			if (eCode == null || "".equals(eCode) || "0".equals(eCode)) {
				// gentle 기본값은 1
				eCode = "1";
			}
			int emotionCode = Integer.parseInt(eCode);
			mTopTitleMenu.createEmotionMenu(activityClassName, titleName, emotionCode, getPackageName());
		}
	}

	/*
	 * 사용자 토큰이 없으면 안내 팝업을 띄우고 앱을 종료한다.
	 * */
	public void isNeedUserTokenActivity() {
		
		// Screens reachable without a login are exempt, matched by simple class name, so renaming
		// one of these classes removes its exemption.
		if (!mCurrentActivityClass.getSimpleName().equals("AppStartActivity")
				&& !mCurrentActivityClass.getSimpleName().equals("LoginNativeActivity")
				&& !mCurrentActivityClass.getSimpleName().equals("SignUpActivity")
				&& !mCurrentActivityClass.getSimpleName().equals("PuddingCameraPopularActivity")
				&& !mCurrentActivityClass.getSimpleName().equals("NewhereActivity")) {
		
			/*　필요시 조건을 추가하면 됌( 에러 팝업 조건 ) */
			if (PuddingPreference.getUserToken() == null || PuddingPreference.getUserToken().equals("")) {
				
				// The alert cannot be cancelled, so OK is the only way out and it exits the whole
				// application.
				new AlertDialog.Builder(this).setMessage("Not Exist UserInfo. Please Quit.")
						.setTitle(null)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								  PuddingUtil.exitApplication(BaseActivity.this);
								
							}
						}).setCancelable(false).create().show();
				 
			}
		} 
	}
	
	/*
	 * 포커스를 잃었을 때 다른 앱(음악, 메일 제외)이 전면에 있으면
	 * 앱 상태를 표시하고 진행 다이얼로그를 닫는다.
	 * */
	
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (!hasFocus) {
			

			// Asking for one task returns at most the front task, whose topActivity is what took
			// focus from this window.
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks.isEmpty()) return;
			RunningTaskInfo info = tasks.get(0);
			ComponentName cName = info.topActivity;
			
			Log.d("currunt Activity ="+cName + "numActivities ="+info.numActivities);
			
			// Only a front activity from another package that is not one of the two listed marks
			// the app as backgrounded; the next onResume sees the flag, sends APP_START and clears
			// it.
			if(!cName.getPackageName().equals(getPackageName()) 
					&& !"com.google.android.music".equals(cName.getPackageName())
					&& !"com.google.android.gm".equals(cName.getPackageName())
					){
				Log.d("cName.getPackageName()==>"+cName.getPackageName());
				Log.d("this.getPackageName()" + getPackageName());
				PuddingPreference.setApplicationstatus(true);
				BaseActivity.this.closeProgressDialog();
			}
			
        }
		
		
	}
	
	/**
	 * Context Menu
	 */
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		
		MenuInflater inflater = getMenuInflater();
		// The title comes from context_menu_take_title and the items from the camera_option
		// resource, whose camera and album ids onContextItemSelected handles.
		menu.setHeaderTitle(getApplicationContext().getString(R.string.context_menu_take_title));
		inflater.inflate(R.menu.camera_option, menu);
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	public boolean onContextItemSelected(MenuItem item) {

		Intent intent = null;

		switch (item.getItemId()) {
		case R.id.contextmenu_camera:
			// Both cases open the same proxy activity and differ only in EXTRA_PICK_TYPE, "camera"
			// or "photo", and in the metrics event; the current class is stored as the gallery
			// parent after the start call.
			intent = new Intent(this, TakePickerProxyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXTRA_PICK_TYPE", "camera");
			//  카메라로  화면 전환 
			
			startActivity(intent);
			PuddingSettings.setGalleryParent(mCurrentActivityClass);
			
			// Kiss metric event check
			KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.CLICKED_CAMERA_EVENT, null);
			break;
		case R.id.contextmenu_album:
			intent = new Intent(this, TakePickerProxyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXTRA_PICK_TYPE", "photo");
			startActivity(intent);
			PuddingSettings.setGalleryParent(mCurrentActivityClass);

			KissMetrics.getInstance(getApplicationContext())
					.recordEventWithID(KissMetrics.CLICKED_ALBUM_EVENT, null);
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(PuddingSettings.OPTION_MENU_SETTING);

		// When the settings item already exists the menu is cleared first, so repeated prepare
		// calls rebuild it with exactly one settings entry instead of adding duplicates.
		if (menuItem != null && menuItem.getItemId() == PuddingSettings.OPTION_MENU_SETTING) {
			menu.clear();
		}
		menu.add(0, PuddingSettings.OPTION_MENU_SETTING, 0, getString(R.string.option_menu_setting)).setIcon(R.drawable.optionm_setting);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		Intent intent = null;
		switch (id) {
		case PuddingSettings.OPTION_MENU_SETTING: {
			// Only the settings id opens a screen; every other id goes straight to the default
			// handling below.
			intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
			startActivity(intent);
			break;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * BottomGNB 
	 */
	public void hideRightAction() {
		mTopTitleMenu.hideRightAction();
	}
	
	public void showRightAction() {
		mTopTitleMenu.showRightAction();
	}
	
	public void showBottomGNB() {
		mBottomMenuGNB.setVisibility(View.VISIBLE);
	}
	public void hideBottomGNB() {
		mBottomMenuGNB.setVisibility(View.INVISIBLE);
	}
	
	public void setBottomGNB() {
		// The layout must contain bmg_bottomMenu; the current class name is passed before init so
		// the bar gets it first.
		mBottomMenuGNB = (BottomMenuGNB) findViewById(R.id.bmg_bottomMenu);
		if (mCurrentActivityClass != null) {
			mBottomMenuGNB.setCurrentActivityName(mCurrentActivityClass.getSimpleName());
		}
		mBottomMenuGNB.init();
	}
	
	public BottomMenuGNB getBottomGNB(){
		return mBottomMenuGNB;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {

		this.getPackageName();
		Log.d("onResume=>" + PuddingPreference.getCurrentSelectedBottomGnb());
		if (mBottomMenuGNB != null) {
			Log.d("onResume here =>" + PuddingPreference.getCurrentSelectedBottomGnb());
			// Runs on every resume, so the bar is refreshed when the user comes back to this
			// screen.
			mBottomMenuGNB.setCurrentActiveBgn();
		}

		/* Application 최초 Launch 시 Log Url Notify */
		if (PuddingPreference.getApplicationstatus()) {
			sendLogMSG("APP_START");
			PuddingPreference.setApplicationstatus(false);
		}
		// Without storage the app does not go on: the alert cannot be cancelled and its only
		// button exits the application.
		if(!PuddingUtil.isSDCardAvailable()){
			Log.e("SDCARDCHK", ""+PuddingUtil.isSDCardAvailable());
			new AlertDialog.Builder(this).setMessage(getString(R.string.common_cant_use_sdcard))
				.setTitle(null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PuddingUtil.exitApplication(BaseActivity.this);
					}
				}).setCancelable(false).create().show();
			
		}
		
		// Skipped when a subclass never registered its class, because the token check reads that
		// class's simple name.
		if (mCurrentActivityClass != null)
			isNeedUserTokenActivity();

		super.onResume();
		registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closing here and again in onStop and onDestroy keeps the dialog from outliving the
		// visible screen.
		closeProgressDialog();
		unregisterReceiver(mNetworkStateReceiver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		closeProgressDialog();
		// Stops a pending 15-second timeout from firing after the screen is no longer visible.
		if (mCountDown != null)
			mCountDown.cancel();
	}
	
	@Override
	protected void onDestroy() {
		closeProgressDialog();
		super.onDestroy();
	}
	
	/**
	 * ProgressDialog Mgmt 공통화. 
	 * 현재는 문구나 메세지가 등장하지 않는다.
	 */
	
	TransparentDialog mProgressDialog = null;

	/**
	 * Creates one TransparentDialog with the custom_loading layout on first use and returns the
	 * same instance after that.
	 */
	private Dialog dlgProgress() {
		getResources();
		if (mProgressDialog == null)
			mProgressDialog = new TransparentDialog(this, R.layout.custom_loading);
		return mProgressDialog;
	}

	/**
	 * The framework calls this the first time showDialog(DLG_PROGRESS) runs; any other id yields
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		/** progress wait icon **/
		case DLG_PROGRESS:
			dlg = dlgProgress();
			break;
		default:
			break;
		}

		return dlg;
	}

	/**
	 * The framework calls this before every showing of a managed dialog, the first one included.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		/** progress wait icon **/
		case DLG_PROGRESS:
			if (mProgressDialog != null)
				mProgressDialog.show();
			break;
		default:
			break;
		}
	}
	
	public void closeProgressDialog() {
		// Skipped while finishing; dismissDialog throws when no DLG_PROGRESS dialog was shown, and
		// the empty catch absorbs that, so callers can close at any time.
		if(!isFinishing())
		{
			try{
				dismissDialog(BaseActivity.DLG_PROGRESS);
			}catch(Exception e){
				
			}
		}
	}
	
	public void openProgressDialog() {
		if(!isFinishing())
		{
			try{
				showDialog(BaseActivity.DLG_PROGRESS);
	
				// Interval and duration are both 15000 ms, so onTick runs once at start and the
				// dialog closes after about 15 seconds unless it is closed sooner.
				mCountDown = new CountDownTimer(15000, 15000) {
	
					@Override
					public void onTick(long millisUntilFinished) {
						Log.d("Interval ==>");
					}
	
					@Override
					public void onFinish() {
						closeProgressDialog();
						mCountDown.cancel();
					}
				};
				mCountDown.start();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Same as openProgressDialog but with no timer, so only a close call or a lifecycle callback
	 * removes the dialog.
	 */
	public void openProgressDialogUnlimit() {
		if(!isFinishing())
		{
			try{
				showDialog(BaseActivity.DLG_PROGRESS);
			}catch(Exception e){
				
			}
		}
	}
	
	public void validAlert() {
		
		// Confirm exits the application; the email button opens SNSActivity with USER_STATE set to
		// VALID and a help-page URL.
		MessageUtil.AlertShowYesNo(this, getString(R.string.err_use_stop_title), getString(R.string.err_use_stop),
				getString(R.string.common_confirm), getString(R.string.common_email), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PuddingUtil.exitApplication(BaseActivity.this);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(getApplicationContext(), SNSActivity.class);
						intent.putExtra("USER_STATE", "VALID");
						intent.putExtra("URL", "http://help.example/global/korean/mMailQuestion.jsp");
						startActivity(intent);
					}

				});
	}	
	
	
	
	
}
