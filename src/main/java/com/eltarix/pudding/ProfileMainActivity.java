/*
 * Shows one user's profile screen: a header with photo, counts, tag summary, bio links and social
 * buttons, and below it a paged list of that user's timeline photos. onCreate works out which user
 * to show from the intent, paints any cached profile JSON first, then asks ProfileController for
 * the live profile. ProfileHandler receives both results, fills the header and calls initImage.
 * initImage derives relationValue through initFollow and, when the live profile has photos, starts
 * a timeline load whose pages arrive in TimeLineHandler. The shared fields userId, relationValue,
 * mStatus, isTimeLine, isCache and isImage steer the later view decisions, so each handler sets
 * them before calling initImage. Follow, block and privacy-consent actions each use a fresh
 * controller whose handler updates relationValue and rebuilds the title menu.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltarix.pudding.adapter.ProfileAdapter;
import com.eltarix.pudding.controller.PrivacyController;
import com.eltarix.pudding.controller.ProfileController;
import com.eltarix.pudding.data.Profile;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.db.ProfileDBService;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.LinkEnabledTextView;
import com.eltarix.pudding.view.LinkEnabledTextView.TextLinkClickListener;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.view.TopTitleMenu.OnTopTitleAreaClickListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * Registered as click listener for the header widgets, as link listener for the bio text and as
 * title-bar listener. Its own scroll callbacks are empty; the list's real scroll listener is an
 * anonymous class installed in initImage.
 */
public class ProfileMainActivity extends BaseActivity implements OnClickListener, OnScrollListener, TextLinkClickListener, OnTopTitleAreaClickListener{
	private static final PLog Log = new PLog(ProfileMainActivity.class.getSimpleName());

	/**
	 * Last scroll state reported by the anonymous scroll listener set in initImage.
	 */
	private int mCurrentScrollState;
	private ProfileDBService mDBService;
	private OnScrollListener mOnScrollListener;
	private int mRefreshState;

	ProfileAdapter mProfileAdapter = null;
	List<Timeline> mTimelineList =  null;
	/**
	 * Adapter item count captured at the start of every TimeLineHandler message, before that
	 * message changes the list. Together with mAddListItem it turns a page-relative image position
	 * into an adapter position.
	 */
	int mCurrentListSize = 0;
	/**
	 * Number of timeline items in the most recently received page, after the extra "has more" item
	 * is trimmed off.
	 */
	int mAddListItem = 0;

	/**
	 * Last profile delivered to ProfileHandler, whether it came from the cache or from the server.
	 */
	Profile mProfile = null;
	ProfileController mProfileController = null;

	LinearLayout mListHeaderView = null;
	LinearLayout mListFooterView = null;
	LinearLayout mProfileInfo = null;
	LinearLayout mProfileDetail = null;
	LinearLayout mProfileIntro = null;
	LinearLayout mProfileNoImage = null;
	LinearLayout mProfileDummy = null;
	LinearLayout mNoProfileDummy = null;

	ListView mTimeLineListView= null;

	ImageView mProfilePhoto = null;
	ImageView mProfileArrow = null;
	ImageView mProfileUploadIv = null;
	ImageView mProfilePrivacyIv = null;

	TextView mPhotoText = null;
	TextView mFollowingText = null;
	TextView mFollowerText = null;
	TextView mPhotoCnt = null;
	TextView mFollowingCnt = null;
	TextView mFollowerCnt = null;
	TextView mProfileText = null;
	TextView mProfileId = null;
	TextView mProfileName = null;
	LinkEnabledTextView mProfileDetailIntro;
	TextView mProfileUpload = null;
	TextView mProfileUploadTxt = null;

	ImageButton mProfileEmail = null;
	ImageButton mProfileFacebook = null;
	ImageButton mProfileTwitter = null;
	ImageButton mProfileOption = null;


	RelativeLayout mSearchArea = null;
	RelativeLayout mTimelineNoProfile = null;

	EditText mNewSearchTag = null;
	Button mSearchCancle = null;

	/**
	 * Set when the profile has a full-size picture URL. It hides the "no image" prompt and decides
	 * what tranceImage shows when the photo is expanded.
	 */
	boolean isImage = false;
	/**
	 * True while the header photo is expanded by tranceImage. Each tap on the photo flips it.
	 */
	boolean isZoom = false;
	/**
	 * Set only by a live profile with a photo count above zero. It decides whether initImage
	 * requests the timeline and whether the photo count opens the timeline screen.
	 */
	boolean isTimeLine = false;
	/**
	 * Starts true because the cached profile is painted first. ProfileHandler sets it true for
	 * cached data and false for live data, and initImage uses it to hold back "no photo" messages
	 * and the privacy bar until live data arrives.
	 */
	boolean isCache = true;

	/**
	 * Remembered header photo sizes in pixels. tranceImage switches between these two so it can
	 * restore the collapsed height after expanding.
	 */
	int mProfilePhotoWidth = 0;
	int mProfilePhotoHeight = 0;

	String userId = "";
	String userName = "";
	String relation = "";
	String searchFrom ="";
	/**
	 * Relationship code derived by initFollow: 0 self, 1 none or unknown, 2 following, 3 blocked,
	 * 5 followRequest, 6 followRequested. The title menu, option menu and follow actions all read
	 * this value.
	 */
	int relationValue = 0;
	/**
	 * Tag summary text built by getTaginfo; it is passed to ProfileTagActivity when the intro row
	 * is tapped.
	 */
	String tag_str = "";
	String email = "";
	String facebook = "";
	String twitter = "";
	String className = "";
	String profile_picture_thumb = "";
	/**
	 * Counter reused by applyUpdatedTimeline: first the number of removed items, then the new
	 * photo count shown.
	 */
	int delCount = 0;

	/**
	 * Decoded profile photo kept so onDestroy can recycle it.
	 */
	Bitmap profile_bitmap = null;

	LinearLayout mPrivacyHeaderView = null;
	Button mPrivacyAgree = null;
	Button mPrivacyDisAgree = null;
	PrivacyController mPrivacyController = null;
	/**
	 * Set only when the intent names a user explicitly.
	 */
	String otherUserId = null;

	LinearLayout mPrivacyll = null;
	/**
	 * Profile status copied from the live profile. Status 2 combined with a viewer who is neither
	 * self nor following hides the timeline behind a privacy message.
	 */
	int mStatus = 1;
	/**
	 * True when the raw relation string contains "followRequested". initImage then shows the
	 * agree/disagree privacy bar, but only for live data.
	 */
	boolean detectFollowRequested = false;
	

	/** 더보기 */
	boolean mIsMoreViewExist = false;
	/**
	 * Footer that loads the next timeline page. It is inflated once by setMoreView and reused for
	 * every page.
	 */
	LinearLayout mMoreView = null;
	ProgressBar mMoreViewProgressBar = null;

