/*
 * Collects the caption and metadata for one photo upload, then hands them off as a FileData inside
 * a broadcast and leaves the screen. onCreate reads the intent extras and wires several pieces:
 * the caption box with its remaining-length counter, the @ and # suggestion lists, a first
 * location fix and the SNS state. Buttons go through clickListener. It either toggles the share
 * flags or starts pickers and logins with startActivityForResult. Their results return in
 * onActivityResult and reach the screen as tag chips or caption text through small handlers. A
 * background thread asks the server which SNS accounts are linked and posts the answer to
 * setExternalUI on the UI thread. setExternalUI is the method that unlocks the share buttons.
 */
package com.eltarix.pudding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.eltarix.pudding.adapter.AutoCompleteArrayAdapter;
import com.eltarix.pudding.api.PuddingUploadApi;
import com.eltarix.pudding.controller.AutoCompleteController;
import com.eltarix.pudding.controller.ProfileSettingController;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.MusicMediaData;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.db.MediaQuery;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.sns.DialogError;
import com.eltarix.pudding.sns.FacebookError;
import com.eltarix.pudding.sns.Manager;
import com.eltarix.pudding.util.AutoCompleteTokenizer;
import com.eltarix.pudding.util.ExifUtils;
import com.eltarix.pudding.util.LocationUtil;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.QuickPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationListener so gpsOn can register this activity for both GPS and network
 * updates. Every fix lands in onLocationChanged.
 */
public class InputActivity extends BaseActivity implements LocationListener{
			
	private static final PLog Log = new PLog("InputActivity");
	/**
	 * Each chip's delete button carries one of these two values as its view tag. The single click
	 * listener uses it to decide which chip and which state to clear.
	 */
	private static final int TYPE_MUSIC_TAG = 1;
	private static final int TYPE_POI_TAG = 2;
    /**
     * The shown code uses this only to compute the remaining-characters label in the caption
     * watcher.
     */
    public static final int MAX_CAPTION_LENGTH = 1000;
    /**
     * Request code for TwitterLoginActivity. When onActivityResult sees it with RESULT_OK, it
     * registers the Twitter account with the server as "TW".
     */
    private static final int CALL_REQUEST = 123;
	private View popRootView;
	private TextView lbTextLengthView;
	private MultiAutoCompleteTextView txtContentView; 
	private ImageView btnFacebook;
	private ImageView btnTwitter;
	private View btnShapTag;
	private View btnAtTag;

	/**
	 * Set from the place picker result and cleared by the place chip's delete button. A non-null
	 * poiId decides whether place data is added at save.
	 */
	private String poiId = null;
	private String poiName = null;
	
	private int moodId;
	private String moodText;
	/**
	 * Copied into the FileData file key at save, together with the filter and mood read from the
	 * same extras.
	 */
	private long mSelectUploadKey;
	private int mSelectFilterId;
	private String mSelectFilterName;
	/**
	 * Share buttons ignore clicks until this is true. It becomes true either from saved
	 * preferences in snsStatus or from setExternalUI.
	 */
	private boolean enableExternalSNSUI = false;
	/**
	 * True when the server lists a linked account for that site. A click then toggles sharing
	 * instead of starting a login.
	 */
	private boolean enableFacebook = false;
	private boolean enableTwitter = false;
	/**
	 * Whether this post is shared to the site. The value is persisted through PuddingPreference on
	 * each toggle and sent as 1 or 0 at save.
	 */
	private boolean facebookSync = false;
	private boolean twitterSync = false;
	
	private LocationManager locationManager = null;
	/**
	 * True only while location updates are registered. It keeps gpsOn and gpsOff from doing their
	 * work twice, and it also gates the coordinates attached at save.
	 */
	private boolean useGPSInfo = false;
    private ViewGroup musicTagLayout;
    private ViewGroup poiTagLayout;
	private String mImagePath = null;
	private QuickPopup popGuideWnd = null;
	/**
	 * Set by the mere presence of the extra key. It makes save return RESULT_OK to the caller
	 * instead of opening the timeline.
	 */
	private boolean oneShotFlow = false;
	private boolean isPuddingCamera = false;
	private MusicMediaData mSelectMusicInfo;
	AutoCompleteArrayAdapter mAutoCompleteArrayAdapter = null;
	AutoCompleteHandler mAutoCompleteHandler = null;
	AutoCompleteController mAutoCompleteController = null;
	AutoCompleteTokenizer mAutoCompleteTokenizer = null;
	/**
	 * These lists are handed to the adapter. The two maps act as sets of tokens already loaded
	 * from the database, so INSERT messages only prepend tokens that are not yet in the lists.
	 */
	List<String> atList = new ArrayList<String>();
	List<String> hashList = new ArrayList<String>();
	Map mAtHashMap = new HashMap();
	Map mHashHashMap = new HashMap();
	AutoCompleteService mAutoCompleteService = null;
	
