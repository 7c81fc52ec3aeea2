/*
 * Shows the photos found for one location as a list, with a map centred on that spot above it.
 * onCreate reads the coordinates, name and id from the launching intent, then sets up the list
 * header and footer, the adapter and the map, and calls refreshLocationSearch. That method starts
 * a TagController, which is handed mTagHandler; TagHandler then fills or extends the adapter,
 * swaps the paging footers and attaches decoded thumbnails by list index. The loading dialog goes
 * through showDialog/dismissDialog, the network receiver is registered in onResume and
 * unregistered in onPause, and onDestroy recycles thumbnails and drops view references.
 */
package com.eltarix.pudding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.eltarix.pudding.adapter.TagListAdapter;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.LocationPhotos;
import com.eltarix.pudding.data.Photo;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.receiver.NetworkStateReceiver;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.NWAppUsageLogger;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.BottomMenuGNB;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.view.TransparentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 장소로 검색한 후 결과 보여주는 화면
 */
public class LocationSearchActivity
						extends MapActivity 
						implements AbsListView.OnScrollListener,
						TopTitleMenu.OnTopTitleAreaClickListener {
	private static final PLog Log = new PLog("LocationSearchActivity");
	
	/**
	 * Id passed to showDialog/dismissDialog; onCreateDialog and onPrepareDialog branch on it to
	 * build and show the TransparentDialog.
	 */
	public static final int DLG_PROGRESS 	= 0x1001;
	
	private NWAppUsageLogger logger;
	
	ListView 			mPhotoListView 		= null;
	TagListAdapter 		mTagListAdapter 	= null;
	LocationPhotos 		mLocationPhotos 	= null;
	
	TagController 		mTagController 		= null;
	String				mSearchTag 			= "";
	/**
	 * Search type handed to every TagController built in refreshLocationSearch.
	 */
	int					mSearchType			= 4;
	TextView			mTagName 			= null;
	TextView			mTagPhotoCount 		= null;
	
	MapView				mMapView 			= null;
	
	/**
	 * Registered in onResume and unregistered in onPause, so it listens only while the activity is
	 * in the foreground.
	 */
	BroadcastReceiver 	mNetworkStateReceiver = new NetworkStateReceiver();
	
	//top menu
	private TopTitleMenu 	mTopTitleMenu = null;
	private BottomMenuGNB 	mBottomMenuGNB = null;
	
	//parameter from started intent
	String mLatitude = "";
	/**
	 * Raw coordinate text from the intent; getGeoPoint parses it and the geo URI embeds it as is,
	 * so it must be a decimal number.
	 */
	String mLongtude = "";
	
	boolean mIsMoreViewExist = false;
	/**
	 * Number of photos the last DATA_UPDATE_SUCCESS page added to the adapter; the thumbnail
	 * handler subtracts it to turn a page-relative index into an adapter index.
	 */
	int mAddListItem = 0;
	/**
	 * Adapter total read at the start of every TagHandler message, before that message changes the
	 * list.
	 */
	int mCurrentListSize = 0;
	
	/**
	 * Lazily inflated "more" footer, reused for every page that reports more results; attached
	 * only while a further page exists.
	 */
	LinearLayout 	mMoreView 				= null;
	LinearLayout 	mDummyMoreView 			= null;
	ProgressBar 	mMoreViewProgressBar	= null;
	TextView 		mMoreTextView 			= null;
	
	//handler
	TagHandler 		mTagHandler = null;
	
	String mLocationId 		= "";
	String mLocationName 	= "";
	
	TransparentDialog mProgressDialog = null;
	
	TextView		mSearchResultNone = null;
	LinearLayout	mDummyFooter = null;
	
	// what == 1 opens the progress dialog, anything else closes it
	protected Handler openDlgHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 1){
				openProgressDialog();
			}else{
				closeProgressDialog();
			}
			return false;
		}
	});
	
	/**
	 * on creat
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.location_search_activity);
		this.logger = NWAppUsageLogger.getInstance();
		//find view
		this.mTagName 			= (TextView)findViewById(R.id.tv_tagName);
		this.mTagPhotoCount 	= (TextView)findViewById(R.id.tv_tagPhotoCount);
		this.mPhotoListView 	= (ListView)findViewById(R.id.lv_locationPhotoList);
		this.mSearchResultNone  = (TextView)findViewById(R.id.tv_searchResultNone);
		
		Intent intent 			= getIntent();
		
		if(intent != null){
			this.mLatitude 		= intent.getStringExtra("SEARCH_LATITUDE");
			this.mLongtude 		= intent.getStringExtra("SEARCH_LONGITUDE");
			this.mLocationName 	= intent.getStringExtra("SEARCH_LOCATION");
			this.mLocationId 	= intent.getStringExtra("SEARCH_LOCATION_ID");
			Log.d("mLatitude=>"+this.mLatitude);
			Log.d("mLongtude=>"+this.mLongtude);
			Log.d("locationName=>"+this.mLocationName);
			Log.d("locationId=>"+this.mLocationId);
			// Only the name is shown here; the id drives the search and the coordinates drive the
			// map.
			this.mTagName.setText(this.mLocationName);
		}
		
		//top menu setting
		setTopTitleMenu();
		
		
		//bottom menu setting
		setBottomGNB();
		
		
		LinearLayout myHeaderView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.mylocation_header, null);
		// The header is added before setAdapter, so list position 0 is this header rather than the
		// first photo.
		this.mPhotoListView.addHeaderView(myHeaderView);
		
		//google map
		this.mMapView 	= (MapView)findViewById(R.id.myMapView);

		//more view setting
		setDummyMoreView();
		// The dummy more view becomes the first footer, which TagHandler counts on when it checks
		// getFooterViewsCount.
		mPhotoListView.addFooterView(mDummyMoreView);
				
		//list
		this.mTagListAdapter 	= new TagListAdapter(this, 4);
		this.mPhotoListView.setAdapter(mTagListAdapter);
		this.mPhotoListView.setOnScrollListener(this);
		//create handler
		this.mTagHandler 		= new TagHandler();
		
		// Started before the map is set up, so the progress dialog is already showing while the
		// map initialises.
		refreshLocationSearch();
		
		//google map on touch
		this.mMapView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				boolean isMapTouched = false;
				int action = event.getAction();
				// Only ACTION_DOWN shows the confirmation and returns true, consuming the touch so
				// the embedded map never pans; other actions return false.
				if(action == MotionEvent.ACTION_DOWN){
					MessageUtil.AlertShowYesNo(LocationSearchActivity.this,
							LocationSearchActivity.this.getBaseContext().getString(R.string.mylocation_google_map), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){ 
									// Builds a geo URI centred on the coordinates at zoom 12, with
									// the URL-encoded location name as a label at the same point.
									Uri uri = Uri.parse("geo:" + mLatitude+ "," +mLongtude+"?z=12&q="+StringUtil.getUrlEncodeString(mLocationName)+"@"+mLatitude+","+mLongtude);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);		
								}
					});
					isMapTouched = true;
				}
				
				return isMapTouched;
			}
		});
		
		// Double.parseDouble throws if either extra is missing or not a number, so both extras
		// must be present and numeric.
		GeoPoint centerGeoPoint = getGeoPoint(this.mLatitude, this.mLongtude);
		MapController mapController = this.mMapView.getController();
		mapController.setZoom(16);
		mapController.setCenter(centerGeoPoint);
		
		// Must run after setCenter, because it anchors the icon at the current map centre.
		setOverlayIcon();
	}



	/**
	 * refresh search 
	 */
	private void refreshLocationSearch(){
		//progress
		openProgressDialog();
		// A new controller is built on each refresh, so earlier paging state is dropped and
		// results come back as messages to mTagHandler.
		this.mTagController 	= new TagController(this.mTagHandler, this.mLocationId, this.mSearchType);
		this.mTagController.update();
		if(this.mPhotoListView != null){
			// Jumps to position 0, the header, so a refresh starts at the top.
			this.mPhotoListView.setSelection(0);
		}
	}
	
	public void setOverlayIcon(){
		// Copies the map centre into a GeoPoint; MapView.LayoutParams pins the ImageView to that
		// point, and CENTER gravity puts the icon's middle on the location.
		GeoPoint centerGeo = new GeoPoint(mMapView.getMapCenter().getLatitudeE6(), mMapView.getMapCenter().getLongitudeE6());
		MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, centerGeo, android.view.Gravity.CENTER);
		ImageView iv = new ImageView(getApplicationContext());
		iv.setImageResource(R.drawable.location_icon);
		this.mMapView.addView(iv, mapParams);
	}
	
	public GeoPoint getGeoPoint(String latitude, String longtude){
		// Degrees are scaled to microdegrees and the int cast truncates toward zero, e.g.
		// "37.5665" gives 37566500 and "-122.4194" gives -122419400.
		double mLatitude = Double.parseDouble(latitude);
		double mLongitude = Double.parseDouble(longtude);
		GeoPoint point = new GeoPoint((int)(mLatitude * 1E6),(int)(mLongitude * 1E6));
		return point;
	}

	
	private void setDummyMoreView(){
		if(this.mDummyMoreView == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mDummyMoreView = (LinearLayout)inflater.inflate(R.layout.list_more_view_dummy_footer, null, false);
		}
	}
	
	
	
	private void setMoreView(){
		// Inflated once and reused, so the progress bar and text references stay bound to the same
		// footer across pages.
		if(this.mMoreView == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mMoreView = (LinearLayout)inflater.inflate(R.layout.list_more_view_footer, null, false);
			this.mMoreViewProgressBar = (ProgressBar)mMoreView.findViewById(R.id.pb_moreViewProgress);
			this.mMoreTextView = (TextView)mMoreView.findViewById(R.id.tv_listMoreViewText);
		}
	}
	
	private void showMoreViewProgressBar() {
		// Does nothing until setMoreView has run, because the bar is looked up only there.
		if(this.mMoreViewProgressBar != null){
			this.mMoreTextView.setVisibility(View.GONE);
			this.mMoreViewProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideMoreViewProgressBar(){
		if(this.mMoreViewProgressBar != null){
			this.mMoreTextView.setVisibility(View.VISIBLE);
			this.mMoreViewProgressBar.setVisibility(View.GONE);
		}
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(this.mBottomMenuGNB!=null) {
			Log.d("onResume here =>"+PuddingPreference.getCurrentSelectedBottomGnb());
			this.mBottomMenuGNB.setCurrentActiveBgn();
		}
		
		// Sends the start log once, then clears the flag so later resumes don't send it again.
		if(PuddingPreference.getApplicationstatus()== true) {
			sendLogMSG("APP_START");
			PuddingPreference.setApplicationstatus(false);
		}
		
		if (!PuddingUtil.isSDCardAvailable()) {
			Log.e("SDCARDCHK", ""+PuddingUtil.isSDCardAvailable());
			// The dialog is not cancelable, so the only way out is OK, which exits the application
			// when no SD card is usable.
			new AlertDialog.Builder(this).setMessage(getString(R.string.common_cant_use_sdcard)).setTitle(null)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					PuddingUtil.exitApplication(LocationSearchActivity.this);
				}
			}).setCancelable(false).create().show();
		}
		
		//add network connection receiver
		registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	protected void sendLogMSG(String MSG){
		if(this.logger != null){
			// Rebuilds the device description as model|OS version|app version, then re-initialises
			// the logger on each call before firing.
			PuddingSettings.APP_DESC = PuddingUtil.getModel() + "|" + PuddingUtil.getOSVersion() + "|" + PuddingUtil.getAppVersionName(getApplicationContext());
			logger.init(PuddingSettings.LOG_URL, "puddingto_android", this);
			logger.fireUsageLog(MSG, PuddingSettings.APP_DESC, null);
			Log.d("NWAppUsageLogger", "NWAppUsageLogger:"+MSG+PuddingSettings.APP_DESC);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is closed here so it isn't left open while the activity is hidden.
		closeProgressDialog();
		
		//remove network connection receiver
		unregisterReceiver(mNetworkStateReceiver);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * setBottomGNB
	 */
	public void setBottomGNB(){
		this.mBottomMenuGNB = (BottomMenuGNB)findViewById(R.id.bmg_bottomMenu);
		this.mBottomMenuGNB.init();
		
	}

	/**
	 * setTopTitleMenu
	 */
	public void setTopTitleMenu(){
		Log.d(this.getClass().getSimpleName());
		this.mTopTitleMenu = (TopTitleMenu)findViewById(R.id.ttm_topTitleMenu);
		// Passes the class's simple name, so the title menu can pick its layout from which screen
		// created it.
		this.mTopTitleMenu.createMenu(this.getClass().getSimpleName(), "");
	}
	
	

	@Override
	public void onLeftButtonClick(View v) {
		
	}

	@Override
	public void onRightButtonClick(View v) {
		
	}
	
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		
		menu.setHeaderTitle(getApplicationContext().getString(R.string.context_menu_take_title));
		inflater.inflate(R.menu.camera_option, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.contextmenu_camera:
			// Both cases start the picker proxy with NEW_TASK and CLEAR_TOP and tell it through
			// EXTRA_PICK_TYPE whether to open the camera or the album.
			Intent intent = new Intent(this, TakePickerProxyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXTRA_PICK_TYPE", "camera");
			
			startActivity(intent);
			
			// Records this activity as the gallery parent in shared settings, then logs the camera
			// event.
			PuddingSettings.setGalleryParent(LocationSearchActivity.class);
			// kissmatric event
			KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.CLICKED_CAMERA_EVENT, null);
			break;
		case R.id.contextmenu_album:
			intent = new Intent(this, TakePickerProxyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXTRA_PICK_TYPE", "photo");
			
			startActivity(intent);
			
			PuddingSettings.setGalleryParent(LocationSearchActivity.class);
			// kissmatric event
			KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.CLICKED_ALBUM_EVENT, null);
			break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt every time it opens, so the three items are never added
		// twice.
		menu.clear();
		menu.add(0, PuddingSettings.OPTION_MENU_REFRESH, 0, this.getString(R.string.option_menu_refresh)).setIcon(R.drawable.optionm_refresh);
		menu.add(0, PuddingSettings.OPTION_MENU_TOP, 0, this.getString(R.string.option_menu_top)).setIcon(R.drawable.optionm_top);
		menu.add(0, PuddingSettings.OPTION_MENU_SETTING, 0, this.getString(R.string.option_menu_setting)).setIcon(R.drawable.optionm_setting);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch(id){
			
		case PuddingSettings.OPTION_MENU_REFRESH:
			refreshLocationSearch();
			break;
			
		case PuddingSettings.OPTION_MENU_TOP: 
			if(this.mPhotoListView != null){
				this.mPhotoListView.setSelection(0);
			}
			break;
			
		case PuddingSettings.OPTION_MENU_SETTING:
			Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
			startActivity(intent);
			break;
		}
		
		return super.onOptionsItemSelected(item);		
	}
	
	//loading dialog method
	private Dialog dlgProgress(){
		// Its return value is ignored, so this line has no effect on the dialog.
		this.getResources();
		
		// Kept in mProgressDialog so onPrepareDialog can show this same instance each time
		// showDialog is called.
		mProgressDialog = new TransparentDialog(LocationSearchActivity.this, R.layout.custom_loading);
		
		return mProgressDialog;
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg		= null;

		switch(id){
		case DLG_PROGRESS:
			dlg = dlgProgress();
			break;
		}

		return dlg;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id){	
		case DLG_PROGRESS:
			if(this.mProgressDialog != null) {
				// Runs on every showDialog call, including after the first, which onCreateDialog
				// has already handled.
				this.mProgressDialog.show();
			}
			break;
		}
	}
	
	public void closeProgressDialog() {
		if(isFinishing() == false){
			try{
				// dismissDialog throws when the dialog was never created, such as when closing
				// before any open; the catch swallows that.
				dismissDialog(LocationSearchActivity.DLG_PROGRESS);		
			}catch(Exception e){
			}
		}
	}
	public void openProgressDialog() {
		// Skipped while finishing, so a late open or close doesn't act on an activity that is
		// going away.
		if(isFinishing() == false){
			try{
				showDialog(LocationSearchActivity.DLG_PROGRESS);
			}catch(Exception e){
			}
		}
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Thumbnail bitmaps are released in onDestroy; Back releases them here only once the activity is already finishing.
			if(this.mTagListAdapter != null && isFinishing()){
				this.mTagListAdapter.recycleAll();
			}
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		//memory recycle
		if(this.mTagListAdapter != null){
			// Recycles the thumbnails before clearAll empties the lists holding them, then drops
			// the adapter, so later TagHandler messages see null and do nothing.
			this.mTagListAdapter.recycleAll();
			this.mTagListAdapter.clearAll();
			this.mTagListAdapter = null;
		}
		
		if ( this.mPhotoListView != null ) {
			this.mPhotoListView = null;
		}
		if( this.mLocationPhotos != null) {
			this.mLocationPhotos = null;
		}
		if(this.mTagController != null){
			this.mTagController = null;
		}
		if ( this.mTagName != null) {
			this.mTagName = null;
		}
		if(this.mMapView != null) {
			this.mMapView = null;
		}
		if(this.mNetworkStateReceiver != null){
			this.mNetworkStateReceiver = null;
		}
		if(this.mTopTitleMenu != null){
			this.mTopTitleMenu = null;
		}
		if(this.mBottomMenuGNB != null){
			this.mBottomMenuGNB = null;
		}
		
		if(this.mDummyMoreView != null){
			this.mDummyMoreView = null;
		}
		
		if( this.mMoreViewProgressBar != null) {
			this.mMoreViewProgressBar = null;
		}
		
		if(this.mMoreTextView != null){
			this.mMoreTextView = null;
		}
		
		if(this.mTagHandler != null){
			this.mTagHandler = null;
		}
		
		if(this.mProgressDialog != null){
			this.mProgressDialog = null;
		}
		
		// Every reference is cleared before the superclass call, so nothing in this class may use
		// these fields after onDestroy.
		super.onDestroy();
	}
	
	
	/**
	 * Receives the controller's messages: page data (arg1 tells a first page from a "more" page),
	 * decoded thumbnails (arg1 is an index within the latest page) and failures; any other what
	 * just closes the progress indicators, and any Throwable is logged instead of reaching the
	 * looper.
	 */
	public class TagHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			// A null adapter means onDestroy has run, so every message that arrives afterward is
			// ignored.
			if(mTagListAdapter != null){
				try{
					int what = msg.what;		
					mCurrentListSize = mTagListAdapter.getTagListTotalCount();
					switch(what) {
						case PuddingSettings.DATA_UPDATE_SUCCESS: {
							// tag photo list
							closeProgressDialog();
							hideMoreViewProgressBar();
							mLocationPhotos = (LocationPhotos)msg.obj;
							// The dummy more view is always the first footer, so more than one
							// footer means a "more" or end-of-list footer from an earlier page may
							// be attached. It is removed before this page decides which footer to add.
							int remov = mPhotoListView.getFooterViewsCount();
							if (remov > 1 ) {
								mPhotoListView.removeFooterView(mMoreView);
								mPhotoListView.removeFooterView(mDummyFooter);
							}
							// A null result or an empty page clears the list and shows the
							// no-result text; the photo count is not updated then.
							if(mLocationPhotos == null) {
								mTagListAdapter.setPhotoList(new ArrayList<Photo>());
								mTagListAdapter.notifyDataSetChanged();
								mSearchResultNone.setVisibility(View.VISIBLE);
								return;
							}
							// add only photos
							List<Photo> photo = mLocationPhotos.getPhotos();
							if(photo == null || photo.size() == 0) {
								mTagListAdapter.setPhotoList(new ArrayList<Photo>());
								mTagListAdapter.notifyDataSetChanged();
								mSearchResultNone.setVisibility(View.VISIBLE);
								return;
							}
							mSearchResultNone.setVisibility(View.GONE);
							
							int l = photo.size();
							// The controller returns one photo past the page size when more exist;
							// that extra item is dropped and only signals the "more" footer. With
							// LIST_COUNT_PER_PAGE + 1 results, LIST_COUNT_PER_PAGE are shown.
							if(l > TagController.LIST_COUNT_PER_PAGE){
								setMoreView();
								mPhotoListView.addFooterView(mMoreView);
								photo.remove(l-1);
								mAddListItem = l-1;
								// Set again for each page so the click always asks the current
								// controller for photos after the adapter's last photo id.
								mMoreView.setOnClickListener(new View.OnClickListener(){
									// more photo list
									public void onClick(View v) {
										showMoreViewProgressBar();
										mTagController.updateMore(mTagListAdapter.getLastPhotoId());
									}
								});
							}else{
								// Without a further page, an end-of-list footer is inflated once
								// and reused.
								if(mDummyFooter == null){
									LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									mDummyFooter = (LinearLayout)inflater.inflate(R.layout.list_dummy_footer, null, false);
								}
								mPhotoListView.addFooterView(mDummyFooter);
							}
							// Counts only photos that will be added, after the extra item was
							// removed, for the index math in thumbnail messages.
							mAddListItem = photo.size();
							int listType = msg.arg1;
		
							if(listType == TagController.TAG_LIST_DEFAULT_TYPE){
								// display data first time
								if(mLocationPhotos != null) {
									// The total shown comes from the server count, not the page
									// size, and only on the first page.
									mTagPhotoCount.setText("" + mLocationPhotos.getPhotos_count());
								}
								mTagListAdapter.setPhotoList(photo);
								mTagListAdapter.notifyDataSetChanged();
							}else if(listType == TagController.TAG_LIST_MORE_TYPE){
								// add more list
								mTagListAdapter.addTagList(photo);
								mTagListAdapter.notifyDataSetChanged();
								mIsMoreViewExist = false;
							}
							break; 
						}
						case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS: {
							Bitmap bitmap = (Bitmap)msg.obj;
							int index = msg.arg1;
							// Maps the page-relative index to an adapter index. If the adapter
							// holds 40 after adding a 20-photo page, arg1 3 becomes 3 + 40 - 20 =
							// 23; on the first page of 20 it stays 3.
							index = index + mCurrentListSize - mAddListItem;
		
							Photo photo = (Photo)mTagListAdapter.getItem(index);
							photo.setPhotoThumBitmap(bitmap);
							mTagListAdapter.notifyDataSetChanged();
							break;
						}
						
						case PuddingSettings.DATA_UPDATE_FAIL:{
							closeProgressDialog();
							hideMoreViewProgressBar();
							PuddingNetException pne = (PuddingNetException)msg.obj;
							// Closes both progress indicators first, then passes the network
							// exception to a shared handler, with 0 as the extra argument.
							PuddingUtil.applyPuddingNetException(getApplicationContext(), 0, pne);				
							break;
						}
							
						default: {
							closeProgressDialog();
							hideMoreViewProgressBar();
							break;
						}
					}
			} catch ( Throwable t ) {
				Log.e("pudding.to.err", t.getMessage(), t);
			}
			}
		}
	}
	
};