	LinearLayout mDummyMoreView = null;
	RelativeLayout mDataNoneView = null;
	TextView mMoreTextView = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, and the base-class helpers
		// need the current class and bottom bar in place.
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.profile_main_activity);
		super.setCurrentActivityClass(this.getClass());
		super.setBottomGNB();

		Log.d("onCreate");
		
		// The progress dialog stays open until a handler or initImage closes it after the profile
		// or timeline arrives.
		openProgressDialog();
		
		className = this.getClass().getSimpleName();

		/** Top Title Menu 설정 및 초기화 */
		mTopTitleMenu = (TopTitleMenu) findViewById(R.id.ttm_topTitleMenu);
		mTopTitleMenu.setOnTopTitleAreaClickListener(this);
		// The title starts as the generic profile label and is replaced with the user name below
		// when the intent supplies one.
		mTopTitleMenu.createMenu(className, getString(R.string.Profile));

		Intent intent = getIntent();
		userId = intent.getStringExtra("USER_ID");
		userName = intent.getStringExtra("USER_NAME");
		relation = intent.getStringExtra("RELATION_STATUS");
		searchFrom = intent.getStringExtra("SEARCH_FROM");
		Log.d("userId:"+userId+"-userName:"+userName+"-relation:"+relation
				+"-searchFrom:"+searchFrom);

		// Three cases. An explicit USER_ID means another user's profile, and it also becomes
		// otherUserId. A search by name leaves userId blank until
		// the local DB or the server profile supplies it. Otherwise this is the signed-in user,
		// and userId is never left null.
		if(userId!=null&&!"".equals(userId)){
			otherUserId = userId;
		}else if(searchFrom!=null&&searchFrom.equals("name")){
			userId = "";
		}else{
			userId = PuddingPreference.getUserId();
			if(userId==null) userId = "";
		}

		if(userName==null){
			userName = "";
		}else{
			// An intent user name replaces the title at once, so the title is right before any
			// data loads.
			mTopTitleMenu.createMenu(this.getClass().getSimpleName(), userName);
		}

		LayoutInflater inflater = getLayoutInflater();
		// Header and footer views are inflated without a parent because ListView.addHeaderView and
		// addFooterView attach them later.
		mListHeaderView = (LinearLayout) inflater.inflate(R.layout.profile_main_header, null);
		mListFooterView = (LinearLayout) inflater.inflate(R.layout.profile_main_no_list, null);

		mProfileInfo = (LinearLayout) mListHeaderView.findViewById(R.id.ll_profileInfo);
		mProfileDetail = (LinearLayout) mListHeaderView.findViewById(R.id.ll_profileDetail);

		mProfileIntro = (LinearLayout) mListHeaderView.findViewById(R.id.ll_profileIntro);
		mProfileIntro.setOnClickListener(this);

		mProfilePhoto = (ImageView) mListHeaderView.findViewById(R.id.iv_profile_photo);
		mProfilePhoto.setOnClickListener(this);

		mPhotoText = (TextView) mListHeaderView.findViewById(R.id.tv_photoText);
		mPhotoText.setOnClickListener(this);

		mFollowingText = (TextView) mListHeaderView.findViewById(R.id.tv_followingText);
		mFollowingText.setOnClickListener(this);

		mFollowerText = (TextView) mListHeaderView.findViewById(R.id.tv_followerText);
		mFollowerText.setOnClickListener(this);

		mPhotoCnt = (TextView) mListHeaderView.findViewById(R.id.tv_photoCnt);
		mPhotoCnt.setOnClickListener(this);

		mFollowingCnt = (TextView) mListHeaderView.findViewById(R.id.tv_followingCnt);
		mFollowingCnt.setOnClickListener(this);

		mFollowerCnt = (TextView) mListHeaderView.findViewById(R.id.tv_followerCnt);
		mFollowerCnt.setOnClickListener(this);
		
		

		mProfileText = (TextView) mListHeaderView.findViewById(R.id.tv_profileText);
		// The XML width of the tag summary text is rescaled for this device so long summaries end
		// with an ellipsis instead of wrapping.
		LinearLayout.LayoutParams lparam 
			= (LinearLayout.LayoutParams) mProfileText.getLayoutParams();
		Log.d("mProfileText-lparam.width:"+lparam.width);
		int width = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(),
				lparam.width);
		lparam.width = width;
		Log.d("mProfileText-2param.width:"+lparam.width);
		mProfileText.setLayoutParams(lparam);
		mProfileText.setEllipsize(TextUtils.TruncateAt.END);		

		mProfileArrow = (ImageView) mListHeaderView.findViewById(R.id.iv_profileArrow);

		mProfileId = (TextView) mListHeaderView.findViewById(R.id.tv_profileId);
		mProfileName = (TextView) mListHeaderView.findViewById(R.id.tv_profileName);

		mProfileDetailIntro = (LinkEnabledTextView) mListHeaderView.findViewById(R.id.tv_profileDetailIntro);

		/* sns icons */
		mProfileFacebook = (ImageButton) mListHeaderView.findViewById(R.id.ib_profileFacebook);
		mProfileFacebook.setOnClickListener(this);

		mProfileTwitter = (ImageButton) mListHeaderView.findViewById(R.id.ib_profileTwitter);
		mProfileTwitter.setOnClickListener(this);
		
		
		mProfileOption = (ImageButton) mListHeaderView.findViewById(R.id.ib_profileOption);
		mProfileOption.setOnClickListener(this);

		// Privacy bar with agree and disagree buttons. It lives in its own header view and stays
		// hidden until initImage shows mPrivacyll.
		mPrivacyHeaderView = (LinearLayout) inflater.inflate(R.layout.follow_agree_header, null);
		mPrivacyll = (LinearLayout)mPrivacyHeaderView.findViewById(R.id.ll_privacy);
		
		mPrivacyAgree = (Button)mPrivacyHeaderView.findViewById(R.id.btn_agree);
		mPrivacyAgree.setOnClickListener(this);
		mPrivacyDisAgree = (Button)mPrivacyHeaderView.findViewById(R.id.btn_disagree);
		mPrivacyDisAgree.setOnClickListener(this);

		mProfileNoImage = (LinearLayout) mListHeaderView.findViewById(R.id.ll_profileNoimage);
		mProfileUpload = (TextView) mListHeaderView.findViewById(R.id.tv_profileNoText);
		mProfileUpload.setOnClickListener(this);


		mProfileUploadTxt = (TextView) mListFooterView.findViewById(R.id.tv_profile_upload_txt);

		mProfileUploadIv = (ImageView) mListFooterView.findViewById(R.id.iv_profile_upload_iv);
		mProfilePrivacyIv = (ImageView) mListFooterView.findViewById(R.id.iv_profile_privacy_iv);

		mTimelineNoProfile = (RelativeLayout) mListFooterView.findViewById(R.id.rl_timelineNoProfile);
		// The footer's empty-state area height is rescaled the same way as the summary width
		// above.
		LinearLayout.LayoutParams rparam 
			= (LinearLayout.LayoutParams) mTimelineNoProfile.getLayoutParams();
		Log.d("1rparam.height:"+rparam.height);
		rparam.height = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(),
				rparam.height);
		mTimelineNoProfile.setLayoutParams(rparam);
		Log.d("2rparam.height:"+rparam.height);


		mNoProfileDummy = (LinearLayout)  mListFooterView.findViewById(R.id.ll_noProfileDummy);
		LinearLayout.LayoutParams rparam1 
		= (LinearLayout.LayoutParams) mNoProfileDummy.getLayoutParams();
		Log.d("1rparam.height:"+rparam1.height);
		// Devices whose height is 1280 or more get 100 extra pixels on the dummy spacer after
		// rescaling.
		if(PuddingSettings.getDeviceHeight()>=1280){
			rparam1.height= PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(),
                    rparam1.height)+100;
		}else{
			rparam1.height= PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(),
                    rparam1.height);
		}
		
		mNoProfileDummy.setLayoutParams(rparam1);
		Log.d("2rparam.height:"+rparam1.height);

		mProfileAdapter = new ProfileAdapter(this);
		mTimeLineListView = (ListView) findViewById(R.id.lv_timelineList);
		Log.d("userId:"+userId+"-PuddingPreference.getUserId():"+PuddingPreference.getUserId());

		// Headers and footer are added here, before any setAdapter call, because older ListView
		// versions refuse addHeaderView after an adapter is set. The privacy bar comes first, so
		// it sits above the profile header.
		mTimeLineListView.addHeaderView(mPrivacyHeaderView);
		mTimeLineListView.addHeaderView(mListHeaderView);
		mTimeLineListView.addFooterView(mListFooterView);


		/* cache */
		reflectProfileCache();
		// This controller replaces any controller created inside reflectProfileCache; both deliver
		// to a ProfileHandler.
		mProfileController = new ProfileController(new ProfileHandler());

		// A name search sends the user name with the search type. Every other entry sends userId,
		// which may be blank only in the name-search case.
		if(searchFrom!=null&&searchFrom.equals("name")){
			mProfileController.getProfile(userName, searchFrom);
		}else{
			mProfileController.getProfile(userId,searchFrom);
		}
	}


	@Override
	public void onResume() {
		Log.d("onResume");
		super.onResume();
		Log.d("PuddingSettings.isSetting:"+PuddingSettings.isSetting);
		// The PuddingSettings.isSetting flag makes this resume reload the whole profile. It is
		// cleared afterwards, so later resumes only remove deleted timeline items.
		if (PuddingSettings.isSetting) {

			if (PuddingUtil.isNetworkOk(getApplicationContext())) {
				mProfileController = new ProfileController(new ProfileHandler());
				mProfileController.getProfile(userId);
			} else {
				// Without network no request is sent; the timeline and image flags are cleared,
				// and initImage shows the no-photo state from the data already loaded.
				Toast.makeText(getApplicationContext(), "네트워크 상태를 확인하세요!", Toast.LENGTH_SHORT).show();
				isImage = false;
				isTimeLine = false;
				initImage("nomal");
			}

			PuddingSettings.isSetting = false;
		}else{
			applyUpdatedTimeline();
		}
	}

	/**
	 * Turns the raw relation string into relationValue, sets detectFollowRequested, and for the
	 * signed-in user's own profile saves the name and thumbnail into preferences. Brackets are
	 * stripped first, then a comma-separated list is scanned and the first recognised token wins.
	 * Example: "[follow, followRequested]" becomes "follow, followRequested",
	 * detectFollowRequested becomes true, and relation becomes "follow". With "[followRequested,
	 * follow]" the first token matches, so relation becomes "followRequested". A single value
	 * without commas is kept as stripped.
	 */
	public void initFollow(){
		if (relation != null&&!"".equals(relation)) {
			try {
				relation = StringUtil.replace(relation, "[", "");
				Log.d("1relation:"+relation);
				relation = StringUtil.replace(relation, "]", "");
				Log.d("2relation:"+relation);
				// This is a substring test on the whole list, so a follow request is detected even
				// when another token decides relation.
				if(relation.contains("followRequested")){
					detectFollowRequested = true;
				}else{
					detectFollowRequested = false;
				}
				if(relation.indexOf(",")!=-1){
					String tempStr[] = relation.split(",");
					for(int i=0;i<tempStr.length;i++){
						Log.d("tempStr[i].trim():"+tempStr[i].trim());
						if("follow".equals(tempStr[i].trim())){
							relation = "follow";
							break;
						}else if("self".equals(tempStr[i].trim())){
							relation = "self";
							break;
						}else if("block".equals(tempStr[i].trim())){
							relation = "block";
							break;
						}else if("followRequest".equals(tempStr[i].trim())){
							relation = "followRequest";
							break;
						}else if("followRequested".equals(tempStr[i].trim())){
							relation = "followRequested";
							break;
						}
					}
				}
				Log.d("3relation:"+relation);
			} catch (Exception e) {
				relation = null;
			}
		}

		// Matching the signed-in id forces self (0) whatever relation says. The option button is
		// hidden so a user cannot report or block themselves.
		if(userId.equals(PuddingPreference.getUserId())){
			relationValue = 0;
			mProfileOption.setVisibility(View.GONE);
			if(mProfile!=null)
				PuddingPreference.setUserName(mProfile.getUsername());
			if(profile_picture_thumb!=null&&!"".equals(profile_picture_thumb))
				PuddingPreference.setProfilePicture(profile_picture_thumb);
		}else if(relation==null||"".equals(relation)){
			relationValue = 1;
		}else if(relation.equals("self")){
			relationValue = 0;
			if(mProfile!=null)
				PuddingPreference.setUserName(mProfile.getUsername());
			if(profile_picture_thumb!=null&&!"".equals(profile_picture_thumb))
				PuddingPreference.setProfilePicture(profile_picture_thumb);
		}else if(relation.equals("follow")){
			relationValue = 2;
		}else if(relation.equals("block")){
			relationValue = 3;
		}else if(relation.equals("followRequest")){
			relationValue = 5;
		}else if(relation.equals("followRequested")){
			relationValue = 6;
		}else{
			relationValue = 1;
		}

		Log.d("userId:"+userId+"-userName:"+userName
				+"-relation:"+relation
				+"-relationValue:"+relationValue+"-searchFrom:"+searchFrom);
	}
	/**
	 * Applies the profile state to the list area after each profile result. The argument "cache"
	 * marks painting from cached data; any other string means live data. It runs initFollow first,
	 * because every branch below depends on relationValue.
	 */
	public void initImage(String cache){

		initFollow();
		if(isTimeLine){
			
			
			Log.d("isTimeLine : " + isTimeLine);
			// The agree/disagree bar appears only for live data and only when this user has asked
			// to follow the viewer.
			if (!cache.equals("cache") && (detectFollowRequested || relationValue == 6)) {
				mPrivacyll.setVisibility(View.VISIBLE);
			}
			// Private-profile rule: a viewer who is not self (0) and not following (2) on a
			// status-2 profile gets the privacy message, and no timeline request is sent.
			if(relationValue!=0&&mStatus==2&&relationValue!=2){
				closeProgressDialog();
				mProfileUploadIv.setVisibility(View.INVISIBLE);
				mProfileUploadTxt.setVisibility(View.VISIBLE);
				mProfilePrivacyIv.setVisibility(View.VISIBLE);
				mProfileUploadTxt.setText(R.string.profile_privacy_msg);
				
				if(mProfileAdapter!=null) mTimeLineListView.setAdapter(mProfileAdapter);
			}else{
				mProfilePrivacyIv.setVisibility(View.GONE);
				// The dialog reopened here is closed by TimeLineHandler when the first page or its
				// failure arrives.
				openProgressDialog();
				// Replaces mProfileController. The "more" footer later pages through a controller
				// with its own TimeLineHandler.
				mProfileController = new ProfileController(new TimeLineHandler());
				mProfileController.updateTimeLine(userId);


				if(mProfileAdapter!=null) {
					mTimeLineListView.setAdapter(mProfileAdapter);

					// The listener keeps the adapter informed of scrolling. A fling sets its flip
					// state; any other state clears it and calls onScrollChangedPosition; each
					// scroll reports the visible range. mOnScrollListener, when set, is also told
					// of state changes.
					mTimeLineListView.setOnScrollListener(new OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							Log.d("onScrollStateChanged:"+scrollState);
							mCurrentScrollState = scrollState;
							if(mProfileAdapter!=null) {
								if (scrollState == SCROLL_STATE_FLING) {
									mProfileAdapter.setScrollFlipState(true);
								}
								else {
									mProfileAdapter.setScrollFlipState(false);
									mProfileAdapter.onScrollChangedPosition();
								}
							}

							if (mOnScrollListener != null) {
								mOnScrollListener.onScrollStateChanged(view, scrollState);
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							if(mProfileAdapter!=null) {
								mProfileAdapter.setScrollVisibleItem(firstVisibleItem, visibleItemCount);
							}
						}
					});
				}
			}
		}else{
			// No timeline to load, either because there are no photos yet or because only cached
			// data has arrived.
			closeProgressDialog();

			// While the photo is expanded, tranceImage has removed the footer, so the footer and
			// message logic is skipped.
			if(!isZoom){

				if(mTimeLineListView.getFooterViewsCount()>0){
					int footerId = mListFooterView.getId();
					if(mTimeLineListView.getChildAt(footerId)!=null){
						mTimeLineListView.removeFooterView(mListFooterView);
						mTimeLineListView.addFooterView(mListFooterView);
					}
				}

				if(mProfileAdapter!=null){
					mTimeLineListView.setAdapter(mProfileAdapter);
					mTimeLineListView.setVerticalScrollBarEnabled(false);
				}
				// Dividers are removed only once live data confirms the list stays empty.
				if(!isCache){
					mTimeLineListView.setDivider(null);
				}

				// The signed-in user with no photos, on live data, gets the upload prompt with its
				// icon.
				if(relationValue==0&&!isCache){
					mProfileUploadIv.setVisibility(View.VISIBLE);
					mProfileUploadTxt.setVisibility(View.VISIBLE);
					mProfileUploadTxt.setText(R.string.profile_no_photo);
				}else if(relationValue!=0&&mStatus==2&&relationValue!=2){
					mProfileUploadIv.setVisibility(View.INVISIBLE);
					mProfileUploadTxt.setVisibility(View.VISIBLE);
					mProfilePrivacyIv.setVisibility(View.VISIBLE);
					mProfileUploadTxt.setText(R.string.profile_privacy_msg);
				}else{
					// Cached data shows a blank message line here, so "no photos" does not flash
					// before the live profile arrives.
					if (!isCache && (detectFollowRequested || relationValue == 6)){
						Log.d("aadHeadder2");
						Log.d("getHeaderViewsCount : " + mTimeLineListView.getHeaderViewsCount());
						mPrivacyll.setVisibility(View.VISIBLE);
					}else{
						mProfileUploadIv.setVisibility(View.GONE);
						mProfileUploadTxt.setVisibility(View.VISIBLE);
						if(isCache){
							mProfileUploadTxt.setText("");
						}else{
							mProfileUploadTxt.setText(R.string.profile_no_photo_no);
						}
					}
				}

			}
		}

		// The header photo view is always made visible; a profile with a picture also hides the
		// "no image" prompt.
		mProfilePhoto.setVisibility(View.VISIBLE);
		if(isImage){
			if(mProfileAdapter!=null) mTimeLineListView.setAdapter(mProfileAdapter);
			mProfileNoImage.setVisibility(View.GONE);
		}

		// After the privacy bar has been decided above, a followRequested relation (6) is treated
		// as not following (1) for the title menu and follow button.
		if(relationValue==6) relationValue = 1;  

		mTopTitleMenu.createMenu(this.getClass().getSimpleName(), userName,relationValue);
		setSns();
	}
	
	/**
	 * Each social button shows its "on" background only when the profile has a non-empty link for
	 * that service.
	 */
	public void setSns(){
		if(facebook==null||"".equals(facebook)){
			mProfileFacebook.setBackgroundResource(R.drawable.facebookm_btn_off);
		}else{
			mProfileFacebook.setBackgroundResource(R.drawable.facebookm_btn_on);
		}
		
		if(twitter==null||"".equals(twitter)){
			mProfileTwitter.setBackgroundResource(R.drawable.twitter_btn_off);
		}else{
			mProfileTwitter.setBackgroundResource(R.drawable.twitter_btn_on);
		}
	}

	/**
	 * Removes timeline items that another screen recorded as deleted in PuddingSettings, matching
	 * them to adapter items by id, then lowers the displayed photo count by the number removed.
	 * Example: the count shows "12" and two listed ids match → the count becomes "10". An empty or
	 * "0" count is left unchanged.
	 */
	private void applyUpdatedTimeline() {

		List<Timeline> mUpdateTimelineList = PuddingSettings.getDeleteTimelineList();
		Log.d("delete","here-profile1");
		delCount = 0;
		if (mUpdateTimelineList != null) {
			Timeline updateTimeline = null;
			Timeline timeline = null;
			if(mProfileAdapter!=null){
				List<Timeline> timelineList = mProfileAdapter.getTimelineList();
				// Without an adapter list nothing can be matched, so the count is not adjusted
				// either.
				if(timelineList==null) return;

				for (int i = 0; i < mUpdateTimelineList.size(); i++) {
					updateTimeline = mUpdateTimelineList.get(i);
					Log.d("delete", "timeline=>" + updateTimeline.getId());
					for (int k = 0; k < timelineList.size(); k++) {
						timeline = timelineList.get(k);
						Log.d("delete", "timeline=>" + updateTimeline.getId()+":"+timeline.getId());
						if (updateTimeline.getId() == timeline.getId()) {

							delCount++;
							mProfileAdapter.removeTimelineIndex(k);
							mProfileAdapter.notifyDataSetChanged();

						}
					}
				}	
			}
				
			String rCnt = (String) mPhotoCnt.getText();
			Log.d("rCnt:"+rCnt+"-delCount:"+delCount);
			if(rCnt!=null&&!"".equals(rCnt)&&!"0".equals(rCnt)){
				delCount = Integer.parseInt(rCnt) - delCount;
				mPhotoCnt.setText(String.valueOf(delCount));

			}
		}
	}
	
	/**
	 * Releases the adapter's images. onStop calls it; the "top" menu item calls recoveryImage
	 * afterwards to restore the first images.
	 */
	private void recycle() {
		if(mProfileAdapter!=null) mProfileAdapter.recycleAll();
	}
	/**
	 * DataNone화면  Rule
	 */
	private void showDataNoneView() {
		// The data-none area is looked up once and then kept.
		if(mDataNoneView==null&&mDummyMoreView!=null){
			mDataNoneView = (RelativeLayout) mDummyMoreView.findViewById(R.id.ll_dataNoneArea);
		}
		if(mDataNoneView!=null) mDataNoneView.setVisibility(View.VISIBLE);
	}
	/**
	 * 더보기 View
	 */
	private void setMoreView() {
		// The "more" footer is inflated only once, so the same view object can be removed and
		// re-added on each page.
		if(mMoreView==null){
			LayoutInflater inflate = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
			mMoreView = (LinearLayout)inflate.inflate(
					R.layout.list_more_view_footer, null, false);
			mMoreViewProgressBar = (ProgressBar) mMoreView.findViewById(R.id.pb_moreViewProgress);
			mMoreTextView = (TextView) mMoreView.findViewById(R.id.tv_listMoreViewText);
		}
	}
	/**
	 * 더보기 View ProgressBarVisible
	 */
	private void showMoreViewProgressBar() {
		// While a page is loading, the spinner replaces the "more" text; hideMoreViewProgressBar
		// reverses this.
		if(mMoreViewProgressBar!=null){
			mMoreTextView.setVisibility(View.GONE);
			mMoreViewProgressBar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 더보기 View ProgressBarInvisible
	 */
	private void hideMoreViewProgressBar() {
		if(mMoreViewProgressBar!=null){
			mMoreTextView.setVisibility(View.VISIBLE);
			mMoreViewProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Toggles the header photo between its collapsed height and an expanded square as wide as the
	 * photo. Example: the photo view is 720 wide and 300 tall. The first tap records width 720 and
	 * height 300 and sets the height to 720. The next tap sets it back to 300. The width never
	 * drops below 480, and the collapsed height never below 233 pixels.
	 */
	public void tranceImage(){
		Log.d("tranceImage()-isZoom:"+isZoom+"-isImage:"+isImage);

		Log.d("mProfilePhoto-width"+mProfilePhoto.getWidth());
		Log.d("mProfilePhoto-heigth"+mProfilePhoto.getHeight());


		mProfilePhoto.setAdjustViewBounds(true);
		mProfilePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(mProfilePhoto.getWidth()>480)
			mProfilePhotoWidth = mProfilePhoto.getWidth();
		// Collapsing: the saved height is restored, the detail block is hidden, and for a live
		// profile without a timeline the empty-list footer and its message come back.
		if(isZoom){//crop
			if(mProfilePhotoHeight==0||mProfilePhotoHeight<233) mProfilePhotoHeight = 233;
			mProfilePhoto.setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, mProfilePhotoHeight ));
			isZoom= false;
			mProfileDetail.setVisibility(View.GONE);
			if(!isImage) mProfileNoImage.setVisibility(View.GONE);
			if(!isTimeLine&&!isCache){
				mTimeLineListView.addFooterView(mListFooterView);
				if(relationValue==0){
					mProfileUploadIv.setVisibility(View.VISIBLE);
					mProfileUploadTxt.setVisibility(View.VISIBLE);
					mProfileUploadTxt.setText(R.string.profile_no_photo);
				}else{
					mProfileUploadIv.setVisibility(View.GONE);
					mProfileUploadTxt.setVisibility(View.VISIBLE);
					mProfileUploadTxt.setText(R.string.profile_no_photo_no);
				}
			}


		}else{
			// Expanding: the square size uses the recorded width with a 480-pixel floor. The
			// current height is saved only when it is over 233, so collapsing can restore it.
			if(mProfilePhotoWidth<480) mProfilePhotoWidth = 480;

			if(mProfilePhoto.getHeight()>233)
				mProfilePhotoHeight = mProfilePhoto.getHeight();


			mProfilePhoto.setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, mProfilePhotoWidth));
			isZoom = true;
			mProfileDetail.setVisibility(View.VISIBLE);
			if(isImage){
				mProfileNoImage.setVisibility(View.GONE);
			}else{
				// An expanded photo shows the "no image" upload prompt only to the owner of a
				// profile that has no picture.
				if(relationValue==0)
					mProfileNoImage.setVisibility(View.VISIBLE);
				else
					mProfileNoImage.setVisibility(View.GONE);
			}
			// Without a timeline the empty-list footer would sit under the enlarged photo, so it
			// is removed until collapse.
			if(!isTimeLine){
				mTimeLineListView.removeFooterView(mListFooterView);
			}

		}
	}

	/**
	 * Builds the header's one-line tag summary. It takes up to two general tags, then the music
	 * tag, then the location name, always in that order, into an array whose length chooses the
	 * message template. Example: tags [a, b, c], music "m", location "L" give [a, b, m, L], and
	 * length 4 with a location picks profile_location3. A single location alone uses
	 * profile_location4. Any exception, and a profile with no tags, music or location, return "".
	 */
	public String getTaginfo(Profile mProfile) {
		String msg ;

		String rtn="";
		try{
			msg="";
			String[] tags;
			boolean isLocation = false;
			boolean isMusic = false;

			int tagLength=0;
			Log.d("mProfile.getTags():"+mProfile.getTags());
			Log.d("mProfile.getMusicTag():"+mProfile.getMusicTag());
			
			List<String> taglist = mProfile.getTags();
			int taglist_size=0;
			if(taglist==null) {
				taglist_size = 0;
			}else{
				taglist_size = taglist.size();
				// More than two general tags are ignored; the array only has room for the first
				// two.
				if(taglist_size>2) taglist_size = 2;				
			}
			
			if(mProfile.getMusicTag()!=null&&!"".equals(mProfile.getMusicTag())){
				isMusic = true;
				tagLength++;
			}
			if(mProfile.getLocation()!=null&&mProfile.getLocation().getName()!=null&&!"".equals(mProfile.getLocation().getName())){
				Log.d("mProfile.getLocation().getName():"+mProfile.getLocation().getName());
				isLocation = true;
				tagLength++;
			}
			// The array size is the number of general tags used plus one for music and one for
			// location, when present.
			tags = new String[(taglist_size+tagLength)];
			
			Log.d("taglist_size:"+taglist_size);
			Log.d("tags.length:"+tags.length);
			if(taglist_size==0&&!isMusic&&!isLocation){
				
			}else{
				if ((taglist != null&&taglist.size()>0)||isMusic) {
					if(taglist!=null&&taglist.size()>0){
						Log.d("tag[0]="+taglist.get(0));
						tags[0]=taglist.get(0);
					}
					if(taglist!=null&&taglist.size()>1){
						Log.d("tag[1]="+taglist.get(1));
						tags[1]=taglist.get(1);
					}
					
					// Music and location always take the last one or two slots, so with one
					// general tag and both present the array is [tag, music, location].
					if(isMusic&&isLocation){
						tags[tags.length-2]=mProfile.getMusicTag();
						tags[tags.length-1]=mProfile.getLocation().getName();
						
					}else if(isMusic&&!isLocation){
						tags[tags.length-1]=mProfile.getMusicTag();
					}else if(!isMusic&&isLocation){
						tags[tags.length-1]=mProfile.getLocation().getName();
					}
					
					// Templates differ by count and by whether the last slot is a location; with
					// four entries a location is always present, since at most three can come from
					// tags and music.
					if(tags.length==1)
						msg = getString(R.string.profile_interest1);
					else if(tags.length==2){
						if(isLocation){
							msg = getString(R.string.profile_location1);
						}else{
							msg = getString(R.string.profile_interest2);
						}
						
					}else if(tags.length==3){
						if(isLocation){
							msg = getString(R.string.profile_location2);
						}else{
							msg = getString(R.string.profile_interest3);
						}
						
					}else if(isLocation){
						msg= getString(R.string.profile_location3);
					}
					
					rtn = StringUtil.getMsgformat(msg, tags);
					
				}else{
					if(isLocation){
						tags[0]=mProfile.getLocation().getName();
						msg= getString(R.string.profile_location4);
						rtn = StringUtil.getMsgformat(msg, tags);	
					}
					
				}
			}


		}catch(Exception e){
			Log.d("getTaginfo-Exception="+e.getMessage());
			rtn = "";
		}
		return rtn;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}


	@Override
	protected void onStop() {
		Log.d("ProfileMain-onStop");
		// Adapter bitmaps are released when the screen leaves view; option item 2 recovers the
		// first images.
		recycle();
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		Log.d("ProfileMain-onDestroy");
		// Views, adapter and controller references are dropped so pending handler messages find
		// nulls; TimeLineHandler returns early when the adapter is null.
		if(mProfileAdapter!=null)mProfileAdapter.recycleAll();
		mTimeLineListView = null;
		mListHeaderView = null;
		mListFooterView = null;
		
		mMoreView = null;
		mMoreViewProgressBar = null;
		mDummyMoreView = null;
		mDataNoneView = null;
		mMoreTextView = null;

		// recycle() is called only on a bitmap that is not yet recycled. It was kept from
		// ProfileHandler's IMAGE_PROFILE_DECODING_PHOTO_SUCCESS case.
		if(profile_bitmap!=null){
			if(!profile_bitmap.isRecycled()) profile_bitmap.recycle();
			profile_bitmap = null;
		}


		mProfileAdapter = null;
		mTimelineList = null;
		mProfileController = null;
		// The DB helper is opened and closed inside each use, so this only closes one that is
		// still open.
		if(mDBService!=null){
			mDBService.close();
			mDBService = null;
		}
		super.onDestroy();
	}





	@Override
	public void onClick(View v) {

		int action = v.getId();
		Log.d("onClick:"+action);
		switch(action){
		case R.id.ll_profileIntro : {

			// The private-profile rule from initImage also blocks opening the tag screen.
			if(relationValue!=0&&mStatus==2&&relationValue!=2){

			}else{
				Intent intent = new Intent(getApplicationContext(), ProfileTagActivity.class);
				intent.putExtra("USER_ID", userId);
				intent.putExtra("TAG_STR", tag_str);
				startActivity(intent); 
			}


			break;
		}


		case R.id.ib_profileFacebook: {
			// A null link opens the external-service screen only on the user's own profile; on
			// other profiles the tap does nothing.
			if(facebook==null){
				if(relationValue==0){
					Intent intent = new Intent(getApplicationContext(), ExtenalserviceNativeActivity.class);
					startActivity(intent);
				}
				break;
			}else{
				try{

					if (!facebook.startsWith("http://")){
						facebook = "http://" + facebook;
					}

					String rfacebook = facebook.replaceAll("facebook.com/", "m.facebook.com/profile.php?id=");
					Log.d("ib_profileFacebook:" + rfacebook);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rfacebook));
					startActivity(i);


				}catch(Exception e){
					Log.e(e.getMessage(), e);
				}
			}
			break;
		}
		
		case R.id.ib_profileTwitter: {
			if(twitter==null){
				if(relationValue==0){
					Intent intent = new Intent(getApplicationContext(), ExtenalserviceNativeActivity.class);
					startActivity(intent);
				}
				break;
			}else{
				try{

					if (!twitter.startsWith("http://")){
						twitter = "http://" + twitter;
					}

					String rtwitter;
					if(!twitter.startsWith("http://mobile")&&!twitter.startsWith("https://mobile")){
						rtwitter = twitter.replaceAll("http://", "https://mobile.");
					}else{
						rtwitter = twitter;
					}

					Log.d("ib_profileTwitter:" + rtwitter);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rtwitter));
					startActivity(i);


				}catch(Exception e){
					Log.e(e.getMessage(), e);
				}
			}
			break;
		}
		
		case R.id.ib_profileOption: {
			// The option button is registered each time just before opening its menu;
			// onCreateContextMenu then chooses which menu file to inflate.
			registerForContextMenu(mProfileOption);
			openContextMenu(v);
			
			break;
		}
		case R.id.btn_agree: {
			openProgressDialog();
			mPrivacyController = new PrivacyController(new GrantFollow());
			// userId is filled in by the profile load, also for a name search.
			mPrivacyController.agreePrivacyFollow(StringUtil.StringToLong(userId));
			break;	
		}
		
		case R.id.btn_disagree: {
			
			// Rejecting needs a yes/no confirmation; only "yes" sends the request, and
			// RejectFollow receives the result.
			MessageUtil.AlertShowYesNo(this, getBaseContext().getString(R.string.profile_refuse_follow), 
					getBaseContext().getString(R.string.common_yes), 
					getBaseContext().getString(R.string.common_no), 
					new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							openProgressDialog();
							mPrivacyController = new PrivacyController(new RejectFollow());
							mPrivacyController.rejectPrivacyFollow(StringUtil.StringToLong(userId));
							dialog.dismiss();
						} 	
			});

			break;
		}
		
		case R.id.tv_photoText :
		case R.id.tv_photoCnt :	{

			Log.d("userId:"+userId);
			// The photo count opens the timeline screen only when the live profile has photos and
			// the private-profile rule does not apply.
			if(isTimeLine){
				if(relationValue!=0&&mStatus==2&&relationValue!=2){

				}else{
					Intent intent = new Intent(getApplicationContext(), TimeLineSideActivity.class);
					intent.putExtra("FROM", "MULTI");
					intent.putExtra("USER_ID", userId);
					intent.putExtra("USER_NAME", userName);
					startActivity(intent); 
				}


			}
			break;
		}
		case R.id.tv_followingText :
		case R.id.tv_followingCnt :	{
			Intent intent = new Intent(getApplicationContext(), ProfileFriendsActivity.class);
			// The two friend lists share one activity and differ only in the FRIEND extra:
			// "following" here, "follow" for followers.
			intent.putExtra("FRIEND", "following");
			intent.putExtra("USER_ID", userId);
			intent.putExtra("USER_NAME", userName);
			startActivity(intent);
			break;
		}

		case R.id.tv_followerText : 
		case R.id.tv_followerCnt : {
			Intent intent = new Intent(getApplicationContext(), ProfileFriendsActivity.class);
			intent.putExtra("FRIEND", "follow");
			intent.putExtra("USER_ID", userId);
			intent.putExtra("USER_NAME", userName);
			startActivity(intent);
			break;
		}

		case R.id.tv_profileNoText: {

			Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
			intent.putExtra("FROM", "profile");
			startActivity(intent);

			break;
		}
		case R.id.iv_profile_photo: {
			// Tapping the photo toggles the expanded header.
			tranceImage();
			break;
		}

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		int actionId = v.getId();
		Log.d("onCreateContextMenu:v.getTag():"+v.getTag()+"-relationValue:"+relationValue);
		switch(actionId) {

		case R.id.ib_profileOption:
			menu.setHeaderTitle(userName);
			MenuInflater inflater = getMenuInflater();
			// A blocked user (3) gets the menu that cancels the block; everyone else gets the
			// normal report and block menu.
			if(relationValue==3) {
				inflater.inflate(R.menu.profile_cancel_option, menu);
			}else{
				inflater.inflate(R.menu.profile_option, menu);	
			}
			break;
		default:
			super.onCreateContextMenu(menu, v, menuInfo);
			break;		
		} 


	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemOrder = item.getOrder();
		Log.d("itemGroup:"+item.getGroupId());
		Log.d("itemItemId:"+item.getItemId());
		Log.d("itemOrder:"+itemOrder);

		switch(item.getItemId()) {
		case R.id.contextmenu_profile_block_cancel: {			
			mProfileController = new ProfileController(new ProfileHandler());
			// PROFILE_BLOCK_CANCEL is used for unblock and PROFILE_BLOCK for block. Results arrive
			// in ProfileHandler as PROFILE_BLOCK_CANCEL_SUCCESS and PROFILE_BLOCK_SUCCESS.
			mProfileController.setFollow(userId,PuddingSettings.PROFILE_BLOCK_CANCEL);
			break;
		}
		// Reporting goes through a shared helper with type "USER" and this profile's id.
		case R.id.contextmenu_profile_report: {
			PuddingUtil.photoReport(this, "USER", userId, "");
			break;
		}
		case R.id.contextmenu_profile_block: {
			// Blocking first asks for confirmation; only the positive button sends the request.
			MessageUtil.AlertShowYesNo(this,
					getBaseContext().getString(R.string.profile_block_question)
					, new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mProfileController = new ProfileController(new ProfileHandler());
							mProfileController.setFollow(userId,PuddingSettings.PROFILE_BLOCK);	
							dialog.dismiss();
						} 				
				});
			break;
		}
		}
		
		return super.onContextItemSelected(item);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("event:"+event.getAction());

		return super.onTouchEvent(event);
	}
	/**
	 * Rebuilt each time the menu opens, so it is cleared first to avoid duplicate items. Ids: 1
	 * refresh (own profile only), 2 scroll to top (always), 3 settings and 4 follow (only
	 * relationValue 1). For other relations the base class may add its own items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("onPrepareOptionsMenu:"+relationValue);
		boolean result = true;

		menu.clear();
		if(relationValue==0)
			menu.add(0, 1, 0, getString(R.string.option_menu_refresh))
			.setIcon(R.drawable.optionm_refresh);

		menu.add(0, 2, 0, getString(R.string.option_menu_top))
		.setIcon(R.drawable.optionm_top);	

		if(relationValue==1){
			menu.add(0, 3, 0, getString(R.string.option_menu_setting))
			.setIcon(R.drawable.optionm_setting);

			menu.add(0, 4, 0, getString(R.string.profile_follow))
			.setIcon(R.drawable.optionm_follow);
		}else{
			result = super.onPrepareOptionsMenu(menu);			
		}


		return result;
	}




	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onLeftButtonClick(View view) {

	}

	/**
	 * The title's right button edits settings on the user's own profile and acts as the follow
	 * button on anyone else's.
	 */
	@Override
	public void onRightButtonClick(View view) {

		if(relationValue==0){
			Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
			startActivity(intent);
		}else{
			mProfileController = new ProfileController(new ProfileHandler());
			
			// Blocked profiles send PROFILE_ADD_FOLLOW. Pending requests (5 or 6) send nothing.
			// Otherwise the current relation code is sent as the action, and
			// PROFILE_FOLLOW_SUCCESS then turns 1 or 4 into 2 and 2 into 1.
			if (relationValue == 3) {
				mProfileController.setFollow(userId, PuddingSettings.PROFILE_ADD_FOLLOW);
			} else if (relationValue == 6 || relationValue == 5) {
			} else {
				// The event is recorded for the follow or unfollow request sent here, before the
				// server answers.
				mProfileController.setFollow(userId, relationValue);
				KissMetrics.getInstance(getApplicationContext()).recordEventWithID(
						KissMetrics.PROFILE_SOMEONE__FOLLOW_EVENT, null);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case 1: {
			refreshTimeLine("REFRESH");

			break;
		}
		case 2: {

			// Before jumping to the top, all list images are released and the first few are
			// reloaded, so the top rows show images again.
			if(mProfileAdapter!=null){
				mProfileAdapter.recycleAll();
				mProfileAdapter.recoveryImage(0,5);
			}

			if(mTimeLineListView!=null) mTimeLineListView.setSelection(0);
			break;
		}
		case 4: {
			mProfileController = new ProfileController(new ProfileHandler());
			// The current relation code is sent as the follow action, just as on the title's right
			// button.
			mProfileController.setFollow(userId,relationValue);
			break;
		}


		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * OptionMenu > 새로고침
	 * @param type  "REFRESH" shows the progress dialog
	 */
	private void refreshTimeLine(String type){
		// Does nothing until a controller exists. Only the "REFRESH" type opens the dialog; either
		// way the adapter images are released and the profile is requested again.
		if (mProfileController != null) {
			Log.e("refreshTimeLine:"+System.currentTimeMillis());
			if(type.equals("REFRESH")) openProgressDialog();

			if(mProfileAdapter!=null)mProfileAdapter.recycleAll();
			mProfileController = new ProfileController(new ProfileHandler());
			mProfileController.getProfile(userId);
		}
	}

	/**
	 * Paints a previously saved profile, if one exists, before the network answer arrives. For a
	 * name search it first maps the name to an id through ProfileDBService. The cache file is
	 * CACHE_ROOT_DIR/puddingTo/userProfileJson/profile_<userId>. With no id or no file nothing is
	 * shown, and the screen waits for the live request from onCreate.
	 */
	private void reflectProfileCache(){
		// Name searches map the name to an id through the local DB, which ProfileHandler's
		// DATA_UPDATE_SUCCESS case fills on each successful load.
		if(searchFrom!=null&&searchFrom.equals("name")&&userName!=null&&!userName.equals("")){
			try{
				mDBService = new ProfileDBService(getApplicationContext());
				// A DB failure is only printed; userId then keeps its blank value and no cache
				// file is looked up.
				userId = mDBService.getUserId(userName);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(mDBService!=null){
					mDBService.close();
					mDBService = null;
				}
			}
		}
		Log.d("reflectProfileCache:userId=>"+userId);
		if(userId!=null&&!"".equals(userId)){
			File profileCachFile = new File(
					PuddingSettings.CACHE_ROOT_DIR
					+ "/"
					+ "puddingTo/userProfileJson"
					+ "/"
					+ "profile_"+userId);

			Log.d("saveProfileCache:=>"+profileCachFile);

			if(profileCachFile.exists()){
				BufferedReader br = null;
				try {
					FileReader fr = new FileReader(profileCachFile);
					br = new BufferedReader(fr);
					if (br != null) {
						StringBuffer sb = new StringBuffer();
						String temp;
						// Lines are joined without separators before parsing, which suits JSON
						// text.
						while ((temp = br.readLine()) != null) {
							sb.append(temp);
						}

						Profile profile = JsonDataParser.getProfile(sb.toString());
						if(profile!=null){
							mProfileController = new ProfileController(new ProfileHandler());
							// A parsed profile goes to a controller bound to ProfileHandler; a
							// parse result of null shows nothing.
							mProfileController.updateCacheProfile(profile);

						}
					}
				} catch (Exception e) {
					Log.e(e.getMessage(), e);
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onTextLinkClick(View v, int clickIndex, String clickedString) {
		try {
			int action = v.getId();
			Log.d("onTextLinkClick-clickedString:"+clickedString);
			switch (action) {

			case R.id.tv_profileDetailIntro: {
				if(clickedString!=null&&clickedString.trim().length()>1){
					if (!clickedString.startsWith("http://")&&!clickedString.startsWith("https://")) 
						clickedString = "http://"+clickedString;
				
					Intent webIntent = new Intent(Intent.ACTION_VIEW);
					
					Uri uri = Uri.parse(clickedString); 
					
					
					webIntent.setData(uri); 
					// With FLAG_ACTIVITY_NO_HISTORY, the opened viewer is not kept in the back
					// stack once the user leaves it.
					webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

					startActivity(webIntent);
				}
				break;
			}

			}
		} catch (Exception ex) {
			Log.e(ex.getMessage(), ex);
		}
	}




	/**
	 * Receives timeline pages and per-item photo decoding results for the list. msg.arg1 is the
	 * list type (1 replaces, 2 appends) for pages, and the item position for images. msg.arg2 is
	 * the image loading type.
	 */
	public class TimeLineHandler extends Handler {
		public void handleMessage(Message msg) {

			final int what = msg.what;

			// After onDestroy the adapter is null, so late messages are dropped.
			if (mProfileAdapter == null) {
				Log.d("mProfileAdapter-null-return");
				return;
			}else{
				mCurrentListSize = mProfileAdapter.getCount();
			}

			switch (what) {

			case PuddingSettings.DATA_UPDATE_SUCCESS: {
				Log.d("TimeLineHandler-DATA_UPDATE_SUCCESS");
				closeProgressDialog();
				hideMoreViewProgressBar();

				Log.d("footerViewCount:");
				mTimelineList = (List<Timeline>) msg.obj;
				int footerViewCount = mTimeLineListView.getFooterViewsCount();
				Log.d("footerViewCount:"+footerViewCount);

				// The footer types are removed before one is added back below, so exactly one
				// footer follows the list.
				if(footerViewCount>=1){
					mTimeLineListView.removeFooterView(mListFooterView);
					mTimeLineListView.removeFooterView(mMoreView);
					mTimeLineListView.removeFooterView(mProfileDummy);
				}

				int listType = msg.arg1;

				// A null first page (type 1) shows the data-none area; a null appended page
				// changes nothing.
				if(mTimelineList==null){
					if(listType==1) {
						Log.d("TimeLine data none");
						showDataNoneView();
					}
					return;
				}
				int listCount = mTimelineList.size();
				Log.d("CurrentSize listCount=>"+listCount+",mTimeLineListView.getFooterViewsCount():"+mTimeLineListView.getFooterViewsCount());
				// More than 25 items means another page exists. The extra last item is dropped and
				// the "more" footer is added. Example: 26 items arrive → 25 are kept and the
				// footer loads from the last photo id. With 25 or fewer items a dummy spacer
				// footer is added instead.
				if( listCount >25) {
					Log.d("CurrentSize-if");
					mTimelineList.remove(listCount-1);
					mAddListItem = listCount-1;
					setMoreView();
					mTimeLineListView.addFooterView(mMoreView);

					/** 새 더보기 View */
					mMoreView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showMoreViewProgressBar();
							Log.d("mTimeLineAdapter.getLastPhotoId()=>"+mProfileAdapter.getLastPhotoId());
							// Each "more" request uses a new controller and handler, and passes
							// the adapter's last photo id as the starting point.
							new ProfileController(new TimeLineHandler()).updateTimeLine(userId,mProfileAdapter.getLastPhotoId());
						}
					});
				}else{

					Log.d("CurrentSize-else");
					LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE );
					mProfileDummy = (LinearLayout)inflate.inflate(
							R.layout.list_dummy_footer, null, false);
					mTimeLineListView.addFooterView(mProfileDummy);

				}
				mAddListItem = mTimelineList.size();
				Log.d("CurrentSize adapter0=>"+mCurrentListSize+","+listType);
				if(listType == 1) {
					mProfileAdapter.setTimelineList(mTimelineList);
					mProfileAdapter.notifyDataSetChanged();
				}else if(listType == 2) {
					mProfileAdapter.addTimelineList(mTimelineList);
					mProfileAdapter.notifyDataSetChanged();
					mIsMoreViewExist = false;
				}else{
					Log.d("CurrentSize adapte3r=>"+mCurrentListSize);
				}

				break;
			}

			case PuddingSettings.DATA_UPDATE_FAIL: {
				Log.d("TimeLineHandler-DATA_UPDATE_FAIL");
				closeProgressDialog();
				// The "more" footer is removed only when more than one footer is attached, so a
				// failed page load takes away that button.
				if(mTimeLineListView.getFooterViewsCount()>1)
					mTimeLineListView.removeFooterView(mMoreView);
				break;
			}
			case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS: {
				closeProgressDialog();
				Bitmap bitmap = (Bitmap)msg.obj;
				int position = msg.arg1;
				int imgLoadingType = msg.arg2;

				// For appended pages (loading type 2) the position is relative to that page.
				// Example: the adapter holds 50 items after a 25-item page was appended, so page
				// position 3 becomes 3 + 50 − 25 = 28.
				if(imgLoadingType==2) position = position + mCurrentListSize - mAddListItem;

				try{
					Timeline timeline = (Timeline) mProfileAdapter.getItem(position);
					timeline.setPhotoBitmap(bitmap);
					// Loading state 1 marks the photo as ready; the failure case below sets -1. A
					// position outside the list is caught and only logged.
					timeline.setPhotoLoadingState(1);

					mProfileAdapter.notifyDataSetChanged();
				}catch(Exception e){
					Log.d("err-position:"+position+"-mAddListItem:"+mAddListItem);
				}

				break;
			}
			case PuddingSettings.IMAGE_DECODING_FAIL: {
				Log.d("TimeLineHandler-IMAGE_DECODING_FAIL");
				PuddingNetException e = (PuddingNetException) msg.obj;
				int position = msg.arg1;
				Log.d("timeline photo image decoding fail index=>"+position);

				break;
			}
			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL: {
				Log.d("TimeLineHandler-IMAGE_PHOTO_DECODING_FAIL");
				closeProgressDialog();
				PuddingNetException obj = (PuddingNetException) msg.obj;
				int position = msg.arg1;
				int imgLoadingType = msg.arg2;

				Log.d("position:"+position+"-imgLoadingType:"+imgLoadingType);

				if(imgLoadingType==2) position = position + mCurrentListSize - mAddListItem;

				Log.d("position:"+position);

				try{
					Timeline timeline = (Timeline) mProfileAdapter.getItem(position);
					timeline.setPhotoLoadingState(-1);
					Log.d("photo decode fail postion=>"+position);
					mProfileAdapter.notifyDataSetChanged();
				}catch(Exception e){
					Log.d("err-position:"+position+"-mAddListItem:"+mAddListItem);
				}



				break;
			}
			default: {
				closeProgressDialog();
			}
			}
		}
	}

	/**
	 * Handles profile loads (cached and live), photo decoding, and the results of follow and block
	 * requests. Cached and live profile cases fill the same header fields; only the live case sets
	 * mStatus and isTimeLine, saves the name-to-id mapping, and records a view event.
	 */
	public class ProfileHandler extends Handler {
		public void handleMessage(Message msg) {

			final int what = msg.what;

			try{
				switch (what) {
				case PuddingSettings.DATA_CACHE_SUCCESS : {
					Log.d("DATA_CACHE_SUCCESS");
					mProfile = (Profile) msg.obj;
					
					Log.d("mProfile:"+ mProfile);
					if(mProfile!=null){
						Log.d("mProfile.getRelation_status:"+ mProfile.getRelation_status());
						
						// The relation is stored as text, which initFollow later strips of
						// brackets and splits.
						relation = ""+mProfile.getRelation_status();
						mPhotoCnt.setText(String.valueOf(mProfile.getActivity_counts().getPhoto()));

						// Cached data never enables the timeline and does not touch mStatus. Only
						// the live response (DATA_UPDATE_SUCCESS) sets them.
						isTimeLine = false;
						mFollowingCnt.setText(String.valueOf(mProfile.getActivity_counts().getFollowing()));

						String followerCountStr
						= PuddingUtil.getFollowerNumberFormat(mProfile.getActivity_counts().getFollower());
						mFollowerCnt.setText(followerCountStr);

						String tagText = getTaginfo(mProfile);
						// Assumes the profile always carries a connect_by object; an exception
						// here reaches the outer catch, which closes the progress dialog.
						email = mProfile.getConnect_by().getEmail();
						facebook = mProfile.getConnect_by().getFacebook();
						twitter = mProfile.getConnect_by().getTwitter();
						
						Log.d("getEmail():"+ mProfile.getConnect_by().getEmail());
						Log.d("getFacebook():"+ mProfile.getConnect_by().getFacebook());
						Log.d("getTwitter():"+ mProfile.getConnect_by().getTwitter());
						
						Log.d("tagText:"+tagText);

						if(tagText!=null&&!"".equals(tagText)){
							mProfileIntro.setVisibility(View.VISIBLE);
							mProfileText.setText(tagText);
						}else{
							mProfileIntro.setVisibility(View.GONE);
						}

						userName = mProfile.getUsername();
						mProfileId.setText(userName);
						mProfileName.setText(mProfile.getRealname());
						mProfileDetailIntro.setCurrentPattern(LinkEnabledTextView.URL_PATTERN) ;
						mProfileDetailIntro.gatherLinksForText(mProfile.getBio());
						mProfileDetailIntro.setOnTextLinkClickListener(ProfileMainActivity.this);
						mProfileDetailIntro.setLinkTextColor(Color.rgb(135, 65, 103));
						// Needed for clickable URLs

						MovementMethod m = mProfileDetailIntro.getMovementMethod();
						if ((m == null) || !(m instanceof LinkMovementMethod)) {
							Log.d("mProfileDetailIntro.getLinksClickable():"+mProfileDetailIntro.getLinksClickable());
							if (mProfileDetailIntro.getLinksClickable()) {
								// Without LinkMovementMethod the link spans in the bio would not
								// react to taps.
								mProfileDetailIntro.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}

						// For a name search the profile's id fills userId, which follow, privacy
						// and friend-list actions then need.
						if(searchFrom!=null&&searchFrom.equals("name")&&(userId==null||"".equals(userId))){
							userId = String.valueOf(mProfile.getId());
						}
						tag_str = tagText;
						profile_picture_thumb = mProfile.getProfile_picture_thumb();
						Log.d("mProfile.getProfile_picture_thumb():"+profile_picture_thumb);

						if(mProfile.getProfile_picture()!=null&&!"".equals(mProfile.getProfile_picture())){
							isImage = true;
						}else{
							isImage = false;
						}

						if("".equals(userName)){
							userName = mProfile.getUsername();
						}
					}else{
						isImage = false;
						mProfileIntro.setVisibility(View.GONE);
					}

					// Marking cache before initImage keeps empty-state messages and the privacy
					// bar hidden until live data.
					isCache = true;
					initImage("cache");
					break;
				}
				case PuddingSettings.DATA_UPDATE_SUCCESS : {
					// Relation state from an earlier load is reset, so a stale follow request or
					// relation cannot carry over into this profile.
					detectFollowRequested = false;
					relation = "";
					relationValue = 0;
					
					Log.d("DATA_UPDATE_SUCCESS");
					mProfile = (Profile) msg.obj;
					
					Log.d("mProfile:"+ mProfile);
					if(mProfile!=null){

						Log.d("mProfile.getActivity_counts().getPhoto():"
								+ mProfile.getActivity_counts().getPhoto());
						Log.d("mProfile.getActivity_counts().getFolloing():"
								+ mProfile.getActivity_counts().getFollowing());
						Log.d("mProfile.getActivity_counts().getFollower():"
								+ mProfile.getActivity_counts().getFollower());
						Log.d("mProfile.getRelation_status:"+ mProfile.getRelation_status());
						mStatus = mProfile.getStatus();
						relation = ""+mProfile.getRelation_status();
						
						mPhotoCnt.setText(String.valueOf(mProfile.getActivity_counts().getPhoto()));

						// The timeline is enabled only when the server reports at least one photo.
						if(mProfile.getActivity_counts().getPhoto()>0) isTimeLine = true;

						mFollowingCnt.setText(String.valueOf(mProfile.getActivity_counts().getFollowing()));

						String followerCountStr
						= PuddingUtil.getFollowerNumberFormat(mProfile.getActivity_counts().getFollower());
						mFollowerCnt.setText(followerCountStr);

						String tagText = getTaginfo(mProfile);
						
						email = mProfile.getConnect_by().getEmail();
						facebook = mProfile.getConnect_by().getFacebook();
						twitter = mProfile.getConnect_by().getTwitter();
						
						Log.d("getEmail():"+ mProfile.getConnect_by().getEmail());
						Log.d("getFacebook():"+ mProfile.getConnect_by().getFacebook());
						Log.d("getTwitter():"+ mProfile.getConnect_by().getTwitter());
						
						
						Log.d("tagText:"+tagText);

						if(tagText!=null&&!"".equals(tagText)){
							mProfileIntro.setVisibility(View.VISIBLE);
							mProfileText.setText(tagText);
						}else{
							mProfileIntro.setVisibility(View.GONE);
						}

						userName = mProfile.getUsername();
						mProfileId.setText(userName);
						mProfileName.setText(mProfile.getRealname());
						mProfileDetailIntro.setCurrentPattern(LinkEnabledTextView.URL_PATTERN) ;
						mProfileDetailIntro.gatherLinksForText(mProfile.getBio());
						mProfileDetailIntro.setOnTextLinkClickListener(ProfileMainActivity.this);
						mProfileDetailIntro.setLinkTextColor(Color.rgb(135, 65, 103));
						
						// Needed for clickable URLs
						
						MovementMethod m = mProfileDetailIntro.getMovementMethod();
						if ((m == null) || !(m instanceof LinkMovementMethod)) {
							Log.d("mProfileDetailIntro.getLinksClickable():"+mProfileDetailIntro.getLinksClickable());
							if (mProfileDetailIntro.getLinksClickable()) {
								mProfileDetailIntro.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}

						if(searchFrom!=null&&searchFrom.equals("name")&&(userId==null||"".equals(userId))){
							userId = String.valueOf(mProfile.getId());
						}
						tag_str = tagText;
						profile_picture_thumb = mProfile.getProfile_picture_thumb();
						Log.d("mProfile.getProfile_picture_thumb():"+profile_picture_thumb);

						if(mProfile.getProfile_picture()!=null&&!"".equals(mProfile.getProfile_picture())){
							isImage = true;
						}else{
							isImage = false;
						}

						if("".equals(userName)){
							userName = mProfile.getUsername();
						}

						// The recorded event differs for viewing one's own profile and someone
						// else's.
						if(userId!=null&&userId.equals(PuddingPreference.getUserId())){
							KissMetrics.getInstance(getApplicationContext()).recordEventWithID(
									KissMetrics.PROFILE_ME_EVENT, null);
						}else{
							KissMetrics.getInstance(getApplicationContext()).recordEventWithID(
									KissMetrics.PROFILE_SOMEONE_EVENT, null);
						}

					}else{
						isImage = false;
					}

					isCache = false;
					initImage("nomal");

					// The name-to-id mapping is saved only when both are known, so later name
					// searches can use the cache; a non-numeric id makes parseLong throw, which is
					// logged.
					if(userId==null||"".equals(userId)){

					}else if(userName==null||"".equals(userName)){

					}else{ 
						try{
							mDBService = new ProfileDBService(getApplicationContext());
							mDBService.addUserId(Long.parseLong(userId),userName);
						}catch(Exception e){
							Log.e(e.getMessage(), e);
						}finally{
							if(mDBService!=null){
								mDBService.close();
								mDBService = null;
							}
						}
					}

					break;
				}
				case PuddingSettings.DATA_UPDATE_FAIL: {
					Log.d("DATA_UPDATE_FAIL");
					PuddingNetException e = (PuddingNetException) msg.obj;
					// A fail message without a meta code shows nothing and only closes the dialog.
					// A non-numeric code makes parseLong throw, and the outer catch closes the
					// dialog.
					if(e!=null&&e.getMetaCode()!=null&&!"".equals(e.getMetaCode())){
						String metaCode = e.getMetaCode();
						Log.d("DATA_UPDATE_FAIL-metaCode:"+metaCode);
						// The "no such profile" code and 404 both show an alert whose button
						// leaves the screen. Other codes from 401 to 499 show only a short toast,
						// and any other code goes to the shared network error handler.
						if(metaCode.equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_433))){
							MessageUtil.AlertShowYes(ProfileMainActivity.this,
									getString(R.string.err_profile_no_search_title),
									getString(R.string.err_profile_no_search), 
									new DialogInterface.OnClickListener(){
					
										@Override
										public void onClick(DialogInterface dialog, int which) {
											onBackPressed();
											dialog.dismiss();
										} 				
							});
						}else if(metaCode.equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_404))){
							MessageUtil.AlertShowYes(ProfileMainActivity.this, e.getMessage(), 
									new DialogInterface.OnClickListener(){
					
										@Override
										public void onClick(DialogInterface dialog, int which) {
											onBackPressed();
											dialog.dismiss();
										} 				
								});
						}else if(Long.parseLong(metaCode)>400&&Long.parseLong(metaCode)<500){

							MessageUtil.PhotoSNSToastShort(getApplicationContext(), e.getMessage());
						}else {
							PuddingUtil.applyPuddingNetException(getApplicationContext(), -1,e);
						}
	
					}
					
					closeProgressDialog();


					break;
				}

				case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS: {
					Log.d("IMAGE_PROFILE_DECODING_PHOTO_SUCCESS");

					Bitmap bitmap = (Bitmap) msg.obj;

					mProfilePhoto.setImageBitmap(bitmap);

					// The width is recorded here so tranceImage can size the expanded square from
					// the loaded photo.
					mProfilePhotoWidth = mProfilePhoto.getWidth();
					profile_bitmap = bitmap;


					Log.d("mProfilePhoto-width"+mProfilePhoto.getWidth());
					Log.d("mProfilePhoto-heigth"+mProfilePhoto.getHeight());

					Log.d("mProfileInfo.getLayoutParams():"+mProfileInfo.getLayoutParams());

					break;
				}

				case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_FAIL: {
					Log.d("IMAGE_PROFILE_DECODING_PHOTO_FAIL");
					closeProgressDialog();


					break;
				}

				case PuddingSettings.PROFILE_FOLLOW_SUCCESS: {
					Log.d("PROFILE_FOLLOW_SUCCESS");
					// A successful follow action flips the state: 1 or 4 become following (2), and
					// following becomes 1. The title menu is rebuilt with the new value.
					if(relationValue == 1||relationValue == 4) {
						relationValue = 2;
					}
					else if(relationValue==2){
						relationValue = 1;
					}

					mTopTitleMenu.createMenu(className, userName, relationValue);

					closeProgressDialog();
					break;
				}
				case PuddingSettings.PROFILE_FOLLOW_FAIL :{
					Log.d("PROFILE_FOLLOW_FAIL");
					PuddingNetException e = (PuddingNetException) msg.obj;
					if(e!=null&&e.getMetaCode()!=null){
						String metaCode = e.getMetaCode();
						String err_msg="";
						// The block-related meta code gets the block message; any other code gets
						// the generic follow error.
						if(metaCode.equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_433))){
							err_msg = getString(R.string.err_profile_block);
						}else{
							err_msg = getString(R.string.err_profile_follow);
						}
						MessageUtil.AlertShow(ProfileMainActivity.this,err_msg);
					}

					closeProgressDialog();
					break;
				}

				case PuddingSettings.PROFILE_BLOCK_SUCCESS :{
					Log.d("PROFILE_BLOCK_SUCCESS");
					// If the viewer was following, the title is first rebuilt as not following;
					// relationValue then becomes 3, so the option menu offers to cancel the block.
					if(relationValue == 2){
						relationValue = 1;
						mTopTitleMenu.createMenu(className, userName, relationValue);
					}

					relationValue = 3;
					
					closeProgressDialog();
					MessageUtil.AlertShow(ProfileMainActivity.this, getString(R.string.profile_block));
					break;
				}
				case PuddingSettings.PROFILE_BLOCK_FAIL :{
					Log.d("PROFILE_BLOCK_FAIL");
					PuddingNetException e = (PuddingNetException) msg.obj;
					if(e!=null&&e.getMetaCode()!=null){
						String metaCode = e.getMetaCode();
						String err_msg="";
						// A "400" code shows the server's own message; other codes show the
						// generic block error.
						if(metaCode.equals("400")){
							err_msg = e.getMessage();
						}else{
							err_msg = getString(R.string.err_profile_block);
						}
						MessageUtil.PhotoSNSToastShort(getApplicationContext(), err_msg);
					}
					closeProgressDialog();
					break;
				}
				case PuddingSettings.PROFILE_BLOCK_CANCEL_FAIL :{
					Log.d("PROFILE_BLOCK_CANCEL_FAIL");
					closeProgressDialog();
					break;
				}
				case PuddingSettings.PROFILE_BLOCK_CANCEL_SUCCESS :{
					Log.d("PROFILE_BLOCK_CANCEL_SUCCESS");
					// Cancelling a block always ends at 1, so the title and menus treat the user
					// as not followed.
					if(relationValue == 2){
						relationValue = 1;
						mTopTitleMenu.createMenu(className, userName, relationValue);
					}

					relationValue = 1;

					closeProgressDialog();
					break;
				}
				case PuddingSettings.PROFILE_FOLLOW_REQUESTED : {
					// A follow that now awaits approval sets 6, and onRightButtonClick sends
					// nothing while it stays 6.
					relationValue = 6;
					mTopTitleMenu.createMenu(className, userName, relationValue);
					closeProgressDialog();
					
					break;
				} 

				default:   
				{
					Log.d("ProfileHandler-Not Working");
					closeProgressDialog();
				}
				}	
			}catch(Exception e){
				closeProgressDialog();
				Log.e("exception:"+e.getMessage(),e);
			}
		}
	}





	/**
	 * Handles the answer to the privacy agree request. On success it hides the privacy bar and
	 * reloads the profile, so counts and relation reflect the change.
	 */
	public class GrantFollow extends Handler {
		public void handleMessage(Message msg) {
			final int what = msg.what;
	
			try {
				switch (what) {
				
				case PuddingSettings.AGREE_PRIVACY_FOLLOW_SUCCESS : {
					Log.d("AGREE_PRIVACY_FOLLOW_SUCCESS");
					mPrivacyll.setVisibility(View.GONE);
					mProfileController = new ProfileController(new ProfileHandler());
					mProfileController.getProfile(userId);
					
					break;
				}
				case PuddingSettings.AGREE_PRIVACY_FOLLOW_FAIL : {
					Log.d("AGREE_PRIVACY_FOLLOW_FAIL");
					PuddingNetException e = (PuddingNetException) msg.obj;
					// On failure the exception goes to the shared handler and the dialog closes;
					// the bar stays visible so the user can try again.
					PuddingUtil.applyPuddingNetException(getApplicationContext(), -1,e);
					closeProgressDialog();
					break;
				}
				default: {
					Log.d("grantFollow-Not Working");
					closeProgressDialog();
				}
				}
				
			} catch (Exception e) {
				closeProgressDialog();
				Log.e("exception:" + e.getMessage(), e);
			}
	
		}
	
	}



