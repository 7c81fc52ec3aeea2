/*
 * Runs the screen that adds a caption and details to a chosen photo. The user writes a caption
 * with @ and # autocomplete, may attach an emotion, a music track and a place, and toggles sharing
 * to four external sites; on confirm the image file and its metadata go out as an addmeta
 * broadcast and the screen finishes. The layout switches between a mood mode (share and emotion
 * rows) and an input mode (tag bar and keyboard) through changeInput or changeMood followed by
 * changeView. The emotion, music, place, autocomplete and login sub-screens all report back
 * through onActivityResult, which stores the picked values in fields that saveMetaDataAndComplete
 * later reads. Site connection state comes from preferences or from ProfileSettingController
 * replies to IsConnectedSnsHandler and connectSnsHandler, and the login Manager is built on a
 * background HandlerThread that onCreate starts first.
 */
package com.eltarix.pudding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.adapter.AutoCompleteArrayAdapter;
import com.eltarix.pudding.adapter.FeelListAdapter;
import com.eltarix.pudding.controller.AutoCompleteController;
import com.eltarix.pudding.controller.ProfileSettingController;
import com.eltarix.pudding.data.ConnectedUser;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.MusicMediaData;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.db.MediaQuery;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.sns.DialogError;
import com.eltarix.pudding.sns.FacebookError;
import com.eltarix.pudding.sns.Manager;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.AutoCompleteTokenizer;
import com.eltarix.pudding.util.ExifUtils;
import com.eltarix.pudding.util.LocationUtil;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.InputMultiAutoCompleteTextView;
import com.eltarix.pudding.view.QuickPopup;
import com.eltarix.pudding.view.ui.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click, list-item and back-key listener: onClick handles the title and caption
 * views, onItemClick the mood list, and onKeyBoardDown the back key from the caption editor.
 */
public class MoodInputAcitivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, InputMultiAutoCompleteTextView.OnInputBackKeyListener{
	
	private static final PLog Log = new PLog("MoodInputAcitivity");	
	/**
	 * The request codes must stay distinct from each other and from the PuddingSettings.RESULT_*
	 * codes used in onActivityResult.
	 */
	private static final int CALL_REQUEST = 123;
	/**
	 * Twitter logins use CALL_REQUEST and Tumblr logins use this code, though both start
	 * TwitterLoginActivity, so only the request code tells onActivityResult which credentials to
	 * read from manager.
	 */
	private static final int CALL_TUMBLR_LOGIN_REQUEST = 200;
	private static final int CALL_FLICKR_LOGIN_REQUEST = 300;
	private static final int CALL_EMOTION_REQUEST = 140;
	
	/**
	 * Message codes for mStrictHandler, separate from the request codes; inputOnResume queues this
	 * one and onCreate queues TWITTER_WORK_DEFINE.
	 */
	private static final int GA_WORK_DEFINE = 1;
    
    /**
     * MODE_MOOD shows the share row and the emotion, music and place rows; MODE_INPUT hides them
     * and shows the tag bar with the keyboard, as laid out by changeView.
     */
    public static final int MODE_MOOD = 0;
    public static final int MODE_INPUT = 1;
    /**
     * Stored as the tag of the delete button in loadTagView; any value other than TYPE_MUSIC_TAG
     * is handled as a place tag.
     */
    private static final int TYPE_MUSIC_TAG = 1;
    private static final int TYPE_POI_TAG = 2;
    /**
     * The text watcher shows MAX_CAPTION_LENGTH minus the current length and does nothing else
     * with it, so the shown count falls below zero if longer text gets in.
     */
    public static final int MAX_CAPTION_LENGTH = 1000;
	
	/**
	 * selectColor marks a label that shows a picked value; noneColor marks a label that shows its
	 * placeholder text.
	 */
	private static final String selectColor = "#000000";
	private static final String noneColor = "#aaaaaa";
	
	private LinearLayout mMoodInputMainLayout;
	private LinearLayout mInputMain;
	private RelativeLayout mMoodLayout;
	private FrameLayout mSnsLayout;
	private FrameLayout mTagLayout;
	private View btnShapTag;
	private View btnAtTag;
	
	private TextView mTitleTextView;
	
	private HorizontalListView mFeelList;
	private FeelListAdapter mFeelAdapter;
	private String[] mMoodTitleArr;
	/**
	 * Filled from intent extras in inputOnCreate; mExifInterface stays null if reading the
	 * original image's EXIF throws, because that exception is swallowed.
	 */
	private boolean mIsImagePicTypeCamera;
	private ExifInterface mExifInterface;

	private InputMultiAutoCompleteTextView txtContentView;

	private TextView lbTextLengthView;
	
	// 선택된 TAG 에 대한 정보들
	private ViewGroup musicTagLayout;
	private ViewGroup poiTagLayout;	
	/**
	 * Set from the music picker result, cleared by the tag delete button; when non-null at save,
	 * its artist and title go into the upload metadata.
	 */
	private MusicMediaData mSelectMusicInfo;
	private List<ConnectedUser> mConnectedUser = null;
	/**
	 * poiId alone decides whether the place name and coordinates go into the metadata at save;
	 * latitude and longitude are kept as strings until then.
	 */
	private String poiId = null;
	private String poiName = null;
	private String latitude = null;
	private String longitude = null;
	/**
	 * Master gate for all four site buttons; true once connection state is known, either from
	 * saved preferences or from setExternalUI.
	 */
	private boolean enableExternalSNSUI = false;
	/**
	 * True only for sites the server reports as connected (set in setExternalUI); a tap on a site
	 * whose flag is false starts its login instead of toggling.
	 */
	private boolean enableFacebook = false;
	private boolean enableTwitter = false;
	private boolean enableFlicker = false;
	private boolean enableTumblr = false;
	/**
	 * Whether the user wants the post shared to each site; mirrored to PuddingPreference on every
	 * toggle and turned into 1 or 0 at save.
	 */
	private boolean facebookSync = false;
	private boolean twitterSync = false;
	private boolean flickerSync = false;
	private boolean tumblrSync = false;
	/**
	 * Reread from the location-agreement preference at save time; the initial false is never
	 * consulted before that.
	 */
	private boolean useGPSInfo = false;
	
	private ImageView btnFacebook; 
	private ImageView btnTwitter;
	private ImageView btnFlicker;
	private ImageView btnTumblr;
	
	private static final int TWITTER_WORK_DEFINE = 0;

	/**
	 * Passed in through intent extras; mImagePath is the file that is uploaded and whose EXIF is
	 * written, while mOrgImagePath is only used as the EXIF source.
	 */
	private long mSelectUploadKey;
	private int mSelectFilterId;
	private String mSelectFilterName;
	private String mImagePath = null;
	private String mOrgImagePath;
	private QuickPopup popGuideWnd = null;
	private View popRootView;
	/**
	 * Set when the EXTRA_ONE_SHOT_FLOW key is present, whatever its value; at save it makes the
	 * screen return RESULT_OK to its caller instead of opening the timeline.
	 */
	private boolean oneShotFlow = false;

	private boolean isPuddingCamera = false;
	
	/**
	 * The adapter and tokenizer are shared by the caption view and OnListItemClickListener, so
	 * suggestions and replacements use the same token bounds.
	 */
	AutoCompleteArrayAdapter mAutoCompleteArrayAdapter = null;
	AutoCompleteHandler mAutoCompleteHandler = null;
	AutoCompleteController mAutoCompleteController = null;
	AutoCompleteTokenizer mAutoCompleteTokenizer = null;

	/**
	 * Handed to the adapter at construction; later loads replace the adapter's lists through
	 * setAtList and setHashList.
	 */
	List<String> atList = new ArrayList<String>();
	List<String> hashList = new ArrayList<String>();
	
	/**
	 * Used as sets of tokens already in the suggestion lists (values are empty strings), so
	 * AutoCompleteHandler adds only unseen tokens to the front.
	 */
	Map mAtHashMap = new HashMap();
	Map mHashHashMap = new HashMap();
	AutoCompleteService mAutoCompleteService = null;
	
	/**
	 * Caption text supplied by another app; when non-empty it prefills the editor with a trailing
	 * space.
	 */
	String externalHashTag = "";
	
	Context mContext = null;
	
