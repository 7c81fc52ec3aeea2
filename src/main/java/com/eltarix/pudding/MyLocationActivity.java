/*
 * Finds the device's current position, shows it as a marker and an address on a map, and then
 * loads a paged list of nearby photos for that position. onCreate builds the screen and calls init
 * only when the GPS provider is enabled. init sets up the chosen list and asks MyLocationManager
 * for a fix. The fix comes back through location(), which geocodes it and posts a bundle to the
 * main-thread handler. That handler moves the map and starts a TimeLineController load, whose
 * results arrive on TimeLineHandler to fill the adapter, switch footers for paging or empty
 * results, and apply loaded bitmaps and like outcomes. mIsThumbNail, only ever set to true here,
 * decides which adapter and list view every one of these paths uses.
 */
package com.eltarix.pudding;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.eltarix.pudding.adapter.MyLocationListThumbAdapter;
import com.eltarix.pudding.adapter.TimeLineAdapter;
import com.eltarix.pudding.controller.TimeLineController;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.Like;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.receiver.NetworkStateReceiver;
import com.eltarix.pudding.receiver.PuddingNewsReceiver;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.MyLocationListener;
import com.eltarix.pudding.util.MyLocationManager;
import com.eltarix.pudding.util.NWAppUsageLogger;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.BottomMenuGNB;
import com.eltarix.pudding.view.PullToRefreshListView;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.view.TransparentDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyLocationActivity extends MapActivity implements AbsListView.OnScrollListener, MyLocationListener, TopTitleMenu.OnTopTitleAreaClickListener {

	private static final PLog Log = new PLog("MyLocationActivity");
	/**
	 * Reused by location() for each outgoing result message; every call replaces both msg and b
	 * with fresh objects.
	 */
	private Message msg = null;
	private Bundle b = null;
	private ImageView markerIv = null;
	private MapView myMapView = null;
	private MyLocationManager mlocationManager = null;
	private ImageView myLocatoinBtn = null;
	private TextView resultLocatoinTv = null;
	private BottomMenuGNB mBottomMenuGNB = null;
	private TopTitleMenu mTopTitleMenu = null;
	PuddingApplication puddingApplication = null;
	/**
	 * Chooses between the thumbnail list with MyLocationListThumbAdapter and the pull-to-refresh
	 * list with TimeLineAdapter; init, the handlers, the menus and the lifecycle methods all
	 * branch on it.
	 */
	private boolean mIsThumbNail = true;
	private TimeLineAdapter mTimeLineAdapter = null;
	private MyLocationListThumbAdapter myLocationAdapter=null;
	/**
	 * Last page delivered to TimeLineHandler; when the page carries one item beyond the page size,
	 * that trailing item is removed before the list reaches an adapter.
	 */
	private List<Timeline> mTimelineList = null;
	/**
	 * Registered in every onResume and unregistered in every onPause; the two calls must stay
	 * paired because Android throws IllegalArgumentException when a receiver that is not
	 * registered is unregistered.
	 */
	private BroadcastReceiver mPuddingNetworkStateReceiver = new NetworkStateReceiver(); 
	/**
	 * Null until the first location fix reaches the main handler, so the like, retry and "more"
	 * paths only work once a fix has produced a controller; the refresh menu replaces it too.
	 */
	private TimeLineController mTimeLineController = null;
	
	/**
	 * Blocks overlapping like requests: cleared just before a like request is sent, and set back
	 * only when TimeLineHandler receives PHOTO_LIKE_SUCCESS or PHOTO_LIKE_FAIL.
	 */
	boolean mIsLikeProcessComplete = true;
	
	/**
	 * Adapter item count, recomputed at the start of every TimeLineHandler message; together with
	 * mAddListItem it shifts image callback positions from the last page into the whole list.
	 */
	private int mCurrentListSize = 0;
	/**
	 * Size of the most recent page after trimming. Example: the adapter holds 60 items after a
	 * 20-item page was appended, so the offset is 60 - 20 = 40 and an image callback for page
	 * position 5 updates item 45.
	 */
	private int mAddListItem = 0;
	/**
	 * Footer offered when the server returned a further page; inflated once by setMoreView and
	 * then added and removed as results change.
	 */
	private LinearLayout moreView = null;
	private ProgressBar mMoreViewProgressBar = null;
	/**
	 * Placeholder footer that init always adds; dataNoneView is looked up inside it.
	 */
	private LinearLayout dummyMoreView = null;
	private RelativeLayout dataNoneView = null;
	private PullToRefreshListView myLocatoinListView = null;
	private ListView myLocatoinListViewThumb= null;
	private TextView locationNoPicTxt=null;
	
	private LinearLayout listHeaderView=null;
	/**
	 * Page size handed to TimeLineController after each fix; init sets 40 for the thumbnail list
	 * and 20 for the timeline list.
	 */
	private int mPageCount = 20;

	long currentTime = 0;
	boolean mIsMoreViewExist = false;

	/**
	 * Degrees from the last non-null fix, written by showLocationName and used to build the
	 * external map link.
	 */
	private double mLatitude;
	private double mLongitude;

	/**
	 * Degrees derived from the microdegree strings of the last successful fix; sent to the
	 * controller for the first load, for refresh and for each further page, and 0 until a fix
	 * arrives.
	 */
	double llatitude = 0;
	double llongitude = 0;

	/**
	 * "No pictures" footer, inflated once in onCreate; TimeLineHandler adds it on a failed load or
	 * an empty first page and removes it on every successful load.
	 */
	LinearLayout mListFooterView = null;
	/**
	 * Address text and microdegree coordinate strings copied from the last bundle the main handler
	 * processed.
	 */
	String location = null;
	String getLatitude = null;
	String getLongitude = null;
	
	TimeLineHandler mTimeLineHandler;
	private NWAppUsageLogger logger;
	PuddingNewsReceiver mPushNewsReceiver = null;
	
	/**
	 * Id of the managed progress dialog used by showDialog, dismissDialog, onCreateDialog and
	 * onPrepareDialog.
	 */
	public static final int DLG_PROGRESS 			= 0x1001;
	TransparentDialog mProgressDialog = null;

	/**
	 * Built during construction, so the Handler binds to the looper of the thread that creates the
	 * activity, which is the main thread; location() posts to it so map and text updates run
	 * there.
	 */
	Handler handler = getMyMessageHandler();
	TextView mMoreTextView = null;

	// what == 1 shows the progress dialog, anything else dismisses it
	protected Handler openDlgHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				showDialog(DLG_PROGRESS);
			} else {
				dismissDialog(DLG_PROGRESS);
			}
			return false;
		}
	});
	
	/**
	 * Title and bottom bar are set up unconditionally. When the GPS provider is off, nothing else
	 * is built: the list fields stay null and init never runs, which is why the menu handler
	 * checks myLocatoinListView for null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylocation_activity);
		
		setTopTitleMenu(getBaseContext().getString(R.string.mylocation_title), this);
		setBottomGNB();
		
		logger = NWAppUsageLogger.getInstance();
		puddingApplication = (PuddingApplication) getApplication();
		
		if(!MyLocationManager.isGPSProviderEnabled(MyLocationActivity.this))
		{
			MyLocationManager.isGPSProviderEnabled(MyLocationActivity.this);
		}
		else
		{
			mPushNewsReceiver = new PuddingNewsReceiver(new MessagePushHandler());
	
			myLocatoinListView = (PullToRefreshListView) findViewById(R.id.lv_locationList);
			myLocatoinListViewThumb = (ListView) findViewById(R.id.lv_locationListThumb);
			myLocatoinBtn = (ImageView) findViewById(R.id.btn_location);
			resultLocatoinTv = (TextView) findViewById(R.id.tv_resultLocatoin);
			
			myLocatoinListView.setRefreshMode(false);
	        
			LayoutInflater inflater = this.getLayoutInflater();
			// Inflated without a parent and kept in mListFooterView, so TimeLineHandler can attach
			// the same view whenever a load fails or returns nothing.
			mListFooterView = (LinearLayout) inflater.inflate(R.layout.profile_main_no_list, null);
			mListFooterView.setGravity(Gravity.CENTER_HORIZONTAL);
			locationNoPicTxt = (TextView)mListFooterView.findViewById(R.id.tv_profile_upload_txt);
			locationNoPicTxt.setText(R.string.mylocation_no_pic);
			
			// The same header view is attached to whichever of the two lists init makes visible.
			listHeaderView =(LinearLayout)inflater.inflate(R.layout.mylocation_header, null);
			init();
			
			KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.NEARBY_EVENT, null);
		}
	}
	
	/**
	 * Shows one list and hides the other, attaches header and footers, wires the location button
	 * and the map touch, and adds like and retry listeners in timeline mode. As its last step it
	 * opens the progress dialog and requests a fix, and the fix's arrival drives the first data
	 * load.
	 */
	public void init() {
		Log.d("isThumbMode:"+mIsThumbNail);
		if(mIsThumbNail)
		{
			myLocationAdapter = new MyLocationListThumbAdapter(this);
			myLocatoinListView.setVisibility(View.GONE);
			myLocatoinListViewThumb.setVisibility(View.VISIBLE);

			Log.d("mLocatoinListViewThumb.getHeaderViewsCount():"+myLocatoinListViewThumb.getHeaderViewsCount());
			// The header-count guard keeps a repeated init call from attaching the header a second
			// time.
			if( myLocatoinListViewThumb.getHeaderViewsCount() < 1)
			{
				myLocatoinListViewThumb.addHeaderView(listHeaderView);
			}
			
			myLocatoinListViewThumb.setAdapter(myLocationAdapter);
			
			setDummyMoreView();
			int footerViewCount = myLocatoinListViewThumb.getFooterViewsCount();
			// More than one footer means moreView is still attached from an earlier page, so it is
			// removed before the placeholder footer goes on.
			if( footerViewCount >1 )
			{
				myLocatoinListViewThumb.removeFooterView(moreView);
			}
			
			myLocatoinListViewThumb.addFooterView(dummyMoreView);
			// Only the thumbnail list reports scrolling, and onScroll and onScrollStateChanged
			// forward those reports to its adapter.
			myLocatoinListViewThumb.setOnScrollListener(this);
			mPageCount = 40;

		}
		else
		{
	        if (mTimeLineHandler == null) {
	        	mTimeLineHandler = new TimeLineHandler();
	        }	        
	        mTimeLineAdapter = new TimeLineAdapter(this, mTimeLineHandler);
	        myLocatoinListViewThumb.setVisibility(View.GONE);
	        myLocatoinListView.setVisibility(View.VISIBLE);
	        
			Log.d("mMyLocatoinListView.getHeaderViewsCount():"+myLocatoinListView.getHeaderViewsCount());
			if( myLocatoinListView.getHeaderViewsCount() < 4)
			{
				myLocatoinListView.addHeaderView(listHeaderView);
			}
			
	        myLocatoinListView.setAdapter(mTimeLineAdapter);	        
	        myLocatoinListView.setTimelineAdapter(mTimeLineAdapter);
	        
			setDummyMoreView();
			int footerViewCount = myLocatoinListView.getFooterViewsCount();
			if( footerViewCount >1 )
			{
				myLocatoinListView.removeFooterView(moreView);
			}
			myLocatoinListView.addFooterView(dummyMoreView);
			
			mPageCount = 20;
		}
		
		myMapView = (MapView) findViewById(R.id.myMapView);

		myLocatoinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// When chkGpsService returns false the tap ends here, with no dialog and no
				// location request.
				boolean result = MessageUtil.chkGpsService(getApplicationContext());
				if(!result)
				{
					return;
				}
				
				// Closing before opening means a dialog still showing from an earlier request is
				// dismissed before it is shown again; a failing dismiss is swallowed by
				// closeProgressDialog.
				closeProgressDialog();
				openProgressDialog();
				// The activity serves as both context and MyLocationListener, so the result
				// arrives through location().
				MyLocationManager.registLocation(
						MyLocationActivity.this,
						MyLocationActivity.this, true, true);
			}
		});
		
		// Any press on the map asks, through a yes/no dialog, whether to open the position in an
		// external map app. Returning true only for ACTION_DOWN keeps the map's own handling from
		// receiving the press that opened the dialog.
		myMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				boolean isClick = false;

				if (action == MotionEvent.ACTION_DOWN) {
					
					MessageUtil.AlertShowYesNo(
							MyLocationActivity.this, 
							getBaseContext().getString(R.string.mylocation_google_map), 
							new DialogInterface.OnClickListener() {
						
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
							Uri uri = Uri.parse("geo:"+mLatitude+","+ mLongitude+"?z=18&q="+location+"@"+mLatitude+","+mLongitude);
					        Intent it=new Intent(Intent.ACTION_VIEW, uri); 
					        startActivity(it); 
						
						}
					}
					);
					isClick = true;
					
				}

				return isClick;
				
			}
		});
		
	  // Like and retry callbacks exist only on TimeLineAdapter, so the thumbnail mode has neither.
	  if (!mIsThumbNail) {

		mTimeLineAdapter.setOnLikeClickListener(new TimeLineAdapter.OnLikeClickListener() {

			@Override
			public void likeToggle(int position, long photoId, String likeStatus) {
				
				// Taps that arrive while a like request is still in flight are dropped.
				if(mIsLikeProcessComplete == false)
				{
					return;
				}
				
				String username = PuddingPreference.getUserName();
				Timeline timeline = (Timeline) mTimeLineAdapter.getItem(position);
				// Only an item in the "no" state is toggled: the count rises by one and a Like
				// with the current username is appended before the server answers. A tap on an
				// item already marked "yes" changes nothing and sends nothing.
				if(timeline.getI_liked().equalsIgnoreCase("no"))
				{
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
					// Cleared before the request so further taps are ignored until TimeLineHandler
					// reports success or failure.
					mIsLikeProcessComplete = false;
					mTimeLineController.likePhoto(position, photoId + "", likeStatus);
				}
				
			}
		});
		
		mTimeLineAdapter.setOnRertyPhotoClickListener(new TimeLineAdapter.OnRertyPhotoClickListener() {
			
			@Override
			public void retryPhoto(int position, long photoId, String photoUrl) { 
				
				Timeline timeline = (Timeline) mTimeLineAdapter.getItem(position);
				// The retry is skipped when the adapter has no item at that position; the dialog
				// opened here is closed by TimeLineHandler when the image decodes or fails.
				if(timeline != null)
				{
					Log.d("Retry Photo Url =>" + photoUrl);
					openProgressDialog();
					mTimeLineController.retryPhoto(position, photoUrl);
					
				}
				
			}
		});
    	  
      }
	  
	  // First fix request. The main handler either loads nearby data from the fix or, when no
	  // coordinates came back, closes the dialog.
	  openProgressDialog();
	  MyLocationManager.registLocation(
				MyLocationActivity.this,
				MyLocationActivity.this, true, true);
	}
	
	/**
	 * Releases bitmaps held by whichever adapters exist and drops both references; after this
	 * TimeLineHandler ignores late messages because the active adapter is null.
	 */
	@Override
	protected void onDestroy() {
		Log.d("onDestroy");
		if (mTimeLineAdapter != null) {
			mTimeLineAdapter.recycleAll();
			mTimeLineAdapter.clearAll();
			mTimeLineAdapter = null;
		}
		
		if(myLocationAdapter != null) {
			myLocationAdapter.recycleAll();
			myLocationAdapter = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Processes the bundles built by location(). A FAIL bundle carries no address or coordinates,
	 * so location becomes null and the coordinate branch is skipped, which closes the progress
	 * dialog. A SUCCESS bundle holds the coordinates as microdegree integers in strings, which is
	 * the unit GeoPoint takes. Example: "37566500" and "126978000" place the marker and give
	 * llatitude 37.5665 and llongitude 126.978 for the data request.
	 */
	private Handler getMyMessageHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				String result = b.getString("result");
				location = b.getString("msg");
				
				getLatitude = b.getString("getLatitude");
				getLongitude = b.getString("getLongitude");

				if (result.equals("SUCCESS")) {
					Log.i("SUCCESS", "현위치 승인완료");
					Log.i("SUCCESS", location);

					resultLocatoinTv.setText(location);
				} else if (result.equals("FAIL")) {
					Log.i("FAIL", "현위치 승인실패");
					resultLocatoinTv.setText(location);
				}

				if (getLatitude != null && getLatitude != "") {
					
					GeoPoint p = new GeoPoint(java.lang.Integer.parseInt(getLatitude),
							java.lang.Integer.parseInt(getLongitude));
					MapController mapController = myMapView.getController();

					MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
																					MapView.LayoutParams.WRAP_CONTENT,
																					p,
																					MapView.LayoutParams.CENTER
																				);

					markerIv = new ImageView(getApplicationContext());
					markerIv.setImageResource(R.drawable.location_icon);
					
					// Clearing the map's child views first keeps a single marker when fixes arrive
					// more than once.
					myMapView.removeAllViews();
					Log.d("mapParams.width:"+mapParams.width +"mapParams.height:"+mapParams.height);
					myMapView.addView(markerIv, mapParams);
					Log.d("mapParams.width:"+mapParams.width +"mapParams.height:"+mapParams.height);
					mapController.animateTo(p);
					mapController.setZoom(18);

					// unregist is called on a newly built manager and the field is then cleared,
					// so onPause finds null and skips its own unregist call.
					mlocationManager = new MyLocationManager();
					mlocationManager.unregist();
					mlocationManager = null;
					
					// coordinates arrive in microdegrees
					llatitude = (StringUtil.StringToLong(getLatitude)) / 1E6;
					llongitude = (StringUtil.StringToLong(getLongitude)) / 1E6;
					
					if (mTimeLineHandler == null) {
						mTimeLineHandler = new TimeLineHandler();
					}					
					// A new controller is built for each fix with the current page size and mode,
					// reusing the one TimeLineHandler so results always come back to the same
					// place.
					mTimeLineController = new TimeLineController(mTimeLineHandler, mPageCount, mIsThumbNail);
					mTimeLineController.updateTimeLine(String.valueOf(llatitude), String.valueOf(llongitude));
				} else { 
					closeProgressDialog();
				}

			}
		};

		return handler;
	}
	
	public void locationLayout() {
		
	}
	
	/**
	 * Restores the bottom bar selection, registers both receivers, refreshes the news badge, and
	 * sends APP_START once after onWindowFocusChanged has flagged a switch to another app. When
	 * the SD card is unavailable it shows a non-cancelable dialog whose only button exits the
	 * application.
	 */
	@Override
	protected void onResume() {
		if(mBottomMenuGNB !=null)
		{
			Log.d("onResume here =>" + PuddingPreference.getCurrentSelectedBottomGnb() );
			mBottomMenuGNB.setCurrentActiveBgn();
		}
		
		if (mPushNewsReceiver != null) {
			registerReceiver(mPushNewsReceiver, new IntentFilter("com.eltarix.pudding.receiver.NEWS"));
		}
		mTopTitleMenu.setLeftNewsCnt(PuddingPreference.getNowBadgeCount());

		if(PuddingPreference.getApplicationstatus())
		{
			sendLogMSG("APP_START");
			PuddingPreference.setApplicationstatus(false);
		}
		
		if (!PuddingUtil.isSDCardAvailable()) {
			Log.e("SDCARDCHK" , "" + PuddingUtil.isSDCardAvailable());
			new AlertDialog.Builder(MyLocationActivity.this)
		    .setMessage(getString(R.string.common_cant_use_sdcard))
		    .setTitle(null)
		    .setPositiveButton(android.R.string.ok,
		        new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PuddingUtil.exitApplication(MyLocationActivity.this);
					}
		          })
		    .setCancelable(false)
		    .create().show();
		}

		registerReceiver(mPuddingNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		super.onResume();
	}

	/**
	 * Undoes the registrations made in onResume; the location manager is unregistered only while
	 * the field still holds one, which the main handler clears after a fix.
	 */
	@Override
	protected void onPause() {
		if (mPushNewsReceiver != null) {
			unregisterReceiver(mPushNewsReceiver);
		}
		unregisterReceiver(mPuddingNetworkStateReceiver);
		if(mlocationManager != null)
		{
			mlocationManager.unregist();
		}
		super.onPause();
	}

	/**
	 * Writes the device description into a shared static setting as model, OS version and app
	 * version joined by "|". The logger is initialized again on every call before the event is
	 * fired, and nothing happens when getInstance produced no logger.
	 */
	protected void sendLogMSG(String MSG) {
		if(logger != null)
		{
			PuddingSettings.APP_DESC = PuddingUtil.getModel()+"|"+ 
						   PuddingUtil.getOSVersion()+"|"+
						   PuddingUtil.getAppVersionName(getApplicationContext());
			logger.init(PuddingSettings.LOG_URL, "YOUR_SERVICE_ID", this);
			logger.fireUsageLog(MSG, PuddingSettings.APP_DESC, null);
			Log.d("NWAppUsageLogger", "NWAppUsageLogger:" + MSG + PuddingSettings.APP_DESC );
			
		}
	}

	/**
	 * Listener callback from MyLocationManager. State 1 means a fix: the address is geocoded here
	 * on the calling thread, and degrees become truncated microdegree strings, so 37.56654321
	 * becomes "37566543". Any other state posts a FAIL bundle carrying only the result key.
	 */
	@Override
	public void location(int state, Location loc) {
		if (state == 1) {

			String ResultLocation = showLocationName(loc);
			String getLatitude = String.valueOf((int) (loc.getLatitude() * 1E6));
			String getLongitude = String.valueOf((int) (loc.getLongitude() * 1E6));

			msg = handler.obtainMessage();
			b = new Bundle();
			b.putString("result", "SUCCESS");
			b.putString("msg", ResultLocation);
			b.putString("getLatitude", getLatitude);
			b.putString("getLongitude", getLongitude);

			msg.setData(b);
			handler.sendMessage(msg);

		} else {

			msg = handler.obtainMessage();
			b = new Bundle();
			b.putString("result", "FAIL");

			msg.setData(b);
			handler.sendMessage(msg);

		}

	}
	
	private String showLocationName(Location loc)
	{
		return showLocationName(loc, 0);
	}
	
	/**
	 * Returns "push the location button" for a null fix and "No address found" when the geocoder
	 * yields no address or throws IOException; otherwise it returns the joined address lines. A
	 * non-null fix also updates mLatitude and mLongitude. count starts at 0 from the one-argument
	 * overload and rises by one per retry, so at most three further geocoder calls are made.
	 */
	private String showLocationName(Location loc, int count)
	{
		String addressString = "No address found";
		if(loc != null)
		{
			mLatitude = loc.getLatitude();
			mLongitude = loc.getLongitude();
			Geocoder gc = new Geocoder(this, Locale.getDefault());
			try
			{
				  List<Address> addresses = gc.getFromLocation(mLatitude, mLongitude,1);
				  StringBuilder sb = new StringBuilder();
				  if (addresses.size() > 0)
				  {
				    Address address = addresses.get(0);
				    // Appends address lines from index 0 until getAddressLine returns null, which
				    // Address does past its last line.
				    for (int i = 0; address.getAddressLine(i) != null; i++)
						sb.append(address.getAddressLine(i)).append(" ");
				    Log.d(address.getAddressLine(0));
					// Address lines are joined with spaces, the country name is removed (treated
					// as a regex), and the first character is dropped. For example, "Korea Seoul
					// Jung " with country "Korea" becomes " Seoul Jung " and then "Seoul Jung ".
					// Without a country name, the joined lines are used as they are.
					String countryName = address.getCountryName();
					addressString = (countryName != null)
							? sb.toString().replaceAll(countryName, "").substring(1)
							: sb.toString();
				  }

				  // retry a limited number of times when no usable address came back
				  if(("No address found".equals(addressString) || addressString.contains("null"))
						  && count < 3)
				  {
					addressString.replace("null", "");
					showLocationName(loc, count + 1);
				  }

				  Log.d(addressString);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			addressString = "push the location button";
		}
		
		return addressString;
	}
	
	/**
	 * dataNoneView is found lazily inside the placeholder footer, so this depends on
	 * setDummyMoreView having run; init calls it before it requests the first fix.
	 */
	private void showDataNoneView(){
		if(dataNoneView == null && dummyMoreView != null){
			dataNoneView = (RelativeLayout) dummyMoreView.findViewById(R.id.ll_dataNoneArea);
		} 
		
		dataNoneView.setVisibility(View.VISIBLE);
	}
	
	private void hideDataNoneView(){
		if(dataNoneView == null && dummyMoreView != null){
			dataNoneView = (RelativeLayout) dummyMoreView.findViewById(R.id.ll_dataNoneArea);
		} 
		
		dataNoneView.setVisibility(View.GONE);
	}
	
	/**
	 * Inflates the placeholder footer only once; later calls reuse the same instance so the view
	 * can be added and removed repeatedly.
	 */
	private void setDummyMoreView(){
		if(dummyMoreView == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dummyMoreView = (LinearLayout) inflater.inflate(R.layout.list_more_view_dummy_footer, null, false);
		}
	}
	
	/**
	 * Inflates the "more" footer and caches its progress bar and label; the same instance is
	 * attached and detached across pages.
	 */
	private void setMoreView(){
		if(moreView == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			moreView = (LinearLayout) inflater.inflate(R.layout.list_more_view_footer, null, false);
			mMoreViewProgressBar = (ProgressBar) moreView.findViewById(R.id.pb_moreViewProgress);
			mMoreTextView = (TextView) moreView.findViewById(R.id.tv_listMoreViewText);
			
		}
	}
	
	/**
	 * Disabling clicks while the bar spins prevents a second tap from starting another page
	 * request; hideMoreViewProgressBar enables them again when DATA_UPDATE_SUCCESS arrives.
	 */
	private void showMoreViewProgressBar(){
		if(moreView != null){
			moreView.setClickable(false);
		}
		
		if(mMoreViewProgressBar != null){
			mMoreTextView.setVisibility(View.GONE);
			mMoreViewProgressBar.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void hideMoreViewProgressBar(){
		if(moreView != null){
			moreView.setClickable(true);
		}
		
		if(mMoreViewProgressBar != null){
			mMoreTextView.setVisibility(View.VISIBLE);
			mMoreViewProgressBar.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * MapActivity requires this answer; false because no route is drawn on the map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Rebuilt every time the menu opens, with Menu.FIRST for refresh, FIRST + 1 for scroll to top
	 * and FIRST + 2 for settings.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.option_menu_refresh)).setIcon(R.drawable.optionm_refresh);
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, getString(R.string.option_menu_top)).setIcon(R.drawable.optionm_top);
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, getString(R.string.option_menu_setting)).setIcon(R.drawable.optionm_setting);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Refresh and scroll-to-top both stop when myLocatoinListView is null, which happens when GPS
	 * was off in onCreate. Refresh scrolls to the top, recycles bitmaps, opens the dialog and
	 * reloads from the stored coordinates through a controller built with only a new handler,
	 * unlike the one in the main handler, which also passes page size and mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Menu.FIRST:
		
				TimeLineHandler timeLineHandler;
				if (myLocatoinListView == null) {
					break;
				}
				if(mIsThumbNail)
				{
					 if (myLocationAdapter != null) {
						 myLocationAdapter.recycleAll();
						 myLocationAdapter.recoveryImage(0, 1);
				     }			
					 myLocatoinListViewThumb.setSelection(0);
				}
				else
				{
		              if (mTimeLineAdapter != null) {
		            	  mTimeLineAdapter.recycleAll();
		            	  mTimeLineAdapter.recoveryImage(0, 1);
		              }
			          myLocatoinListView.setSelection(0);
				}
				
				openProgressDialog();
				timeLineHandler = new TimeLineHandler();
				mTimeLineController = new TimeLineController(timeLineHandler);
				mTimeLineController.updateTimeLine(String.valueOf(llatitude), String.valueOf(llongitude));
				
				break;
			case Menu.FIRST + 1:
				if (myLocatoinListView == null) {
					break;
				}
				
				if(mIsThumbNail)
				{
					 if (myLocationAdapter != null) {
						 myLocationAdapter.recycleAll();
						 myLocationAdapter.recoveryImage(0, 1);
				     }			
					 myLocatoinListViewThumb.setSelection(0);
				}
				else
				{
			              if (mTimeLineAdapter != null) {
			            	  mTimeLineAdapter.recycleAll();
			            	  mTimeLineAdapter.recoveryImage(0, 1);
			              }
				          myLocatoinListView.setSelection(0);
				}
				
				break;
			case Menu.FIRST + 2:
				Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
				startActivity(intent);
				break;
				
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Views with a tag get the shared timeline context menu for the timeline adapter; views
	 * without one get the camera and album menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		if(view.getTag() != null)
		{
			PuddingUtil.onCreateContextMenuForTimeline(getApplicationContext(), menu, view, menuInfo, 
					mTimeLineAdapter);
		}
		else
		{
			MenuInflater inflater = getMenuInflater();
			menu.setHeaderTitle(getApplicationContext().getString(R.string.context_menu_take_title));
			inflater.inflate(R.menu.camera_option, menu);
			super.onCreateContextMenu(menu, view, menuInfo);
		}

	}
	
	/**
	 * Album and camera both open TakePickerProxyActivity with a pick type extra and record this
	 * activity as the gallery parent; every other item goes to the shared timeline handler
	 * together with the current adapter and controller.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		final int itemId = item.getItemId();
		if (itemId == R.id.contextmenu_album) {
			Intent galleryIntent = new Intent(this, TakePickerProxyActivity.class);
			galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			galleryIntent.putExtra("EXTRA_PICK_TYPE", "photo");
			startActivity(galleryIntent);
			PuddingSettings.setGalleryParent(MyLocationActivity.class);
		} else if (itemId == R.id.contextmenu_camera) {
			Intent cameraIntent = new Intent(this, TakePickerProxyActivity.class);
			cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			cameraIntent.putExtra("EXTRA_PICK_TYPE", "camera");
			startActivity(cameraIntent);
			PuddingSettings.setGalleryParent(MyLocationActivity.class);
		} else {
			PuddingUtil.onContextItemSelectedForTimeline(getApplicationContext(), 
					item,
					mTimeLineAdapter,
					mTimeLineController,
					this				
					);
		}
		
		return super.onContextItemSelected(item);
	}

	
	/**
	 * Creates the single TransparentDialog lazily and returns the same instance for every later
	 * showDialog call.
	 */
	private Dialog dlgProgress() {
		if(mProgressDialog == null)
		{
			mProgressDialog = new TransparentDialog(this, R.layout.custom_loading);
		}
		
		return mProgressDialog;
	
	}

	/**
	 * Only DLG_PROGRESS is known; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {

		case DLG_PROGRESS: {
			dlg = dlgProgress();
			break;
		}

		}

		return dlg;
	}


	/**
	 * show() is called explicitly each time the managed dialog is prepared.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DLG_PROGRESS: {
			if (mProgressDialog != null) 
			{
				mProgressDialog.show();
			}
			break;
		}
		}
	}
	
	/**
	 * dismissDialog throws IllegalArgumentException when the dialog was never shown, so the
	 * exception is swallowed and any caller can close unconditionally. While the activity is
	 * finishing nothing is attempted.
	 */
	public void closeProgressDialog() {
		if (!isFinishing()) {
			try {
				dismissDialog(DLG_PROGRESS);
			} catch(Exception e) {
			}
		}
	}

	public void openProgressDialog() {
		
		if (!isFinishing()) {
			try {		
				showDialog(DLG_PROGRESS);
			} catch(Exception e) {
			}
		}
	}
	
	
	/**
	 * Applies comment results delivered by a new intent to the item at CURRENT_POSITION, but only
	 * while that item still has the same photo id. Non-empty JSON is parsed on a posted runnable
	 * and an empty parse leaves the item untouched; missing or empty JSON clears the comments and
	 * sets the count to 0.
	 */
	private void updateComment(Intent intent)
	{
		final String commentJson = intent.getStringExtra("COMMENT_RESULT_JSON");
		final long photoId = intent.getLongExtra("COMMENT_PHOTO_ID", 0);
		final int currentPosition = intent.getIntExtra("CURRENT_POSITION", 0);
		final int commentCount = intent.getIntExtra("COMMENT_COUNT", 0);
		
		Timeline timeline = (Timeline) mTimeLineAdapter.getItem(currentPosition);
		if(timeline == null || timeline.getId() != photoId)
		{
			return;
		}
		
		if(commentJson != null && commentJson.length() != 0)
		{
			new Handler().post(new Runnable() {
	
				@Override
				public void run() {
					try{
						List<Comment> commentList = JsonDataParser.getUserCommentListFromTimeline(commentJson);
						if (commentList == null || commentList.size() == 0) {
							return;
						}
						
						Timeline timeline = (Timeline) mTimeLineAdapter.getItem(currentPosition);
						timeline.setComments_count(commentCount);
						timeline.setComments(commentList);
						mTimeLineAdapter.setTimeline(currentPosition, timeline);
						mTimeLineAdapter.notifyDataSetChanged();
						
					} catch (Exception e) {
						Log.e(e.getMessage(), e);
					}					
				}
			});			
			
		}
		else
		{
			timeline.setComments_count(0);
			timeline.setComments(null);
			mTimeLineAdapter.setTimeline(currentPosition, timeline);
			mTimeLineAdapter.notifyDataSetChanged();
			
		}
	
	}
	
	/**
	 * Restores the visible images after the activity returns to the foreground.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		recycle();
	}
	
	/**
	 * In timeline mode the bitmaps are released while the activity is not visible, and recycle
	 * restores them in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(mIsThumbNail){
			if (myLocationAdapter != null) {
			}
		} else {
			if (mTimeLineAdapter != null) {
				mTimeLineAdapter.recycleAll();
			}
		}
	}

	/**
	 * Passes the visible range to the thumbnail adapter; only the thumbnail list registers this
	 * listener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(myLocationAdapter != null){
			myLocationAdapter.setScrollVisibleItem(firstVisibleItem,
					visibleItemCount);
		}
	}

	/**
	 * The adapter is told when a fling starts, and once scrolling stops it is told the fling ended
	 * and that the position changed.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(myLocationAdapter != null){
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				myLocationAdapter.setScrollFlipState(true);
			} else {
				myLocationAdapter.setScrollFlipState(false);
				myLocationAdapter.onScrollChangedPosition();
			}
		}
	}
	
	/**
	 * Restores images only for the rows on screen in timeline mode. The first visible position
	 * minus the header count is clamped at 0, the visible count is added, and the result is capped
	 * at the list size, or 0 when the list is empty. Example: first visible 5, 3 headers, 4
	 * visible, 5 items gives the range 2 to 5.
	 */
	private void recycle() {
		if (!mIsThumbNail) {
			if (mTimeLineAdapter != null) {
				int startIdx = mTimeLineAdapter.getCurrentFirstVisibleItem()
						- myLocatoinListView.getHeaderViewsCount();
				startIdx = Math.max(0, startIdx);
				int endIdx = startIdx
						+ mTimeLineAdapter.getCurrentVisibleItemCount();
				if (mTimeLineAdapter.getTimelineList() != null
						&& mTimeLineAdapter.getTimelineList().size() > 0) {
					endIdx = Math.min(mTimeLineAdapter.getTimelineList().size(), endIdx);
				} else {
					endIdx = 0;
				}
				mTimeLineAdapter.recoveryImage(startIdx, endIdx);
			}

			
		}
	}		
	
	/**
	 * Comment updates are applied only in timeline mode, since the thumbnail adapter is never
	 * passed to updateComment.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null)
		{
			if(mIsThumbNail == false)
			{
				updateComment(intent);
			}
		}
	}
	
	/**
	 * When focus is lost to a top activity from any package other than this app and the two listed
	 * ones, the app status flag is set so the next onResume sends APP_START, and the progress
	 * dialog is closed. An empty task list ends the check.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(!hasFocus)
		{
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (taskInfo.isEmpty()) return;
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (!componentInfo.getPackageName().equals(getPackageName()) 
				&& !"com.google.android.music".equals(componentInfo.getPackageName())
				&& !"com.google.android.gm".equals(componentInfo.getPackageName())
				) {
				Log.d("cName.getPackageName()==>" + componentInfo.getPackageName());
				Log.d("this.getPackageName()" + getPackageName());
				PuddingPreference.setApplicationstatus(true);
				closeProgressDialog();
			}
		}
	}
	
	/**
	 * Tells the bottom bar which activity is current by its simple class name before init runs.
	 */
	public void setBottomGNB()
	{
		mBottomMenuGNB = (BottomMenuGNB) findViewById(R.id.bmg_bottomMenu);
		mBottomMenuGNB.setmCurrentActivityName(this.getClass().getSimpleName());
		mBottomMenuGNB.init();
	}
	
	/**
	 * The menu is created with this activity's simple class name and the given title, and taps are
	 * routed to the given listener.
	 */
	public void setTopTitleMenu(String titleName, TopTitleMenu.OnTopTitleAreaClickListener menuClickListener)
	{
		Log.d(this.getClass().getSimpleName());
		mTopTitleMenu = (TopTitleMenu) findViewById(R.id.ttm_topTitleMenu);
		mTopTitleMenu.createMenu(this.getClass().getSimpleName(), titleName );
		mTopTitleMenu.setOnTopTitleAreaClickListener(menuClickListener);
	}
	/**
	 * The left title button opens NewsActivity.
	 */
	@Override
	public void onLeftButtonClick(View view) {
		Intent myIntent = new Intent(getApplicationContext(), NewsActivity.class);		
		startActivity(myIntent);
	}
	
	/**
	 * The right title button opens ProfileMainActivity.
	 */
	@Override
	public void onRightButtonClick(View view) {
		Intent profileActivityIntent =  new Intent(getApplicationContext(), ProfileMainActivity.class);
		startActivity(profileActivityIntent);
	}
	/**
	 * Receives news count updates from PuddingNewsReceiver and puts the count on the title bar
	 * badge. Every message must carry an Integer in obj, because the unboxing happens before the
	 * switch.
	 */
	public	class MessagePushHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			
			int msgWhat = msg.what;
			int msgCnt = (Integer)msg.obj;
			
			switch (msgWhat) {
			case PuddingSettings.KPNS_RECEIVER_HANDLER_NEWS_COUNT:
								
				mTopTitleMenu.setLeftNewsCnt(msgCnt);
			break;
			
			default:												
				break;
			
			}
		}			
	}	
	/**
	 * Receives every controller and image loader result. The whole body is skipped while the
	 * active adapter is null, and any Throwable is logged instead of crashing the UI thread.
	 */
	public class TimeLineHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {

			if (mIsThumbNail ? (myLocationAdapter != null) : (mTimeLineAdapter != null)) {
				
				try
				{
			
				int msgWhat = msg.what;
				if(mIsThumbNail)
				{
					mCurrentListSize = myLocationAdapter.getTagListTotalCount();
				}
				else
				{
					mCurrentListSize = mTimeLineAdapter.getCount();
				}
				
				switch (msgWhat) {
				// like request failed: revert the optimistic like toggle
				case PuddingSettings.PHOTO_LIKE_FAIL:
				{
					
					// The optimistic like is reverted by toggling again: an item set to "yes" goes
					// back to "no", its count drops by one with a floor of 0, and the first Like
					// carrying the current username is removed. Example: 5 likes became 6
					// optimistically and return to 5. Meta code 433 also shows a blocking notice.
					mIsLikeProcessComplete = true;
					int leftPosition = msg.arg1;
					PuddingNetException pne = (PuddingNetException)msg.obj;
					if(pne !=null) {

						Log.d("like","here3=>" + pne.getMetaCode());
						if(pne.getMetaCode()!=null && pne.getMetaCode().equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_433))){
							MessageUtil.AlertShowYes(
									MyLocationActivity.this, 
									getString(R.string.err_profile_no_search_title), 
									getString(R.string.err_like_block), 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();			
										}
							});
						}
					}
					
					String username = PuddingPreference.getUserName();
					Timeline timeline = (Timeline) mTimeLineAdapter.getItem(leftPosition);
					if(timeline.getI_liked().equalsIgnoreCase("no"))
					{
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
					}
					else
					{
						timeline.setI_liked("no");
						int likeCount = Math.max(0,timeline.getLikes_count() - 1);
						timeline.setLikes_count(likeCount);
						
						List<Like> likeList = timeline.getLikes();
						if(likeList != null && likeList.size() > 0)
						{
							for(int i = 0 ; i < likeList.size(); i++)
							{
								Like like = likeList.get(i);
								String userId = like.getUsername();
								if(userId != null && userId.equals(username))
								{
									likeList.remove(i);
									break;
								}
							}
							
							timeline.setLikes(likeList);
						}
						
					}
					
					mTimeLineAdapter.setTimeline(leftPosition, timeline);	
					mTimeLineAdapter.notifyDataSetChanged();	
					break;
				}
				// like request completed
				case PuddingSettings.PHOTO_LIKE_SUCCESS: 
				{
					
					// Only releases the like guard, since the item was already updated when the
					// tap happened.
					mIsLikeProcessComplete = true;
					int nPosition = msg.arg1;
					boolean isLikeFlag = (Boolean)msg.obj;
					
					break;
				}
				// timeline update failed: show the "no pictures" footer
				case PuddingSettings.DATA_UPDATE_FAIL:
				{
					// Swaps a leftover "more" footer for the "no pictures" footer. The adapter is
					// set again so the list picks up the new footer, which older platform versions
					// otherwise ignore when it is added after setAdapter.
					Log.d("DATA_UPDATE_FAIL");
					int footerViewCount;
					if(mIsThumbNail)
					{
						footerViewCount = myLocatoinListViewThumb.getFooterViewsCount();
						if(footerViewCount>1)
						{
							myLocatoinListViewThumb.removeFooterView(moreView);
						}
						myLocatoinListViewThumb.addFooterView(mListFooterView);
						myLocatoinListViewThumb.setAdapter(myLocationAdapter);
						myLocatoinListViewThumb.setVerticalScrollBarEnabled(false);
						myLocatoinListViewThumb.setDivider(null);
					}
					else
					{
						footerViewCount = myLocatoinListView.getFooterViewsCount();
						if(footerViewCount>1)
						{
							myLocatoinListView.removeFooterView(moreView);
						}
						myLocatoinListView.addFooterView(mListFooterView);
						myLocatoinListView.setAdapter(mTimeLineAdapter);
						myLocatoinListView.setVerticalScrollBarEnabled(false);
						myLocatoinListView.setDivider(null);
					}
					closeProgressDialog();
					break;
				}
				// timeline data received; arg1 is 3 for a fresh list, 7 for a "more" page
				case PuddingSettings.DATA_UPDATE_SUCCESS:
				{
					// Every successful load first detaches a leftover "more" footer and the "no
					// pictures" footer; the placeholder footer always stays, which is why a count
					// above 1 means moreView is attached.
					try {
						closeProgressDialog();
					} catch (Exception e) {

					}
					hideMoreViewProgressBar();
					hideDataNoneView();
					
					mTimelineList = (List<Timeline>) msg.obj;
					int footerViewCount;
					if(mIsThumbNail)
					{
						 footerViewCount = myLocatoinListViewThumb.getFooterViewsCount();
						 Log.d("footerViewCount:"+footerViewCount);
						 if(footerViewCount>1)
					     {
							 myLocatoinListViewThumb.removeFooterView(moreView);
					     }
						 myLocatoinListViewThumb.removeFooterView(mListFooterView);
					}
					else
					{
						 footerViewCount = myLocatoinListView.getFooterViewsCount();
						 Log.d("footerViewCount:"+footerViewCount);
						 if(footerViewCount>1)
					     {
							 myLocatoinListView.removeFooterView(moreView);
					     }
						 myLocatoinListView.removeFooterView(mListFooterView);
					}
					
					int listFlag = msg.arg1;
					
					// An empty first page shows the "no pictures" footer. An empty further page
					// only stops here, after the "more" spinner was already hidden and no new
					// "more" footer was attached.
					if (mTimelineList == null || mTimelineList.size() == 0) {
						
						if (listFlag == TimeLineController.NEAR_BY) {
							
							if(mIsThumbNail)
							{
								myLocatoinListViewThumb.addFooterView(mListFooterView);
								myLocatoinListViewThumb.setAdapter(myLocationAdapter);
								myLocatoinListViewThumb.setVerticalScrollBarEnabled(false);
								myLocatoinListViewThumb.setDivider(null);
							}
							else
							{
								myLocatoinListView.addFooterView(mListFooterView);
								myLocatoinListView.setAdapter(mTimeLineAdapter);
								myLocatoinListView.setVerticalScrollBarEnabled(false);
								myLocatoinListView.setDivider(null);
							}
							
							closeProgressDialog();

						}
						
						break;
					}


					int currentListItemCount = mTimelineList.size();
					Log.d("mTimelineList.size():"+currentListItemCount);
					// one extra item beyond the page size means more data is available
					if (currentListItemCount > TimeLineController.LIST_COUNT_PER_PAGE ) {
						// Example: with a page size of N, N + 1 items come back, the last is
						// dropped, N are shown, and the "more" footer is attached.
						mTimelineList.remove(currentListItemCount - 1);
						mAddListItem = currentListItemCount -1;
						setMoreView();
						if(mIsThumbNail)
						{
							myLocatoinListViewThumb.addFooterView(moreView);
						}
						else
						{
							myLocatoinListView.addFooterView(moreView);
						}
						
						moreView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The next page is keyed by the last photo id the active adapter
								// holds, at the same stored coordinates.
								showMoreViewProgressBar();
								if(mIsThumbNail)
								{
									mTimeLineController.updateTimeLineMoreView(
									myLocationAdapter.getLastPhotoId(),
									String.valueOf(llatitude),
									String.valueOf(llongitude)
									);
								}
								else
								{
									mTimeLineController.updateTimeLineMoreView(
									mTimeLineAdapter.getLastPhotoId(),
									String.valueOf(llatitude),
									String.valueOf(llongitude)
									);
								}
							}
						});
					}
					mAddListItem = mTimelineList.size();
					// A first page replaces the adapter's list after releasing old bitmaps; a
					// further page is appended to the existing list.
					if (listFlag == TimeLineController.NEAR_BY) {
						
		            	if(mIsThumbNail)
		            	{
		            		if(myLocationAdapter != null)
		            		{
		            			myLocationAdapter.recycleAll();
		            		}
							myLocationAdapter.setTimelineList(mTimelineList);
							myLocationAdapter.notifyDataSetChanged();
						}
		            	else
		            	{
		            		if(mTimeLineAdapter != null)
		            		{
		            			mTimeLineAdapter.recycleAll();
		            		}
							mTimeLineAdapter.setTimelineList(mTimelineList);
							mTimeLineAdapter.notifyDataSetChanged();
		            	}
					} 
					else if (listFlag == TimeLineController.TIME_LINE_MORE_TYPE_NEAR_BY) {
						
						if(mIsThumbNail)
		            	{
		            		myLocationAdapter.addTimelineList(mTimelineList);
		            		myLocationAdapter.notifyDataSetChanged();
		            	}
		            	else{
		            		mTimeLineAdapter.addTimelineList(mTimelineList);
		            		mTimeLineAdapter.notifyDataSetChanged();
		            	}		
						mIsMoreViewExist = false;
					}
					
					break;
				}
				// photo bitmap loaded
				case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:
				{
					
					// Thumbnail mode always shifts arg1 by mCurrentListSize - mAddListItem;
					// timeline mode uses arg1 unchanged, and there the multi-type shift computed
					// above is not used.
					closeProgressDialog();
					
					int viewType = msg.arg2;
					int position = msg.arg1;
					int position2 = msg.arg1;
					if(viewType == ImageLoader.IMAGE_LOAING_MULTI_TYPE)
					{
						position += ( mCurrentListSize - mAddListItem);
					}
					
					Bitmap bm = (Bitmap) msg.obj;					
					if(mIsThumbNail)
					{
						bm = (Bitmap) msg.obj;
						position = msg.arg1;
						position += ( mCurrentListSize - mAddListItem);
						Timeline info = (Timeline) myLocationAdapter.getItem(position);
						info.setPhotoBitmap(bm);
						myLocationAdapter.notifyDataSetChanged();
						
					}
					else
					{
						Timeline info = (Timeline) mTimeLineAdapter.getItem(position2);
						info.setPhotoLoadingState(1);
						info.setPhotoBitmap(bm);
						mTimeLineAdapter.notifyDataSetChanged();
					}
					
					break;
				}
				
				// profile bitmap loaded
				case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS:
				{
					
					// Profile images are applied only to the timeline adapter, at arg1.
					int position = msg.arg1;
					int subPosition = msg.arg2;
					Bitmap bmProfile = (Bitmap) msg.obj;
					
					Timeline info = (Timeline) mTimeLineAdapter.getItem(position);
					info.setProfileBitmap(bmProfile);
					mTimeLineAdapter.notifyDataSetChanged();
				    break;
			    }
				
				// item removed
				case PuddingSettings.PHOTO_DELETE_SUCCESS:
				{
					// The item at arg1 is removed from the timeline adapter and the list is
					// redrawn.
					closeProgressDialog();
					int position = msg.arg1;
					mTimeLineAdapter.removeTimelineIndex(position);
					mTimeLineAdapter.notifyDataSetChanged();
					break;
				}
				
				case PuddingSettings.PHOTO_DELETE_FAIL:
				{
					closeProgressDialog();
					break;
				}
				
				// photo bitmap failed to load
				case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:{
					
					// Marks the item's photo state as -1. Thumbnail mode applies the page offset
					// only for multi-type loads, while timeline mode uses arg1 unchanged.
					closeProgressDialog();

					PuddingNetException obj = (PuddingNetException)msg.obj;
					
					int viewType = msg.arg2;
					int position = msg.arg1;
					int position2 = msg.arg1;					
					if(viewType == ImageLoader.IMAGE_LOAING_MULTI_TYPE)
					{
						position += ( mCurrentListSize - mAddListItem);
						
					}
					
					if(mIsThumbNail)
					{
						Timeline info = (Timeline)myLocationAdapter.getItem(position);
						info.setPhotoLoadingState(-1);
						myLocationAdapter.notifyDataSetChanged();
					}
					else
					{
						Timeline info = (Timeline)mTimeLineAdapter.getItem(position2);
						info.setPhotoLoadingState(-1);
						mTimeLineAdapter.notifyDataSetChanged();
					}

					break;
				}
	
				default:
					break;
				}

			} catch (Throwable t) {
				Log.d(t.toString());
			}
			
		  }

		}
		
	}
	
}
