/*
 * Builds a ListView with three fixed headers, all added in init before any adapter: a collapsed
 * pull-to-refresh bar, an upload status view and a hidden mission area. onTouchEvent watches for a
 * downward drag that begins with the list at its top. The bar comes down by half the finger
 * distance while mRefreshState moves through pull, release and refreshing. Lifting the finger past
 * the bar's height calls OnRefreshListener.onRefresh, and the owner must later call
 * onRefreshComplete to collapse the bar. Scroll callbacks go to the TimeLineAdapter from
 * setTimelineAdapter, so it knows the visible range and whether a fling is running.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltarix.pudding.R;
import com.eltarix.pudding.adapter.TimeLineAdapter;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

/**
 * 타임라인 리스트. 맨 위에서 아래로 당겼다 놓으면 OnRefreshListener.onRefresh 를 부르고,
 * 갱신이 끝나면 화면이 onRefreshComplete 로 머리글을 접는다.
 * 머리글은 항상 세 개다: 0 당겨서 새로고침, 1 업로드 상태(UploadStatusView), 2 미션 영역.
 * (MyLocationActivity 는 여기에 자기 머리글을 네 번째로 붙인다.)
 * 스크롤 위치와 상태는 setTimelineAdapter 로 받은 어댑터에 알려준다.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	
	private static final PLog Log = new PLog("PullToRefreshListView");
	
	private static final int STATE_NORMAL = 1;			// 머리글 접힘
	private static final int STATE_PULL_TO_REFRESH = 2;	// 당기는 중, 놓으면 접힘
	private static final int STATE_RELEASE_TO_REFRESH = 3;	// 충분히 당김, 놓으면 갱신
	private static final int STATE_REFRESHING = 4;		// 갱신 중
	
	private OnRefreshListener mOnRefreshListener = null;
	private TimeLineAdapter mTimeLineAdapter = null;
	
	private boolean mRefreshMode = true;		// false 면 당겨도 새로고침하지 않는다
	/**
	 * While this is STATE_REFRESHING, onTouchEvent hands every event straight to ListView, so a
	 * second refresh cannot start until onRefreshComplete resets the state.
	 */
	private int mRefreshState = STATE_NORMAL;
	/**
	 * A value below zero means no pull is being tracked; ACTION_DOWN away from the top,
	 * resetHeader and a plain ACTION_UP all set it back to -1.
	 */
	private float mPullStartY = -1;			// 맨 위에서 당기기 시작한 손가락 위치
	
	private LinearLayout mRefreshView = null;
	private ImageView mRefreshViewImage = null;
	private ProgressBar mRefreshViewProgress = null;
	private TextView mRefreshViewText = null;
	private TextView mRefreshViewLastUpdated = null;
	/**
	 * Natural height of the bar including its vertical padding, measured once in
	 * createRefreshView; the bar is hidden with a top padding of minus this value and counts as
	 * pulled far enough once the pull reaches it.
	 */
	private int mRefreshViewHeight = 0;
	
	private UploadStatusView mUploadStatusView = null;
	
	private LinearLayout mWorkListContainer = null;
	private View mWorkListArea = null;
	private Button mPhotoLikeBtn = null;
	private Button mPhotoUploadBtn = null;
	private Button mFriendFollowingBtn = null;
	
	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// 0 : 당겨서 새로고침
		mRefreshView = createRefreshView(context);
		// The bar goes in first, so it is list position 0; passing false makes it not selectable.
		addHeaderView(mRefreshView, null, false);
		
		// 1 : 업로드 상태. 보여줄 업로드가 생길 때까지 비워 둔다.
		mUploadStatusView = new UploadStatusView(context);
		// The upload header is emptied before it is added, so it takes no visible room until
		// setUploadStatusView gets data.
		mUploadStatusView.clearView();
		addHeaderView(mUploadStatusView, null, false);
		
		// 2 : 미션 영역. setWorkListArea 때까지 감춘다.
		mWorkListContainer = new LinearLayout(context);
		mWorkListArea = createWorkListArea(context);
		mWorkListArea.setVisibility(View.GONE);
		// The area sits inside a container so that setting the area to GONE collapses it while the
		// header view itself stays in the list and the header positions do not shift.
		mWorkListContainer.addView(mWorkListArea, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addHeaderView(mWorkListContainer, null, false);
		
		// The list registers itself as its scroll listener so the adapter is kept informed; a
		// later setOnScrollListener call would replace it and stop those updates.
		super.setOnScrollListener(this);
	}
	
	private LinearLayout createRefreshView(Context context) {
		LinearLayout refreshView = new LinearLayout(context);
		refreshView.setOrientation(LinearLayout.HORIZONTAL);
		refreshView.setGravity(Gravity.CENTER);
		// Ten density-independent pixels in real pixels, e.g. 20 px at density 2.0.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		
		mRefreshViewImage = new ImageView(context);
		mRefreshViewImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		refreshView.addView(mRefreshViewImage);
		
		mRefreshViewProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mRefreshViewProgress.setVisibility(View.GONE);
		refreshView.addView(mRefreshViewProgress);
		
		LinearLayout textArea = new LinearLayout(context);
		textArea.setOrientation(LinearLayout.VERTICAL);
		textArea.setGravity(Gravity.CENTER_HORIZONTAL);
		textArea.setPadding(pad, 0, 0, 0);
		mRefreshViewText = new TextView(context);
		mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
		textArea.addView(mRefreshViewText);
		mRefreshViewLastUpdated = new TextView(context);
		mRefreshViewLastUpdated.setVisibility(View.GONE);
		textArea.addView(mRefreshViewLastUpdated);
		refreshView.addView(textArea);
		
		refreshView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// 내용 높이만큼 위로 밀어 올려 접어 둔다. 당기는 만큼 내려온다.
		refreshView.setPadding(0, pad, 0, pad);
		// Measuring with UNSPECIFIED gives the bar's natural height before any layout; with 40 px
		// of content and 20 px padding on each side the height is 80, so a top padding of -80
		// hides it completely.
		refreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRefreshViewHeight = refreshView.getMeasuredHeight();
		refreshView.setPadding(0, -mRefreshViewHeight, 0, 0);
		
		return refreshView;
	}
	
	private View createWorkListArea(Context context) {
		LinearLayout area = new LinearLayout(context);
		area.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout titleLine = new LinearLayout(context);
		titleLine.setOrientation(LinearLayout.HORIZONTAL);
		titleLine.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(context);
		// The {0} and {1} marks in the string become font tags, so Html.fromHtml colours the text
		// between them.
		title.setText(Html.fromHtml(getResources().getString(R.string.work_title1)
				.replace("{0}", "<font color='#f92362'>")
				.replace("{1}", "</font>")));
		titleLine.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageButton close = new ImageButton(context);
		close.setImageResource(R.drawable.mission_xbtn);
		close.setBackgroundColor(0);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only hides the area; the next setWorkListArea call shows it again.
				hideWorkListArea();
			}
		});
		titleLine.addView(close);
		area.addView(titleLine);
		
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mPhotoLikeBtn = createMissionButton(context, R.string.work_photo_like);
		mPhotoUploadBtn = createMissionButton(context, R.string.work_photo_upload);
		mFriendFollowingBtn = createMissionButton(context, R.string.work_friend_following);
		buttons.addView(mPhotoLikeBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mPhotoUploadBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mFriendFollowingBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		area.addView(buttons);
		
		return area;
	}
	
	private Button createMissionButton(Context context, int textId) {
		Button button = new Button(context);
		button.setText(textId);
		button.setBackgroundColor(0);
		// The mission buttons only show an icon and label and do not react to presses.
		button.setClickable(false);
		return button;
	}
	
	/**
	 * 미션 아이콘을 현재 완료 상태로 다시 그리고 미션 영역을 보인다.
	 */
	public void setWorkListArea() {
		// Each icon reflects the PuddingUtil completion state at the moment of this call, so call
		// it again after a mission's state changes.
		setMissionIcon(mPhotoLikeBtn, PuddingUtil.isMissionCompletedOfPhotoLike(),
				R.drawable.mission_success01, R.drawable.mission_touch01);
		setMissionIcon(mPhotoUploadBtn, PuddingUtil.isMissionCompletedOfPhotoUpload(),
				R.drawable.mission_success02, R.drawable.mission_touch02);
		setMissionIcon(mFriendFollowingBtn, PuddingUtil.isMissionCompletedOfFriendFollowing(),
				R.drawable.mission_success03, R.drawable.mission_touch03);
		mWorkListArea.setVisibility(View.VISIBLE);
	}
	
	public void hideWorkListArea() {
		mWorkListArea.setVisibility(View.GONE);
	}
	
	private void setMissionIcon(Button button, boolean completed, int successId, int touchId) {
		Drawable image = getResources().getDrawable(completed ? successId : touchId);
		// setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
		// icon would have no size and would not appear.
		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		button.setCompoundDrawables(null, image, null, null);
	}
	
	public UploadStatusView getUploadStatusView() {
		return mUploadStatusView;
	}
	
	/**
	 * 보여줄 업로드가 없으면(null) 업로드 상태를 비운다.
	 */
	public void setUploadStatusView(FileData uploadData) {
		if (uploadData == null) {
			mUploadStatusView.clearView();
		} else {
			mUploadStatusView.setUploadData(uploadData);
		}
	}
	
	public void setUploadStatusHandler(Handler handler) {
		mUploadStatusView.setCallbackHandler(handler);
	}
	
	public void setTimelineAdapter(TimeLineAdapter adapter) {
		mTimeLineAdapter = adapter;
	}
	
	public void setRefreshMode(boolean refreshMode) {
		mRefreshMode = refreshMode;
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}
	
	/**
	 * 갱신이 끝나면 머리글을 접는다.
	 */
	public void onRefreshComplete() {
		Log.d("onRefreshComplete");
		resetHeader();
	}
	
	/**
	 * 마지막 갱신 시각 문구를 바꾸고 머리글을 접는다.
	 */
	public void onRefreshComplete(String lastUpdated) {
		// A null text hides the last-updated line instead of showing an empty one.
		if (lastUpdated != null) {
			mRefreshViewLastUpdated.setText(lastUpdated);
			mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		} else {
			mRefreshViewLastUpdated.setVisibility(View.GONE);
		}
		onRefreshComplete();
	}
	
	private void resetHeader() {
		mRefreshState = STATE_NORMAL;
		// Clearing the start point means the next pull has to begin again with the list at its
		// top.
		mPullStartY = -1;
		mRefreshView.setPadding(0, -mRefreshViewHeight, 0, 0);
		mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
		mRefreshViewImage.setRotation(0);
		mRefreshViewImage.setVisibility(View.VISIBLE);
		mRefreshViewProgress.setVisibility(View.GONE);
	}
	
	private void prepareForRefresh() {
		mRefreshState = STATE_REFRESHING;
		// A top padding of 0 keeps the whole bar on screen while refreshing, whatever distance the
		// finger had pulled.
		mRefreshView.setPadding(0, 0, 0, 0);
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
	}
	
	/**
	 * 리스트가 맨 위에 있을 때(첫 머리글이 위 끝에 붙어 있을 때)만 당기기로 본다.
	 */
	private boolean isAtTop() {
		// An empty list counts as being at the top; otherwise the first child must not be scrolled
		// above the list's top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With refresh turned off, or while a refresh runs, the list scrolls normally and nothing
		// is tracked.
		if (!mRefreshMode || mRefreshState == STATE_REFRESHING) {
			return super.onTouchEvent(event);
		}
		
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts away from the top is not tracked, but a later move can still
			// start tracking once the list has scrolled to the top.
			mPullStartY = isAtTop() ? y : -1;
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (mPullStartY < 0 && isAtTop()) {
				mPullStartY = y;
			}
			if (mPullStartY >= 0) {
				// 당긴 거리의 절반만큼 머리글이 내려온다.
				int pull = (int) ((y - mPullStartY) / 2);
				if (pull > 0) {
					mRefreshView.setPadding(0, pull - mRefreshViewHeight, 0, 0);
					if (pull >= mRefreshViewHeight) {
						// The text and arrow change only when the state changes, not on every
						// move.
						if (mRefreshState != STATE_RELEASE_TO_REFRESH) {
							mRefreshState = STATE_RELEASE_TO_REFRESH;
							mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
							mRefreshViewImage.setRotation(180);
						}
					} else if (mRefreshState != STATE_PULL_TO_REFRESH) {
						mRefreshState = STATE_PULL_TO_REFRESH;
						mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
						mRefreshViewImage.setRotation(0);
					}
					// The move is consumed, so the list does not scroll while the bar is being
					// pulled.
					return true;
				} else if (mRefreshState != STATE_NORMAL) {
					// A drag back above the start point collapses the bar and restarts the
					// measurement from the current finger position.
					resetHeader();
					mPullStartY = y;
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real lift past the threshold refreshes; a cancelled gesture just collapses
			// the bar.
			if (mRefreshState == STATE_RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				prepareForRefresh();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
				return true;
			} else if (mRefreshState == STATE_PULL_TO_REFRESH || mRefreshState == STATE_RELEASE_TO_REFRESH) {
				resetHeader();
				return true;
			}
			// In the normal state the touch ends with no pull, so ListView handles the event.
			mPullStartY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mTimeLineAdapter != null) {
			// firstVisibleItem and visibleItemCount are list positions, which include the header
			// views.
			mTimeLineAdapter.setCurrentFirstVisibleItem(firstVisibleItem);
			mTimeLineAdapter.setCurrentVisibleItemCount(visibleItemCount);
			mTimeLineAdapter.setScrollVisibleItem(firstVisibleItem, visibleItemCount);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mTimeLineAdapter != null) {
			// 튕기는 동안은 어댑터에 알리고, 멈추면 새 위치를 처리하게 한다.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mTimeLineAdapter.setScrollFlipState(true);
			} else {
				mTimeLineAdapter.setScrollFlipState(false);
				mTimeLineAdapter.onScrollChangedPosition();
			}
		}
	}
	
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