	private Bitmap mLoadBitmap;
	private Thread mLoadImageThread;	
	private Thread mExternalService;
	
	/**
	 * Written on mStrictThread and read on the UI thread; volatile makes the assignment visible
	 * there, and onActivityResult waits until it is non-null.
	 */
	private volatile Manager manager = null;
	
	/**
	 * Replaced by a fresh controller for each server request, so only the most recent request's
	 * handler is referenced here.
	 */
	private ProfileSettingController mProfileSettingController = null;
	
	/**
	 * Starts in mood mode; only changeInput and changeMood change it, and each does so only from
	 * the other mode.
	 */
	private int mMode = MODE_MOOD;
	private int mSelectMoodIndex = 15;
	private String mSelectMoodText;
	
	/**
	 * Make each of these metrics events fire at most once per activity instance, however often the
	 * button is pressed.
	 */
	boolean isHashTagClicked = false;
	boolean isMentionClicked = false;
	boolean isMusicClicked = false;
	boolean isPoiClicked = false;
	
	private boolean isViewPressed = false;
	
	/**
	 * A background looper thread whose handler builds the login Manager off the UI thread.
	 */
	private HandlerThread mStrictThread;
	private Handler mStrictHandler;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views must be found before their listeners are set, and the
        // strict thread and handler must exist before the message is sent to them.
        super.onCreate(savedInstanceState);
        // Kept for anonymous listeners and delayed runnables that need a Context.
        mContext = this;
        
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // The screen stays on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.mood_input_activity);
        mMoodInputMainLayout = (LinearLayout) findViewById(R.id.ll_mood_input_main);
        mInputMain = (LinearLayout) findViewById(R.id.ll_input_main);
        mInputMain.setOnClickListener(this);
        mMoodLayout = (RelativeLayout) findViewById(R.id.rr_mood_layout);
        mSnsLayout = (FrameLayout) findViewById(R.id.fl_sns_layout);
        mTagLayout = (FrameLayout) findViewById(R.id.fl_tag_layout);
        
        inputRootEmotionLl = (LinearLayout) findViewById(R.id.inputEmotionLl);
        inputMusicLl = (LinearLayout) findViewById(R.id.inputMusicLl);
        inputFeelingLl = (LinearLayout) findViewById(R.id.inputFeelingLl);
        inputLocationLl = (LinearLayout) findViewById(R.id.inputLocationLl);
        
