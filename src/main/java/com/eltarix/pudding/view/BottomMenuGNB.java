/*
 * Bottom navigation bar view whose child views come from a layout; init() must run first to look
 * them up and make this class their click listener. The current screen's simple class name is then
 * set so setCurrentActiveBgn can style the matching main menu. Tapping a main button opens or
 * closes its sub-menu row and resets sub-item styling. Tapping a sub-item fades its row in; the
 * fade's listener highlights the item at start, and at the end closes both rows and calls
 * goSubMenu, which starts the matching activity and stores the index in preferences. Badges, the
 * tag label, the suggest-friends overlay and the event info box are shown or hidden through public
 * methods that read and write preference flags.
 */
package com.eltarix.pudding.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.FindFriendsImprovementActivity;
import com.eltarix.pudding.MyFriendsActivity;
import com.eltarix.pudding.PhotosDiscoveryActivity;
import com.eltarix.pudding.PopularActivity2;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.RecommendationFriendsActivity;
import com.eltarix.pudding.TimeLineActivity;
import com.eltarix.pudding.data.PuddingAppInit;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.PLog;

import java.util.Calendar;

/**
 * Bottom navigation bar with two main menus. Photos has sub-items 1 to 3 (timeline, popular, my
 * place) and Friends has sub-items 4 to 6 (my friends, known friends, recommended). That 1 to 6
 * index (PuddingSettings.BOTTOM_GNB_SUB_MENU_*) is used for highlighting, for navigation and for
 * the value stored through PuddingPreference.setCurrentSelectedBottomGnb.
 */
public class BottomMenuGNB extends FrameLayout implements View.OnClickListener {

    private static final PLog Log = new PLog("BottomMenuGNB");

    /**
     * Context given to the constructor. It starts every activity launched from the bar, receives
     * the context-menu registration when it is an Activity, and is passed to the analytics call.
     */
    Context mContext = null;

    LinearLayout mBottomMainSection = null;

    RelativeLayout mBottomMainMenu = null;

    RelativeLayout mBottomSubMenuOfPhoto = null;

    RelativeLayout mBottomSubMenuOfFriend = null;

    Button mPhoto = null;

    ImageButton mPhotoGraphy = null;

    LinearLayout mFriendMenuButtonArea = null;

    Button mFriend = null;

    LinearLayout mTimeLineButtonSection = null;

    LinearLayout mPopularButtonSection = null;

    LinearLayout mMyPlaceButtonSection = null;

    Button mTimeLine = null;

    Button mPopular = null;

    Button mMyPlace = null;

    LinearLayout mMyFriendButtonSection = null;

    LinearLayout mKnownButtonSection = null;

    LinearLayout mRecommendButtonSection = null;

    Button mMyFriend = null;

    Button mKnowFriend = null;

    Button mRecommendFriend = null;

    LinearLayout mCurrentOpenedSubMenu = null;

    /**
     * Three-state values for the two "new" flags below. The flags are static, so one value is
     * shared by every bar instance for the life of the process.
     */
    public static final int SUB_NEW_BUTTON_SELECTED_ACTIVE = 1;
    public static final int SUB_NEW_BUTTON_SELECTED_DEACTIVE = -1;
    public static final int SUB_NEW_BUTTON_SELECTED_INIT = 0;
    static int mNewButtonMyFriendsSelected = SUB_NEW_BUTTON_SELECTED_INIT;
    static int mNewButtonKnownFriendsSelected = SUB_NEW_BUTTON_SELECTED_INIT;

    ImageView mFriendMainButtonNew = null;
    ImageView mMyFriendNew = null;
    ImageView mKnownFriendNew = null;

    ImageView mInfoEventView = null;

    TextView mTagMessageView;

    boolean mPhotoSubMenuOpened = false;

    boolean mFriendSubMenuOpened = false;

    /**
     * Simple class name of the hosting screen, matched by string in the highlight and layer
     * methods. It starts empty, and setCurrentActiveBgn calls equals on it without a null check,
     * so it must not be set to null before that call; the other readers check for null first.
     */
    String mCurrentActivityName = "";

    /**
     * Shared 100 ms fade from fully transparent to opaque used when a sub-menu row is opened.
     * fillAfter keeps the opaque end state. It is built in init(), so the toggle methods rely on
     * init() having run.
     */
    AlphaAnimation mAlpha = null;

    /**
     * These are looked up only inside showSuggestFriendLayer, so they stay null until that method
     * runs; hideSuggestFriendLayerView checks for that.
     */
    FrameLayout mSuggestFriendLayerArea = null;
    ImageView mSuggestFriendLayer = null;
    ImageButton mSuggestClose = null;

