/*
 * A title bar placed at the top of each screen, set up at runtime by passing a screen name string
 * to createMenu or createEmotionMenu. Those methods look up the child buttons and title text by
 * resource id and cache them in fields, then a long chain of exact string comparisons picks the
 * title text, which buttons are visible and how the right button is styled. The cached fields are
 * shared with hideRightAction, showRightAction and setLeftNewsCnt, so a create call must run first
 * or those calls find null fields. Taps on the two action buttons come back through onClick and
 * are forwarded by id to the registered OnTopTitleAreaClickListener.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.EmotionSelectActivity;
import com.eltarix.pudding.FollowRequestActivity;
import com.eltarix.pudding.R;
import com.eltarix.pudding.util.PLog;

public class TopTitleMenu extends RelativeLayout implements View.OnClickListener {
	private final static PLog Log = new PLog("TopTitleMenu");
	
	/**
	 * Used for string lookups and for decoding the emotion drawable through its resources.
	 */
	Context mContext						= null;
	/**
	 * The four widgets below stay null until a create method runs findViewById, which is why the
	 * show and hide helpers test for null.
	 */
	Button mTopLeftAction 					= null;
	Button mTopLeftCnt					= null;
	TextView mTopMenuTitle					= null;
	Button mTopRightAction					= null;
	
	/**
	 * Holds the screen name passed to the most recent createMenu or createEmotionMenu call.
	 */
	String mActivityClassName				= null;
	/**
	 * Only the six-argument createMenu looks these two up, and only the ProfileSettingActivity
	 * branch changes them.
	 */
	LinearLayout mTopLeftDummy				= null;
	RelativeLayout mTitleFrame				= null;

	/**
	 * Both color strings are assigned in every constructor, as Java requires for final fields that
	 * have no initializer.
	 */
	final String strColor;
	final String whiteStrColor;
	
	/**
	 * Callback for the two action buttons; onClick picks the method by the id of the tapped view.
	 */
	public static interface OnTopTitleAreaClickListener {
		void onLeftButtonClick(View  v);
		void onRightButtonClick(View v);
	}  
	
	/**
	 * Replaces any earlier listener; passing null makes button taps do nothing.
	 */
	public void setOnTopTitleAreaClickListener(OnTopTitleAreaClickListener listener)  {
		mOnTopTitleAreaClickListener = listener;
	}
	OnTopTitleAreaClickListener mOnTopTitleAreaClickListener = null;
	
	/**
	 * Each constructor also registers this layout as its own click listener, so taps on the bar
	 * itself reach onClick, which acts only on the two button ids.
	 */
	public TopTitleMenu(Context context) {
		super(context);
		strColor = "#0693b1";
		whiteStrColor = "#0693B1";
		mContext = context;
		setOnClickListener(this);
	}
	
	public TopTitleMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		strColor = "#0693b1";
		whiteStrColor = "#0693B1";
		mContext = context;
		setOnClickListener(this);
	}
	
	public TopTitleMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		strColor = "#0693b1";
		whiteStrColor = "#0693B1";
		mContext = context;
		setOnClickListener(this);
	}
	
	int mCurrentOpenedMenu = 0;
	
	/**
	 * Delegates with an empty title, which the title-checking branches treat like no title;
	 * TagListActivity, for example, then falls back to the R.string.Tag text.
	 */
	public void createMenu(String activityClassName) {
		createMenu(activityClassName,"");
	}

	/**
	 * INVISIBLE keeps the button's space in the layout, so the title does not shift; this does
	 * nothing if no create method has run yet.
	 */
	public void hideRightAction()  {
		if (mTopRightAction != null) {
			mTopRightAction.setVisibility(View.INVISIBLE);
		}
	}

	public void showRightAction()  {
		if (mTopRightAction != null) {
			mTopRightAction.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Acts only while the left button is visible: a count of 0 hides the badge, and any other
	 * value, negative included, is shown as text, e.g. 7 becomes "7". Only mTopLeftAction is
	 * null-checked, so mTopLeftCnt must already have been looked up by a create method.
	 */
	public void setLeftNewsCnt(int newsCnt)  {
		if ((mTopLeftAction != null)&&(mTopLeftAction.getVisibility() == View.VISIBLE)) {
			if (newsCnt == 0) {
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			} else {
				// Only an INVISIBLE badge is turned on here, so a badge set to GONE by the
				// ProfileSettingActivity branch stays GONE.
				if (mTopLeftCnt.getVisibility() == View.INVISIBLE)	{
					mTopLeftCnt.setVisibility(View.VISIBLE);
				}
				mTopLeftCnt.setText(String.valueOf(newsCnt));
			}
		} 	
	}  

	/**
	 * Only the name "TimeLineSideActivity" does anything beyond the view lookups and clearing the
	 * title background. That branch hides all three buttons and shows an emotion image chosen by
	 * eCode from the drawables of packageName.
	 */
	public void createEmotionMenu(String activityClassName,String titleName,int eCode,String packageName)  {
		mActivityClassName = activityClassName;
        mTopLeftAction = (Button)findViewById(R.id.btn_topLeftAction);
        mTopLeftCnt = (Button)findViewById(R.id.btn_topLeftCnt);
        mTopMenuTitle = (TextView)findViewById(R.id.tv_topMenuTitle);
        
        mTopRightAction = (Button)findViewById(R.id.btn_topRightAction);
		mTopMenuTitle.setBackgroundDrawable(null);
		if (activityClassName.equals("TimeLineSideActivity") == true) {
			mTopMenuTitle.setText(mContext.getString(R.string.Timeline));
			if (titleName != null&&titleName.length() > 0) {
				mTopMenuTitle.setText(titleName);
			} else {
				mTopMenuTitle.setText("");
			}
			
			// Either widget being visible is enough to hide both, so the button and its badge
			// never end up half shown.
			if (mTopLeftAction.getVisibility() == View.VISIBLE||mTopLeftCnt.getVisibility() == View.VISIBLE) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
			
			ImageView mEmotion = (ImageView)findViewById(R.id.iv_emotionView);
			// drawable name is the emotion code padded to two digits
			String rcode;
			// For example, eCode 3 gives "vi_feel02_03" and eCode 12 gives "vi_feel02_12".
			if (eCode < 10) {
				rcode = "vi_feel02_0"+eCode;
			}
			else {
				rcode = "vi_feel02_"+eCode;
			}
			// getIdentifier returns 0 when packageName has no drawable of that name;
			// decodeResource then gives null, and the getWidth call below throws.
			int lid = getResources().getIdentifier(rcode, "drawable", packageName);
			Bitmap emotionBitmap = BitmapFactory.decodeResource(mContext.getResources(), lid);
			int eWidth = emotionBitmap.getWidth();
			int eHeight = emotionBitmap.getHeight();
			mEmotion.setVisibility(View.VISIBLE);
			// A scale factor of 1 keeps the decoded width and height unchanged.
			emotionBitmap =	Bitmap.createScaledBitmap(emotionBitmap, eWidth*1, eHeight*1, false);
			mEmotion.setImageBitmap(emotionBitmap);
			// CENTER_CROP fills the image view and crops whatever overflows on the longer side.
			mEmotion.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }
  }

	/**
	 * Defaults used by the shorter overloads: ridx and lidx are 0 and both button flags are false.
	 * With ridx 0, ProfileMainActivity shows the settings icon.
	 */
	public void createMenu(String activityClassName,String titleName) {
		createMenu(activityClassName,titleName,0,0,false,false);
	}

	public void createMenu(String activityClassName, String titleName, boolean isLeftBtnOn, boolean isRightBtnOn)  {
		createMenu(activityClassName,titleName, 0, 0, isLeftBtnOn, isRightBtnOn);
	}

	public void createMenu(String activityClassName, String titleName, int ridx) {
		createMenu(activityClassName, titleName, ridx, 0, false, false);
	}
	
	/**
	 * The views are looked up again on every call, so the bar can be reconfigured later. Each
	 * branch sets only some properties, so text, backgrounds, padding and layout params left by an
	 * earlier call stay unless the new branch overrides them. Names are matched with
	 * case-sensitive equals and the first match wins; a null name throws on the first comparison.
	 */
	public void createMenu(String activityClassName, String titleName, int ridx, int lidx, boolean isLeftBtnOn, boolean isRightBtnOn) {
		mActivityClassName = activityClassName;
		mTopLeftAction = (Button) findViewById(R.id.btn_topLeftAction);
		mTopLeftCnt = (Button) findViewById(R.id.btn_topLeftCnt);
		mTopMenuTitle = (TextView) findViewById(R.id.tv_topMenuTitle);
		mTopRightAction = (Button) findViewById(R.id.btn_topRightAction);
		mTopLeftDummy = (LinearLayout) findViewById(R.id.ll_topLeftDummy);
		mTitleFrame = (RelativeLayout) findViewById(R.id.rl_titleFrame);
		// Clears any logo image from a previous call; the branches that want the logo set it again
		// below.
		mTopMenuTitle.setBackgroundDrawable(null);
		// The badge is updated before the branches change visibility, so it only takes effect if
		// the left button is already visible from the layout or an earlier call.
		if (lidx != 0) {
			setLeftNewsCnt(lidx);
		}
		// The main timeline shows a logo image in place of title text and both action buttons.
		if (activityClassName.equals("TimeLineActivity")) {
			mTopMenuTitle.setText("");
			mTopMenuTitle.setBackgroundResource(R.drawable.puddingto_title);
			// If the button is VISIBLE and the badge is GONE, neither test is true and the badge
			// stays GONE. If the button is INVISIBLE, both are made visible.
			if (mTopLeftAction.getVisibility() == View.INVISIBLE || mTopLeftCnt.getVisibility() == View.INVISIBLE) {
				mTopLeftAction.setVisibility(View.VISIBLE);
				mTopLeftCnt.setVisibility(View.VISIBLE);
			}
			// Registering again just replaces the same listener, so repeated createMenu calls are
			// harmless here.
			mTopLeftAction.setOnClickListener(this);
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
			}
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("TimeLineSideActivity")) {
			// A null or empty title leaves the title blank.
			if ((titleName != null) && (titleName.length() > 0)) {
				mTopMenuTitle.setText(titleName);
			} else {
				mTopMenuTitle.setText("");
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("CommentActivity")) {
			mTopMenuTitle.setText(mContext.getString(R.string.Comment));
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("LikeActivity")) {
			mTopMenuTitle.setText(mContext.getString(R.string.Like));
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("PhotoReportActivity")) {
			mTopMenuTitle.setText(mContext.getString(R.string.ReasonForReporting));
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("TagListActivity")) {
			if ((titleName != null) && (titleName.length() > 0)) {
				mTopMenuTitle.setText(titleName);
			} else {
				mTopMenuTitle.setText(mContext.getString(R.string.Tag));
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			// isRightBtnOn decides between a search-icon right button and a hidden one.
			if (isRightBtnOn) {
				if (mTopRightAction.getVisibility() == View.INVISIBLE) {
					mTopRightAction.setVisibility(View.VISIBLE);
				}
				mTopRightAction.setText("");
				mTopRightAction.setBackgroundResource(R.drawable.btn_top_search);
				mTopRightAction.setOnClickListener(this);
			} else {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("MusicTagListActivity")) {
			if ((titleName != null) && (titleName.length() > 0)) {
				// The cut applies from 12 characters up: a 15-character name becomes 12 characters
				// plus "...", and a name of exactly 12 characters also gains the "...".
				if (titleName.length() >= 12) {
					titleName = titleName.substring(0, 12) + "...";
				}
				mTopMenuTitle.setText(titleName);
			} else {
				mTopMenuTitle.setText(mContext.getString(R.string.Tag));
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (isRightBtnOn) {
				if (mTopRightAction.getVisibility() == View.INVISIBLE) {
					mTopRightAction.setVisibility(View.VISIBLE);
				}
				mTopRightAction.setText("");
				mTopRightAction.setBackgroundResource(R.drawable.btn_top_search);
				mTopRightAction.setOnClickListener(this);
			} else {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("TagSearchActivity") || activityClassName.equals("TagArtistSearchActivity")) {
			if ((titleName != null) && (titleName.length() > 0)) {
				mTopMenuTitle.setText(titleName);
			} else {
				mTopMenuTitle.setText(mContext.getString(R.string.TagSearch));
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
			mTopRightAction.setText("");
			mTopRightAction.setBackgroundResource(R.drawable.btn_top_search);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("LocationSearchActivity")) {
			if ((titleName != null) && (titleName.length() > 0)) {
				mTopMenuTitle.setText(titleName);
			} else {
				mTopMenuTitle.setText(mContext.getString(R.string.LocationSearch));
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("MyPicturePrivacyActivity")) {
			// setText with a resource id gives the same text as setText with getString on that id.
			mTopMenuTitle.setText(R.string.Privacy);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("MutualFriendsActivity")) {
			mTopMenuTitle.setText(R.string.modify_friends_title);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("NewhereActivity")) {
			if ((titleName != null) && (titleName.length() > 0)) {
				mTopMenuTitle.setText(titleName);
			} else {
				mTopMenuTitle.setText(mContext.getString(R.string.Newhere));
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("StartRecommendationFriendsActivity")) {
			mTopMenuTitle.setText(mContext.getString(R.string.StartRecommendationFriends));
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			// The listener is also registered unconditionally below, which covers a right button
			// that was already visible and skipped this block.
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
				mTopRightAction.setOnClickListener(this);
			}
			mTopRightAction.setText(R.string.common_complete);
			// setPadding takes pixels, so this is 20 px on each side regardless of screen density.
			mTopRightAction.setPadding(20, 0, 20, 0);
			mTopRightAction.invalidate();
			mTopRightAction.setTextColor(Color.parseColor("#0693B1"));
			mTopRightAction.setBackgroundResource(R.drawable.bg_white_btn_bg);
			// Removes any compound icon left by an earlier configuration, such as the next arrow
			// set in the ImageFilterActivity branch.
			mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("MyLocationActivity")) {
			mTopMenuTitle.setText(R.string.MyLocation);
			// These tab-style screens show the left button with its badge and leave the right
			// button's visibility as it was, only attaching listeners.
			if ((mTopLeftAction.getVisibility() == View.INVISIBLE) || (mTopLeftCnt.getVisibility() == View.INVISIBLE)) {
				mTopLeftAction.setVisibility(View.VISIBLE);
				mTopLeftCnt.setVisibility(View.VISIBLE);
			}
			mTopLeftAction.setOnClickListener(this);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("PopularActivity")) {
			mTopMenuTitle.setText(R.string.Popular);
			if ((mTopLeftAction.getVisibility() == View.INVISIBLE) || (mTopLeftCnt.getVisibility() == View.INVISIBLE)) {
				mTopLeftAction.setVisibility(View.VISIBLE);
				mTopLeftCnt.setVisibility(View.VISIBLE);
			}
			mTopLeftAction.setOnClickListener(this);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("PopularActivity2")) {
			mTopMenuTitle.setText(R.string.Popular);
			if ((mTopLeftAction.getVisibility() == View.INVISIBLE) || (mTopLeftCnt.getVisibility() == View.INVISIBLE)) {
				mTopLeftAction.setVisibility(View.VISIBLE);
				mTopLeftCnt.setVisibility(View.VISIBLE);
			}
			mTopLeftAction.setOnClickListener(this);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("PuddingCameraPopularActivity")) {
			// The exact title "PUDDINGCAMERA" switches to the logo with all buttons hidden; any
			// other title, null included, gives the Popular layout.
			if ((titleName != null) && (titleName.equals("PUDDINGCAMERA"))) {
				mTopMenuTitle.setText("");
				mTopMenuTitle.setBackgroundResource(R.drawable.puddingto_title);
				if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
					mTopLeftAction.setVisibility(View.INVISIBLE);
					mTopLeftCnt.setVisibility(View.INVISIBLE);
				}
				if (mTopRightAction.getVisibility() == View.VISIBLE) {
					mTopRightAction.setVisibility(View.INVISIBLE);
				}
			} else {
				mTopMenuTitle.setText(R.string.Popular);
				if ((mTopLeftAction.getVisibility() == View.INVISIBLE) || (mTopLeftCnt.getVisibility() == View.INVISIBLE)) {
					mTopLeftAction.setVisibility(View.VISIBLE);
					mTopLeftCnt.setVisibility(View.VISIBLE);
				}
				mTopLeftAction.setOnClickListener(this);
				mTopRightAction.setOnClickListener(this);
			}
		} else if (activityClassName.equals("MyFriendsActivity")) {
			mTopMenuTitle.setText(R.string.MyFriends);
			if ((mTopLeftAction.getVisibility() == View.INVISIBLE) || (mTopLeftCnt.getVisibility() == View.INVISIBLE)) {
				mTopLeftAction.setVisibility(View.VISIBLE);
				mTopLeftCnt.setVisibility(View.VISIBLE);
			}
			mTopLeftAction.setOnClickListener(this);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("MutualFriendsActivity")) {
			mTopMenuTitle.setText(R.string.modify_friends_title);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("RecommendationFriendsActivity")) {
			mTopMenuTitle.setText(R.string.RecommendationFriends);
			if ((mTopLeftAction.getVisibility() == View.INVISIBLE) || (mTopLeftCnt.getVisibility() == View.INVISIBLE)) {
				mTopLeftAction.setVisibility(View.VISIBLE);
				mTopLeftCnt.setVisibility(View.VISIBLE);
			}
			mTopLeftAction.setOnClickListener(this);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("ProfileSettingActivity")) {
			mTopMenuTitle.setText(R.string.ProfileSetting);
			// The left button is restyled as a text button with an icon, and the badge is set to
			// GONE so it takes no space beside it.
			if (mTopLeftAction.getVisibility() == View.INVISIBLE) {
				mTopLeftAction.setVisibility(View.VISIBLE);
			}
			mTopLeftCnt.setVisibility(View.GONE);
			mTopLeftAction.setOnClickListener(this);
			// The right button's listener is attached only if it was visible, and the button is
			// then hidden.
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
				mTopRightAction.setOnClickListener(this);
			}
			// Centers the title frame's content and shifts it by 12 px of left padding.
			mTitleFrame.setGravity(Gravity.CENTER);
			mTitleFrame.setPadding(12, 0, 0, 0);
			// Unqualified LayoutParams resolves to RelativeLayout.LayoutParams, inherited as a
			// member class through the superclass.
			mTopLeftDummy.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mTopLeftAction.setText(R.string.setting_suggestion);
			mTopLeftAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_suggest, 0, 0, 0);
			mTopLeftAction.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mTopLeftAction.setTextColor(Color.parseColor("#0693B1"));
			mTopLeftAction.setBackgroundResource(R.drawable.bg_white_btn_bg);

			mTopLeftAction.setOnClickListener(this);
		} else if (activityClassName.equals("IntroduceActivity")) {
			mTopMenuTitle.setText(R.string.Introduce);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("EditProfileActivity")) {
			mTopMenuTitle.setText(R.string.EditProfile);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
				mTopRightAction.setOnClickListener(this);
			}
			mTopRightAction.setText(R.string.common_save);
			mTopRightAction.setPadding(20, 0, 20, 0);
			mTopRightAction.invalidate();
			mTopRightAction.setTextColor(Color.parseColor("#0693B1"));
			mTopRightAction.setBackgroundResource(R.drawable.bg_white_btn_bg);
			mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("TwitterLoginActivity")) {
			// Calling equals on the literal avoids a NullPointerException when titleName is null.
			if ("Tumblr".equals(titleName)) {
				mTopMenuTitle.setText("Tumblr");
			} else {
				mTopMenuTitle.setText(R.string.TwitterLoginActivity);
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
				mTopRightAction.setOnClickListener(this);
			}
			mTopRightAction.setText(R.string.common_complete);
			mTopRightAction.setPadding(20, 0, 20, 0);
			mTopRightAction.invalidate();
			mTopRightAction.setTextColor(Color.parseColor("#0693B1"));
			mTopRightAction.setBackgroundResource(R.drawable.bg_white_btn_bg);
			mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTopRightAction.setOnClickListener(this);
		} else if ((activityClassName.equals("ExternalServiceActivity")) || (activityClassName.equals("ExtenalserviceNativeActivity"))) {
			mTopMenuTitle.setText(R.string.ExternalService);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("NotificationSettingActivity")) {
			mTopMenuTitle.setText(R.string.NotificationSetting);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
				mTopRightAction.setOnClickListener(this);
			}
			mTopRightAction.setText(R.string.common_save);
			mTopRightAction.setPadding(20, 0, 20, 0);
			mTopRightAction.invalidate();
			mTopRightAction.setTextColor(Color.parseColor("#0693B1"));
			mTopRightAction.setBackgroundResource(R.drawable.bg_white_btn_bg);
			mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("FindFriendsImprovementActivity")) {
			mTopMenuTitle.setText(R.string.FindFriends);
			if ((mTopLeftAction.getVisibility() == View.INVISIBLE) || (mTopLeftCnt.getVisibility() == View.INVISIBLE)) {
				mTopLeftAction.setVisibility(View.VISIBLE);
				mTopLeftCnt.setVisibility(View.VISIBLE);
			}
			mTopLeftAction.setOnClickListener(this);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("SNSActivity")) {
			mTopMenuTitle.setText(R.string.setting_suggestion);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("BlockManagementActivity")) {
			mTopMenuTitle.setText(R.string.BlockManagement);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("AroundMeActivity")) {
			mTopMenuTitle.setText(R.string.AroundMe);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("OriginalPhotoActivity")) {
			mTopMenuTitle.setText(R.string.OriginalPhoto);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("LoginInfoActivity")) {
			mTopMenuTitle.setText(R.string.LoginInfo);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("ProfileMainActivity")) {
			// This screen cuts from 12 characters up to the first 10 plus "...", e.g. a
			// 12-character name becomes 13 characters.
			String title = titleName;
			if ((title != null) && (!"".equals(title))) {
				if (title.length() >= 12) {
					title = title.substring(0, 10) + "...";
				}
			} else {
				title = mContext.getString(R.string.Profile);
			}
			mTopMenuTitle.setText(title);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
			}
			// ridx picks the right button: 0 shows the settings icon, 2 shows the follow-now
			// label, 5 and 6 both show the follow-requested label on a dimmed background, and any
			// other value shows the follow label.
			if (ridx == 0) {
				mTopRightAction.setBackgroundResource(R.drawable.btn_topsetting);
				mTopRightAction.setText("");
			} else if (ridx == 2) {
				mTopRightAction.setText(mContext.getString(R.string.profile_follow_now));
				mTopRightAction.setTextColor(Color.parseColor("#FFFFFF"));
				mTopRightAction.setBackgroundResource(R.drawable.blue_btn_bg3);
				mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if (ridx == 6) {
				mTopRightAction.setText(mContext.getString(R.string.profile_follow_requested));
				mTopRightAction.setTextColor(Color.parseColor("#FFFFFF"));
				mTopRightAction.setBackgroundResource(R.drawable.bluedim_btn_bg3);
				mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if (ridx == 5) {
				mTopRightAction.setText(mContext.getString(R.string.profile_follow_requested));
				mTopRightAction.setTextColor(Color.parseColor("#FFFFFF"));
				mTopRightAction.setBackgroundResource(R.drawable.bluedim_btn_bg3);
				mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				// A leading space is put in front of the follow text.
				String txt = " " + mContext.getString(R.string.profile_follow);
				mTopRightAction.setText(txt);
				mTopRightAction.setTextColor(Color.parseColor("#0693b1"));
				mTopRightAction.setBackgroundResource(R.drawable.white_btn_bg3);
			}
			mTopRightAction.invalidate();
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("ProfileFriendsActivity")) {
			String title = titleName;
			if ((title != null) && (!"".equals(title))) {
				mTopMenuTitle.setText(title);
			} else {
				mTopMenuTitle.setText(R.string.profile_follow);
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
			}
			// ridx 0 and any other value select different labels, and both get the same blue
			// background set below.
			if (ridx == 0) {
				mTopRightAction.setText("abc");
				mTopRightAction.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				mTopRightAction.setText(R.string.profile_new);
				mTopRightAction.setTextColor(Color.parseColor("#FFFFFF"));
			}
			mTopRightAction.invalidate();
			mTopRightAction.setBackgroundResource(R.drawable.bg_blue_btn_bg);
			mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("ProfileTagActivity")) {
			mTopMenuTitle.setText(R.string.ProfileTag);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("GalleryAlbumActivity")) {
			mTopMenuTitle.setText(R.string.Gallery);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("GalleryPhotoActivity")) {
			String title = titleName;
			// A null title shows as empty text, since TextView treats null text as empty.
			mTopMenuTitle.setText(title);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("NewsActivity")) {
			mTopMenuTitle.setText(R.string.News);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			// The listener is attached only on the path that hides the right button.
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
				mTopRightAction.setOnClickListener(this);
			}
		} else if (activityClassName.equals("POIPickerActivity")) {
			mTopMenuTitle.setText(R.string.POIPicker);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
				mTopRightAction.setOnClickListener(this);
			}
			// The right button becomes a refresh icon with no text.
			mTopRightAction.invalidate();
			mTopRightAction.setText("");
			mTopRightAction.setBackgroundResource(R.drawable.bt_location_refresh);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("ImageFilterActivity")) {
			mTopMenuTitle.setText(R.string.ImageFilter);
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
				mTopRightAction.setOnClickListener(this);
			}
			// The arrow icon goes to the right of the text through the compound drawable's end
			// slot.
			mTopRightAction.setText("다음 ");
			mTopRightAction.setTextColor(Color.parseColor("#ffffff"));
			mTopRightAction.setBackgroundResource(R.drawable.bg_blue_btn_bg);
			mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_icon_next, 0);
			mTopRightAction.setOnClickListener(this);
			// Unlike the other branches, this one restyles the whole bar: its background, its own
			// layout params and the title text color. No branch resets these, so they persist
			// across later createMenu calls.
			setBackgroundResource(R.drawable.shooting_bar_bg);

			// The bar's layout params are replaced with LinearLayout params: full width and
			// content height.
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mTopMenuTitle.setTextColor(Color.parseColor("#000000"));
		} else if (activityClassName.equals("AutoCompleteSearchActivity")) {
			if ((titleName != null) && (titleName.length() > 0)) {
				mTopMenuTitle.setText(titleName);
			} else {
				// The fallback here is a literal string rather than a string resource.
				mTopMenuTitle.setText("Tag");
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("MusicArtistDetailActivity")) {
			if ((titleName != null) && (titleName.length() > 0)) {
				if (titleName.length() >= 12) {
					titleName = titleName.substring(0, 12) + "...";
				}
				mTopMenuTitle.setText(titleName);
			} else {
				mTopMenuTitle.setText("");
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.VISIBLE) {
				mTopRightAction.setVisibility(View.INVISIBLE);
			}
		} else if (activityClassName.equals("PhotoContentModifyActivity")) {
			// With a null or empty title, the previous title text is left in place.
			if ((titleName != null) && (titleName.length() > 0)) {
				mTopMenuTitle.setText(titleName);
			}
			if ((mTopLeftAction.getVisibility() == View.VISIBLE) || (mTopLeftCnt.getVisibility() == View.VISIBLE)) {
				mTopLeftAction.setVisibility(View.INVISIBLE);
				mTopLeftCnt.setVisibility(View.INVISIBLE);
			}
			if (mTopRightAction.getVisibility() == View.INVISIBLE) {
				mTopRightAction.setVisibility(View.VISIBLE);
				mTopRightAction.setOnClickListener(this);
			}
			mTopRightAction.setText(R.string.common_complete);
			mTopRightAction.setPadding(20, 0, 20, 0);
			mTopRightAction.invalidate();
			mTopRightAction.setTextColor(Color.parseColor("#0693B1"));
			mTopRightAction.setBackgroundResource(R.drawable.bg_white_btn_bg);
			mTopRightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals("PhotosDiscoveryActivity")) {
			mTopMenuTitle.setText(R.string.Trending);
			if ((mTopLeftAction.getVisibility() == View.INVISIBLE) || (mTopLeftCnt.getVisibility() == View.INVISIBLE)) {
				mTopLeftAction.setVisibility(View.VISIBLE);
				mTopLeftCnt.setVisibility(View.VISIBLE);
			}
			// The right button's text is cleared, and its visibility is left as it was.
			mTopRightAction.setText("");
			mTopLeftAction.setOnClickListener(this);
			mTopRightAction.setOnClickListener(this);
		} else if (activityClassName.equals(FollowRequestActivity.class.getSimpleName())) {
			mTopMenuTitle.setText(R.string.my_friends_follow_request_list_title);
			mTopLeftAction.setVisibility(View.INVISIBLE);
			mTopLeftCnt.setVisibility(View.INVISIBLE);
			mTopRightAction.setVisibility(View.INVISIBLE);
		} else if (activityClassName.equals(EmotionSelectActivity.class.getSimpleName())) {
			mTopMenuTitle.setText(R.string.feeling_title);
			mTopLeftAction.setVisibility(View.INVISIBLE);
			mTopLeftCnt.setVisibility(View.INVISIBLE);
			mTopRightAction.setVisibility(View.INVISIBLE);
		} else {
			mTopLeftAction.setVisibility(View.INVISIBLE);
			mTopLeftCnt.setVisibility(View.INVISIBLE);
			mTopRightAction.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
        // Taps are forwarded by id, and taps on any other view, including the bar itself, are
        // ignored. With no listener set, taps on the buttons are ignored too.
        final int viewId = v.getId();
        switch(viewId)
        {
	        case R.id.btn_topLeftAction:
	    		if (mOnTopTitleAreaClickListener != null) {
    				mOnTopTitleAreaClickListener.onLeftButtonClick(v);
    			}
	        	break;
		        case R.id.btn_topRightAction:
		    		if (mOnTopTitleAreaClickListener != null) {
	    				mOnTopTitleAreaClickListener.onRightButtonClick(v);
	    			}
		        	break;
        }
	}
}