        inputMusicTv = (TextView) findViewById(R.id.inputMusicTv);
        // Opens the system audio picker; the result comes back under RESULT_MUSIC_PICKER.
        inputMusicTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendMusicLibrary();
			}
		});
        inputFeelingTv = (TextView) findViewById(R.id.inputFeelingTv);
        // Opens the emotion picker; on RESULT_OK it returns EMOTION_TEXT and EMOTION_NUMBER,
        // handled under CALL_EMOTION_REQUEST.
        inputFeelingTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EmotionSelectActivity.class);
				startActivityForResult(intent, CALL_EMOTION_REQUEST);
			}
		});
        inputLocationTv = (TextView) findViewById(R.id.inputLocationTv);
        // Runs the location-agreement and GPS checks before the place picker can open.
        inputLocationTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendPOIData();
			}
		});
        
        // 선택된 항목을 지우고 기본 상태로 되돌린다
        inputMusicIv = (ImageView) findViewById(R.id.inputMusicIv);
        inputMusicIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while a track is shown; it resets the label, the arrow icon and the
				// flag, and leaves mSelectMusicInfo as it was.
				if(selectedMusic){
					inputMusicTv.setTextColor(Color.parseColor(noneColor));
					inputMusicIv.setImageResource(R.drawable.writing_arrow);
					inputMusicTv.setText(getApplicationContext().getString(R.string.mood_input_music));
					selectedMusic = false;
				}
			}
		});
        inputFeelingIv = (ImageView) findViewById(R.id.inputFeelingIv);
        inputFeelingIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the emotion label only; emotionText and emotionNumber keep their last
				// values.
				if(selectedFeeling){
					inputFeelingTv.setTextColor(Color.parseColor(noneColor));
					inputFeelingIv.setImageResource(R.drawable.writing_arrow);
					inputFeelingTv.setText(getApplicationContext().getString(R.string.mood_input_feeling));
					selectedFeeling = false;
				}
			}
		});
        inputLocationIv = (ImageView) findViewById(R.id.inputLocationIv);
        inputLocationIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the place label only; poiId, poiName and the coordinates keep their
				// values.
				if(selectedLocation){
					inputLocationTv.setTextColor(Color.parseColor(noneColor));
					inputLocationIv.setImageResource(R.drawable.writing_arrow);
					inputLocationTv.setText(getApplicationContext().getString(R.string.mood_input_location));
					selectedLocation = false;
				}
			}
		});
                
        // Creates mStrictHandler, which the next lines need; the Manager itself is built later,
        // when the looper handles the message.
        setStrictThead();
        Message msg = new Message();
		msg.what = TWITTER_WORK_DEFINE;
		mStrictHandler.sendMessage(msg);
        // Either reads the sync flags from preferences or starts a server query whose reply
        // arrives in IsConnectedSnsHandler.
        snsStatus();
        inputOnCreate();
        // Must follow inputOnCreate, which is where txtContentView is assigned.
        txtContentView.setOnClickListener(this);
        KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.INPUT_TEXT_EVENT, null);
    }

    private void inputOnCreate() {
    	// Clears the shared last location so that a location from an earlier screen is not written
    	// into EXIF at save.
    	LocationUtil.setLastLocation(null);

    	// Without extras every field below keeps its default and no EXIF is read.
    	Bundle data = getIntent().getExtras();
		if (data != null) {
			mSelectUploadKey = data.getLong("EXTRA_SELECT_UPLOAD_KEY");
			mSelectFilterId = data.getInt("EXTRA_SELECT_FILTER_ID");
			mSelectFilterName = data.getString("EXTRA_SELECT_FILTER_NAME");
			mImagePath = data.getString("EXTRA_IMAGE_PATH");
			mOrgImagePath = data.getString("EXTRA_ORG_IMAGE_PATH");
			mIsImagePicTypeCamera = data.getBoolean("EXTRA_IMAGE_PIC_TYPE_CAMERA");
			// Reads EXIF from the original file, then calls addEXIFInfo with no location for the
			// edited file; any failure, including a missing original path, is ignored and leaves
			// mExifInterface null if the read failed.
			try {
				Log.d("exif", "--------------------------" + mImagePath);
				mExifInterface = new ExifInterface(mOrgImagePath);
				ExifUtils.addEXIFInfo(getApplicationContext(), mExifInterface, mImagePath, null, mIsImagePicTypeCamera);
				Log.d("exif", "~filepath=>"+mImagePath+"~~~~~~~~~~~~orgPath=>"+mOrgImagePath);
				Log.d("exif", "~ExifInterface.TAG_DATETIME=>"+mExifInterface.getAttribute("DateTime"));
				Log.d("exif", "~Make=>"+mExifInterface.getAttribute("Make"));
				Log.d("exif", "~Model=>"+mExifInterface.getAttribute("Model"));
			} catch (Exception e) {
			}
			if(data.containsKey("EXTRA_ONE_SHOT_FLOW"))
				oneShotFlow = true;
			// Only the presence of the key is tested, as with the one-shot flag above.
			isPuddingCamera = data.containsKey("EXTRA_FROM_PUDDING_CAMERA");
			
			// getString returns null when the key is absent; the check further down handles null
			// and empty alike.
			externalHashTag = data.getString("EXTRA_FROM_APP_TO_PUDDINGTO");
		}
		
		mTitleTextView = (TextView)findViewById(R.id.title_text);
		mTitleTextView.setText(getApplicationContext().getString(R.string.mood_title));
		txtContentView = (InputMultiAutoCompleteTextView)findViewById(R.id.txt_content);
		txtContentView.setOnInputBackKeyListener(this);
		// A touch on the caption while in mood mode switches to input mode at once, before the
		// click callback runs.
		txtContentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("HONG", "v.isPressed() = " + v.isPressed());
				
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(mMode == MODE_MOOD){
						changeInput();
						changeView();
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the text view still gets focus
				// and places the cursor.
				return false;
			}
		});
		
		
		txtContentView.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
			}			
			@Override
			public void afterTextChanged(Editable arg0) {
				int length = arg0.length();
				// Shows the remaining count; for example, 12 characters gives 1000 - 12 = 988. It
				// reads lbTextLengthView when the text changes, so the assignment below must come
				// before the first setText.
				lbTextLengthView.setText(Integer.toString(MAX_CAPTION_LENGTH - length));
			}
		});
		
		lbTextLengthView = (TextView)findViewById(R.id.lb_text_length);
		
		// Containers for the tag views; the delete buttons made by loadTagView empty them.
		musicTagLayout = (ViewGroup)findViewById(R.id.music_tag_area);
		poiTagLayout = (ViewGroup)findViewById(R.id.place_tag_area);	
		
		

		btnFacebook = (ImageView)findViewById(R.id.bt_facebook);
		btnTwitter = (ImageView)findViewById(R.id.bt_twitter);
		btnFlicker = (ImageView)findViewById(R.id.bt_flicker);	
		btnTumblr = (ImageView)findViewById(R.id.bt_tumblr);	
		// btnShapTag also serves as the anchor of the guide popup created next.
		btnShapTag = findViewById(R.id.bt_shap_tag);
		btnAtTag = findViewById(R.id.bt_at_tag);
		
		btnFacebook.setClickable(true);
	
		// pop up view
		popGuideWnd = new QuickPopup(btnShapTag);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the popup takes it as its content view.
		popRootView = inflater.inflate(R.layout.pop_tag_guide, null);
		
		TextView tv = (TextView)popRootView.findViewById(R.id.tag_guid_text);
		// Turns markers in the guide string into HTML: "**" opens a colored font tag, "||" closes
		// it and "\n" becomes <br/>; for example "**#tag|| text" shows "#tag" in color followed by
		// " text".
		tv.setText(Html.fromHtml(getResources().getString(R.string.input_meta_tagguid).replace("||", "</font>").replace("\n", "<br/>").replace("**", "<font color='#4ad6e2'>")));

		popGuideWnd.setView(popRootView);

		// For example an external "#abc" becomes "#abc " with the cursor at position 5, so typing
		// continues after the tag.
		if(externalHashTag != null && externalHashTag.length() > 0) {
			txtContentView.setText(externalHashTag+" ");
			txtContentView.setSelection(txtContentView.getText().toString().length());			
		} else {
			txtContentView.setText("");
		}
		
		
		// Local Auto Complete 정보를 로딩하는부분이다 

		mAutoCompleteHandler = new AutoCompleteHandler();
		// One tokenizer is shared by the adapter, the text view and OnListItemClickListener, so
		// all three agree on where the current @ or # token starts and ends.
		mAutoCompleteTokenizer = new AutoCompleteTokenizer();		
		mAutoCompleteArrayAdapter = new AutoCompleteArrayAdapter( this, android.R.layout.simple_dropdown_item_1line, mAutoCompleteTokenizer, atList, hashList);		
		OnListItemClickListener onListItemClickListener = new OnListItemClickListener();
		mAutoCompleteArrayAdapter.setOnListItemClickListener(onListItemClickListener);
		txtContentView.setAdapter(mAutoCompleteArrayAdapter);		
		txtContentView.setTokenizer(mAutoCompleteTokenizer);
		
        // The controller gets mAutoCompleteHandler, whose LOAD_AT_LIST_ACTION and
        // LOAD_HASH_LIST_ACTION cases fill the adapter and the seen-token maps.
        mAutoCompleteController = new AutoCompleteController(getApplicationContext(), mAutoCompleteHandler);
		mAutoCompleteController.loadAtList();
		mAutoCompleteController.loadHashList();
    }
    
    /**
     * Replaces the token around the cursor with the picked suggestion plus a space, using the
     * tokenizer's start and end for the current selection end.
     */
    public class OnListItemClickListener implements AutoCompleteArrayAdapter.OnListItemClickListener{
    	@Override
    	public void onListItemClick(int position, String clickString){
    		Log.d("postion", "selectdPosition=>" + position);
    		
    		Editable editable = txtContentView.getText();
    		int start = mAutoCompleteTokenizer.findTokenStart(editable, txtContentView.getSelectionEnd());
    		int end = mAutoCompleteTokenizer.findTokenEnd(editable, txtContentView.getSelectionEnd());
			// Editable.replace edits the caption in place and returns the same Editable, so the
			// view shows the change without another setText.
			Editable replaceEditable = editable.replace(start, end, clickString + " ");
			
			Log.d("postion", "replaceEditable=>" + start + ":" + end +":"+ replaceEditable.toString());	
    	}    
    }
    
    /**
     * Starts a HandlerThread and binds mStrictHandler to its looper; it must run before any
     * message is sent to mStrictHandler.
     */
    private void setStrictThead(){
		mStrictThread = new HandlerThread("StrictModeThread");
		mStrictThread.start();
		
		// SNS Manager 는 별도 스레드에서 생성한다
		mStrictHandler = new Handler(mStrictThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int key = msg.what;
				switch(key){
				case TWITTER_WORK_DEFINE:
					// Builds the Manager on the background thread; the volatile write publishes it
					// to the UI thread.
					manager = new Manager(MoodInputAcitivity.this, MoodInputAcitivity.this);
					break;
				}
			}			
		};
	}
    

    /**
     * With saved SNS values the sync flags come straight from preferences; otherwise a progress
     * dialog opens and the server is asked, and IsConnectedSnsHandler then calls setExternalUI.
     */
    public void snsStatus(){
		if(!PuddingPreference.IsSNSValueSaved()){
			openProgressDialog();
			mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
			mProfileSettingController.isConnectedSns();
		} else {
			// In this branch the per-site enable flags keep their false defaults, so a site tap
			// here takes the login path of clickListener.
			enableExternalSNSUI = true;
			
 			facebookSync = PuddingPreference.getFacebookEnable();
			twitterSync = PuddingPreference.getTwitterEnable();
			flickerSync = PuddingPreference.getFlickerEnable();
			tumblrSync = PuddingPreference.getTumblrEnable();
	    }
	}
	
	/**
	 * Needs manager to be non-null; the click path that calls this opens a progress dialog first,
	 * and every error or cancel callback closes it.
	 */
	public void facebookLogin(){
		manager.facebookLogin(new Manager.RequestLoginListener() {
			@Override
			public void onLoginComplete(String userName, String uniqueId,
					String token, long tokenExpires) {
				Log.d("userName: " + userName +  " token: " + token + " tokenExpires: " + tokenExpires);
				openProgressDialog();
				// Refreshes the Facebook identity on manager before its unique id, id and token
				// are read for connectSns.
				manager.facebookRequestIdInfo();
				mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
				// Registers the Facebook account with the server under site code "FB" with an
				// empty secret; on success connectSnsHandler re-queries connection state.
				mProfileSettingController.connectSns("FB", manager.getFacebookUniqueId(), manager.getFacebookId(), "", manager.getFacebookToken());
			}
			@Override
			public void onError(DialogError e) {
				closeProgressDialog();
				Log.d("onError: " + e);
			}		
			@Override
			public void onFacebookError(FacebookError e) {
				closeProgressDialog();
				Log.d("onFacebookError: " + e);
			}		
			@Override
			public void onCancel() {
				closeProgressDialog();
			}
		});
	}
	
	@Override
    protected void onDestroy() { 
    	// The local cleanup runs before the framework teardown.
    	inputOnDestroy();
		super.onDestroy();
    }
    
    private void inputOnDestroy() {
    	// Stops the external-service thread if it is still running and drops the reference, so a
    	// second destroy does nothing.
    	if(mExternalService != null){
    		if(mExternalService.isAlive()){
    			mExternalService.stop();
    		}
    		mExternalService = null;
    	}    	
	}

	@Override
    protected void onResume() {
		// Queues GA_WORK_DEFINE onto the background looper instead of handling it on the UI
		// thread.
		inputOnResume();
    	if(mMode == MODE_INPUT){
    		// Posted with a 100 ms delay rather than called directly, so the keyboard request runs
    		// after onResume has returned.
    		mInputMain.postDelayed(new Runnable() {				
				@Override
				public void run() {
					InputMethodManager inputMgr = (InputMethodManager)MoodInputAcitivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.showSoftInput(txtContentView, 0);				
				}
			}, 100);
    		
    		
    	}
		super.onResume();
    }
    

    /**
     * Needs mStrictHandler, which onCreate creates before any resume.
     */
    private void inputOnResume() {
    	Message msg = new Message();
		msg.what = GA_WORK_DEFINE;
		mStrictHandler.sendMessage(msg);
	}

	@Override
    protected void onPause() {
		inputOnPause();
		super.onPause();
    }
	   
	/**
	 * Hides the keyboard when the screen is left, whatever the current mode.
	 */
	private void inputOnPause() {
		// 키패드 숨김
        InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(txtContentView.getWindowToken(), 0);
	}
	
	/**
	 * Handles taps on the confirm, tag, site, music, place and keypad views; the four site cases
	 * share one pattern: nothing happens until enableExternalSNSUI is true, a connected site
	 * toggles its sync flag, icon and preference, and an unconnected site starts its login.
	 */
	public void clickListener(View v){
    	switch (v.getId()) {
    	case R.id.btn_topRightAction:    			
			// Builds and broadcasts the upload, then finishes the screen.
			saveMetaDataAndComplete();
    		break;
    	case R.id.bt_shap_tag:
    		// Opens the search screen in hash mode, passing the current hash list; the pick comes
    		// back under RESULT_AUTO_COMPLETE.
    		appendAutoMode(AutoCompleteArrayAdapter.AUTO_HASH_MODE);
    		if(!isHashTagClicked){
    			KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.SELECTED_TAG_EVENT, null);
    			isHashTagClicked = true;
    		}
    		break;
    	case R.id.bt_at_tag:
    		appendAutoMode(AutoCompleteArrayAdapter.AUTO_AT_MODE);
    		if(!isMentionClicked){
    			KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.SELECTED_MENTION_EVENT, null);
    			isMentionClicked = true;
    		}
    		break;
    	case R.id.bt_facebook:
    		if(enableExternalSNSUI){
    			if(enableFacebook){
    				if(facebookSync){
    					btnFacebook.setImageResource(R.drawable.share_facebook_off);
    					facebookSync = false;
    				} else {
    					btnFacebook.setImageResource(R.drawable.bt_facebook_tag);
    					facebookSync = true;
    				}
    				PuddingPreference.setFacebookEnable(facebookSync);
    			} else {
    				// The progress dialog opened here is closed by facebookLogin's callbacks or by
    				// the connect handlers.
    				openProgressDialog();
    				facebookLogin();
    			} 
    		}
    		break;
    	case R.id.bt_twitter:
    		if(enableExternalSNSUI){
    			if(enableTwitter){
    				if(twitterSync){
    					btnTwitter.setImageResource(R.drawable.share_twitter_off);
    					twitterSync = false;
    				} else {
    					btnTwitter.setImageResource(R.drawable.bt_twitter_tag);
    					twitterSync = true;
    				}
    				PuddingPreference.setTwitterEnable(twitterSync);
    			} else {
    				openProgressDialog();
    				// Login type "TW" with CALL_REQUEST; on RESULT_OK onActivityResult reads the
    				// Twitter credentials from manager.
    				Intent snsIntent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
    				snsIntent.putExtra("LOGIN_TYPE", "TW");
    				startActivityForResult(snsIntent, CALL_REQUEST);
    			}
    		}
    		break;
    	case R.id.inputMusicLl:
    		appendMusicLibrary();
    		if(!isMusicClicked){
    			KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.SELECTED_MUSIC_EVENT, null);
    			isMusicClicked = true;
    		}
    		break;
    	case R.id.inputLocationLl:
    		appendPOIData();
    		if(!isPoiClicked){
    			KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.SELECTED_PLACE_EVENT, null);
    			isPoiClicked = true;
    		}
    		break;
    	case R.id.bt_keypad_tag:
    		// Switches from input mode back to mood mode; in mood mode it does nothing.
    		clickKeypadButton();
    		break;
    	case R.id.bt_tumblr:
    		if(enableExternalSNSUI){
    			if(enableTumblr){
    				if(tumblrSync){
    					btnTumblr.setImageResource(R.drawable.share_tumblr_off);
    					tumblrSync = false;
    				} else {
    					btnTumblr.setImageResource(R.drawable.bt_tumblr_tag);
    					tumblrSync = true;
    				}
    				PuddingPreference.setTumblrEnable(tumblrSync);
    			} else {
    				openProgressDialog();
    				// Same login screen as Twitter, but type "TB" and CALL_TUMBLR_LOGIN_REQUEST,
    				// so the Tumblr credentials are read on return.
    				Intent intent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
    				intent.putExtra("LOGIN_TYPE", "TB");
    				startActivityForResult(intent, CALL_TUMBLR_LOGIN_REQUEST);
    			}
    		}
    		break;
    	case R.id.bt_flicker:
    		if(enableExternalSNSUI){
    			if(enableFlicker){
    				if(flickerSync){
        				btnFlicker.setImageResource(R.drawable.share_flickr_off);
        				flickerSync = false;
        			} else {
        				btnFlicker.setImageResource(R.drawable.bt_flickr_tag);
        				flickerSync = true;
        			}	
    				PuddingPreference.setFlickerEnable(flickerSync);
        		} else {
        			openProgressDialog();
    				// Starts the Flickr OAuth flow through manager, which must already be built on
    				// the strict thread.
    				manager.flickrOauthPreProsess();
        		}
    		}
    		break;
    	}
    }
	
	/**
	 * Shared by the keypad button, the title tap and the editor's back key.
	 */
	private void clickKeypadButton(){
		if(mMode == MODE_INPUT) {
			changeMood();
			changeView();	
			
		}
	}
    
	/**
	 * Assembles the file and metadata, broadcasts them, and leaves the screen either back to the
	 * caller or to the timeline.
	 */
	private void saveMetaDataAndComplete(){
		// Persists the emotion in use; emotionNumber defaults to 15 when no emotion was picked.
		PuddingPreference.setMoodSelectIndex(emotionNumber);
		PuddingPreference.setMoodSelectName(emotionText);
		
		// Location EXIF is only considered when the user has agreed to location use.
		useGPSInfo = PuddingPreference.getAgreeLocationInfo();
		String caption = txtContentView.getText().toString();
		// 캡션이 비어있으면 빈 텍스트 표시값을 보낸다
		if(caption.equals("")){
			caption = "/ET_TXT/";
		} else {
			// Non-empty captions are passed to insertAt and insertHash before upload; the
			// controller's replies reach AutoCompleteHandler's INSERT cases.
			if(mAutoCompleteController != null){
				mAutoCompleteController.insertAt(caption, true);
				mAutoCompleteController.insertHash(caption, true);
			}
		}

		// The upload key from the extras tags this file so that the metadata attaches to it.
		FileData data = FileData.createFileData(new File(mImagePath), null);
		data.setFileKey(mSelectUploadKey);
		
		PhotoUploadData metaData = new PhotoUploadData();
		metaData.setCaption(caption);
		metaData.setEmotionId(emotionNumber);
		metaData.setFilterId(mSelectFilterId);
		// Each site is sent as 1 when its sync flag is on and 0 otherwise.
		metaData.setSiteFacebook(facebookSync? 1 : 0);
		metaData.setSiteTwitter(twitterSync? 1 : 0);
		metaData.setSiteFlicker(flickerSync? 1 : 0);
		metaData.setSiteTumblr(tumblrSync? 1 : 0);
		
		// The same choices are also stored in PuddingSettings, alongside the per-site preferences
		// set on each toggle.
		PuddingSettings.setFacebookOn(facebookSync); 
		PuddingSettings.setTwitterOn(twitterSync);
		PuddingSettings.setFlickerOn(flickerSync);
		PuddingSettings.setTumblrOn(tumblrSync);
		
		if(mSelectMusicInfo != null){	
			String artist = mSelectMusicInfo.getMusicArtist();
			// The media store value "<unknown>" is sent as "unknown"; any other artist, null
			// included, passes through unchanged.
			if (artist != null && "<unknown>".equals(artist)) {
				artist = "unknown";
			}
			metaData.setMusicArtist(artist);
			metaData.setMusicTitle(mSelectMusicInfo.getMusicTitle());
		}
		
		// Coordinates go through StringUtil.StringToDouble only when a place is selected.
		if(poiId != null){
			metaData.setLocationId(poiId);
			metaData.setLocationName(poiName);
			metaData.setLatitude(StringUtil.StringToDouble(latitude));
			metaData.setLongitude(StringUtil.StringToDouble(longitude));
		}

		// The last location goes into EXIF only when one is known and getEXIFInfo returns null for
		// the file; in the other two cases addEXIFInfo runs with no location.
		if(useGPSInfo) {
			if(LocationUtil.getLastLocation() != null) {
				if(ExifUtils.getEXIFInfo(mImagePath) == null) {
					ExifUtils.addEXIFInfo(getApplicationContext(), mExifInterface, mImagePath, LocationUtil.getLastLocation(), mIsImagePicTypeCamera);
				} else {
					ExifUtils.addEXIFInfo(getApplicationContext(), mExifInterface, mImagePath, null, mIsImagePicTypeCamera);
				}
			} else {
				ExifUtils.addEXIFInfo(getApplicationContext(), mExifInterface, mImagePath, null, mIsImagePicTypeCamera);
			}
		}
		
		data.setUploadData(metaData);
		
	     // The file data and metadata are handed off by broadcast; this activity does not wait for
	     // the upload.
	     String action = "com.eltarix.pudding.service.action.addmeta";
		Intent i = new Intent(action);
	 	i.putExtra("FILEDATA", data);
	 	sendBroadcast(i);
		// Hides the keyboard before the screen is left.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtContentView.getWindowToken(), 0);
	
		// In the one-shot flow the caller receives RESULT_OK; otherwise the timeline is brought
		// forward with CLEAR_TOP and SINGLE_TOP, which clears the activities above it.
		if(oneShotFlow)
			setResult(Activity.RESULT_OK);
		else{
			Log.e("frame", PuddingSettings.getPhotoFrame());
        	Intent homeIntent = new Intent(this, TimeLineActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);            
            startActivity(homeIntent);
		}
		
		// Runs in both branches, so the screen always closes after a save.
		finish();
    }
    
    /**
     * Opens the search screen for one mode, passing the adapter's current list for that mode, so
     * the result can send back an edited list.
     */
    private void appendAutoMode(int autoMode) {
        Intent intent = new Intent(this, AutoCompleteSearchActivity.class);
        intent.putExtra("AUTO_MODE", autoMode);
        intent.putExtra("AUTO_FROM", "CAPTION");
        
        if(mAutoCompleteArrayAdapter != null){
        	if(autoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE){
        		intent.putStringArrayListExtra("AUTO_LIST", (ArrayList<String>)mAutoCompleteArrayAdapter.getAtList());
        	} else {
        		intent.putStringArrayListExtra("AUTO_LIST", (ArrayList<String>)mAutoCompleteArrayAdapter.getHashList());
        	}
        }
        startActivityForResult(intent, PuddingSettings.RESULT_AUTO_COMPLETE);
    }
    /**
     * ACTION_PICK on the external audio store lets the user pick one track; its URI comes back
     * under RESULT_MUSIC_PICKER.
     */
    private void appendMusicLibrary(){
         Intent intent = new Intent();
         intent.setAction(Intent.ACTION_PICK);
         intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
         startActivityForResult(intent, PuddingSettings.RESULT_MUSIC_PICKER);
    }
    
    /**
     * When chkAgreeLocationInfo returns true the GPS check and picker run at once; the listener
     * passed in records agreement and then runs the same GPS check.
     */
    private void appendPOIData(){
    	boolean result = MessageUtil.chkAgreeLocationInfo(this, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				PuddingPreference.setAgreeLocationInfo(true);
				if(chkGpsService(mContext)){
					Intent intent = new Intent(MoodInputAcitivity.this, POIPickerActivity.class);
	                startActivityForResult(intent, PuddingSettings.RESULT_POI_PICKER);
				}
			}
		}, null);
    	
    	if(result){
    		if(chkGpsService(mContext)){
				Intent intent = new Intent(this, POIPickerActivity.class);
	            startActivityForResult(intent, PuddingSettings.RESULT_POI_PICKER);
			}
    	}
    }
    
    /**
     * Reads the allowed location providers from secure settings; the result is true only when both
     * "gps" and "network" appear in that string.
     */
    public boolean chkGpsService(Context context) {
		String gs = android.provider.Settings.Secure.getString(context.getContentResolver(), 
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		// gps 와 network 위치 제공자가 켜져있는지 체크한다 
		if(gs.indexOf("gps", 0)<0 || gs.indexOf("network", 0)<0) {
			// Reached when either provider is missing; for example "gps" alone lacks "network", so
			// a non-cancelable dialog is shown and false is returned.
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(context);
			final Context aContext = context;
			
			gsDialog.setCancelable(false);
			gsDialog.setIcon(R.drawable.popup_icon1);
			gsDialog.setMessage(context.getString(R.string.mylocation_detect_gps));
					
			// The OK button opens the system location settings through the context given; aContext
			// is a final copy so that the anonymous listener can use it.
			gsDialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	    			// GPS설정 화면으로 이동
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					aContext.startActivity(intent);
				}
			});

			// Cancel only closes the dialog; the false return already stops the caller from
			// opening the place picker.
			gsDialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
									
				}
			}).create().show();
			return false;
		} else { 
			return true;
		}
	}
	
    /**
     * The first part of this method handles login, emotion and 2048 results. Any other code,
     * including 768, 1280 and 4352, is also handed to manager.authorizeCallback before the
     * RESULT_OK handling further down reads it. The Twitter and Tumblr branches read their
     * credentials from manager, so a result that arrives right after a re-creation waits until
     * the strict thread has built the Manager.
     */
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        while (manager == null) SystemClock.sleep(10);
        // A return from the SNS login screen only re-queries connection state; none of the
        // branches below run, super.onActivityResult included.
        if(requestCode == PuddingSettings.RESULT_SNS_LOGIN){
        	openProgressDialog();
    		mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
    		mProfileSettingController.isConnectedSns();
        } else {
	        if (requestCode == CALL_REQUEST) {
				if(resultCode == Activity.RESULT_OK) {
					mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
					// Credentials are read from manager after the login screen returns;
					// connectSnsHandler handles the server reply.
					mProfileSettingController.connectSns("TW", manager.getTwitterUniqueId(), 
							manager.getTwitterId(), manager.getTwitterTokenSecret(), manager.getTwitterToken());
					
				}
			}else if (requestCode == CALL_TUMBLR_LOGIN_REQUEST){
				if(resultCode == Activity.RESULT_OK) {
					mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
					mProfileSettingController.connectSns("TB", manager.getTumblrUniqueId(), 
							manager.getTumblrId(), manager.getTumblrSecret(), manager.getTumblrToken());
				}
			} else if(requestCode == CALL_FLICKR_LOGIN_REQUEST){
				if(resultCode == Activity.RESULT_OK) {
					String flickrLoginUrl = data.getStringExtra("URL");
					// A missing URL returns at once, skipping the shared result handling and
					// super.
					if(flickrLoginUrl == null) return;
					// Only when manager accepts the callback URI is the Flickr account registered
					// under "FK".
					if(manager.flickrOauthPostProcess(Uri.parse(flickrLoginUrl))){
						mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
						mProfileSettingController.connectSns("FK", manager.getFlickrId(), 
								manager.getFlickrUserName(), manager.getFlickrTokenSecret(), manager.getFlickrToken());
					}
				}
			} else if(requestCode == CALL_EMOTION_REQUEST){
				if(resultCode == Activity.RESULT_OK) {
					emotionText = data.getStringExtra("EMOTION_TEXT");  
					// Falls back to 15 when the extra is absent, the same as the field's default.
					emotionNumber = data.getIntExtra("EMOTION_NUMBER", 15);
					inputFeelingTv.setText(emotionText);
					inputFeelingTv.setTextColor(Color.parseColor(selectColor));
					inputFeelingIv.setImageResource(R.drawable.writing_del);
					selectedFeeling = true;
				}
			} else {
				manager.authorizeCallback(requestCode, resultCode, data);
			}
	        
			// The chains below run for every request code except RESULT_SNS_LOGIN, after the login
			// and emotion branches above.
			if(resultCode == Activity.RESULT_OK) {
				if(requestCode == PuddingSettings.RESULT_MUSIC_PICKER){
					if(data != null){
						Uri selectUri = data.getData();
						mSelectMusicInfo = MediaQuery.getMusicMediaInfoFromURI(this, selectUri);
						// The label update is queued on selectMusicCompleteHandler rather than
						// done here; its callback ignores the message code.
						selectMusicCompleteHandler.sendEmptyMessage(1);
					}
		        } else if(requestCode == PuddingSettings.RESULT_POI_PICKER) {
		        	if(data != null){
		        		poiId = data.getStringExtra("EXTRA_SELECT_POI_ID");
		        		poiName = data.getStringExtra("EXTRA_SELECT_POI_NAME");
		        		latitude = data.getStringExtra("EXTRA_SELECT_POI_LATITUDE");
		        		longitude = data.getStringExtra("EXTRA_SELECT_POI_LONGOTUDE");
		        		// Place fields are stored first, so that the queued label update reads the
		        		// new poiName.
		        		selectPOICompleteHandler.sendEmptyMessage(1);
		        	}
		        } else if(requestCode == PuddingSettings.RESULT_AUTO_COMPLETE) {			        	
		        	if(data != null){
		        		int autoMode = data.getIntExtra("AUTO_MODE", AutoCompleteArrayAdapter.AUTO_AT_MODE);
		        		String autoText = data.getStringExtra("AUTO_TEXT");
		        		List autoList = data.getStringArrayListExtra("AUTO_LIST");
		        		
		        		if(autoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE){
		        			// The picked text is appended to the current caption; for example "hi
		        			// " plus "@bob" becomes "hi @bob".
		        			autoText = txtContentView.getText() + autoText;
		        			// An empty or missing returned list becomes a new empty list and
		        			// clears the seen-token map, so later INSERT messages can add every
		        			// token again.
		        			if(autoList == null || autoList.size() == 0){
		        				autoList = new ArrayList<String>();
		        				if(mAtHashMap != null){
		        					mAtHashMap.clear();
		        				}
		        			}
		        			mAutoCompleteController.loadAtList(autoList);
		        		} else {
		        			autoText = txtContentView.getText() + autoText;
		        			if(autoList == null || autoList.size() == 0){
		        				autoList = new ArrayList<String>();
		        				if(mHashHashMap != null){
		        					mHashHashMap.clear();
		        				}
		        			}
		        			mAutoCompleteController.loadHashList(autoList);
		        		}
		        		// Replaces the caption and moves the cursor to its end.
		        		txtContentView.setText(autoText);
		        		txtContentView.requestFocus();
		        		txtContentView.setSelection(txtContentView.getText().toString().length());
		        	}
		        }
			}
			super.onActivityResult(requestCode, resultCode, data);
        }		
	}
	
	/**
	 * Builds a tag chip with a music or place icon and its text; the delete button carries the tag
	 * type so that one click listener can clear the right state.
	 */
	private View loadTagView(int type, String txt) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.input_tag_layout, null);
		ImageView tagIcon = (ImageView)v.findViewById(R.id.tag_image);
		if(type == TYPE_MUSIC_TAG){
			tagIcon.setImageResource(R.drawable.music_small);
		} else {
			tagIcon.setImageResource(R.drawable.place_small);
		}
		TextView tv = (TextView)v.findViewById(R.id.tag_text);
		tv.setText(txt);
		View deleteButton = v.findViewById(R.id.tag_delete);
		deleteButton.setTag(type);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Music deletion clears the view and mSelectMusicInfo; place deletion clears the
				// view, poiId and poiName, and poiId being null keeps the place out of the saved
				// metadata.
				if((Integer)v.getTag() == TYPE_MUSIC_TAG){
					musicTagLayout.removeAllViews();
					mSelectMusicInfo = null;
				} else {
					poiId = null;
					poiName = null;
					poiTagLayout.removeAllViews();
				}
			}
		});
		return v;
	}
	
	/**
	 * Built during activity construction on the main thread, so its callback runs on the main
	 * looper and can update the music label.
	 */
	private Handler selectMusicCompleteHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			
			String artist = mSelectMusicInfo.getMusicArtist();
			if (artist != null && "<unknown>".equals(artist)) {
				artist = "unknown";
			}
			
			// For example title "Song" with artist "<unknown>" shows "Song by unknown".
			String txt = String.format("%s by %s", mSelectMusicInfo.getMusicTitle(), artist);
			Log.d("txt:"+txt);
			Log.d("mSelectMusicInfo.artist:"+artist);
			Log.d("mSelectMusicInfo.getMusicTitle():"+mSelectMusicInfo.getMusicTitle());
			Log.d("mSelectMusicInfo.getMusicArtist():"+mSelectMusicInfo.getMusicArtist());			
			inputMusicTv.setText(txt);
			inputMusicTv.setTextColor(Color.parseColor(selectColor));
			inputMusicIv.setImageResource(R.drawable.writing_del);
			selectedMusic = true;
			return false;
		}
	});
	
	/**
	 * Shows the picked place name and switches the row to its selected look.
	 */
	private Handler selectPOICompleteHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			String txt = String.format("%s", poiName);
			inputLocationTv.setText(txt);
			inputLocationTv.setTextColor(Color.parseColor(selectColor));
			inputLocationIv.setImageResource(R.drawable.writing_del);
			selectedLocation = true;
			return false;
		}
	});
	
	/**
	 * A second listener with the same cases as clickListener but without metrics events or
	 * progress dialogs, and with other drawables for the toggled state.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_topRightAction:
				saveMetaDataAndComplete();
				break;
			case R.id.bt_shap_tag:
				appendAutoMode(AutoCompleteArrayAdapter.AUTO_HASH_MODE);
				break;
			case R.id.bt_at_tag:
				appendAutoMode(AutoCompleteArrayAdapter.AUTO_AT_MODE);
				break;
			case R.id.bt_facebook:
				if(enableExternalSNSUI){
					if(enableFacebook){
						if(facebookSync){
							btnFacebook.setImageResource(R.drawable.facebook_btn);
							facebookSync = false;
						} else {
							btnFacebook.setImageResource(R.drawable.bt_facebook_tag);
							facebookSync = true;
						}
						PuddingPreference.setFacebookEnable(facebookSync);
					} else {
						facebookLogin();
					}
				}
				break;
			case R.id.bt_twitter:
				if(enableExternalSNSUI){
					if(enableTwitter){
						if(twitterSync){
							btnTwitter.setImageResource(R.drawable.twitter_btn);
							twitterSync = false;
						} else {
							btnTwitter.setImageResource(R.drawable.bt_twitter_tag);
							twitterSync = true;
						}
						PuddingPreference.setTwitterEnable(twitterSync);
					} else {
						Intent snsIntent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
						snsIntent.putExtra("LOGIN_TYPE", "TW");
						startActivityForResult(snsIntent, CALL_REQUEST);
					}
				}
				break;
			case R.id.inputMusicLl:
				appendMusicLibrary();
				break;
			case R.id.inputLocationLl:
				appendPOIData();
				break;
			case R.id.bt_tumblr:
				if(enableExternalSNSUI){
					if(enableTumblr){
						if(tumblrSync){
							btnTumblr.setImageResource(R.drawable.twitter_btn);
							tumblrSync = false;
						} else {
							btnTumblr.setImageResource(R.drawable.bt_twitter_tag);
							tumblrSync = true;
						}
						PuddingPreference.setTumblrEnable(tumblrSync);
					} else {
						Intent intent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
						intent.putExtra("LOGIN_TYPE", "TB");
						startActivityForResult(intent, CALL_TUMBLR_LOGIN_REQUEST);
					}
				}
				break;
			case R.id.bt_flicker:
				if(enableExternalSNSUI){
					if(enableFlicker){
						if(flickerSync){
							btnFlicker.setImageResource(R.drawable.twitter_btn);
							flickerSync = false;
						} else {
							btnFlicker.setImageResource(R.drawable.bt_twitter_tag);
							flickerSync = true;
						}
						PuddingPreference.setFlickerEnable(flickerSync);
					} else {
						manager.flickrOauthPreProsess();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Applies connection state from the server: each connected site reloads its sync choice from
	 * preferences and sets its icon, while icons of unconnected sites stay as they are.
	 */
	private void setExternalUI(boolean fb, boolean tw, boolean fk, boolean tb) {
		// Closes the progress dialog that the server query opened.
		closeProgressDialog();
		if(fb){
			facebookSync = PuddingPreference.getFacebookEnable();
			if(facebookSync){
				btnFacebook.setImageResource(R.drawable.bt_facebook_tag);
			} else {
				btnFacebook.setImageResource(R.drawable.share_facebook_off);
			}
		}		
		if(tw){
			twitterSync = PuddingPreference.getTwitterEnable();
			if(twitterSync){
				btnTwitter.setImageResource(R.drawable.bt_twitter_tag);
			} else {
				btnTwitter.setImageResource(R.drawable.share_twitter_off);
			}
		}
		if(fk) {
			flickerSync = PuddingPreference.getFlickerEnable();
			if(flickerSync) {
				btnFlicker.setImageResource(R.drawable.bt_flickr_tag);
			} else {
				btnFlicker.setImageResource(R.drawable.share_flickr_off);
			}
		}
		if(tb) {
			tumblrSync = PuddingPreference.getTumblrEnable();
			if(tumblrSync){
				btnTumblr.setImageResource(R.drawable.bt_tumblr_tag);
			} else {
				btnTumblr.setImageResource(R.drawable.share_tumblr_off);
			}
		}
		// All four buttons become clickable whether or not their site is connected, since an
		// unconnected tap starts a login.
		btnFacebook.setClickable(true);
		btnTwitter.setClickable(true);
		btnFlicker.setClickable(true);
		btnTumblr.setClickable(true);
		
		// Stored last, after the icons are set; the click paths read these flags to choose between
		// toggling and logging in.
		enableFacebook = fb;
		enableTwitter = tw;
		enableFlicker = fk;
		enableTumblr = tb;
		
		enableExternalSNSUI = true;
	}
	
	/**
	 * Receives the connected-sites reply; on success each entry's site code ("FB", "TW", "TB",
	 * "FK") sets its flag, so duplicate entries change nothing and an empty list leaves every site
	 * unconnected.
	 */
	public class IsConnectedSnsHandler extends android.os.Handler{
		@Override
		public void handleMessage(Message msg) {
			boolean fbEnable = false;
			boolean twEnable = false;
			boolean fkEnable = false;
			boolean tbEnable = false;

			switch (msg.what) {
			case PuddingSettings.IS_CONNECTED_SUCCESS:
				Log.d("IS_CONNECTED_SUCCESS");
				mConnectedUser = (List<ConnectedUser>) msg.obj;
				for(int i=0; mConnectedUser.size() > i; i++){
					if(mConnectedUser.get(i).getSite_type().equals("FB")){
						fbEnable = true;
					}
					if(mConnectedUser.get(i).getSite_type().equals("TW")){
						twEnable = true;
					}
					if(mConnectedUser.get(i).getSite_type().equals("TB")) {
						tbEnable = true;
					}
					if(mConnectedUser.get(i).getSite_type().equals("FK")) {
						fkEnable = true;
					}
				}
				
				final boolean fb = fbEnable;
				final boolean tw = twEnable;
				final boolean fk = fkEnable;
				final boolean tb = tbEnable;
				// The UI update is skipped when the activity is finishing; the progress dialog is
				// still closed below.
				if(!isFinishing())
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setExternalUI(fb, tw, fk, tb);
					}
				});
				closeProgressDialog();
				break;
			case PuddingSettings.IS_CONNECTED_FAIL:
				Log.d("IS_CONNECTED_FAIL");
				// The error is reported only when the message carries an exception; the dialog
				// closes in either case.
				PuddingNetException pne = (PuddingNetException) msg.obj;
				if (pne != null) {
					PuddingUtil.applyPuddingNetException(getApplicationContext(),
							PuddingSettings.IS_CONNECTED_FAIL, pne);
				}
				closeProgressDialog();
				break;
			default:
				closeProgressDialog();
				break;
			}
		}
	}
	
	/**
	 * Receives the result of connectSns: a success marks the site enabled in preferences and in
	 * the global SNS flag, then re-queries the server, whose handler closes the progress dialog
	 * and refreshes the buttons.
	 */
	public class connectSnsHandler extends android.os.Handler{
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case PuddingSettings.CONNECT_TWITTER_SUCCESS:
				PuddingPreference.setTwitterEnable(true); 
				PuddingSettings.setSNSConnection(true);
				mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
				mProfileSettingController.isConnectedSns();
				
				Log.d("CONNECT_TWITTER_SUCCESS");
				break;
			// On failure the dialog is closed here, since no re-query follows.
			case PuddingSettings.CONNECT_SNS_FAIL:
				Log.d("CONNECT_SNS_FAIL");
				PuddingNetException pne = (PuddingNetException) msg.obj;
				if (pne != null) {
					PuddingUtil.applyPuddingNetException(getApplicationContext(),
							PuddingSettings.CONNECT_SNS_FAIL, pne);
				}
				closeProgressDialog();
				break;
				
			case PuddingSettings.CONNECT_FACEBOOK_SUCCESS:
				PuddingPreference.setFacebookEnable(true);
				PuddingSettings.setSNSConnection(true);
				mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
				mProfileSettingController.isConnectedSns();
				
				Log.d("CONNECT_FACEBOOK_SUCCESS");
				break; 
				
			case PuddingSettings.CONNECT_TUMBLR_SUCCESS:
				PuddingPreference.setTumblrEnable(true);
				PuddingSettings.setSNSConnection(true);
				mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
				mProfileSettingController.isConnectedSns();
				
				Log.d("CONNECT_TUMBLR_SUCCESS");
				break;
			case PuddingSettings.CONNECT_FLICKR_SUCCESS:
				PuddingPreference.setFlickerEnable(true);
				PuddingSettings.setSNSConnection(true);
				mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
				mProfileSettingController.isConnectedSns();
				Log.d("CONNECT_FLICKR_SUCCESS");
				break;
			default:
				closeProgressDialog();
			break;
			}
		}
	}
	
	/**
	 * Applies the controller's replies to the suggestion adapter; a null adapter makes every
	 * message a no-op, and any error inside is swallowed.
	 */
	private class AutoCompleteHandler extends Handler {
		 
		@Override
		public void handleMessage(Message msg) {
			if(mAutoCompleteArrayAdapter != null){
				try{
					List<String> list;
					switch (msg.what) {
						case AutoCompleteController.LOAD_AT_LIST_ACTION: 
							list = (List<String>) msg.obj;
							Log.d("auto", "load hash db list=>"+list);
							mAutoCompleteArrayAdapter.setAtList(list);
							// Records each loaded token so that later INSERT messages skip tokens
							// already in the list.
							for(String token : list){
								mAtHashMap.put(token, "");
							}
							break;
						case AutoCompleteController.INSERT_AT_ACTION: 
							list = (List<String>) msg.obj;
							// An empty or null insert list returns before any change.
							if(list == null || list.size() == 0) return;
							for(String token : list){
								if(mAtHashMap.get(token) == null){
									mAutoCompleteArrayAdapter.addAtFirst(token);
								}
							}
							break;
						case AutoCompleteController.INSERT_HASH_ACTION: 
							list = (List<String>) msg.obj;
							if(list == null || list.size() == 0) return;
							for(String token : list){
								if(mAtHashMap.get(token) == null){
									mAutoCompleteArrayAdapter.addHashFirst(token);
								}
							}
							break;
						case AutoCompleteController.LOAD_HASH_LIST_ACTION: 
							list = (List<String>) msg.obj;
							Log.d("auto", "load hash db list=>"+list);
							mAutoCompleteArrayAdapter.setHashList(list);
							for(String token : list){
								mHashHashMap.put(token, "");
							}
							break;
					}
				}catch(Throwable th){
					
				}
			}
		}
	}

	/**
	 * Dismisses the guide popup on any key; exceptions from dismiss are ignored so that the key
	 * still reaches super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			popGuideWnd.dismiss();
		} catch(Exception e) {}		
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onBackPressed(){
		try {
			popGuideWnd.dismiss();
		} catch(Exception e) {}
		super.onBackPressed();     
    }
	
	/**
	 * Caption taps enter input mode; title taps go back to mood mode.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_text:
			clickKeypadButton();
			break;
		case R.id.txt_content:
			clickMain();
			break;
		}		
	}

	/**
	 * Input mode is entered only from mood mode; in input mode a tap does nothing.
	 */
	private void clickMain() {
		if(mMode == MODE_MOOD){
			changeInput();
			changeView();
		}
	}

	private void changeInput(){
		if(mMode == MODE_MOOD) {
			mMode = MODE_INPUT;
		}
	}

	private void changeMood(){
		if(mMode == MODE_INPUT) {
			mMode = MODE_MOOD;
		}
	}
	
	/**
	 * In mood mode the tag bar is hidden and the keyboard closed after 200 ms, then the share row
	 * fades in, and the emotion rows fade in at 300 ms; in input mode both rows hide at once and
	 * the keyboard and tag bar appear after 400 ms. It must run after the mode change, since it
	 * reads mMode.
	 */
	private void changeView(){
		if(mMode == MODE_MOOD){
			mSnsLayout.postDelayed(new Runnable() {				
				@Override
				public void run() {
					mTagLayout.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtContentView.getWindowToken(), 0);
					
					Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_visible);
					
					mSnsLayout.setVisibility(View.VISIBLE);
					mSnsLayout.startAnimation(alphaAnim);
					
				}
			}, 200);
			
			inputRootEmotionLl.postDelayed(new Runnable() {				
				@Override
				public void run() {					
					Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_visible);
					inputRootEmotionLl.setVisibility(View.VISIBLE);
					inputRootEmotionLl.startAnimation(alphaAnim);
				}
			}, 300);
			
		} else {
			mSnsLayout.setVisibility(View.GONE);
			inputRootEmotionLl.setVisibility(View.GONE);
			mTagLayout.postDelayed(new Runnable() {				
				@Override
				public void run() {
					InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.showSoftInput(txtContentView, 0);
					
					Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_visible);
					mTagLayout.setVisibility(View.VISIBLE);
					mTagLayout.startAnimation(alphaAnim);
				}
			}, 400);
		}
	}
	
	/**
	 * List positions start at 0 and emotion ids at 1, so position 0 asks for emotion 1; the chosen
	 * name replaces the title text.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		mSelectMoodText = PuddingUtil.getEmotionName(getApplicationContext(), arg2+1);
		Log.d("HONG", "mSelectMoodIndex = " + mSelectMoodIndex);
		Log.d("HONG", "arg2 = " + arg2);
		mTitleTextView.setText(mSelectMoodText);
		mFeelAdapter.setSelectFilterIndex(arg1, arg2);
	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	/**
	 * A scale animation that also moves the view's top margin each frame, sliding it up out of
	 * sight (vanishAfter) or down into place; getHeight is read in the constructor, so the view
	 * must already be laid out or every margin computes from 0.
	 */
	public class MyScaler extends ScaleAnimation{
		private boolean mVanishAfter = false;
		private int mViewHeight = 0;
		private View mView;
		private LinearLayout.LayoutParams mLayoutParams;
		private int mMarginBottomFromY;
		private int mMarginBottomToY;
		
		public MyScaler(float fromX, float toX, float fromY, float toY, int durationMillis, View view, boolean vanishAfter) {
			super(fromX, toX, fromY, toY);
			setDuration(durationMillis);
			mView = view;
			mVanishAfter = vanishAfter;
			mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			mViewHeight = mView.getHeight();
			Log.d("HONG", "height = " + mViewHeight);
			// Worked example with height 100, fromY 1, toY 0 and bottom margin 0: from = 100 + 0 -
			// 100 = 0 and to = -(0 + 0) - 100 = -100.
			mMarginBottomFromY = (int) (mViewHeight * fromY) + mLayoutParams.bottomMargin - mViewHeight;
			mMarginBottomToY = (int) (0 - (mViewHeight * toY + mLayoutParams.bottomMargin)) - mViewHeight;
			if(mVanishAfter){
				
			} else {
				
			}
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			
			if(interpolatedTime < 1.0f){
				if(mVanishAfter){
					// With the example values at time 0.5, newMarginBottom = 0 + (-100 - 0) * 0.5
					// = -50 and top = (0 + -50) / 2 = -25 when topMargin is 0.
					int newMarginBottom = mMarginBottomFromY + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);
					int top = (mLayoutParams.topMargin + newMarginBottom)/2;
					Log.d("HONG", "top size = " + top);
					Log.d("HONG", "mLayoutParams.topMargin = " + mLayoutParams.topMargin);
					Log.d("HONG", "interpolatedTime = " + interpolatedTime);
					Log.d("HONG", "mMarginBottomFromY = " + mMarginBottomFromY);
					Log.d("HONG", "mMarginBottomToY = " + mMarginBottomToY);
					Log.d("HONG", "newMarginBottom = " + newMarginBottom);
					// The 30 pixel offset makes -25 become -55; the margin is written back to the
					// same params, so the next frame averages from this new topMargin.
					top = top - 30;
					// Frames whose top would pass above minus the view height are skipped; the
					// final frame sets exactly that value.
					if(top > (mViewHeight * -1)){
						mLayoutParams.setMargins(mLayoutParams.leftMargin, top, mLayoutParams.rightMargin, mLayoutParams.bottomMargin);
						mView.getParent().requestLayout();	
					}
				} else {
					int newMarginBottom = mMarginBottomFromY + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);
					int top = (mLayoutParams.topMargin + newMarginBottom)/2;
					// This overwrites the averaged value: the top margin runs linearly from minus
					// the height to 0, e.g. height 100 at time 0.5 gives -(100 - 50) = -50.
					top = (mViewHeight - (int)(mViewHeight * interpolatedTime)) * -1;
					Log.d("HONG", "top size = " + top);
					mLayoutParams.setMargins(mLayoutParams.leftMargin, top, mLayoutParams.rightMargin, mLayoutParams.bottomMargin);
					mView.getParent().requestLayout();
				}
				
			} else {
				// The last frame fixes the margin at its end value; the vanishing case also shows
				// the keyboard once the view is fully hidden.
				if(mVanishAfter){
					mLayoutParams.setMargins(mLayoutParams.leftMargin, (mViewHeight * -1), mLayoutParams.rightMargin, mLayoutParams.bottomMargin);
					mView.getParent().requestLayout();
					InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.showSoftInput(txtContentView, 0);
				} else {
					mLayoutParams.setMargins(mLayoutParams.leftMargin, 0, mLayoutParams.rightMargin, mLayoutParams.bottomMargin);
					mView.getParent().requestLayout();
				}
			}
		}
		
		@Override
		public void cancel() {
			super.cancel();
			Log.d("HONG", "cancel");
		}
	}

	/**
	 * Called by the caption editor on its back key; in input mode it goes back to mood mode, in
	 * mood mode it does nothing.
	 */
	@Override
	public void onKeyBoardDown() {
		clickKeypadButton();
	}
	
	/**
	 * Keyboard visibility changes are only logged; layout changes come from the mode switches, not
	 * from this callback.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			Log.d("HOng", " Configuration.KEYBOARDHIDDEN_YES");
		} else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			Log.d("HOng", " Configuration.KEYBOARDHIDDEN_NO");
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Filled by the emotion picker result and read at save; 15 is the emotion id used when none
	 * was picked.
	 */
	private String emotionText = "";
	private int emotionNumber = 15;
	
	private TextView inputMusicTv = null;
	private TextView inputFeelingTv = null;
	private TextView inputLocationTv = null;
	
	private ImageView inputMusicIv = null;
	private ImageView inputFeelingIv = null;
	private ImageView inputLocationIv = null;

	private LinearLayout inputRootEmotionLl = null;
	private LinearLayout inputMusicLl = null;
	private LinearLayout inputFeelingLl = null;
	private LinearLayout inputLocationLl = null;
	
	/**
	 * Track whether each row shows a picked value; the row's icon clears the label only while its
	 * flag is true.
	 */
	private boolean selectedMusic = false;
	private boolean selectedFeeling = false;
	private boolean selectedLocation = false;
	
}
