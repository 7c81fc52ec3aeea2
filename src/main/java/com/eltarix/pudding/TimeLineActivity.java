/*
 * Shows the timeline list screen and keeps it in step with the server and a background upload
 * service. Timeline pages, mission data and app-init data are requested through
 * mTimeLineController, which was built with mTimeLineHandler; that handler applies each result
 * code to TimeLineAdapter and to the list footers. UploadService is started in onCreate, bound in
 * onResume and unbound in onPause, and reports through processCallback, which drives the list
 * view's upload status view. Likes are shown before the server answers and are undone on failure,
 * with mIsLikeProcessComplete allowing one pending like request at a time.
 */
package com.eltarix.pudding;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.adapter.TimeLineAdapter;
import com.eltarix.pudding.controller.TimeLineController;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.Friend;
import com.eltarix.pudding.data.Like;
import com.eltarix.pudding.data.Mission;
import com.eltarix.pudding.data.PuddingAppInit;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.data.UploadMode;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.receiver.PuddingNewsReceiver;
import com.eltarix.pudding.service.HtmlDownLoadService;
import com.eltarix.pudding.service.IProgressCallback;
import com.eltarix.pudding.service.UploadService;
import com.eltarix.pudding.service.iUploadServiceBind;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingAppRate;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.util.TimeManagerUtil;
import com.eltarix.pudding.view.BottomMenuGNB;
import com.eltarix.pudding.view.PullToRefreshListView;
import com.eltarix.pudding.view.TopTitleMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * @class : TimeLineActivity.java
 * @desc : 타임라인 화면 Activity
 */