	/**
	 * Text passed in by another app. When it is non-empty it becomes the starting caption.
	 */
	String externalHashTag = "";
	Context mContext = null;
	private Manager manager = null;
	private ProfileSettingController mProfileSettingController = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        // Clears the shared last location before this screen seeds it below. Only lookups made
        // here feed the coordinates attached at save.
        LocationUtil.setLastLocation(null);
        
        manager = new Manager(this, this);

        // Runs before the views are assigned. This is only possible because the background
        // thread's result goes through runOnUiThread, which posts setExternalUI to run after
        // onCreate returns.
        snsStatus();
        useGPSInfo = false;
        
        setContentView(R.layout.input_activity);
        
        // With no extras, the fields keep their defaults: mood 0, no image path, not one-shot.
        Bundle data = getIntent().getExtras();
        if (data != null) {
        	moodId = data.getInt("EXTRA_SELECT_MYMOOD");
        	moodText = data.getString("EXTRA_SELECT_MYMOOD_TEXT");
        	mSelectUploadKey = data.getLong("EXTRA_SELECT_UPLOAD_KEY");
        	mSelectFilterId = data.getInt("EXTRA_SELECT_FILTER_ID");
        	mSelectFilterName = data.getString("EXTRA_SELECT_FILTER_NAME");
        	mImagePath = data.getString("EXTRA_IMAGE_PATH");
        	if(data.containsKey("EXTRA_ONE_SHOT_FLOW")) {
        		oneShotFlow = true;
        	}        	        	
        	isPuddingCamera = data.containsKey("EXTRA_FROM_PUDDING_CAMERA");
        	
        	/*EXTRA_FROM_APP_TO_PUDDINGTO 로 받은 Hash 정보 */
        	externalHashTag = data.getString("EXTRA_FROM_APP_TO_PUDDINGTO");
        }
        
        TextView titleView = (TextView)findViewById(R.id.title_text);
        titleView.setText(moodText);
        