/**
 * Handles the answer to the privacy reject request. On success it clears the follow-request state
 * and hides the bar without reloading the profile.
 */
public class RejectFollow extends Handler {
	public void handleMessage(Message msg) {
		final int what = msg.what;

		try {
			switch (what) {
			
			case PuddingSettings.REJECT_PRIVACY_FOLLOW_SUCCESS : {
				Log.d("REJECT_PRIVACY_FOLLOW_SUCCESS");

				// Clearing these keeps a later initImage call, for example after an unblock or
				// resume, from showing the bar again before new data arrives.
				detectFollowRequested = false;
				relation = "";
				
				mPrivacyll.setVisibility(View.GONE);
				closeProgressDialog();
				break;
			}
			case PuddingSettings.REJECT_PRIVACY_FOLLOW_FAIL : {
				Log.d("REJECT_PRIVACY_FOLLOW_FAIL");
				PuddingNetException e = (PuddingNetException) msg.obj;
				PuddingUtil.applyPuddingNetException(getApplicationContext(), -1,e);
				closeProgressDialog();
				break;
			}
			default: {
				Log.d("rejectFollow-Not Working");
				closeProgressDialog();
			}
			}
			
		} catch (Exception e) {
			closeProgressDialog();
			Log.e("exception:" + e.getMessage(), e);
		}

	}

}



}