public class TimeLineActivity extends BaseActivity implements
		TopTitleMenu.OnTopTitleAreaClickListener {
	
	/**
	 * Every Log call in this class goes through this PLog instance rather than android.util.Log,
	 * because the field name shadows that class.
	 */
	private static final PLog Log = new PLog("TimeLineActivity");

	/**
	 * 타임라인 리스트창
	 */
	PullToRefreshListView mTimeLineListView = null;

	/**
	 * 타임라인 리스트 처리 adapter
	 */
	TimeLineAdapter mTimeLineAdapter = null;

	/**
	 * 타임라인 가져오는 데이터
	 */
	List<Timeline> mTimelineList = null;

	/**
	 * 타임라인 controller 부분(Activity - Controller -BO)
	 */
	TimeLineController mTimeLineController = null;

	/**
	 * 타임라인 메인 handler
	 */
	TimeLineHandler mTimeLineHandler = null;

	/**
	 * 더보기 중복호출 방지
	 */
	int mCurrentListSize = 0;
	/**
	 * Set by the DATA_UPDATE_SUCCESS case to the number of rows in the page just applied, counted
	 * after the extra look-ahead row is dropped.
	 */
	int mAddListItem = 0;
	/**
	 * Set once in onCreate to the wall-clock time in milliseconds.
	 */
	long mCurrentTime = 0;

	/**
	 * 새소식 갯수 변화 받는 receiver
	 */
	PuddingNewsReceiver mPushNewsReceiver = null;

	/**
	 * 좋아요 처리가 완료되었는지 여부
	 */
	boolean mIsLikeProcessComplete = true;

	/**
	 * Frame layout frameLayout1, made visible in onCreate and again in onResume, except on the
	 * resume that opens the friend recommendation screen after signup.
	 */
	FrameLayout mFlayout = null;
	/**
	 * The launch intent. It is kept so that onCreate can read its extras and check
	 * FROM_APPSTARTACTIVITY.
	 */
	Intent intent= null;
	/**
	 * Value of the SIGNUP extra. "FIRST" makes the next onResume open
	 * StartRecommendationFriendsActivity once, after which it is set to "" so the screen is not
	 * opened again.
	 */
	String first ="";
	/**
	 * This value, mPhotoId and mFromData are read from the launch intent and replaced from each
	 * intent delivered to onNewIntent.
	 */
	String extenalPath ="";
	private long mPhotoId = 0;
	private String mFromData = "";
	/**
	 * True from the end of onCreate until the first onPause. onResume checks it so that the
	 * refresh already started by onCreate is not repeated on the first resume after a logout.
	 */
	boolean mIsOnCreateCall = false;;	
	/**
	 * 타임라인의 맨아래 더보기 버튼이 생성되었는지 여부
	 */
	boolean mIsMoreViewExist = false;
	
	/**
	 * 타임라인의 맨아래 더보기 View
	 */
	LinearLayout mMoreView = null;
	
	/**
	 * 타임라인의 더보기 progressbar
	 */
	ProgressBar mMoreViewProgressBar = null;
	
	/**
	 * 타임라인의 맨아래 더미 footer View
	 */
	LinearLayout mDummyMoreView = null;
	
	/**
	 * list가 없을시 보여주는 창
	 */
	RelativeLayout mDataNoneView = null;
	
	/**
	 * 타임라인에서 더보기 TextView
	 */
	TextView mMoreTextView = null;
	
	/**
	 * Used to start UploadService in onCreate and to stop it in onDestroy, but only when
	 * PuddingSettings.mIsClose is set.
	 */
	Intent uploadServiceIntent;
	/**
	 * Proxy to the bound upload service. It stays null until onServiceConnected runs and is
	 * cleared again only in onServiceDisconnected.
	 */
	iUploadServiceBind uploadService;
	UploadServiceConnection uploadServiceConnection;
	HtmlDownLoadService mHtmlDownLoadService;
	/**
	 * Local copy of the service's process queue, keyed by file key. setUploadStatusData refreshes
	 * it, and modeChanged updates entry modes in it and removes entries from it.
	 */
	HashMap<Long, FileData> mUploadDataList;
	
	/**
	 * bind서비스 콜백 handler
	 */
	private Handler serviceBindHandler =new Handler(new Handler.Callback(){
		// Runs one second after each service connection and loads the upload queue into the status
		// view. Returning false lets the Handler's own handleMessage run as well, and for a plain
		// Handler that method does nothing.
		@Override
        public boolean handleMessage(Message msg) {
			setUploadStatusData();	
            return false;
        }
	});
	
	/**
	 * uploadView(indexview) child callback handler
	 */
	private Handler uploadStatusCallbackHandler =new Handler(new Handler.Callback(){
		// Message 1 retries and message 2 deletes the upload shown in the status view, and message
		// 3 re-reads its mode from the service. The status view sends these through
		// setUploadStatusHandler, and setUploadViewCallback also sends message 3.
		@Override
        public boolean handleMessage(Message msg) {
			if (msg.what == 1) {		// retry
				FileData uploadData = null;
				uploadData = mTimeLineListView.getUploadStatusView().getUploadData();
				if (uploadData != null){
					try {
						 // A null or empty caption is replaced with the marker string "/ET_TXT/"
						 // before the retry, so the service always receives a non-empty caption.
						 if (uploadData.getUploadData().getCaption() == null || uploadData.getUploadData().getCaption().equals("")) {
							 uploadData.getUploadData().setCaption("/ET_TXT/");
						 }
						// The retry is keyed by the file key and carries the whole FileData,
						// including the caption that may have just been replaced.
						uploadService.retry(uploadData.getFileKey(),uploadData);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else if(msg.what == 2){	// del
				FileData uploadData = null;
				
				uploadData = mTimeLineListView.getUploadStatusView().getUploadData();
				if (uploadData != null){
					try {
						uploadService.deleteFile(uploadData.getFileKey());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} else if(msg.what == 3){	//  current cmd check
				FileData uploadData = null;
				int mode =UploadMode.MODE_DELETE;
				
				
				uploadData = mTimeLineListView.getUploadStatusView().getUploadData();
				if (uploadData != null){
					try {
						
						mode =uploadService.getUploadStatusByKey(uploadData.getFileKey());
						// MODE_NONE from the service is treated like MODE_DELETE, the default used
						// when no data is found.
						if (mode == UploadMode.MODE_NONE){
							mode = UploadMode.MODE_DELETE;
						}
						// Pushes the mode reported by the service into the status view, so the
						// view shows the service's current state for that file.
						mTimeLineListView.getUploadStatusView().setUploadMode(uploadData.getFileKey(),mode);
						
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
            return false;
        }
	});
	
	
	/** 
	 * 타임라인 업데이트에 사용
	 */
	boolean mIsAddPhotoTimeLineUpdate = false;

	/**
	 * Order matters here. Views are looked up after setContentView, and the adapter exists before
	 * the list uses it. The controller is built with the handler that receives its results, and
	 * mIsOnCreateCall is set before the first refresh. Binding to the upload service is left to
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.timeline_activity);
		super.setCurrentActivityClass(getClass());
		
		super.setTopTitleMenu(this);
		super.setBottomGNB();
		mFlayout= (FrameLayout)findViewById(R.id.frameLayout1);
		
		intent = getIntent();
		first = intent.getStringExtra("SIGNUP");
		extenalPath = intent.getStringExtra("EXTRA");
		
		mPhotoId = intent.getLongExtra("PHOTO_ID", 0);
		mFromData = intent.getStringExtra("FROM");

		mFlayout.setVisibility(View.VISIBLE);
		
		/** 최초 등록 시간 */
		mCurrentTime = System.currentTimeMillis();

		
		/** 타임라인의 새소식 갯수를 받을 receiver */
		mPushNewsReceiver = new PuddingNewsReceiver(new MessagePushHandler());
		
		/** 제일 처음 메인 부분 */
		mTimeLineHandler = new TimeLineHandler();
		
		/** ListView 부분 adapter */
		mTimeLineAdapter = new TimeLineAdapter(this, mTimeLineHandler);
		
		/** ListView 초기화 */
		mTimeLineListView = (PullToRefreshListView) findViewById(R.id.lv_timeLine);
		
		/** 좋아요 click listener */
		mOnLikeClickListener = new OnLikeClickListener();
		mTimeLineAdapter.setOnLikeClickListener(mOnLikeClickListener);
		
		/** 재업로드 click listener */
		mOnRertyPhotoClickListener = new OnRertyPhotoClickListener();
		mTimeLineAdapter.setOnRertyPhotoClickListener(mOnRertyPhotoClickListener);
		
		/** 더 보기 setting부분 */
		setDummyMoreView();
		// The dummy footer is added before setAdapter, because before Android 4.4 a ListView
		// accepted footers only before an adapter was set. This footer also holds the empty-state
		// area used by showDataNoneView.
		mTimeLineListView.addFooterView(mDummyMoreView);
		
		/** ListView랑 adapter연결 */
		mTimeLineListView.setAdapter(mTimeLineAdapter);
		// Hands the same adapter to the custom list view through its own setter, in addition to
		// the standard setAdapter call.
		mTimeLineListView.setTimelineAdapter(mTimeLineAdapter);
		
		/** Controller연결 */
		mTimeLineController = new TimeLineController(mTimeLineHandler);
		// Set before the first refresh so that the onResume which follows onCreate sees it and
		// does not refresh a second time after a logout.
		mIsOnCreateCall = true;
        if(intent != null){
            if(intent.getBooleanExtra("FROM_APPSTARTACTIVITY", false)){
                // When launched from the start screen, the cached JSON is shown at once while the
                // network refresh below is still running.
                reflectTimelineCache();
            }
            
        }
		// refreshTimeLine turns "REFRESH" into an empty kind, opens the progress dialog and
		// scrolls to the top.
		refreshTimeLine("REFRESH");
		
		mTimeLineListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull gesture calls the controller directly with "REFRESH_PULLTO", so no
				// progress dialog opens. onRefreshComplete in TimeLineHandler ends the pull
				// indicator on success, on error and in the default case.
				mTimeLineController.updateTimeLine("REFRESH_PULLTO");
			}
		});
		
		uploadServiceConnection = new UploadServiceConnection();
		
		uploadServiceIntent = new Intent(this,UploadService.class);
		 
		// Starting the service as well as binding it lets it keep running between onPause and
		// onResume. Only onDestroy stops it, and only when PuddingSettings.mIsClose is set.
		startService(uploadServiceIntent);
		KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.HOME_EVENT, null);
	}
     
    /**
     * 캐시된 타임라인 json 파일을 읽어 리스트에 반영
     */
    private void reflectTimelineCache(){
        
        // The cache file sits under PuddingSettings.CACHE_ROOT_DIR. If it does not exist, nothing
        // happens and the list stays as it was.
        String timelineCacheFilePath = PuddingSettings.CACHE_ROOT_DIR + "/puddingTo/timeline"; 
        
        File timelineCachFile = new File(timelineCacheFilePath);
        Log.d("timelineCacheFilePath", "0000000000000000>>" +timelineCacheFilePath);
        if(timelineCachFile.exists()){
            BufferedReader br = null;
            try {
                FileReader fr = new FileReader(timelineCachFile);
                br = new BufferedReader(fr);
                if(br == null){
                    return;
                }
                StringBuffer sb = new StringBuffer();
                String temp = null;
                // Lines are joined with no separator. This does not change the parsed JSON,
                // because JSON strings cannot hold raw line breaks and whitespace between tokens
                // does not matter.
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                List<Timeline> timelineList = JsonDataParser.getTimeLineList(sb.toString());
                // A parsed list that is null or empty leaves the adapter untouched, so an empty
                // cache never blanks rows that are already shown.
                if(timelineList != null && timelineList.size() > 0){
                    if(mTimeLineAdapter != null){
                        mTimeLineAdapter.setTimelineList(timelineList);
                        mTimeLineAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                
            } finally {
                // The reader is closed in finally whether or not parsing succeeded, and any
                // exception from read or parse leaves the list unchanged.
                if(br != null){
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

	/**
     * 타임라인 refresh for 새로고침 or 설정
     * @param kind
     */
    private void refreshTimeLine(String kind) {
		// Does nothing once onDestroy has cleared the controller. Otherwise the progress dialog
		// stays open until the handler receives a success, error or default result.
		if (mTimeLineController != null) {
			openProgressDialog();
			if (kind.equals("REFRESH")) {
				mTimeLineController.updateTimeLine("");
			} else {
				mTimeLineController.updateTimeLine(kind);
			}
			// Scrolls to the first row right away, without waiting for the new data.
			mTimeLineListView.setSelection(0);
		}
	}

	/**
	 * Fun : 데이터가 없을때
	 */
	private void showDataNoneView () {
		// The empty-state area lives inside the dummy footer and is looked up only once.
		if (mDataNoneView == null && mDummyMoreView != null) {
			mDataNoneView = (RelativeLayout)mDummyMoreView.findViewById(R.id.ll_dataNoneArea);
		}
		
		mDataNoneView.setVisibility(View.VISIBLE);
		// Removing the footer before adding it again keeps a single copy of the dummy footer and
		// places it after any other footer.
		mTimeLineListView.removeFooterView(mDummyMoreView);
		mTimeLineListView.addFooterView(mDummyMoreView);
	}
	
	/**
	 * Fun : 데이터가 없을때 삭제 처리
	 */
	private void hideDataNoneView () {
		// Only hides the area. The dummy footer stays in the list.
		if (mDataNoneView == null && mDummyMoreView != null) {
			mDataNoneView = (RelativeLayout)mDummyMoreView.findViewById(R.id.ll_dataNoneArea);
		}
		
		mDataNoneView.setVisibility(View.GONE);
	}
	
	/**
	 * Fun : 타임라인 더미로 생성
	 */
	private void setDummyMoreView() {
		// Inflated at most once. It has no parent and is not attached, so the same view is used
		// each time it is added as a footer.
		if (mDummyMoreView == null) {
			/** list footer progressbar연결 */
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDummyMoreView = (LinearLayout) inflater.inflate(R.layout.list_more_view_dummy_footer,null,false);
		}
	}
	
	/**
	 * Fun : 타임라인에서 더보기 설정
	 */
	private void setMoreView() {
		// The more footer and its two child views are inflated once and reused for every page that
		// has rows after it.
		if (mMoreView == null) {
			/** list footer progressbar연결 */
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMoreView = (LinearLayout) inflater.inflate(R.layout.list_more_view_footer,null,false);
			
			mMoreViewProgressBar = (ProgressBar) mMoreView.findViewById(R.id.pb_moreViewProgress);
			mMoreTextView = (TextView) mMoreView.findViewById(R.id.tv_listMoreViewText);
		}
	}
	
	/**
	 * Fun : 타임라인에서 더보기 처리시 progressbar show처리
	 */
	private void showMoreViewProgressBar() {
		
		// Disabling clicks while a page loads keeps repeated taps from sending another more-page
		// request. hideMoreViewProgressBar re-enables clicks on success, on error and in the
		// default case.
		if (mMoreView != null) {
			mMoreView.setClickable(false);
		}
		
		// A non-null progress bar means setMoreView has run, so mMoreTextView is also set.
		if (mMoreViewProgressBar != null) {
			mMoreTextView.setVisibility(View.GONE);
			mMoreViewProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fun : 타임라인에서 더보기시 프로그래스바 hide
	 */
	private void hideMoreViewProgressBar() {
		
		if (mMoreView != null) {
			mMoreView.setClickable(true);
		}
		
		if (mMoreViewProgressBar != null) {
			mMoreTextView.setVisibility(View.VISIBLE);
			mMoreViewProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		int id = v.getId();
		
		// Rows that carry a view tag get the timeline context menu built by PuddingUtil. Any other
		// view gets the default menu.
		if (v.getTag() != null){
			PuddingUtil.onCreateContextMenuForTimeline(getApplicationContext(), menu, v, menuInfo, mTimeLineAdapter);
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs before each display, so the menu is cleared first to avoid
		// adding items twice. Ids 1 and 2 are the ones onOptionsItemSelected handles.
		menu.clear();
		menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.option_menu_refresh))
				.setIcon(R.drawable.optionm_refresh);
		menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.option_menu_top))
				.setIcon(R.drawable.optionm_top);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case 1:
			// Unlike a pull gesture, the menu refresh opens the progress dialog and passes the
			// kind "REFRESH_MENU".
			refreshTimeLine("REFRESH_MENU");
			break;
		case 2:
			if (mTimeLineListView != null) {
				mTimeLineListView.setSelection(0);
			}
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		// The camera and album items are left to the super call with no work here. Every other
		// item goes to PuddingUtil along with the adapter and the controller.
		if (id == R.id.contextmenu_camera || id == R.id.contextmenu_album){
			
		} else {
			PuddingUtil.onContextItemSelectedForTimeline(getApplicationContext(), item, mTimeLineAdapter, mTimeLineController, this);
		}

		return super.onContextItemSelected(item);
	}
	
	private void setHtmlDownload(){

		// Offers the download only when all of these hold: external storage is available, init
		// info exists, html_update is not "N", and the download URL is non-empty.
		if(PuddingUtil.isSDCardAvailable()){
		    /** 현재 html 버전 */
			String currentClientHtmlVersion = PuddingPreference.getCurrentHtmlVersion();
			PuddingAppInit appInitInfo = PuddingSettings.getPuddingAppInitInfo();
			if (appInitInfo != null
					&& appInitInfo.getAppInfo() != null
					&& appInitInfo.getAppInfo().getHtml_update() != null
					&& !appInitInfo.getAppInfo().getHtml_update().equalsIgnoreCase("N")) {
				if (appInitInfo.getAppInfo().getHtml_download() != null
						&& appInitInfo.getAppInfo().getHtml_download().length() != 0) {
					Log.d("download","currentClientHtmlVersion=>"+currentClientHtmlVersion);
					Log.d("download","html_update=>"+appInitInfo.getAppInfo().getHtml_update());
					Log.d("download","html_version=>"+appInitInfo.getAppInfo().getHtml_version());
					Log.d("download","html_download_url=>"+appInitInfo.getAppInfo().getHtml_download());
					
					Log.d("HtmlDownLoadService.getHtmlDownState()0=>"+HtmlDownLoadService.getHtmlDownState());
					// The dialog is offered only when the service is not running and the download
					// state is not START, ING, SUCCESS or END. Cancelling sets END, which keeps later
					// calls from offering it again.
					if(
						!PuddingUtil.isMyServiceRunning(getApplicationContext(),"com.eltarix.pudding.service.HtmlDownLoadService")&&
						HtmlDownLoadService.getHtmlDownState() != HtmlDownLoadService.HTML_DOWN_LOAD_STATE_SUCCESS &&
						HtmlDownLoadService.getHtmlDownState() != HtmlDownLoadService.HTML_DOWN_LOAD_STATE_END &&
						HtmlDownLoadService.getHtmlDownState() != HtmlDownLoadService.HTML_DOWN_LOAD_STATE_START &&
						HtmlDownLoadService.getHtmlDownState() != HtmlDownLoadService.HTML_DOWN_LOAD_STATE_ING
					){
						
						showDownloadDialoge(
							appInitInfo.getAppInfo().getHtml_version(),
							appInitInfo.getAppInfo().getHtml_download()
						);
					                    
					}
					
				}
			}
		}                
	}
	private void showDownloadDialoge(
		final String aHtmlVersion,
		final String aHtmlDownloadUrl
	){
		// Both buttons act on the static state kept in HtmlDownLoadService, the same state that
		// setHtmlDownload checks before offering the dialog. The yes button reads that state again
		// at tap time.
		MessageUtil.AlertShowYesNo(
			TimeLineActivity.this, 
			getString(R.string.html_download_subject), 
			getString(R.string.html_download_content),
			getString(R.string.html_download_ok),
			getString(R.string.html_download_cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only states INIT and FAIL start the download service. Any other state just logs.
					int htmlDownState = HtmlDownLoadService.getHtmlDownState();
					if(htmlDownState == HtmlDownLoadService.HTML_DOWN_LOAD_STATE_INIT){
						final Intent htmlDownLoadIntent = new Intent(TimeLineActivity.this.getApplicationContext(),HtmlDownLoadService.class);
						htmlDownLoadIntent.putExtra("HTML_VERSION",aHtmlVersion);
						htmlDownLoadIntent.putExtra("HTML_DOWNLOAD_URL",aHtmlDownloadUrl);
						startService(htmlDownLoadIntent);
					}

					if(htmlDownState == HtmlDownLoadService.HTML_DOWN_LOAD_STATE_FAIL){
					    
						Log.d("HtmlDownLoadService retry ");
						
						final Intent intent = new Intent(TimeLineActivity.this.getApplicationContext(),HtmlDownLoadService.class);	
						intent.putExtra("HTML_VERSION",aHtmlVersion);
						intent.putExtra("HTML_DOWNLOAD_URL",aHtmlDownloadUrl);
						startService(intent);
					}else{
						Log.d("HtmlDownLoadService ok ");
					}
				 }
				}, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    /** HtmlDown 취소 처리 */
					    HtmlDownLoadService.setHtmlDownState(HtmlDownLoadService.HTML_DOWN_LOAD_STATE_END);
				 }
			}
		);
	}

	/**
	 * App init 처리.
	 * 무조건 호출해서 최신의 값을 받아와서 저장 할 것.
	 */
	private void processAppInit() {
		// TimeLineHandler handles APP_INIT_INFO_SUCCESS by running processAppAlertAndHtmlDownload
		// and updating the bottom menu. APP_INIT_INFO_FAIL is ignored.
		if (mTimeLineController != null) {
			mTimeLineController.getAppInitInfo(getApplicationContext());
		}
	}
	
	/**
	 * Mission update
	 */
	private void processMission() {
		// Called on every resume and after each finished upload. The MISSION_INFO_SUCCESS case
		// shows or hides the work list area.
		if (mTimeLineController != null) {
			mTimeLineController.getMissionInfo();
		}
	}
	
	/**
	 * Applies the comment result carried by an intent to one row. If the row at CURRENT_POSITION
	 * no longer holds the photo with COMMENT_PHOTO_ID, nothing changes. For example, photo 42 at
	 * position 3 with COMMENT_COUNT 5 gets a count of 5 and the parsed list.
	 */
	private void updateComment(Intent intent) {
		final String commentJson = intent.getStringExtra("COMMENT_RESULT_JSON");
		final long photoId = intent.getLongExtra("COMMENT_PHOTO_ID", 0L);
		
		// Both extras default to 0. An intent without them compares row 0 against photo id 0.
		final int currentPosition = intent.getIntExtra("CURRENT_POSITION", 0);
		final int commentCount = intent.getIntExtra("COMMENT_COUNT", 0);
		
		Timeline timeline = (Timeline) mTimeLineAdapter.getItem(currentPosition);
		if (timeline != null && timeline.getId() == photoId) {
			if(commentJson != null && commentJson.length() != 0){
				// The runnable is posted to the looper of the current thread, and it reads the row
				// again by position when it runs. A parsed list that is empty or null leaves the
				// row as it was.
				Handler handler = new Handler();
				handler.post( new Runnable() {
					@Override
					public void run() {
						try{
							List<Comment> commentList = JsonDataParser.getUserCommentListFromTimeline(commentJson);
							if(commentList != null && commentList.size() != 0){
								Timeline timeline = (Timeline)mTimeLineAdapter.getItem(currentPosition);
								timeline.setComments_count(commentCount);
								timeline.setComments(commentList);
								mTimeLineAdapter.setTimeline(currentPosition, timeline);
								mTimeLineAdapter.notifyDataSetChanged();
							}
						}	
						catch(Exception e){
							Log.e(e.getMessage(), e);
						}
					}
				});
			} else {
				// A null or empty JSON string clears the row's comments and sets its count to 0.
				timeline.setComments_count(0);
				timeline.setComments(null);
				mTimeLineAdapter.setTimeline(currentPosition, timeline);
				mTimeLineAdapter.notifyDataSetChanged();
			}
		}
	}


	private void recovery() {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		
	}
	
	TimeLineAdapter.OnLikeClickListener mOnLikeClickListener;
	TimeLineAdapter.OnRertyPhotoClickListener mOnRertyPhotoClickListener;

	/**
	 * Removes each adapter row whose id matches an entry of
	 * PuddingSettings.getDeleteTimelineList(). For example, rows with ids 10, 20 and 30 and a list
	 * holding 20 lose the row at index 1. Each match calls notifyDataSetChanged at once.
	 */
	private void applyUpdatedTimeline() {
		List<Timeline> mUpdateTimelineList = PuddingSettings
				.getDeleteTimelineList(); //업데이트된 리스트 가지고 있을 저장객체	

		if (mUpdateTimelineList != null && mTimeLineAdapter != null) {
			//타임라인 객체 리스트
			List<Timeline> timelineList = mTimeLineAdapter.getTimelineList();

			if (timelineList != null) {

				for (int i = 0; i < mUpdateTimelineList.size(); i++) {
					Timeline updateTimeline = mUpdateTimelineList.get(i);

					for (int k = 0; k < timelineList.size(); k++) {
						Timeline timeline = timelineList.get(k);

						if (updateTimeline.getId() == timeline.getId()) {
							mTimeLineAdapter.removeTimelineIndex(k);
							mTimeLineAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Mission and app-init data are requested on every resume. The refresh after a logout runs
		// only on resumes that do not directly follow onCreate.
		super.onResume();
		processMission();
		processAppInit();
		
		if(!mIsOnCreateCall && PuddingSettings.mIsLogOut){
			hideDataNoneView();
			int footerViewCount = mTimeLineListView.getFooterViewsCount();
			// More than one footer means the more footer is present next to the dummy footer, so
			// it is removed before the list is reloaded.
			if(footerViewCount > 1){
				mTimeLineListView.removeFooterView(mMoreView);
			}
			refreshTimeLine("REFRESH");
		}
		
		// The logout flag is cleared even when this resume skipped the refresh, so the refresh
		// happens at most once per logout.
		if(PuddingSettings.mIsLogOut){
			PuddingSettings.mIsLogOut = false;
		}
		
		applyUpdatedTimeline(); // 업데이트 적용
		setLeftTitleNewsCnt(PuddingPreference.getNowBadgeCount()); // 메시지 카운트 업데이트
		// Registered here and unregistered in onPause. The two calls must stay paired, because
		// unregisterReceiver throws for a receiver that is not registered.
		registerReceiver(mPushNewsReceiver,new IntentFilter(
				"com.eltarix.pudding.receiver.NEWS")); // message receiver 등록

		// Binding completes asynchronously, so on the first resume uploadService is still null.
		// Later resumes keep the proxy from the earlier connection, because onServiceDisconnected
		// runs only when the service's process goes away and not on unbindService.
		bindService(new Intent(
				this,UploadService.class),
				uploadServiceConnection, 
				Context.BIND_AUTO_CREATE);
		if(uploadService != null){
			try {
				uploadService.onActivityBind();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		

		validCheck();
		
		/** 가입 후 처음실행시에는 추천친구 화면을 띄워준다.*/
		if(first !=null){
            // The recommendation screen opens once after signup. Setting first to "" sends later
            // resumes to the branch that shows mFlayout.
            if("FIRST".equals(first)){
                			Intent intent = new Intent(getApplicationContext(),StartRecommendationFriendsActivity.class);
                startActivity(intent);
                first="";
            }else{
                mFlayout.setVisibility(View.VISIBLE);
            }
		}else{
            mFlayout.setVisibility(View.VISIBLE);
        }
		
	}
	
	public void validCheck() {
		Log.d("PuddingSettings.validState:"+PuddingSettings.validState);
		// Runs on every resume, so validAlert appears again each time the screen returns while
		// validState holds 444.
		if (PuddingSettings.validState == 444) {
			validAlert();
		}
	}
	
	/**
	 * 앱 알림 처리 HTML Download 처리
	 */
	private void processAppAlertAndHtmlDownload() {	
		
		// Priority order: a type "1" notice blocks the screen and its button exits the app. Next
		// comes the first type "2" upgrade prompt. Only then does the HTML download offer run,
		// followed by the first type "3" general notice. Each dialog shown returns at once, so at
		// most one dialog opens per call.
		if(PuddingSettings.validState == 444){
			validAlert();
		}else{

			PuddingAppInit puddingAppInitInfo = PuddingSettings.getPuddingAppInitInfo();
			
			
			if(puddingAppInitInfo != null){
				
				
				List<com.eltarix.pudding.data.Message> messageList = puddingAppInitInfo.getMessages();
				
				// No notices, even with no list at all, still lets the HTML update below run.
				if(messageList == null){
					messageList = new ArrayList<com.eltarix.pudding.data.Message>();
				}
				
				/** 모두 다 확인 해서 */
				try {
					com.eltarix.pudding.data.Message message;
					for (Iterator<com.eltarix.pudding.data.Message> iterator = messageList.iterator(); iterator.hasNext();) {
						
						message = iterator.next();
						/** 한개라도 공지사항이 있다면 바로 보여 주고 */
						if(message.getNotice_type() != null && message.getNotice_type().equals("1")){
							
							Log.d("AA", "message.getMessage()=>"+message.getMessage());

							MessageUtil.AlertShowYes(TimeLineActivity.this, 
								message.getMessage(), 
						    	new DialogInterface.OnClickListener() {
						 			@Override
						 			public void onClick(DialogInterface dialog, int which) {
						 				PuddingUtil.exitApplication(TimeLineActivity.this);
						 				dialog.dismiss();
						 			}
								}
							);
							
							return;
							
						}
					}
					
					/** 강제 업그레이드면 보여준다. */
					if(!PuddingSettings.isAppUpdateAlertView()){
						com.eltarix.pudding.data.Message m;
						for (Iterator<com.eltarix.pudding.data.Message> iterator2 = messageList.iterator(); iterator2.hasNext();) {
							m = iterator2.next();
							if(m.getNotice_type() != null && m.getNotice_type().equals("2")){
								
								final com.eltarix.pudding.data.Message noticeMessage = m;
								MessageUtil.AlertShowYesNo(TimeLineActivity.this, 
									m.getMessage(), 
									getString(R.string.app_alert_app_update_yes_button),
									getString(R.string.app_alert_app_update_no_button),
					    			new DialogInterface.OnClickListener() {
					 					@Override
					 					public void onClick(DialogInterface dialog, int which) {
					 						
					 						Log.d("AA", "getMarket_url=>"+noticeMessage.getMarket_url());
					 						if(noticeMessage.getMarket_url() != null 
					 								&& noticeMessage.getMarket_url().startsWith("market://")){
					 							
					 							String marketUrl = noticeMessage.getMarket_url();
					 							Log.d("AA", "marketUrl=>"+marketUrl);
					 							Intent markeIntent = new Intent(
					 									Intent.ACTION_VIEW,
					 									Uri.parse(marketUrl)
					 							);
					 							
					 							TimeLineActivity.this.startActivity(markeIntent);
					 						}
								 	
					 						PuddingSettings.setIsAppUpdateAlertView(true);
					 						dialog.dismiss();
					 					}
									}, 
			    					new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PuddingSettings.setIsAppUpdateAlertView(true);
											dialog.dismiss();
										}
									}
								);
								
								return;
							}
						}
						
						/** 강제 업데이트가 없으면 html download */
						setHtmlDownload();
						
						/** 상시 보여줄 알림 */
						/** 루프를 두번 돌리는 이유는 강제 업데이트가 없을때 알림 보여줘야 하기 때문 */
						if(!PuddingSettings.isAppGeneralAlertView()){
							for (Iterator<com.eltarix.pudding.data.Message> iterator2 = messageList.iterator(); iterator2.hasNext();) {
								m = iterator2.next();
								
								if(m.getNotice_type() != null && m.getNotice_type().equals("3")){
									final com.eltarix.pudding.data.Message noticeMessage = m;
									Log.d("AA","PuddingPreference.getAppGeneralAlertSeq()=>"+PuddingPreference.getAppGeneralAlertSeq() +":::"+m.getAnid());
									// Compares as strings with compareTo. A stored seq of "0005"
									// against an anid of "0007" gives a negative result, so that
									// notice is shown, while an equal or lower anid returns
									// without a dialog.
									if(PuddingPreference.getAppGeneralAlertSeq().compareTo(noticeMessage.getAnid()) >= 0){
										Log.d("AA","compare=>"+PuddingPreference.getAppGeneralAlertSeq()+":::"+m.getAnid());
										return;
									}
									
									String buttonTypeMsg = getString(R.string.app_alert_general_yes_button);
									
									// With a notice URL the positive button gets the yes label,
									// and without one it gets the do-not-reopen label. Both store
									// the anid, so the same notice does not return.
									if(noticeMessage.getNotice_url() != null
											&& noticeMessage.getNotice_url().length() > 0){
										buttonTypeMsg = getString(R.string.app_alert_general_yes_button);
									} else {
										buttonTypeMsg = getString(R.string.app_alert_general_not_reopen_button);
									}
									
									MessageUtil.AlertShowYesNo(
										TimeLineActivity.this, 
										noticeMessage.getMessage(), 
										buttonTypeMsg,
										getString(R.string.app_alert_general_no_button),
						    			new DialogInterface.OnClickListener() {
						 					@Override
						 					public void onClick(DialogInterface dialog, int which) {
						 						
						 						if(noticeMessage.getNotice_url() != null
														&& noticeMessage.getNotice_url().length() > 0){
						 							Intent i = new Intent(Intent.ACTION_VIEW);
						 							Log.d("AA", "message.getNotice_url()=>"+noticeMessage.getNotice_url());
						 							
						 							if (noticeMessage.getNotice_url().startsWith("http://")) {
						 								i.setData(Uri.parse(noticeMessage.getNotice_url()));
													} else {
														i.setData(Uri.parse("http://" + noticeMessage.getNotice_url()));	
													}
						 							
						 							TimeLineActivity.this.startActivity(i);
						 						}
						 						
						 						PuddingPreference.setAppGeneralAlertSeq(noticeMessage.getAnid());
						 						dialog.dismiss();
						 					}
										}, 
				    					new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
												// The no button sets only an in-memory flag and does
												// not store the anid. The notice is therefore
												// suppressed just until that flag is reset, while
												// the stored seq is unchanged.
												PuddingSettings.setIsAppGeneralAlertView(true);
												dialog.dismiss();
											}
										}
									);
									
									return;
								}
							}
						}
					}

				} catch (Throwable e) {
					Log.e("puddint.to.err",e.getMessage(), e);
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here so that later resumes treat a logout as needing a refresh.
		mIsOnCreateCall = false;
		mIsAddPhotoTimeLineUpdate = false;
		// The receiver and the service binding are released here because onResume creates both
		// again. The service is told about the unbind before unbindService.
		unregisterReceiver(mPushNewsReceiver);
		if(uploadService != null){
			try{
				uploadService.onActivityUnBind();
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(uploadServiceConnection);
		if(mTimeLineAdapter != null){
			// Clears the adapter's upload-timeline reference each time the screen pauses.
			mTimeLineAdapter.setPhotoUploadTimeline(null);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 새 intent 처리 (맨 위로 이동, 댓글 갱신)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// The scroll is posted so that it runs after any pending layout of the list.
			if (intent.hasExtra("MOVE_TOP_POSITION")) {
				if (mTimeLineListView != null) {
					mTimeLineListView.post( new Runnable() {
						@Override
						public void run() {
							mTimeLineListView.setSelection(0);
							mTimeLineListView.postInvalidate();
						}
					});
				}
			}
			
			// Runs for every new intent. An intent without comment extras leaves the list
			// unchanged unless row 0 has id 0.
			updateComment(intent);
			extenalPath = intent.getStringExtra("EXTRA");
			mPhotoId = intent.getLongExtra("PHOTO_ID", 0);
			mFromData = intent.getStringExtra("FROM");
			
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d("TimeLineOnDestroy","TimeLineOnDestroy call");
		Log.d("TimeLine-onDestroy-PuddingSettings.mIsClose:"+PuddingSettings.mIsClose);
		
		// Only an explicit app close stops the upload service and releases the adapter's data. The
		// flag is reset so a later instance does not do the same on its own destroy, and in any
		// other case the service keeps running.
		if(PuddingSettings.mIsClose) {
		    stopService(uploadServiceIntent);
		    uploadServiceConnection = null;
		    PuddingSettings.mIsClose = false;
		    if (mTimeLineAdapter != null) {
		        mTimeLineAdapter.recycleAll();
		        mTimeLineAdapter.clearAll();
		    }
		    mTimeLineController = null;
		    mTimeLineHandler = null;
		    mHtmlDownLoadService = null;
		    mPushNewsReceiver = null;
		    mMoreView = null;
		    mMoreViewProgressBar = null;
		    mDummyMoreView = null;
		    mDataNoneView = null;
		    mMoreTextView = null;
		    mTimeLineAdapter = null;
		    mTimelineList = null;
		    mTimeLineController = null;
		}
	    super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuccess = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed and shows the exit confirmation. If the app-rate
			// mode is 5 at that moment, it is set to 3 and its count is reset to 0.
			if (PuddingAppRate
					.getCurrentAppRateMode() == 5) {
				Log.d("APP_RATE", "on TimeLine BackPressed");
				PuddingAppRate.setCurrentAppRateMode(3);
				PuddingAppRate.setCurrentAppRateCount(0);
			}

			MessageUtil.showAppExitConfrim(this, true);
			isSuccess = true;
			break;

		default:
			break;
		}

		// Keys other than back return false without calling super, so this activity handles no
		// other key.
		return isSuccess;
	}

	/******************* Top Title Menu 버튼 부분 ***********************/
	@Override
	public void onLeftButtonClick(View view) {
		// The left title button opens NewsActivity, and the right one opens ProfileMainActivity.
		Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onRightButtonClick(View view) {
		Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Fun : 업로드 대기열을 가져와 업로드 상태 View 설정
	 */
	private void setUploadStatusData(){
				
		// If the remote call fails, the previous map is kept and the status view is still rebuilt
		// from it.
		try {
			mUploadDataList =( HashMap<Long, FileData>) uploadService.getProcessQueue();
				
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// Shows the first unfinished retry entry, or null, and then schedules the mode check.
		mTimeLineListView.setUploadStatusView(selectUploadData());
		setUploadViewCallback();
	}
	
	/**
	 * Fun : UploadStatusView callback 처리부분
	 */
	private void setUploadViewCallback(){
		mTimeLineListView.setUploadStatusHandler(uploadStatusCallbackHandler);
		// Message 3, sent after 500 ms, makes uploadStatusCallbackHandler ask the service for the
		// mode of whatever data the status view now holds.
		uploadStatusCallbackHandler.sendEmptyMessageDelayed(3, 500);
	}
	
	/**
	 * Fun : 업로드 서비스 연동부
	 */
	private void setUploadStatusData(long key){
		// Does nothing when the view already shows this key. An unknown key makes the queue be
		// fetched again and the view switch to that entry, which can be null if the service no
		// longer lists it. A known key only updates the mode.
		if(!mTimeLineListView.getUploadStatusView().isSameData(key)){
			boolean fillData = true;
			FileData uploadData = null;
			
			if(mUploadDataList == null || !mUploadDataList.containsKey(key)){
				fillData = true;
			} else {
				fillData = false;
			}
			
			if(fillData){
				try {
					mUploadDataList =( HashMap<Long, FileData>) uploadService.getProcessQueue();
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				uploadData = mUploadDataList.get(key);
				mTimeLineListView.setUploadStatusView(uploadData);
			} else {
				uploadData = mUploadDataList.get(key);
				mTimeLineListView.getUploadStatusView().setUploadMode(uploadData.getFileKey(), uploadData.getMode());
			}
		}
	}
	
	/**
	 * Fun : 보여줄 업로드 데이터 결정
	 */
	private FileData selectUploadData(){
		FileData resultData = null;
		
		/** retry 대기열에서 완료되지 않은 업로드 데이터를 선택 */
		if(mUploadDataList != null){
			// Walks the service's retry queue until it finds an entry still in progress.
			// getNextRetryKey returning -1 ends the walk with null. Entries in MODE_COMPLETE,
			// MODE_COMPLETE_REQ or MODE_DELETE are removed from the retry queue and the walk goes
			// on. A key missing from mUploadDataList also leaves resultData null, so the next key
			// is asked for.
			do {
				try {
						long retryKey = uploadService.getNextRetryKey();
						if(retryKey == -1){
							break;
						}
						
						resultData = mUploadDataList.get(retryKey);
						
						if(resultData != null){
							if(resultData.getMode() == UploadMode.MODE_COMPLETE || resultData.getMode() == UploadMode.MODE_COMPLETE_REQ || resultData.getMode() == UploadMode.MODE_DELETE){	// 완료된 작업이거나 없는작업은 제거
								uploadService.removeRetryKey(retryKey);
								resultData = null;
							} else {
								break;
							}
						}
				} catch (RemoteException e) {	
					// The service cannot be asked, so the walk ends with nothing to show.
					e.printStackTrace();
					break;
				}
			} while (resultData == null);
		}
		
		// Returns null when no queue has been loaded yet, when the service has no retry key, or
		// when the service call fails.
		return resultData;
	}
	
	/**
	 * Fun : 업로드 유아이 처리부분
	 */
	private final IProgressCallback.Stub processCallback = new IProgressCallback.Stub() {
		@Override
		public void progressChanged(long key, int percent)
				throws RemoteException {

			// Progress for any key other than the one shown is ignored.
			if (mTimeLineListView.getUploadStatusView().isSameData(key)) {
				mTimeLineListView.getUploadStatusView().setProgressbar(key,
						percent);
			}
		}

		@Override
		public void modeChanged(final long key, int mode,String jsonData)
				throws RemoteException {
			/** 업로드 모드가 변경 되었을경우는 리스트를 상위로 올린다. */
			if (mTimeLineListView != null) {
				mTimeLineListView.setSelection(0);
			}

			// Keeps the local map in step, so that setUploadStatusData(long) and selectUploadData
			// see the new mode.
			if (mUploadDataList != null) {
				if (mUploadDataList.containsKey(key)) {
					mUploadDataList.get(key).setMode(mode);
				}
			}

			if (mTimeLineListView.getUploadStatusView().isSameData(key)) {
				mTimeLineListView.getUploadStatusView().setUploadMode(key, mode);
			} else {
				setUploadStatusData(key);
			}
			// The mode is applied once more after either branch, so the view ends up with it even
			// right after switching to this key.
			mTimeLineListView.getUploadStatusView().setUploadMode(key, mode);
			
			// MODE_DELETE and MODE_COMPLETE both end an upload. Only MODE_COMPLETE carries jsonData
			// for a new timeline row. In both cases the entry leaves the local map and the status
			// view is rebuilt from the service queue, so the next pending upload is shown.
			if (mode == UploadMode.MODE_DELETE || mode == UploadMode.MODE_COMPLETE) {
				if (mode == UploadMode.MODE_COMPLETE) {
					addPhotoUploadTimeLine(jsonData);
				}

				if (mUploadDataList != null) {
					if (mUploadDataList.containsKey(key)) {
						mUploadDataList.remove(key);
					}
				}

				setUploadStatusData();
			}
		}
	};
	
	/**
	 * Fun : 업로드 완료된 사진을 타임라인 맨 앞에 추가
	 */
	private void addPhotoUploadTimeLine(String photoUploadJsonData) {
		// A parse failure or a null item adds no row, but the mission refresh and the app-rate
		// dialog still run. Nothing is added once onDestroy has cleared the controller.
		Timeline uploadPhotoTimeline = null;
		if (mTimeLineController != null) {
			try {
				Log.d("json", "timeline=>" + photoUploadJsonData);
				uploadPhotoTimeline = JsonDataParser.getTimeLineItem(photoUploadJsonData);
			} catch (Exception ex) {
				Log.e(ex.getMessage(), ex);
			}
			
			if (uploadPhotoTimeline != null) {
				// The empty-state area is hidden first, so the first uploaded photo does not
				// appear below the message that says there is no data.
				hideDataNoneView();
				mTimeLineAdapter.addFirstOfTimelineList(uploadPhotoTimeline);
				mTimeLineAdapter.notifyDataSetChanged();
			}
		}
		
		processMission();
		PuddingAppRate.showAppRankDialog(this);
	}
	
	/**
	 * Fun : 업로드 서비스 연결
	 */
	class UploadServiceConnection implements ServiceConnection{
		/**
		 * On the first connection the binder is wrapped and processCallback is registered. Later
		 * connections that keep the old proxy skip registration, but every connection schedules a
		 * status refresh one second later through serviceBindHandler.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			if(uploadService == null){
				uploadService =iUploadServiceBind.Stub.asInterface(service);
				
				if(uploadService != null){
					try {
							uploadService.registerCallback(processCallback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			if(uploadService != null){
				serviceBindHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			if (uploadService != null) {
				try {
					// Unregistration may fail because the service's process is gone. The proxy is
					// dropped in every case, so the next connection registers the callback again.
					uploadService.unregisterCallback(processCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			uploadService = null;
		}
	}
	
	/**
	 * @class : TimeLineHandler.java 
	 * @desc : 타임라인 handler
	 */
	public class TimeLineHandler extends Handler {
		/**
		 * Messages are ignored once onDestroy has cleared the adapter, and every exception in a
		 * case is logged rather than thrown.
		 */
		@Override
		public void handleMessage(Message msg) {
			
			if (mTimeLineAdapter != null) {
				try {
					int what = msg.what;
					// Recorded on every message, taken before the message changes the list.
					mCurrentListSize = mTimeLineAdapter.getCount();
					
					switch (what) {
					case PuddingSettings.APP_INIT_INFO_FAIL:
					case PuddingSettings.MISSION_INFO_FAIL:
						break;
					case PuddingSettings.IMAGE_DECODING_FAIL: /** Photo thumb download error */
						// arg1 holds the row position, and nothing changes on the screen for this
						// error.
						PuddingNetException photoThumbnailError = (PuddingNetException) msg.obj;
						int position = msg.arg1;
						break;
					case PuddingSettings.DATA_UPDATE_FAIL: /** Timeline Error */
						// Error path: closes the dialog, ends the pull indicator, re-enables the
						// more footer and reports the error through PuddingUtil.
						closeProgressDialog();
						mTimeLineListView.onRefreshComplete();
						hideMoreViewProgressBar();
						PuddingNetException pne = (PuddingNetException) msg.obj;
						
						PuddingUtil.applyPuddingNetException(getApplicationContext(), 0, pne);
						
						Log.d("pne","timeline=>" + pne.getCode()
								+":pneMcode=>"+pne.getMetaCode());
						break;
					case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL: /** Photo download Error */
						
						closeProgressDialog();
						pne = (PuddingNetException) msg.obj;
						position = msg.arg1;
						int photoIndex = msg.arg2;
						
						// arg1 is the row whose photo failed to load.
						Timeline timeline = (Timeline)mTimeLineAdapter.getItem(position);
						// -1 marks a failed photo load for this row. The success case sets 1.
						timeline.setPhotoLoadingState(-1);
						mTimeLineAdapter.notifyDataSetChanged();
						break;
					case PuddingSettings.DATA_UPDATE_SUCCESS: /** Timeline Success */
						
						try {
							closeProgressDialog();
						} catch (Exception e) { }
						
						Log.d("memory",PuddingUtil.getMemoryInfo());
						
						hideMoreViewProgressBar();
						hideDataNoneView();
						
						String refreshUpdateTime = StringUtil.getMsgformat(getString(R.string.pull_to_refresh_update_time), TimeManagerUtil.getTimeString(System.currentTimeMillis()));
						mTimeLineListView.onRefreshComplete(refreshUpdateTime);
						
						// msg.obj is the page of rows, and arg1 selects its use: 1 replaces the
						// list and 2 appends to it.
						mTimelineList = (List<Timeline>)msg.obj;
						
						/** 더미 스크롤뷰 더 생성 되었을 경우 삭제 처리*/
						int footerViewCount = mTimeLineListView.getFooterViewsCount();
						// The old more footer is removed first so that a new page does not add a
						// second copy.
						if(footerViewCount > 1){
							mTimeLineListView.removeFooterView(mMoreView);
						}
						
						
						int listType = msg.arg1; /** Refresh 인지 추가리스트인지 */
						if (mTimelineList != null && mTimelineList.size() != 0) {
							boolean rtnResult = false;
							
							int listCount = mTimelineList.size();
							
							// The page carries one look-ahead row. If LIST_COUNT_PER_PAGE were 20
							// and 21 rows arrived, the 21st would be dropped and the more footer
							// added. With 20 or fewer rows no footer is added, which ends paging.
							if(listCount > TimeLineController.LIST_COUNT_PER_PAGE){
								mTimelineList.remove(listCount -1);
								mAddListItem = listCount -1;
								setMoreView();
								mTimeLineListView.addFooterView(mMoreView);
								
								mMoreView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showMoreViewProgressBar();
										// The next page is requested after the id of the last row
										// now in the adapter, and the progress bar stays until the
										// next result arrives.
										mTimeLineController.updateTimeLineMoreView(mTimeLineAdapter.getLastPhotoId());
									}
								});
							}
							
							mAddListItem = mTimelineList.size();
							
							if (listType == 1) {
								if(mIsOnCreateCall){
									if(msg.arg2 == 1){
										mTimeLineAdapter.setTimelineList(mTimelineList);
									} else {
										mTimeLineAdapter.setTimelineList(mTimelineList);
									}
								} else {
									mTimeLineAdapter.setTimelineList(mTimelineList);
								}
								mTimeLineAdapter.notifyDataSetChanged();
							} else if(listType == 2) {
								mTimeLineAdapter.addTimelineList(mTimelineList);
								mTimeLineAdapter.notifyDataSetChanged();
								rtnResult = true;
								mIsMoreViewExist = !rtnResult;
							}

							rtnResult = false;
						} else {
							// An empty replace shows the empty-state area. An empty append leaves
							// the list as it is, and since no more footer was added, paging stops.
							if (listType == 1) {
								mTimeLineAdapter.setTimelineList(new ArrayList<Timeline>());
								mTimeLineAdapter.notifyDataSetChanged();
								showDataNoneView();
							}
						}
						break;
					case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS: /** Photo download 성공 */
						closeProgressDialog();
						Bitmap photoBitmap = (Bitmap)msg.obj;
						position = msg.arg1;
						photoIndex = msg.arg2;
						
						timeline = (Timeline)mTimeLineAdapter.getItem(position);
						// State 1 marks a loaded photo, and the bitmap is stored on row arg1.
						timeline.setPhotoLoadingState(1);
						timeline.setPhotoBitmap(photoBitmap);
						mTimeLineAdapter.notifyDataSetChanged();
						break;
					case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS: /** Profile download complete */
						Bitmap profileBitmap = (Bitmap)msg.obj;
						position = msg.arg1;
						int profileIndex = msg.arg2;
						
						timeline = (Timeline)mTimeLineAdapter.getItem(position);
						timeline.setProfileBitmap(profileBitmap);
						mTimeLineAdapter.notifyDataSetChanged();
						break;
					case PuddingSettings.PHOTO_DELETE_SUCCESS: /** photo delete 성공 */
						closeProgressDialog();
						position = msg.arg1;
						// Removes row arg1. If no rows remain, the empty-state area is shown.
						mTimeLineAdapter.removeTimelineIndex(position);
						
						if (mTimeLineAdapter.getTimelineList() == null || mTimeLineAdapter.getTimelineList().size() == 0) {
							showDataNoneView();
						}
						
						mTimeLineAdapter.notifyDataSetChanged();
						break;
					case PuddingSettings.PHOTO_LIKE_SUCCESS: /** Like Success */
						// Success only unlocks further like taps. The change made when the row was
						// tapped stays in place.
						mIsLikeProcessComplete = true;
						position = msg.arg1;
						boolean likeSuccess = (Boolean)msg.obj;
						break;
					case PuddingSettings.PHOTO_LIKE_FAIL:
						/** Like fail */
						mIsLikeProcessComplete = true;
						position = msg.arg1;
						PuddingNetException likeFailPnException = (PuddingNetException) msg.obj;
						
						if (likeFailPnException != null) {
							Log.d("like","here3=>"+likeFailPnException.getMetaCode());
							/** 이미 보여질 수 없는 컨텐츠 */
							if (likeFailPnException.getMetaCode() != null
									&& likeFailPnException.getMetaCode().equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_403))) {
								
								// Meta code 403 leaves by this break before the revert below, so
								// the row keeps its liked state. Meta code 433 shows the blocked
								// alert and then reverts.
								break;
							} else if (likeFailPnException.getMetaCode() != null
									&& likeFailPnException.getMetaCode().equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_433))) {
								
								/** 친구 차단 당한 케이스 */
								MessageUtil.AlertShowYes(
									TimeLineActivity.this, 
									getString(R.string.err_profile_no_search_title),
									getString(R.string.err_like_block),
									new DialogInterface.OnClickListener() {
					 					@Override
					 					public void onClick(DialogInterface dialog, int which) {
					 						dialog.dismiss();
					 					}
					 				}
								);
							}
						}
						
						/** 좋아요 상태를 되돌린다 */
						String username = PuddingPreference.getUserName();
						Timeline timeline1 = (Timeline)mTimeLineAdapter.getItem(position);
						// Undoes the toggle. For example, a row at 4 likes becomes 5 and "yes" on
						// tap, then returns to 4 and "no" on failure, and the first Like with the
						// user's name is removed.
						if (timeline1.getI_liked().equalsIgnoreCase("no")) {
							timeline1.setI_liked("yes");
							timeline1.setLikes_count(timeline1.getLikes_count() + 1);
							List<Like> list = timeline1.getLikes();
							if (list == null || list.size() == 0) {
								list = new ArrayList<Like>();
							}
							
							Like like = new Like();
							like.setUsername(username);
							list.add(like);
							timeline1.setLikes(list);
						} else {
							timeline1.setI_liked("no");
							int likeCount = timeline1.getLikes_count() - 1;
							/** like는 0또는 positive만 가져야 함 */
							likeCount = (likeCount < 0) ? 0 : likeCount;
							timeline1.setLikes_count(likeCount);
							List<Like> like = timeline1.getLikes();
							
							if (like != null && like.size() > 0) {
								for (int i=0; i < like.size(); i++) {
									Like temps = like.get(i);
									if (temps.getUsername() != null
											&& temps.getUsername().equals(username)) {
										like.remove(i);
										// Setting i to the list size ends the loop after the first
										// matching Like is removed.
										i = like.size();
									}
								}
								timeline1.setLikes(like);
							}
						}
						mTimeLineAdapter.setTimeline(position, timeline1);
						mTimeLineAdapter.notifyDataSetChanged();
						
						break;
					case PuddingSettings.MISSION_INFO_SUCCESS:
						Mission mission = (Mission) msg.obj;
						if (mission != null) {
							PuddingSettings.setMission(mission);
							// Stores the mission, then shows or hides the list's work list area
							// according to PuddingUtil.isMissionAreaNeed("T").
							if (PuddingUtil.isMissionAreaNeed("T")) {
								mTimeLineListView.setWorkListArea();
							} else {
								mTimeLineListView.hideWorkListArea();
							}
							mTimeLineAdapter.notifyDataSetChanged();
						}
						break;
					case PuddingSettings.APP_INIT_INFO_SUCCESS:
						// Notices run first, before the bottom menu is updated.
						processAppAlertAndHtmlDownload();
						PuddingAppInit puddingAppInitInfo = (PuddingAppInit) msg.obj;
						if(puddingAppInitInfo != null){
			    			final BottomMenuGNB bottomMenuGNB = getBottomGNB();
			    			if(bottomMenuGNB != null){
			    				bottomMenuGNB.showTagLayer();	
			    			}else{
								// Without a bottom menu the friend markers are skipped.
								break;
			    			}	
			    			
			    			Friend friend = puddingAppInitInfo.getFriend();
			        		int newCount = 0;
			        		
				    		if (friend != null) {
				    			if ( 
			    					friend.getMyFriend() != null
			    					&& friend.getMyFriend().equalsIgnoreCase("Y")
						    	){
				    				bottomMenuGNB.showMyFriendNewButton();
				    				newCount += 1;
				    			}
					    		
				    			// A friend value of "Y" shows both new markers. Any other value
				    			// hides the main marker, and a null friend leaves the markers
				    			// untouched.
				    			if(newCount > 0){
				    				bottomMenuGNB.showFriendMainButtonNewButton();
				    			} else {
				    				bottomMenuGNB.hideFriendMainButtonNewButton();
				    			}
				    		}
						}
						break;
					default:
						// Any other result code is treated as the end of a request: the dialog,
						// the more progress bar and the pull indicator are all reset.
						closeProgressDialog();
						hideMoreViewProgressBar();
						mTimeLineListView.onRefreshComplete();
					}
				} catch (Throwable ex) {
					Log.e("pudding.to.err",ex.getMessage(), ex);
				}
			}

		}
	}

	/**
	 * @class : MessagePushHandler.java 
	 * @desc : 새소식 갯수 변화 handler
	 */
	public class MessagePushHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// msg.obj is unboxed before the switch, so every message sent to this handler must
			// carry an Integer. Only what 1 updates the news count.
			int msgCnt = (Integer) msg.obj;

			switch (what) {
			case 1:
				setLeftTitleNewsCnt(msgCnt);
				break;
			}
		}
	}
	
	class OnLikeClickListener implements TimeLineAdapter.OnLikeClickListener {
		@Override
		public void likeToggle(int position, long photoId, String likeStatus) {
			// Taps are ignored while a like request is pending. Only a row in the "no" state is
			// changed here, so a tap on an already-liked row does nothing.
			if (mIsLikeProcessComplete) {
				
				String username = PuddingPreference.getUserName();
				Timeline timeline = (Timeline)mTimeLineAdapter.getItem(position);
				// The like is shown before the server answers. On failure, the PHOTO_LIKE_FAIL case
				// in TimeLineHandler undoes exactly these changes.
				if (timeline.getI_liked().equalsIgnoreCase("no")) {
					timeline.setI_liked("yes");
					timeline.setLikes_count(timeline.getLikes_count() + 1);
					List<Like> list = timeline.getLikes();
					if (list == null || list.size() == 0) {
						list = new ArrayList<Like>();
					}
					
					Like like = new Like();
					like.setUsername(username);
					list.add(like);
					timeline.setLikes(list);
					mTimeLineAdapter.setTimeline(position, timeline);
					mTimeLineAdapter.notifyDataSetChanged();
					// Locks further taps until PHOTO_LIKE_SUCCESS or PHOTO_LIKE_FAIL arrives.
					// likeStatus is passed to the controller unchanged.
					mIsLikeProcessComplete = false;
					mTimeLineController.likePhoto(position, ""+photoId, likeStatus);
					
					KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.PHOTO_LIKE_EVENT, null);
				}
			}
		}
	}
	
	class OnRertyPhotoClickListener implements TimeLineAdapter.OnRertyPhotoClickListener {
		@Override
		public void retryPhoto(int position, long photoId, String photoUrl) {
			
			Timeline timeline = (Timeline)mTimeLineAdapter.getItem(position);
			
			if (timeline != null) {
				// The progress dialog opened here is closed by IMAGE_PHOTO_DECODING_SUCCESS or
				// IMAGE_PHOTO_DECODING_FAIL in TimeLineHandler.
				openProgressDialog();
				mTimeLineController.retryPhoto(position, photoUrl);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the caption-edit result is handled. The returned caption is written back to the row
		// at POSITION.
		if (requestCode == PhotoContentModifyActivity.INTENT_PHOTO_CONTENT_MODIFY_REQUEST) {
			if (resultCode == RESULT_OK && data != null) {
				int position = data.getIntExtra("POSITION", -1);
				String caption = data.getStringExtra("PHOTO_CONTENT");
				
				if (mTimeLineAdapter != null) {
					Timeline timeline = (Timeline)mTimeLineAdapter.getItem(position);
					if (timeline != null) {
						timeline.setCaption(caption);
						mTimeLineAdapter.setTimeline(position, timeline);
						mTimeLineAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