        txtContentView = (MultiAutoCompleteTextView)findViewById(R.id.txt_content);
		LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams)txtContentView.getLayoutParams();
		Log.d("txtContentView-lparam.width:"+lparam.width);
		// Converts the width given in the layout params with PuddingUtil and writes it back to the
		// caption box.
		int width = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.width);
		lparam.width = width;
		Log.d("txtContentView-2param.width:"+lparam.width);
		txtContentView.setLayoutParams(lparam);
		txtContentView.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Remaining characters are the maximum minus the current length. For example, 12 typed
			// characters show "988".
			public void afterTextChanged(Editable arg0) {
				int length = arg0.length();
				lbTextLengthView.setText(Integer.toString(MAX_CAPTION_LENGTH - length) );
			}
		});
		
		// SHOW_FORCED keeps the soft keyboard open as the screen appears. onResume asks for it
		// again.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
		                    InputMethodManager.SHOW_FORCED);
		
        // The watcher above dereferences this label, but it first fires on the setText calls
        // further down, after this assignment.
        lbTextLengthView = (TextView)findViewById(R.id.lb_text_length);
        musicTagLayout = (ViewGroup)findViewById(R.id.music_tag_area);
        poiTagLayout = (ViewGroup)findViewById(R.id.place_tag_area);
        
        btnFacebook = (ImageView)findViewById(R.id.bt_facebook);
        btnTwitter = (ImageView)findViewById(R.id.bt_twitter);
        btnShapTag = findViewById(R.id.bt_shap_tag);
        btnAtTag = findViewById(R.id.bt_at_tag);
        
        btnFacebook.setClickable(true);
        
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		//location 정보를 가져오는 부분
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
	
		// With enabledOnly set to true, the call returns only an enabled provider, or null. On
		// null, nothing is seeded until live updates arrive.
		String bestProvider = locationManager.getBestProvider(criteria, true);
		if (bestProvider != null) {
			LocationUtil.makeUseOfNewLocation(locationManager.getLastKnownLocation(bestProvider));
			// When the best provider is GPS but it has no cached fix, the network provider's last
			// fix is tried instead.
			if (LocationUtil.getLastLocation() == null && bestProvider.equals(LocationManager.GPS_PROVIDER)) {
				LocationUtil.makeUseOfNewLocation(locationManager .getLastKnownLocation( LocationManager.NETWORK_PROVIDER));
			}
		}
		
		// The tag guide popup is anchored to the # button. Its text comes from a string resource
		// written in a small markup turned into HTML. For example, "**#tag|| text" becomes "<font
		// color='#4ad6e2'>#tag</font> text", and line breaks become <br/>.
		popGuideWnd = new QuickPopup(btnShapTag);
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popRootView = vi.inflate(R.layout.pop_tag_guide, null);
		TextView tv = (TextView)popRootView.findViewById(R.id.tag_guid_text);
		String txt = getResources().getString(R.string.input_meta_tagguid);
		txt = txt.replace("||", "</font>");
		txt = txt.replace("\n", "<br/>");
		txt = txt.replace("**", "<font color='#4ad6e2'>");
		tv.setText(Html.fromHtml(txt));
		popGuideWnd.setView( popRootView );
		
		// Either branch triggers the caption watcher, so the counter always starts from the actual
		// initial text.
		if(externalHashTag != null && externalHashTag.length() > 0){
			txtContentView.setText(externalHashTag);
		}else{
			txtContentView.setText("");
		}
		
		// The adapter and the text view share one tokenizer, so suggestions and replacements see
		// the same token bounds. The controller reports the loaded @ and # lists back through
		// mAutoCompleteHandler.
		mAutoCompleteHandler = new AutoCompleteHandler();
		mAutoCompleteTokenizer = new AutoCompleteTokenizer();
		mAutoCompleteArrayAdapter = new AutoCompleteArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, mAutoCompleteTokenizer, atList, hashList);
		OnListItemClickListener onListItemClickListener = new OnListItemClickListener();
		mAutoCompleteArrayAdapter.setOnListItemClickListener(onListItemClickListener);
		txtContentView.setAdapter(mAutoCompleteArrayAdapter);
		txtContentView.setTokenizer(mAutoCompleteTokenizer);
		mAutoCompleteController = new AutoCompleteController(getApplicationContext(), mAutoCompleteHandler);
		mAutoCompleteController.loadAtList();
		mAutoCompleteController.loadHashList();
	}

	/**
	 * Without saved SNS values, it shows a progress dialog and queries the server on a thread;
	 * setExternalUI later closes the dialog. With saved values, it enables the buttons at once and
	 * takes the share flags from preferences.
	 */
	public void snsStatus(){
		if(!PuddingPreference.IsSNSValueSaved()){
			openProgressDialog();
			mExternalService = new Thread( runExternalSnsValue, "Load External Service Value");
			mExternalService.start();
		}else{
			enableExternalSNSUI = true;
			facebookSync = PuddingPreference.getFacebookEnable();
			twitterSync = PuddingPreference.getTwitterEnable();
		}
	}

	/**
	 * After a successful login, it fetches the Facebook ids and sends them to the server.
	 * connectSnsHandler receives the outcome. Cancel and error only close the progress dialog.
	 */
	public void facebookLogin(){
		manager.facebookLogin(new Manager.RequestLoginListener()
		{

			public void onCancel(){
				closeProgressDialog();
			}

			public void onLoginComplete(String userName, String uniqueId, String token, long tokenExpires){
				Log.d("userName: " + userName + " tokenExpires: " + tokenExpires);
				openProgressDialog();
				manager.facebookRequestIdInfo();
				mProfileSettingController = new ProfileSettingController( new connectSnsHandler() );
				// The fourth argument is an empty string here. The Twitter call passes its token
				// secret in that position.
				mProfileSettingController.connectSns("FB", manager.getFacebookUniqueId(), manager.getFacebookId(), "", manager.getFacebookToken());
				
			}

			public void onError(DialogError e){
				closeProgressDialog();
				Log.d("onError: " + e);
			}

			public void onFacebookError(FacebookError e){
				closeProgressDialog();
				Log.d("onFacebookError: " + e);
			}
		});
	}
	
	/**
	 * Handles the server's answer to connectSns. On either success it marks SNS as connected,
	 * turns sharing on for that site and reruns the linked-accounts query, so setExternalUI
	 * refreshes the buttons and closes the dialog. On failure it reports any attached exception
	 * and closes the dialog.
	 */
	public class connectSnsHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			int what = msg.what;
			switch( what ){
				case PuddingSettings.CONNECT_FACEBOOK_SUCCESS:
					openProgressDialog();
					PuddingSettings.setSNSConnection(true);
					PuddingPreference.setFacebookEnable(true);
					mExternalService = new Thread( runExternalSnsValue, "Load External Service Value");
					mExternalService.start();
					Log.d("CONNECT_FACEBOOK_SUCCESS");
				break;
				case PuddingSettings.CONNECT_TWITTER_SUCCESS:
					openProgressDialog();
					PuddingSettings.setSNSConnection(true);
					PuddingPreference.setTwitterEnable(true);
					mExternalService = new Thread( runExternalSnsValue, "Load External Service Value");
					mExternalService.start();
					Log.d("CONNECT_TWITTER_SUCCESS");
				break;
				case PuddingSettings.CONNECT_SNS_FAIL:
					Log.d("CONNECT_SNS_FAIL");
					PuddingNetException pne = (PuddingNetException)msg.obj;
					
					if( pne != null ){
						PuddingUtil.applyPuddingNetException(getApplicationContext(), PuddingSettings.CONNECT_SNS_FAIL, pne);
					}
					closeProgressDialog();
				break;
				default:
					closeProgressDialog();
				break;
			}
		}
	};
	
	private Thread mExternalService = null;
	/**
	 * Runs off the UI thread. The call must return JSON whose meta.code equals
	 * HTTP_RESPONSE_META_OK. The "response" array is scanned for site_type "FB" or "TW". Any
	 * network or parse failure leaves both flags false.
	 */
	private Runnable runExternalSnsValue = new Runnable(){
		public void run() {
			String json = null;
			boolean fbEnable = false;
			boolean twEnable = false;
			try {
				json = PuddingUploadApi.getExternSNS();
				if( json != null ){
					try{
						JSONObject obj = new JSONObject( json );
						JSONObject errorData = obj.getJSONObject("meta");
						int errorCode = errorData.getInt("code");
						if( errorCode != PuddingSettings.HTTP_RESPONSE_META_OK ){
							String errMsg = errorData.getString("error_message");
							
							if( errMsg != null )
								Log.e("UPLOAD SERVICE", "FILE UPLOAD RESPONSE ERROR :: " + errMsg);
						}else{
							JSONArray resultData = obj.getJSONArray("response");
							int cnt = resultData.length();
							for( int i = 0 ; i < cnt ; ++i ){
								JSONObject jObj = resultData.getJSONObject( i );
								String sType = jObj.getString( "site_type" );
								if( sType != null && sType.equals("FB") ) {
									// Facebook
									fbEnable = true;
								}else if( sType != null && sType.equals("TW") ) {
									// Twitter
									twEnable = true;
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			} catch (PuddingNetException e) {
				e.printStackTrace();
			}
			
			// Final copies so the UI-thread Runnable can capture the results.
			final boolean fb = fbEnable;
		    final boolean tw = twEnable;
		    
			// Skips the UI update once the activity is finishing, so no views are touched after
			// finish.
			if( isFinishing() == false ){
				runOnUiThread(new Runnable(){
					public void run() {
						setExternalUI( fb, tw );
					}
				});
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Stops a still-running query thread so it cannot post into a destroyed screen, then drops
		// the reference.
		if( mExternalService != null ){
			if( mExternalService.isAlive() )
				mExternalService.stop();
			mExternalService = null;
		}
		super.onDestroy();
	}
	
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	// Location updates resume only with the user's consent. The secure setting must also list
    	// both "gps" and "network" among the allowed providers.
    	if( PuddingPreference.getAgreeLocationInfo() ){
	   		 String gs = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	   		 if (gs.indexOf("gps", 0) >= 0 && gs.indexOf("network", 0) >= 0) {
	   			 // gps 활성화 되어있음.
	   			gpsOn();
	   		 }
    	}
    	
    	InputMethodManager inputMgr = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE);
    	// Shows the keyboard and focuses the caption every time the screen returns to the
    	// foreground.
    	inputMgr.showSoftInput(txtContentView, 0);
    	txtContentView.requestFocus();
    	super.onResume();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
    	// Stops updates while the screen is hidden. onResume starts them again under the same
    	// conditions.
    	gpsOff();
    	InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	inputMgr.hideSoftInputFromWindow(txtContentView.getWindowToken(), 0);
    	super.onPause();
    }
    
    /**
     * Registers both providers with a 1000 ms minimum interval and no minimum distance. The flag
     * keeps repeated calls from registering twice.
     */
    private void gpsOn() {
    	if( !useGPSInfo ){
    		useGPSInfo = true;
    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, this);
    		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0f, this);
    	}
    }
    
    private void gpsOff(){
    	if( useGPSInfo ){
	    	useGPSInfo = false;
	    	// A single removeUpdates call drops both registrations, since both use this listener.
	    	locationManager.removeUpdates(this);
    	}
    }
    
	/**
	 * The # and @ buttons open the search screen in the matching mode, while the music and place
	 * buttons open their pickers. The share buttons toggle sharing for a linked account or start a
	 * login for an unlinked one. Until enableExternalSNSUI is set, share clicks are ignored.
	 */
	public void clickListener(View v) {
		switch(v.getId()){
		case R.id.btn_topRightAction:
			saveMetaDataAndComplete();
			break;	
		case R.id.bt_shap_tag:
			// hash mode
			appendAutoMode(AutoCompleteArrayAdapter.AUTO_HASH_MODE);
			break;
		case R.id.bt_at_tag:
			// at mode
			appendAutoMode(AutoCompleteArrayAdapter.AUTO_AT_MODE);
			break;
		case R.id.bt_music_tag:
			appendMusicLibrary();
			break;
		case R.id.bt_place_tag:
			appendPOIData();
			break;
		case R.id.bt_facebook:
			if( enableExternalSNSUI ){
				// 활성화
				if( enableFacebook ){
					if( facebookSync ){
						btnFacebook.setImageResource(R.drawable.facebook_btn);
						facebookSync = false;
					}else{
						btnFacebook.setImageResource(R.drawable.bt_facebook_tag);
						facebookSync = true;
					}
					// The new choice is persisted, so setExternalUI and later screens read it
					// back.
					PuddingPreference.setFacebookEnable( facebookSync );
				}else{
					// 비활성
					facebookLogin();
				}
			}
			break;			
		case R.id.bt_twitter:
			if( enableExternalSNSUI ){
				// 활성화
				if( enableTwitter ){
					if( twitterSync ){
						btnTwitter.setImageResource(R.drawable.twitter_btn);
						twitterSync = false;
					}else{
						btnTwitter.setImageResource(R.drawable.bt_twitter_tag);
						twitterSync = true;
					}
					PuddingPreference.setTwitterEnable(twitterSync);
				}else{
					Intent snsIntent = new Intent( getApplicationContext(), TwitterLoginActivity.class );
					startActivityForResult( snsIntent, CALL_REQUEST );
				}
			}
			break;
		}
	}
	
	/**
	 * An empty caption is sent as the fixed token "/ET_TXT/" and nothing is recorded for
	 * suggestions. A non-empty caption has its @ and # tokens recorded through the controller,
	 * whose INSERT messages then prepend new tokens to the lists.
	 */
	private void saveMetaDataAndComplete() {
		String caption = txtContentView.getText().toString();
		if( caption.equals("")){
			caption = "/ET_TXT/";
		}else{
			if( mAutoCompleteController != null ){
				mAutoCompleteController.insertAt(caption, true);
				mAutoCompleteController.insertHash(caption, true);
			}
		}
		// mImagePath must have come in through the extras, because new File(null) throws a
		// NullPointerException.
		FileData data = FileData.createFileData(new File(mImagePath), null);
		data.setFileKey(mSelectUploadKey);
		
		PhotoUploadData metaData = new PhotoUploadData();
		metaData.setCaption(caption);
		metaData.setEmotionId(moodId);
		metaData.setFilterId(mSelectFilterId);
		metaData.setSiteFacebook(facebookSync ? 1 : 0);
		metaData.setSiteTwitter(twitterSync ? 1 : 0);
		
		if (mSelectMusicInfo != null) {
			String artist = mSelectMusicInfo.getMusicArtist();
			// Normalises the media store's "<unknown>" artist the same way the music chip does.
			if (artist != null && ("<unknown>".equals(artist))) {
				artist = "unknown";
			} 
			metaData.setMusicArtist(artist);
			metaData.setMusicTitle(mSelectMusicInfo.getMusicTitle());
		}

		if (poiId != null) {
			metaData.setLocationId(poiId);
			metaData.setLocationName(poiName);
		}

		// 위치 정보 동의시에
		if( useGPSInfo && LocationUtil.getLastLocation() != null){
			if( ExifUtils.getEXIFInfo(mImagePath) == null ){
				ExifUtils.addEXIFInfo(mImagePath, LocationUtil.getLastLocation() );
			}
			metaData.setLatitude(LocationUtil.getLastLocation().getLatitude());
			metaData.setLongitude(LocationUtil.getLastLocation().getLongitude());
		}

		data.setUploadData(metaData);
		
		// The metadata leaves this screen only through this broadcast. Nothing here waits for the
		// upload.
		String action = "com.eltarix.pudding.service.action.addmeta";
		Intent broadcastIntent = new Intent(action);
		broadcastIntent.putExtra("FILEDATA", data);
		sendBroadcast(broadcastIntent);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtContentView.getWindowToken(), 0);
		// In one-shot mode the caller receives RESULT_OK. Otherwise CLEAR_TOP with SINGLE_TOP
		// brings an existing timeline forward and removes the screens above it. Either way this
		// activity finishes.
		if (oneShotFlow) {
			setResult(RESULT_OK);
		} else {
			Log.e("frame", PuddingSettings.getPhotoFrame());
			Intent homeIntent = new Intent(this, TimeLineActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
				                Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(homeIntent);
		}
		
		finish();		
	}
	
	/**
	 * Passes the current suggestion list for the chosen mode. The edited list and the chosen text
	 * return under RESULT_AUTO_COMPLETE.
	 */
	private void appendAutoMode(int autoMode) {
		Intent intent = new Intent(this, AutoCompleteSearchActivity.class);
		intent.putExtra("AUTO_MODE", autoMode);
		intent.putExtra("AUTO_FROM", "CAPTION");
		if (mAutoCompleteArrayAdapter != null) {
			if (autoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE) {
				intent.putStringArrayListExtra("AUTO_LIST", (ArrayList<String>)mAutoCompleteArrayAdapter.getAtList());
			} else {
				intent.putStringArrayListExtra("AUTO_LIST", (ArrayList<String>)mAutoCompleteArrayAdapter.getHashList());
			}
		}
		startActivityForResult(intent, PuddingSettings.RESULT_AUTO_COMPLETE);
	}
	
	/**
	 * Lets the user pick a track from external audio. The chosen URI comes back under
	 * RESULT_MUSIC_PICKER.
	 */
	private void appendMusicLibrary(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PuddingSettings.RESULT_MUSIC_PICKER);
	}
		
	/**
	 * There are two routes to the place picker. When chkAgreeLocationInfo returns true, the picker
	 * opens directly. The positive-button callback additionally records consent and starts
	 * location updates first. Both routes require chkGpsService to pass.
	 */
	private void appendPOIData(){
		// 다이어로그 open.
		boolean result = MessageUtil.chkAgreeLocationInfo(this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which){
							// agree
							PuddingPreference.setAgreeLocationInfo( true );
							if (chkGpsService(mContext)){
		        				// gps 사용함
		        				gpsOn();
		    					Intent intent = new Intent(InputActivity.this, POIPickerActivity.class);
		    					startActivityForResult(intent, PuddingSettings.RESULT_POI_PICKER);
		        			}
							
						}
					},
					null 
				);
		
		if( result == true ){
			if (chkGpsService(mContext)){
				Intent intent = new Intent(this, POIPickerActivity.class);
				startActivityForResult(intent, PuddingSettings.RESULT_POI_PICKER);
			}
		}
	}
	
	/**
	 * Appends a # only while the caption has fewer than 98 characters, adding a separating space
	 * if the caption doesn't already end in one. For example, "hi" becomes "hi #", "hi " becomes
	 * "hi #", and "" becomes "#".
	 */
	private void appendShaptag(){
		int len = txtContentView.length();
		if(len < 98){
			String txt = txtContentView.getText().toString();
			if(len != 0){
				String last = txt.substring(len - 1);
				if(last != null){
					if(!last.equals(" ")){
						txtContentView.append(" #");
					}else{
						txtContentView.append("#");
					}
				}
			}else{
				txtContentView.append("#");
			}
		}
	}
	
	/**
	 * GPS가 동작중인지 확인한다.
	 * @return boolean
	 */
	public boolean chkGpsService(Context context) {
		boolean result = true;
		Context aContext = context;
		String gs = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (gs.indexOf("gps", 0) < 0 || gs.indexOf("network", 0) < 0) {
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(context);
			gsDialog.setCancelable(false);
			gsDialog.setIcon(R.drawable.popup_icon1);
			gsDialog.setMessage(context .getString(R.string.mylocation_detect_gps));
			// open gps setting
			gsDialog.setPositiveButton(R.string.common_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							aContext.startActivity(intent);
						}
					}).setNegativeButton(R.string.common_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						}
					}).create().show();
			result = false;
		}
		return result;
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An SNS login result only reruns the linked-accounts query. This branch does not call the
		// superclass.
		if( requestCode == PuddingSettings.RESULT_SNS_LOGIN ){
			openProgressDialog();
			mExternalService = new Thread( runExternalSnsValue, "Load External Service Value");
			mExternalService.start();
		}else{
			if( requestCode == CALL_REQUEST ){
				// TWITTER
				if( resultCode == RESULT_OK ){
					mProfileSettingController = new ProfileSettingController( new connectSnsHandler() );
					mProfileSettingController.connectSns("TW", manager.getTwitterUniqueId(), manager.getTwitterId(), manager.getTwitterTokenSecret(), 
						 manager.getTwitterToken());					
				}
			}else{
				// FACEBOOK
				manager.authorizeCallback(requestCode, resultCode, data);	
			}
			if (resultCode == RESULT_OK) {
				if (requestCode == PuddingSettings.RESULT_MUSIC_PICKER) {
					if (data != null) {
						Uri selectUri = data.getData();
						// The chip is built later on the UI thread through the handler. That
						// handler reads mSelectMusicInfo, which is set here first.
						mSelectMusicInfo = MediaQuery.getMusicMediaInfoFromURI(this, selectUri);
						selectMusicCompleteHandler.sendEmptyMessage(1);
					}
				} else if (requestCode == PuddingSettings.RESULT_POI_PICKER) {
					if (data != null) {
						poiId = data.getStringExtra("EXTRA_SELECT_POI_ID");
						poiName = data.getStringExtra("EXTRA_SELECT_POI_NAME");
						selectPOICompleteHandler.sendEmptyMessage(1);
					}
				} else if (requestCode == PuddingSettings.RESULT_AUTO_COMPLETE) {
					if (data != null) {
						// When the mode extra is missing, AT mode is assumed.
						int autoMode = data.getIntExtra("AUTO_MODE", AutoCompleteArrayAdapter.AUTO_AT_MODE);
						String autoText = data.getStringExtra("AUTO_TEXT");
						List autoList = data.getStringArrayListExtra("AUTO_LIST");
						if (autoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE) {
							// The chosen text is appended to the current caption. For example, "hi
							// " plus "@bob" gives "hi @bob".
							autoText = txtContentView.getText() + autoText;
							// An empty or missing returned list resets the membership map, so
							// later INSERT messages can prepend any token again.
							if (autoList == null || autoList.size() == 0) {
								autoList = new ArrayList();
								if (mAtHashMap != null) {
									mAtHashMap.clear();
								}
							}
							mAutoCompleteController.loadAtList(autoList);
						} else {
							autoText = txtContentView.getText() + autoText;
							if (autoList == null || autoList.size() == 0) {
								autoList = new ArrayList();
								if (mHashHashMap != null) {
									mHashHashMap.clear();
								}
							}
							mAutoCompleteController.loadHashList(autoList);
						}
						txtContentView.setText(autoText);
						txtContentView.requestFocus();
						// Moves the cursor to the end of the new caption.
						txtContentView.setSelection(txtContentView.getText().toString().length());
					}
				}
			}					
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	   
    /**
     * Builds a "title by artist" chip, such as "Song by unknown" for the media store's "<unknown>"
     * artist. The old chip is replaced, so the layout holds one music chip at most. Returning
     * false also lets Handler.handleMessage run.
     */
    private Handler selectMusicCompleteHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String artist = mSelectMusicInfo.getMusicArtist();
			if(artist != null && ("<unknown>".equals(artist))) {
				artist = "unknown";
			} 

			String txt = String.format("%s by %s", mSelectMusicInfo.getMusicTitle(), artist);
			Log.d("txt:"+txt);
			Log.d("mSelectMusicInfo.artist:"+artist);
			Log.d("mSelectMusicInfo.getMusicTitle():"+mSelectMusicInfo.getMusicTitle());
			Log.d("mSelectMusicInfo.getMusicArtist():"+mSelectMusicInfo.getMusicArtist());
			
			View v = loadTagView(TYPE_MUSIC_TAG, txt);
			if( v != null ){
				if( musicTagLayout.getChildCount() > 0 )
					musicTagLayout.removeAllViews();
				musicTagLayout.addView(v);
			}
			return false;
		}
	});
    /**
     * Same single-chip replacement for the chosen place, labelled with poiName.
     */
    private Handler selectPOICompleteHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			String txt = String.format("%s", poiName);
			View v = loadTagView(TYPE_POI_TAG, txt);
			if( v != null ){
				if( poiTagLayout.getChildCount() > 0 )
					poiTagLayout.removeAllViews();
				poiTagLayout.addView(v);
			}
			return false;
		}
	});
	
	/**
	 * Load messages replace the adapter's list and record each token in the matching map. Insert
	 * messages prepend only tokens absent from that map. Any throwable, such as a null list in a
	 * load message, is caught and the message dropped.
	 */
	private class AutoCompleteHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(mAutoCompleteArrayAdapter == null) return;
			try{
				switch(msg.what){
				case AutoCompleteController.LOAD_AT_LIST_ACTION:
					// at list from the database
					List<String> atDBList = (List<String>)msg.obj;
					Log.d("auto", "load hash db list=>"+atDBList);
					mAutoCompleteArrayAdapter.setAtList(atDBList);
					for(String token : atDBList){
						mAtHashMap.put(token, "");
					}
					break;
				case AutoCompleteController.INSERT_AT_ACTION:
					// most recent at tokens
					List<String> mostAtList = (List<String>)msg.obj;
					if(mostAtList != null && mostAtList.size() != 0){
						for(String mostToken : mostAtList){
							if(mAtHashMap.get(mostToken) == null){
								mAutoCompleteArrayAdapter.addAtFirst(mostToken);
							}
						}
					}
					break;
				case AutoCompleteController.INSERT_HASH_ACTION:
					// most recent hash tokens
					List<String> mostList = (List<String>)msg.obj;
					if(mostList != null && mostList.size() != 0){
						for(String mostToken : mostList){
							if(mHashHashMap.get(mostToken) == null){
								mAutoCompleteArrayAdapter.addHashFirst(mostToken);
							}
						}
					}
					break;
				case AutoCompleteController.LOAD_HASH_LIST_ACTION:
					// hash list from the database
					List<String> hashDBList = (List<String>)msg.obj;
					Log.d("auto", "load hash db list=>"+hashDBList);
					mAutoCompleteArrayAdapter.setHashList(hashDBList);
					for(String token : hashDBList){
						mHashHashMap.put(token, "");
					}
					break;
				}
			}catch(Throwable e){
				
			}
		}
	}
	
	/**
	 * Finds the bounds of the token around the cursor with the same tokenizer the view uses, and
	 * replaces that range with the chosen string plus a space. For example, if start is 3 and end
	 * is 6, characters 3 to 5 are replaced.
	 */
	public class OnListItemClickListener implements AutoCompleteArrayAdapter.OnListItemClickListener{

		public void onListItemClick(int position, String clickString) {
			Log.d("postion", "selectdPosition=>"+position);
			Editable editable = txtContentView.getText();
			int start = mAutoCompleteTokenizer.findTokenStart(editable, txtContentView.getSelectionEnd());
			int end = mAutoCompleteTokenizer.findTokenEnd(editable, txtContentView.getSelectionEnd());
			Editable replaceEditable = editable.replace(start, end, clickString + " ");
			Log.d("postion", "replaceEditable=>"+start+":"+end+":"+replaceEditable.toString());
		}
		
	}
	
	/**
	 * Inflates one chip with a music or place icon. Any type other than music gets the place icon.
	 * Deleting a chip empties its layout and clears the state that save would read.
	 */
	private View loadTagView(int type, String txt){
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View v = inflater.inflate(R.layout.input_tag_layout, null);
        ImageView tagIcon = (ImageView)v.findViewById(R.id.tag_image);
        if( type == TYPE_MUSIC_TAG )
        	tagIcon.setImageResource(R.drawable.music_small);
        else
        	tagIcon.setImageResource(R.drawable.place_small);
        TextView tv = (TextView)v.findViewById(R.id.tag_text);
        tv.setText(txt);
        View deleteButton = v.findViewById(R.id.tag_delete);
        deleteButton.setTag(type);
        deleteButton.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				// tag 삭제
				if( (Integer)v.getTag() == TYPE_MUSIC_TAG ){
					musicTagLayout.removeAllViews();
					mSelectMusicInfo = null;
				}else{
					poiId = null;
					poiName = null;
					poiTagLayout.removeAllViews();
				}
			}
		});
        
        return v;
	}
	
	/**
	 * Runs on the UI thread once the server query ends, and closes the progress dialog. For each
	 * linked site, the share flag and icon are reloaded from preferences. An unlinked site keeps
	 * its current icon, and its next click starts a login.
	 */
	private void setExternalUI( boolean fb, boolean tw ){
		closeProgressDialog();
		if( fb ){
			facebookSync = PuddingPreference.getFacebookEnable();
			if( facebookSync )
				btnFacebook.setImageResource(R.drawable.bt_facebook_tag);
			else
				btnFacebook.setImageResource(R.drawable.facebook_btn);
		}
		if( tw ){
			twitterSync = PuddingPreference.getTwitterEnable();
			if( twitterSync )
				btnTwitter.setImageResource(R.drawable.bt_twitter_tag);
			else
				btnTwitter.setImageResource(R.drawable.twitter_btn);
		}
		btnFacebook.setClickable( true );
		btnTwitter.setClickable( true );
		enableFacebook = fb;
		enableTwitter = tw;
		enableExternalSNSUI = true;
	}

	/**
	 * Every fix replaces the shared last location, which save reads back.
	 */
	public void onLocationChanged(Location location) {
		LocationUtil.makeUseOfNewLocation(location);
		
	}

	public void onProviderDisabled(String provider) {
		
	}

	public void onProviderEnabled(String provider) {
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * Dismisses the guide popup before default key handling. Anything dismiss throws is ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			popGuideWnd.dismiss();
		}catch( Exception e){}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same popup dismissal before the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		try{
			popGuideWnd.dismiss();
		}catch( Exception e){}
		super.onBackPressed();
	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
}