    public BottomMenuGNB(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Inflation constructor. It stores only the context; child views are not looked up until
     * init() is called after the layout's children exist.
     */
    public BottomMenuGNB(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    /**
     * Stores one of the SUB_NEW_BUTTON_SELECTED_* states in the shared static flag; the method
     * locks on the class.
     */
    public static synchronized void setNewButtonMyFriendsSelected(int flag) {
        mNewButtonMyFriendsSelected = flag;
    }

    public static synchronized void setNewButtonKnownFriendsSelected(int flag) {
        mNewButtonKnownFriendsSelected = flag;
    }

    public static int getNewButtonMyFriendsSelected() {
        return mNewButtonMyFriendsSelected;
    }

    public static int getNewButtonKnownFriendsSelected() {
        return mNewButtonKnownFriendsSelected;
    }

    /**
     * Must run before any method that touches child views. It builds mAlpha, caches each child
     * view by id, and registers this class on both each sub-item row container and the button
     * inside it, so a tap on either part reaches onClick. A missing id makes findViewById return
     * null, and the next setOnClickListener on that view throws NullPointerException.
     */
    public void init() {
        Log.d("init()");
        mAlpha = new AlphaAnimation(0, 1);
        mAlpha.setDuration(100);
        mAlpha.setFillAfter(true);
        mBottomMainSection = (LinearLayout) this.findViewById(R.id.ll_bottomMenuSection);
        mBottomMainMenu = (RelativeLayout) this.findViewById(R.id.ll_bottomMainMenu);
        mBottomSubMenuOfPhoto = (RelativeLayout) this.findViewById(R.id.ll_bottomSubMenuOfPhoto);
        mBottomSubMenuOfFriend = (RelativeLayout) this.findViewById(R.id.ll_bottomSubMenuOfFriend);
        mPhoto = (Button) this.findViewById(R.id.btn_photo);
        mPhotoGraphy = (ImageButton) this.findViewById(R.id.btn_photoGraphy);
        mFriendMenuButtonArea = (LinearLayout) findViewById(R.id.ll_friendMenuButtonArea);
        mFriend = (Button) findViewById(R.id.btn_friend);

        mTimeLineButtonSection = (LinearLayout) this.findViewById(R.id.ll_bottomTimelineButtonSection);
        mTimeLineButtonSection.setOnClickListener(this);
        mPopularButtonSection = (LinearLayout) this.findViewById(R.id.ll_bottomPopularButtonSection);
        mPopularButtonSection.setOnClickListener(this);
        mMyPlaceButtonSection = (LinearLayout) this.findViewById(R.id.ll_bottomMyPlaceButtonSection);
        mMyPlaceButtonSection.setOnClickListener(this);
        mTimeLine = (Button) this.findViewById(R.id.btn_timeLine);
        mPopular = (Button) this.findViewById(R.id.btn_popular);
        mMyPlace = (Button) this.findViewById(R.id.btn_myPlace);

        mMyFriendButtonSection = (LinearLayout) this.findViewById(R.id.ll_bottomMyFriendButtonSection);
        mMyFriendButtonSection.setOnClickListener(this);
        mKnownButtonSection = (LinearLayout) this.findViewById(R.id.ll_bottomMyKnownFriendButtonSection);
        mKnownButtonSection.setOnClickListener(this);
        mRecommendButtonSection = (LinearLayout) this
                .findViewById(R.id.ll_bottomRecommendFriendButtonSection);
        mRecommendButtonSection.setOnClickListener(this);
        mMyFriend = (Button) this.findViewById(R.id.btn_myFriend);
        mKnowFriend = (Button) this.findViewById(R.id.btn_knownFriend);
        mRecommendFriend = (Button) this.findViewById(R.id.btn_recommendFriend);

        mPhoto.setOnClickListener(this);
        mPhotoGraphy.setOnClickListener(this);
        mFriend.setOnClickListener(this);
        mFriendMenuButtonArea.setOnClickListener(this);
        // Making the area clickable lets taps outside the inner Friend button still reach onClick
        // under the area's own id.
        mFriendMenuButtonArea.setClickable(true);

        mTimeLine.setOnClickListener(this);
        mPopular.setOnClickListener(this);
        mMyPlace.setOnClickListener(this);
        mMyFriend.setOnClickListener(this);
        mKnowFriend.setOnClickListener(this);
        mRecommendFriend.setOnClickListener(this);

        mFriendMainButtonNew = (ImageView) findViewById(R.id.iv_FriendMainButtonNew);
        mMyFriendNew = (ImageView) findViewById(R.id.iv_myFriendNew);
        mKnownFriendNew = (ImageView) findViewById(R.id.iv_knownFriendNew);

        // The camera button is registered for a context menu so onClick can open it with
        // showContextMenu. The hosting Activity's context-menu callbacks supply the menu items.
        // When the context is not an Activity, nothing is registered.
        if (mContext instanceof Activity) {
            ((Activity) mContext).registerForContextMenu(mPhotoGraphy);
        }

        // showInfoEventView and hideInfoEventView read this view without a null check, so init()
        // must have run before either is called.
        mInfoEventView = (ImageView) findViewById(R.id.iv_infobox);

    }

    /**
     * Shows the app-init tag as "#tag" on the timeline once per distinct tag. The tag is saved as
     * soon as it is shown, so a later call with the same tag skips the whole block. Example: saved
     * "a", new tag "b", screen TimeLineActivity: the label shows "#b" and "b" is saved. Missing
     * init info, a null or empty tag, or an unchanged tag leave the label as it is. A changed tag
     * on any other screen hides the label without saving it, so it can still appear later on the
     * timeline.
     */
    public void showTagLayer() {

        // Tag Name
        mTagMessageView = (TextView) findViewById(R.id.tv_tagMessage);
        PuddingAppInit init = PuddingSettings.getPuddingAppInitInfo();

        if (init != null) {
            String newTagName = init.getTag();

            Log.d("appInitInfo", "Tag=>" + init.getTag());
            if (newTagName != null && !newTagName.equals("")) {
                String oldTagName = PuddingPreference.getNewTagMessageForLayer();

                // 태그가 달라졌을때
                if (oldTagName == null || !oldTagName.equals(newTagName)) {
                    // 현재화면이 타임라인 일때만 보여준다.
                    if (getmCurrentActivityName() != null
                            && getmCurrentActivityName().equals("TimeLineActivity")) {

                        mTagMessageView.setVisibility(View.VISIBLE);
                        mTagMessageView.setText("#" + newTagName);
                        PuddingPreference.setNewTagMessageForLayer(newTagName);
                        // Tapping the label opens the discovery screen and hides the label. The
                        // preference is not touched here because the tag was saved when it was
                        // shown.
                        mTagMessageView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext,
                                        PhotosDiscoveryActivity.class);
                                mContext.startActivity(intent);

                                hideNewTagLayerView();

                            }
                        });
                    } else {
                        mTagMessageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The null checks in these six badge methods turn each call into a no-op until init() has
     * looked up the badge views.
     */
    public void showMyFriendNewButton() {
        if (mMyFriendNew != null) {
            mMyFriendNew.setVisibility(View.VISIBLE);
        }
    }

    public void hideMyFriendNewButton() {
        if (mMyFriendNew != null) {
            mMyFriendNew.setVisibility(View.GONE);
        }
    }

    public void showKnownFriendNewButton() {
        if (mKnownFriendNew != null) {
            mKnownFriendNew.setVisibility(View.VISIBLE);
        }
    }

    public void hideKnownFriendNewButton() {
        if (mKnownFriendNew != null) {
            mKnownFriendNew.setVisibility(View.GONE);
        }
    }

    public void showFriendMainButtonNewButton() {
        if (mFriendMainButtonNew != null) {
            mFriendMainButtonNew.setVisibility(View.VISIBLE);
        }
    }

    public void hideFriendMainButtonNewButton() {
        if (mFriendMainButtonNew != null) {
            mFriendMainButtonNew.setVisibility(View.GONE);
        }
    }

    /**
     * One-time suggest-friends overlay shown only on the timeline while the preference flag is
     * unset. Tapping the image (which opens the recommendation screen), tapping close, or
     * dismissing through hideSuggestFriendLayerView all set the flag, so every later call does
     * nothing. The image depends on the language: "ko" and "ja" each have their own drawable, and
     * every other language uses the third. getCurrentLanguage must not return null, because equals
     * is called on its result.
     */
    private void showSuggestFriendLayer() {
        boolean isShow = PuddingPreference.isSuggestFriendLayer();

        if (!isShow) {
            mSuggestFriendLayerArea = (FrameLayout) findViewById(R.id.fl_suggestFriendLayerArea);
            mSuggestFriendLayer = (ImageView) findViewById(R.id.iv_suggestFriendLayer);
            mSuggestClose = (ImageButton) findViewById(R.id.iv_close);

            if (getmCurrentActivityName() != null
                    && getmCurrentActivityName().equals("TimeLineActivity")) {
                mSuggestFriendLayerArea.setVisibility(View.VISIBLE);
                String currentLang = PuddingSettings.getCurrentLanguage();

                if (currentLang.equals("ko")) {
                    mSuggestFriendLayer.setImageResource(R.drawable.layer_new_friend_android01);
                } else if (currentLang.equals("ja")) {
                    mSuggestFriendLayer.setImageResource(R.drawable.layer_new_friend_android03);
                } else {
                    mSuggestFriendLayer.setImageResource(R.drawable.layer_new_friend_android02);
                }
                mSuggestFriendLayer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                RecommendationFriendsActivity.class);
                        // CLEAR_TOP brings an existing RecommendationFriendsActivity in the task
                        // to the front and finishes the activities above it, instead of stacking
                        // another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                        mSuggestFriendLayerArea.setVisibility(View.GONE);
                        PuddingPreference.setSuggestFriendLayer(true);
                    }
                });
                mSuggestClose.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mSuggestFriendLayerArea.setVisibility(View.GONE);
                        PuddingPreference.setSuggestFriendLayer(true);
                    }
                });
            } else {
                mSuggestFriendLayerArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 현재 Activity 정보 Setting
     * 
     * @param className
     */
    public void setCurrentActivityName(String className) {
        this.mCurrentActivityName = className;
    }

    /**
     * Activity 별로 GNB 의 Active 상태를 설정함
     */
    public void setCurrentActiveBgn() {
        if (mCurrentActivityName.equals("TimeLineActivity")) {
            activePhotosMenu();
            deActiveFriendsMenu();
            PuddingPreference.setCurrentSelectedBottomGnb(PuddingSettings.BOTTOM_GNB_SUB_MENU_TIMELINE);
        } else if (mCurrentActivityName.equals("PopularActivity2")) {
            activePhotosMenu();
            deActiveFriendsMenu();
            PuddingPreference.setCurrentSelectedBottomGnb(PuddingSettings.BOTTOM_GNB_SUB_MENU_POPULAR);
        } else if (mCurrentActivityName.equals("MyLocationActivity")) {
            activePhotosMenu();
            deActiveFriendsMenu();
            PuddingPreference.setCurrentSelectedBottomGnb(PuddingSettings.BOTTOM_GNB_SUB_MENU_MYPLACE);
        } else if (mCurrentActivityName.equals("MyFriendsActivity")) {
            activeFriendsMenu();
            deActivePhotosMenu();
            PuddingPreference.setCurrentSelectedBottomGnb(PuddingSettings.BOTTOM_GNB_SUB_MENU_MYFRIEND);
        } else if (mCurrentActivityName.equals("FindFriendsImprovementActivity")) {
            activeFriendsMenu();
            deActivePhotosMenu();
            PuddingPreference.setCurrentSelectedBottomGnb(PuddingSettings.BOTTOM_GNB_SUB_MENU_KNOWNFRIEND);
        } else if (mCurrentActivityName.equals("RecommendationFriendsActivity")) {
            activeFriendsMenu();
            deActivePhotosMenu();
            PuddingPreference.setCurrentSelectedBottomGnb(PuddingSettings.BOTTOM_GNB_SUB_MENU_RECOMENDFRIEND);
        } else {
            // For any other screen nothing is saved; the index saved earlier decides instead. A
            // value of 3 or less (including 0 or negative) keeps Photos active, and anything above
            // 3 activates Friends.
            int selectedBottomGNB = PuddingPreference.getCurrentSelectedBottomGnb();
            if (selectedBottomGNB <= 3) {
                activePhotosMenu();
                deActiveFriendsMenu();
            } else {
                activeFriendsMenu();
                deActivePhotosMenu();
            }

        }

    }

    /**
     * Highlights the sub-item for the current screen name when it is one of the six known names.
     * Otherwise it highlights the saved index if it is positive; 0 or less highlights nothing.
     * Unlike setCurrentActiveBgn it only reads the preference and never writes it.
     */
    private void setSelectedMenu() {
        int currentSelectedBottomGnb = PuddingPreference.getCurrentSelectedBottomGnb();
        if (mCurrentActivityName != null) {
            if (mCurrentActivityName.equals("TimeLineActivity")) {
                showCurrentSeleectedMenu(PuddingSettings.BOTTOM_GNB_SUB_MENU_TIMELINE);
            } else if (mCurrentActivityName.equals("PopularActivity2")) {
                showCurrentSeleectedMenu(PuddingSettings.BOTTOM_GNB_SUB_MENU_POPULAR);
            } else if (mCurrentActivityName.equals("MyLocationActivity")) {
                showCurrentSeleectedMenu(PuddingSettings.BOTTOM_GNB_SUB_MENU_MYPLACE);
            } else if (mCurrentActivityName.equals("MyFriendsActivity")) {
                showCurrentSeleectedMenu(PuddingSettings.BOTTOM_GNB_SUB_MENU_MYFRIEND);
            } else if (mCurrentActivityName.equals("FindFriendsImprovementActivity")) {
                showCurrentSeleectedMenu(PuddingSettings.BOTTOM_GNB_SUB_MENU_KNOWNFRIEND);
            } else if (mCurrentActivityName.equals("RecommendationFriendsActivity")) {
                showCurrentSeleectedMenu(PuddingSettings.BOTTOM_GNB_SUB_MENU_RECOMENDFRIEND);
            } else if (currentSelectedBottomGnb > 0) {
                showCurrentSeleectedMenu(currentSelectedBottomGnb);
            }
        } else {
            if (currentSelectedBottomGnb > 0) {
                showCurrentSeleectedMenu(currentSelectedBottomGnb);
            }
        }
    }

    /**
     * Resets all six sub-items to the normal color and 15 sp, then reapplies the single current
     * highlight through setSelectedMenu. The main-button taps in onClick call this so an opened
     * row shows which item is current.
     */
    private void initSeleectedMenu() {
        PuddingPreference.getCurrentSelectedBottomGnb();

        mTimeLine.setTextColor(Color.parseColor("#634545"));
        mTimeLine.setTextSize(15.0f);
        mPopular.setTextColor(Color.parseColor("#634545"));
        mPopular.setTextSize(15.0f);
        mMyPlace.setTextColor(Color.parseColor("#634545"));
        mMyPlace.setTextSize(15.0f);
        mMyFriend.setTextColor(Color.parseColor("#634545"));
        mMyFriend.setTextSize(15.0f);
        mKnowFriend.setTextColor(Color.parseColor("#634545"));
        mKnowFriend.setTextSize(15.0f);
        mRecommendFriend.setTextColor(Color.parseColor("#634545"));
        mRecommendFriend.setTextSize(15.0f);

        setSelectedMenu();
    }

    /**
     * Only adds the highlight (highlight color, 16 sp) to the one item for the index and never
     * clears the others. A reset such as initSeleectedMenu has to come first to leave just one
     * item highlighted. An index outside the six constants changes nothing. The preference read
     * here only feeds the log.
     */
    private void showCurrentSeleectedMenu(int index) {
        int currentSelectedBottomGnb = PuddingPreference.getCurrentSelectedBottomGnb();
        Log.d("index->" + index);
        Log.d("currentSelectedBottomGnb->" + currentSelectedBottomGnb);

        if (index == PuddingSettings.BOTTOM_GNB_SUB_MENU_TIMELINE) {
            mTimeLine.setTextColor(Color.parseColor("#57a7be"));
            mTimeLine.setTextSize(16.0f);
        } else if (index == PuddingSettings.BOTTOM_GNB_SUB_MENU_POPULAR) {
            mPopular.setTextColor(Color.parseColor("#57a7be"));
            mPopular.setTextSize(16.0f);

        } else if (index == PuddingSettings.BOTTOM_GNB_SUB_MENU_MYPLACE) {
            mMyPlace.setTextColor(Color.parseColor("#57a7be"));
            mMyPlace.setTextSize(16.0f);

        } else if (index == PuddingSettings.BOTTOM_GNB_SUB_MENU_MYFRIEND) {
            mMyFriend.setTextColor(Color.parseColor("#57a7be"));
            mMyFriend.setTextSize(16.0f);

        } else if (index == PuddingSettings.BOTTOM_GNB_SUB_MENU_KNOWNFRIEND) {
            mKnowFriend.setTextColor(Color.parseColor("#57a7be"));
            mKnowFriend.setTextSize(16.0f);

        } else if (index == PuddingSettings.BOTTOM_GNB_SUB_MENU_RECOMENDFRIEND) {
            mRecommendFriend.setTextColor(Color.parseColor("#57a7be"));
            mRecommendFriend.setTextSize(16.0f);
        }

    }

    public String getmCurrentActivityName() {
        return mCurrentActivityName;
    }

    public void setmCurrentActivityName(String mCurrentActivityName) {
        this.mCurrentActivityName = mCurrentActivityName;
    }

    /**
     * Opens the photo row when it is GONE: it becomes VISIBLE, takes focus and fades in with
     * mAlpha. Any other state, including INVISIBLE, closes it to GONE. clearAnimation first drops
     * a running or retained fade so the new state starts clean.
     */
    private void toogleSubMenuOfPhoto() {
        mBottomSubMenuOfPhoto.clearAnimation();

        if (mBottomSubMenuOfPhoto != null) {
            if (mBottomSubMenuOfPhoto.getVisibility() == View.GONE) {
                mBottomSubMenuOfPhoto.setVisibility(View.VISIBLE);
                mBottomSubMenuOfPhoto.requestFocus();
                mBottomSubMenuOfPhoto.startAnimation(mAlpha);
            } else {
                mBottomSubMenuOfPhoto.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same toggle as the photo row, except the friend row does not request focus when opened.
     */
    private void toogleSubMenuOfFriend() {
        mBottomSubMenuOfFriend.clearAnimation();

        if (mBottomSubMenuOfFriend != null) {
            if (mBottomSubMenuOfFriend.getVisibility() == View.GONE) {
                mBottomSubMenuOfFriend.setVisibility(View.VISIBLE);
                mBottomSubMenuOfFriend.startAnimation(mAlpha);
            } else {
                mBottomSubMenuOfFriend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The show and hide methods change visibility without animation and are idempotent. Show acts
     * only on GONE, so an INVISIBLE row stays INVISIBLE; hide acts only on VISIBLE.
     */
    public void showSubMenuOfPhoto() {
        mBottomSubMenuOfPhoto.clearAnimation();
        if (mBottomSubMenuOfPhoto != null && mBottomSubMenuOfPhoto.getVisibility() == View.GONE) {
            mBottomSubMenuOfPhoto.setVisibility(View.VISIBLE);
        }
    }

    public void hideSubMenuOfPhoto() {
        mBottomSubMenuOfPhoto.clearAnimation();
        if (mBottomSubMenuOfPhoto != null && mBottomSubMenuOfPhoto.getVisibility() == View.VISIBLE) {
            mBottomSubMenuOfPhoto.setVisibility(View.GONE);
        }
    }

    public void showSubMenuOfFriend() {
        mBottomSubMenuOfFriend.clearAnimation();
        if (mBottomSubMenuOfFriend != null && mBottomSubMenuOfFriend.getVisibility() == View.GONE) {
            mBottomSubMenuOfFriend.setVisibility(View.VISIBLE);
        }
    }

    public void hideSubMenuOfFriend() {
        mBottomSubMenuOfFriend.clearAnimation();
        if (mBottomSubMenuOfFriend != null && mBottomSubMenuOfFriend.getVisibility() == View.VISIBLE) {
            mBottomSubMenuOfFriend.setVisibility(View.GONE);
        }
    }

    /**
     * Builds both window bounds from Calendar.getInstance and overwrites only year, month and day.
     * The default time zone and the current time of day therefore carry into both bounds. Both
     * bounds and the current time are truncated to whole seconds, and the result is true when now
     * lies inside the window, both ends inclusive.
     */
    private boolean isEventDay() {
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.set(Calendar.YEAR, 2012);
        targetCalendar.set(Calendar.MONTH, 5);
        targetCalendar.set(Calendar.DAY_OF_MONTH, 26);

        long startDayTime = (long) (targetCalendar.getTimeInMillis() / 1000L);

        targetCalendar.set(Calendar.YEAR, 2012);
        targetCalendar.set(Calendar.MONTH, 6);
        targetCalendar.set(Calendar.DAY_OF_MONTH, 17);

        long endDayTime = (long) (targetCalendar.getTimeInMillis() / 1000L);

        long curTime = System.currentTimeMillis() / 1000;

        Log.d("time", startDayTime + "," + curTime + "," + endDayTime);

        if (curTime >= startDayTime && curTime <= endDayTime) {
            return true;
        }

        return false;
    }

    /**
     * Shows the info box only when it is currently GONE, the language is "ko", the seen flag is
     * unset and isEventDay returns true. hideInfoEventView sets that flag, so once the box has
     * been dismissed in Korean it never reappears.
     */
    public void showInfoEventView() {
        if (mInfoEventView.getVisibility() == View.GONE) {
            String currentLang = PuddingSettings.getCurrentLanguage();
            if (currentLang.equals("ko")) {
                boolean isEventKaKaoView = PuddingPreference.isEventKaKaoView();
                if (!isEventKaKaoView) {
                    if (isEventDay()) {
                        mInfoEventView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * Hides the box only if it is VISIBLE; the seen flag is written only when the language is
     * "ko".
     */
    public void hideInfoEventView() {
        if (mInfoEventView.getVisibility() == View.VISIBLE) {
            mInfoEventView.setVisibility(View.GONE);
            String currentLang = PuddingSettings.getCurrentLanguage();
            if (currentLang.equals("ko")) {
                PuddingPreference.setIsEventKaKaoView(true);
            }
        }

    }

    /**
     * Dismissing the overlay this way also sets the flag, so a touch elsewhere counts as having
     * seen it, just like the close button.
     */
    public void hideSuggestFriendLayerView() {
        if (mSuggestFriendLayerArea != null && mSuggestFriendLayerArea.getVisibility() == View.VISIBLE) {
            mSuggestFriendLayerArea.setVisibility(View.GONE);
            PuddingPreference.setSuggestFriendLayer(true);
        }
    }

    public void hideNewTagLayerView() {
        if (mTagMessageView != null && mTagMessageView.getVisibility() == View.VISIBLE) {
            mTagMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Touches that land on the bar itself, not on a child that consumes them, close both rows, the
     * tag label and the suggest overlay. Returning false leaves the event unconsumed, so after a
     * down event the rest of that gesture is not delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideSubMenuOfPhoto();
        hideSubMenuOfFriend();
        hideNewTagLayerView();
        hideSuggestFriendLayerView();

        return false;
    }

    /**
     * Photos takes both its text color and its background on the button. Friends takes its text
     * color on the inner button and its background on the surrounding area, which is the view that
     * gets clicks outside that button.
     */
    private void activePhotosMenu() {
        mPhoto.setTextColor(Color.parseColor("#513A3A"));
        mPhoto.setBackgroundResource(R.drawable.gnb_btn_f);
    }

    private void deActivePhotosMenu() {
        mPhoto.setTextColor(Color.parseColor("#808080"));
        mPhoto.setBackgroundResource(R.drawable.gnb_btn_n);
    }

    private void activeFriendsMenu() {
        mFriend.setTextColor(Color.parseColor("#513A3A"));
        mFriendMenuButtonArea.setBackgroundResource(R.drawable.gnb_btn_f);
    }

    private void deActiveFriendsMenu() {
        mFriend.setTextColor(Color.parseColor("#808080"));
        mFriendMenuButtonArea.setBackgroundResource(R.drawable.gnb_btn_n);
    }

    /**
     * Carries a sub-menu index through a fade. Start applies the same highlight as
     * showCurrentSeleectedMenu. End closes both rows and calls goSubMenu, so navigation waits for
     * the 100 ms fade to finish. As an inner class it reads the outer bar's buttons directly.
     */
    public class GNBButtonAnimationListener implements Animation.AnimationListener {
        int mMenuAction = 0;

        public GNBButtonAnimationListener(int menu) {
            mMenuAction = menu;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideSubMenuOfPhoto();
            hideSubMenuOfFriend();
            goSubMenu(mMenuAction);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (mMenuAction == PuddingSettings.BOTTOM_GNB_SUB_MENU_TIMELINE) {
                mTimeLine.setTextColor(Color.parseColor("#57a7be"));
                mTimeLine.setTextSize(16.0f);

            } else if (mMenuAction == PuddingSettings.BOTTOM_GNB_SUB_MENU_POPULAR) {

                mPopular.setTextColor(Color.parseColor("#57a7be"));
                mPopular.setTextSize(16.0f);

            } else if (mMenuAction == PuddingSettings.BOTTOM_GNB_SUB_MENU_MYPLACE) {
                mMyPlace.setTextColor(Color.parseColor("#57a7be"));
                mMyPlace.setTextSize(16.0f);
            } else if (mMenuAction == PuddingSettings.BOTTOM_GNB_SUB_MENU_MYFRIEND) {
                mMyFriend.setTextColor(Color.parseColor("#57a7be"));
                mMyFriend.setTextSize(16.0f);
            } else if (mMenuAction == PuddingSettings.BOTTOM_GNB_SUB_MENU_KNOWNFRIEND) {
                mKnowFriend.setTextColor(Color.parseColor("#57a7be"));
                mKnowFriend.setTextSize(16.0f);
            } else if (mMenuAction == PuddingSettings.BOTTOM_GNB_SUB_MENU_RECOMENDFRIEND) {
                mRecommendFriend.setTextColor(Color.parseColor("#57a7be"));
                mRecommendFriend.setTextSize(16.0f);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // A new fade is built on every click because each sub-item tap attaches its own listener
        // carrying its index; mAlpha has no listener and stays reserved for the row toggles.
        int viewId = v.getId();
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(100);
        alpha.setFillAfter(true);

        switch (viewId) {
            // Photos: style the main buttons, toggle the photo row, close the friend row, reset
            // sub-item highlights, and hide both layers.
            case R.id.btn_photo:
                activePhotosMenu();
                deActiveFriendsMenu();
                toogleSubMenuOfPhoto();
                hideSubMenuOfFriend();
                initSeleectedMenu();
                hideNewTagLayerView();
                hideSuggestFriendLayerView();
                break;

            // Camera: records the photo-icon analytics event with no extra data, hides the layers,
            // opens the context menu registered in init(), then closes both rows and resets
            // highlights.
            case R.id.btn_photoGraphy:
                // Kissmetric 이벤트 처리
                KissMetrics.getInstance(mContext).recordEventWithID(
                        KissMetrics.CLICKED_PHOTO_ICON_EVENT,
                        null);

                hideNewTagLayerView();
                hideSuggestFriendLayerView();
                mPhotoGraphy.showContextMenu();
                hideSubMenuOfPhoto();
                hideSubMenuOfFriend();
                initSeleectedMenu();
                break;
            // The area path and the inner-button path below run the same steps, except the inner
            // Friend button does not hide the tag label or the suggest overlay.
            case R.id.ll_friendMenuButtonArea:
                activeFriendsMenu();
                deActivePhotosMenu();
                hideSubMenuOfPhoto();
                toogleSubMenuOfFriend();
                initSeleectedMenu();
                hideNewTagLayerView();
                hideSuggestFriendLayerView();
                break;
            case R.id.btn_friend:
                activeFriendsMenu();
                deActivePhotosMenu();
                hideSubMenuOfPhoto();
                toogleSubMenuOfFriend();
                initSeleectedMenu();
                break;
            // Each sub-item can be reached through its row container or its inner button. Both
            // fade the container with the same listener, so either tap navigates the same way.
            // clearAnimation stops a fade still running on that row before the new one starts.
            case R.id.ll_bottomTimelineButtonSection:
                mTimeLineButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_TIMELINE));
                mTimeLineButtonSection.startAnimation(alpha);

                break;
            case R.id.btn_timeLine:
                mTimeLineButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_TIMELINE));
                mTimeLineButtonSection.startAnimation(alpha);

                break;

            case R.id.ll_bottomPopularButtonSection:
                mPopularButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_POPULAR));
                mPopularButtonSection.startAnimation(alpha);

                break;
            case R.id.btn_popular:
                mPopularButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_POPULAR));
                mPopularButtonSection.startAnimation(alpha);
                break;

            case R.id.ll_bottomMyPlaceButtonSection:
                mMyPlaceButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_MYPLACE));
                mMyPlaceButtonSection.startAnimation(alpha);
                break;
            case R.id.btn_myPlace:
                mMyPlaceButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_MYPLACE));
                mMyPlaceButtonSection.startAnimation(alpha);
                break;

            case R.id.ll_bottomMyFriendButtonSection:
                mMyFriendButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_MYFRIEND));
                mMyFriendButtonSection.startAnimation(alpha);
                break;
            case R.id.btn_myFriend:
                mMyFriendButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_MYFRIEND));
                mMyFriendButtonSection.startAnimation(alpha);
                break;
            case R.id.ll_bottomMyKnownFriendButtonSection:
                mKnownButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_KNOWNFRIEND));
                mKnownButtonSection.startAnimation(alpha);
                break;
            case R.id.btn_knownFriend:
                mKnownButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_KNOWNFRIEND));
                mKnownButtonSection.startAnimation(alpha);
                break;
            case R.id.ll_bottomRecommendFriendButtonSection:
                mRecommendButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_RECOMENDFRIEND));
                mRecommendButtonSection.startAnimation(alpha);
                break;
            case R.id.btn_recommendFriend:
                mRecommendButtonSection.clearAnimation();
                alpha.setAnimationListener(new GNBButtonAnimationListener(PuddingSettings.BOTTOM_GNB_SUB_MENU_RECOMENDFRIEND));
                mRecommendButtonSection.startAnimation(alpha);
                break;
            default:
                break;
        }

    }

    /**
     * Starts the activity for the index with CLEAR_TOP, so an existing instance is brought forward
     * instead of being stacked again. Note that the my-place index opens PhotosDiscoveryActivity.
     * The index is then saved and highlighted even when it matches none of the six constants.
     */
    private void goSubMenu(int subMenu) {
        if (subMenu == PuddingSettings.BOTTOM_GNB_SUB_MENU_TIMELINE) {
            Intent intent = new Intent(mContext, TimeLineActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } else if (subMenu == PuddingSettings.BOTTOM_GNB_SUB_MENU_POPULAR) {
            Intent intent = new Intent(mContext, PopularActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } else if (subMenu == PuddingSettings.BOTTOM_GNB_SUB_MENU_MYPLACE) {
            Intent intent = new Intent(mContext, PhotosDiscoveryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } else if (subMenu == PuddingSettings.BOTTOM_GNB_SUB_MENU_MYFRIEND) {
            Intent intent = new Intent(mContext, MyFriendsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Example: the my-friends badge is VISIBLE. The intent gets NEW_FRIEND=Y, the badge
            // becomes GONE and the current time is saved in seconds. The next check then sees GONE
            // and also hides the main Friends badge. A badge that is INVISIBLE meets neither
            // check.
            if (mMyFriendNew != null && mMyFriendNew.getVisibility() == View.VISIBLE) {
                intent.putExtra("NEW_FRIEND", "Y");
                hideMyFriendNewButton();
                PuddingPreference.setLastApiInitCallTime(System.currentTimeMillis() / 1000L);
            }

            if (mMyFriendNew != null && mMyFriendNew.getVisibility() == View.GONE) {
                hideFriendMainButtonNewButton();
            }

            mContext.startActivity(intent);
        } else if (subMenu == PuddingSettings.BOTTOM_GNB_SUB_MENU_KNOWNFRIEND) {
            Intent intent = new Intent(mContext, FindFriendsImprovementActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            mContext.startActivity(intent);
        } else if (subMenu == PuddingSettings.BOTTOM_GNB_SUB_MENU_RECOMENDFRIEND) {
            Intent intent = new Intent(mContext, RecommendationFriendsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);

        }

        // Saving here keeps setCurrentActiveBgn and setSelectedMenu in step for screens not in
        // their name lists. The highlight only adds to whatever styling is already there.
        PuddingPreference.setCurrentSelectedBottomGnb(subMenu);
        showCurrentSeleectedMenu(subMenu);
    }

}
