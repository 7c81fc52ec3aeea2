package com.eltarix.pudding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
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
import com.eltarix.pudding.data.Like;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.util.TimeManagerUtil;
import com.eltarix.pudding.view.PullToRefreshListView;
import com.eltarix.pudding.view.TopTitleMenu;

import java.util.ArrayList;
import java.util.List;

public class TimeLineSideActivity extends BaseActivity implements TopTitleMenu.OnTopTitleAreaClickListener {
	private static final PLog Log = new PLog("TimeLineSideActivity");
	PullToRefreshListView mTimeLineListView = null;
	TimeLineAdapter mTimeLineAdapter = null;
	List<Timeline> mTimelineList = null;
	TimeLineController mTimeLineController = null;
	TimeLineHandler mTimeLineHandler = null;
	int mCurrentListSize = 0;
	int mAddListItem = 0;

	long mCurrentTime = 0;

	/** 액션의 종류들 **/
	public static final String ACTION_FROM_EMOTION = "EMOTION"; // 이모션 리스트 눌렀을때
	public static final String ACTION_FROM_SINGLE = "SINGLE";
	public static final String ACTION_FROM_MULTI = "MULTI";
	public static final String ACTION_FROM_PROFILE_TAG = "SELECTTAG";
	String mActionFrom = ""; // 액티비티가 어디서 왔는지에 따라 다른 메뉴를 만들어준다.
	int mSubActionFrom = 0; // 기본은 0, 1일 경우 서브메뉴가 있는 타임라인 뷰
	String mEmotionCode = "1"; // String 값으로 넘겨오는 이모션의 값들
	String mEmotionText = ""; // PuddingUtil로 이모션 값에 따른 text값을 가져옴
	String mUserId = ""; // 호출한 유저의 아이디
	String mUserName = "";
	long mPhotoId = 0; // single without subview
	String mType = "";
	String mTitle = "";
	String mPoiId = "";

	boolean mIsMoreViewExist = false; // 더보기 버튼은 따로 처리하기에
	LinearLayout mMoreView = null; // 더보기 버튼
	ProgressBar mMoreViewProgressBar = null; // 더보기 버튼의 프로그레스바
	LinearLayout mDummyMoreView = null; // 항상 붙어 있는 더미 footer 뷰
	RelativeLayout mDataNoneView = null; // 리스트가 없을때에 나오는 뷰
	FrameLayout mFlayout = null; // Emotion frameLayout
	TextView mMoreTextView = null; // 더보기 텍스트
	TextView mPhotoResultNone = null;
	String extenalPath = "";
	/**
	 * 좋아요 요청이 끝나기 전까지 클릭 이벤트를 무시한다.
	 */
	boolean mIsLikeProcessComplete = true;

	TimeLineAdapter.OnLikeClickListener mOnLikeClickListener;
	PullToRefreshListView.OnRefreshListener mOnRefreshListener;
	TimeLineAdapter.OnRertyPhotoClickListener mOnRertyPhotoClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.timeline_activity);

		mTopTitleMenu = (TopTitleMenu) findViewById(R.id.ttm_topTitleMenu);
		mPhotoResultNone = (TextView) findViewById(R.id.tv_photoResultNone);
		mFlayout = (FrameLayout) findViewById(R.id.frameLayout1);
		// Intent 접근.
		Intent i = getIntent();

		if (i != null) {
			// The branches below call equals on this value, so callers must always pass FROM.
			mActionFrom = i.getStringExtra("FROM");

			// sub menu == 1 ==> submenu 있다.
			mSubActionFrom = i.getIntExtra("SUB_FROM", 0);

			mEmotionCode = i.getStringExtra("EMOTION_CODE");
			if (mEmotionCode == null || mEmotionCode.trim().equals("")) {
				mEmotionCode = "1";
			}

			// Only a null or blank code falls back to "1". Any other non-numeric code makes
			// Integer.parseInt throw a NumberFormatException.
			mEmotionText = PuddingUtil.getEmotionName(getApplicationContext(), Integer.parseInt(mEmotionCode));
			mPhotoId = i.getLongExtra("PHOTO_ID", 0);

			mUserId = i.getStringExtra("USER_ID");
			mUserName = i.getStringExtra("USER_NAME");
			extenalPath = i.getStringExtra("EXTRA");

			mType = i.getStringExtra("TYPE");
			mTitle = i.getStringExtra("TITLE");
			mPoiId = i.getStringExtra("POI_ID");

		}
		// 현재 액티비티의 클래스를 set해 놓는다.
		super.setCurrentActivityClass(getClass());

		// 여기서부터 해더들이 각액티비티의 성격에 맞게 타이틀을 짜주어야 할것이다.
		if (mActionFrom.equals(ACTION_FROM_EMOTION)) {
			mEmotionText = (mEmotionText == null) ? "" : mEmotionText;
			super.createEmotionMenu(getClass().getSimpleName(), mEmotionText, mEmotionCode);
		} else if (mActionFrom.equals(ACTION_FROM_SINGLE)) {
			// subMenu가 있다면 타이틀 길이를 줄여서 보여준다.
			if (mSubActionFrom > 0)
				setResizeTitle();
			else
				mTopTitleMenu.createMenu(getClass().getSimpleName(), mUserName);
		} else if (mActionFrom.equals(ACTION_FROM_MULTI)) {
			mTopTitleMenu.createMenu(getClass().getSimpleName(), mUserName);
		} else if (mActionFrom.equals(ACTION_FROM_PROFILE_TAG)) {
			setResizeTitle();
		}
		super.setBottomGNB();

		mCurrentTime = System.currentTimeMillis();
		mDataNoneView = (RelativeLayout) findViewById(R.id.ll_dataNoneArea);

		// Create -> handler , Adapter , Init -> Controller
		mTimeLineHandler = new TimeLineHandler();
		mTimeLineAdapter = new TimeLineAdapter(this, mActionFrom, mTimeLineHandler);

		mTimeLineListView = (PullToRefreshListView) findViewById(R.id.lv_timeLine);
		mTimeLineListView.setRefreshMode(false);

		mTimeLineController = new TimeLineController(mTimeLineHandler);

		refreshTimeLineSide();

		// Setting listener
		mOnRefreshListener = new OnRefreshListener();
		mTimeLineListView.setOnRefreshListener(mOnRefreshListener);

		// List setting -> adapter -> onclick , need for images
		setDummyMoreView();
		// The dummy footer is added before setAdapter and is never removed. The footer count test
		// in the handler relies on it always being present.
		mTimeLineListView.addFooterView(mDummyMoreView);

		mTimeLineListView.setAdapter(mTimeLineAdapter);
		mTimeLineListView.setTimelineAdapter(mTimeLineAdapter);

		mOnLikeClickListener = new OnLikeClickListener();
		mTimeLineAdapter.setOnLikeClickListener(mOnLikeClickListener);
		mOnRertyPhotoClickListener = new OnRertyPhotoClickListener();
		mTimeLineAdapter.setOnRertyPhotoClickListener(mOnRertyPhotoClickListener);
	}

	private void setResizeTitle() {
		String shortTitle = null;
		// 만약 mTitle이 너무 길다면 (14자 초과) 뒤를 "..." 으로 처리해준다.
		if (mTitle != null && mTitle.length() > 14) {
			// Titles longer than 14 characters keep their first 13 and get "...". A 20-character
			// title becomes 16 characters. A null title is passed through unchanged.
			shortTitle = mTitle.substring(0, 13) + "...";
		} else {
			shortTitle = mTitle;
		}
		Log.d("setResizeTitle-shortTitle:" + shortTitle);
		mTopTitleMenu.createMenu(getClass().getSimpleName(), shortTitle);
	}

	/**
	 * 액션 종류에 따라 타임라인을 처음부터 다시 불러온다.
	 */
	private void refreshTimeLineSide() {
		if (mTimeLineController != null) {
			// The handler closes this dialog on DATA_UPDATE_SUCCESS, DATA_UPDATE_FAIL,
			// PHOTO_DELETE_FAIL and the default case.
			openProgressDialog();
			if (mActionFrom.equals(ACTION_FROM_EMOTION))
				mTimeLineController.updateTimeLinebyEmotion(mEmotionCode, 0);
			else if (mActionFrom.equals(ACTION_FROM_SINGLE))
				mTimeLineController.updateTimeLineSingleView(mPhotoId);
			else if (mActionFrom.equals(ACTION_FROM_MULTI))
				mTimeLineController.updateTimeLineMultiView(mUserId, 0);
			else if (mActionFrom.equals(ACTION_FROM_PROFILE_TAG))
				mTimeLineController.updateTimeLineProfileTag(mUserId, mType, mTitle, mPoiId, 0);
			mTimeLineListView.setSelection(0);
		}
	}

	private void showDataNoneView() {
		// If the view is not found in the activity layout, the dummy footer is searched instead.
		if (mDataNoneView == null && mDummyMoreView != null) {
			mDataNoneView = (RelativeLayout) mDummyMoreView.findViewById(R.id.ll_dataNoneArea);
		}
		mDataNoneView.setVisibility(View.VISIBLE);
	}

	private void hideDataNoneView() {
		if (mDataNoneView == null && mDummyMoreView != null) {
			mDataNoneView = (RelativeLayout) mDummyMoreView.findViewById(R.id.ll_dataNoneArea);
		}
		mDataNoneView.setVisibility(View.GONE);
	}

	/**
	 * more view footer 기본 형태를 세팅한다.
	 */
	private void setDummyMoreView() {
		if (mDummyMoreView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDummyMoreView = (LinearLayout) inflater.inflate(R.layout.list_more_view_dummy_footer, null, false);
		}
	}

	/**
	 * more view footer View 자체를 세팅해 준다.
	 */
	private void setMoreView() {
		if (mMoreView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMoreView = (LinearLayout) inflater.inflate(R.layout.list_more_view_footer, null, false);
			mMoreViewProgressBar = (ProgressBar) mMoreView.findViewById(R.id.pb_moreViewProgress);
			mMoreTextView = (TextView) mMoreView.findViewById(R.id.tv_listMoreViewText);
		}
	}

	/**
	 * 프로그레스 바를 보여주고, 클릭 이벤트를 막는다.
	 */
	private void showMoreViewProgressBar() {
		// 기존 clickable true 였다면, false로 바꾸고
		if (mMoreView != null)
			mMoreView.setClickable(false);

		// 눈에 보이게 하고
		if (mMoreViewProgressBar != null) {
			// The text and the progress bar always swap visibility together. Both come from the
			// same footer inflation in setMoreView.
			mMoreTextView.setVisibility(View.GONE);
			mMoreViewProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 프로그레스 바를 없애고, 클릭을 할 수 있게 한다.
	 */
	private void hideMoreViewProgressBar() {
		// 기존 clickable false 였다면, true로 바꾸고.
		if (mMoreView != null)
			mMoreView.setClickable(true);

		// 보이던 프로그레스바는 안보이게.
		if (mMoreViewProgressBar != null) {
			mMoreTextView.setVisibility(View.VISIBLE);
			mMoreViewProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Long click listener event first call.(and then register menu)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only views carrying a tag get the timeline context menu.
		if (v.getTag() != null) {
			PuddingUtil.onCreateContextMenuForTimeline(getApplicationContext(), menu, v, menuInfo, mTimeLineAdapter);
		}

		else {
			// default
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	/**
	 * Long click listener event (second call, and after register menu)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 이미지 가져오기
		case R.id.contextmenu_camera:
		// Camera and album items are not passed to the timeline context handler.
		case R.id.contextmenu_album:
			break;
		default:
			PuddingUtil.onContextItemSelectedForTimeline(getApplicationContext(), item, mTimeLineAdapter,
					mTimeLineController, TimeLineSideActivity.this);
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * 
	 * @param intent
	 *            넘겨받은 커멘트들을 업데이트할때 사용
	 * 
	 *            코멘트를 확인하고 돌아오면 어떤 포지션을 업데이트할것인지 알아야한다!
	 */
	private void updateComment(Intent intent) {
		final String commentJson = intent.getStringExtra("COMMENT_RESULT_JSON");
		final int currentPosition = intent.getIntExtra("CURRENT_POSITION", 0);

		// 해당 등록된 코멘트가 있는 포지션을 업데이트해준다.
		int commentCount = intent.getIntExtra("COMMENT_COUNT", 0);
		// An empty comment JSON means the item has no comments left. The count is set to 0
		// whatever COMMENT_COUNT says.
		if (commentJson == null || commentJson.length() == 0) {
			Timeline timeline = (Timeline) mTimeLineAdapter.getItem(currentPosition);
			timeline.setComments_count(0);
			timeline.setComments(null);
			mTimeLineAdapter.setTimeline(currentPosition, timeline);
			mTimeLineAdapter.notifyDataSetChanged();
			return;
		}

		final int commentNumber = commentCount;

		// comment json -> 코멘트가 있을 때만 갱신한다.
		Handler h = new Handler();
		// Parsing is posted to the Handler of the calling thread, so it runs after onNewIntent
		// returns. If the parsed list is empty or parsing throws, the item is left unchanged.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {

					List<Comment> commentList = JsonDataParser.getUserCommentListFromTimeline(commentJson);
					if (commentList == null || commentList.size() == 0)
						return;

					Timeline timeline = (Timeline) mTimeLineAdapter.getItem(currentPosition);
					timeline.setComments_count(commentNumber);
					timeline.setComments(commentList);
					mTimeLineAdapter.setTimeline(currentPosition, timeline);
					mTimeLineAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					Log.e("json", e.getMessage(), e);
					Log.e(e.getMessage(), e);
				}
			}
		};

		h.post(r);
	}

	/**
	 * Called when the activity is command from newIntent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			updateComment(intent);
		}
	}

	/**
	 * 화면에 보이는 범위의 이미지를 다시 불러온다.
	 */
	@Override
	protected void onStart() {
		if (mTimeLineAdapter != null) {
			// 보여지고있는 리스트의 첫번째 뷰의 포지션
			int start = mTimeLineAdapter.getCurrentFirstVisibleItem() - mTimeLineListView.getHeaderViewsCount();
			// The adapter reports positions that include header views, so the header count is
			// subtracted. For example, first visible 3 with 1 header, and 5 visible items, gives
			// start 2 and end 7. End is then clamped to the list size, and is 0 for an empty list.
			start = Math.max(0, start);

			// 끝값
			int end = start + mTimeLineAdapter.getCurrentVisibleItemCount();
			if (mTimeLineAdapter.getTimelineList() != null && mTimeLineAdapter.getTimelineList().size() > 0) {
				end = Math.min(mTimeLineAdapter.getTimelineList().size(), end);
			} else {
				end = 0;
			}

			Log.d("recovery", "~~~~~~~~~~~~~~~~" + start + "," + end);
			mTimeLineAdapter.recoveryImage(start, end);
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFlayout.setVisibility(View.VISIBLE);
	}

	/**
	 * pause 시점에 모든 이미지를 recycle all 해준다.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (mTimeLineAdapter != null) {
			// Images are released whenever the screen pauses. onStart reloads only the visible
			// range.
			mTimeLineAdapter.recycleAll();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mTimeLineAdapter != null) {
			mTimeLineAdapter.recycleAll();
		}

	}

	@Override
	public void onLeftButtonClick(View v) {
	}

	@Override
	public void onRightButtonClick(View v) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 기존 메뉴 Clear() 및 아이템 할당.
		menu.clear();
		// The ids Menu.FIRST and Menu.FIRST + 1 must match the cases in onOptionsItemSelected.
		menu.add(0, Menu.FIRST, 0, getString(R.string.option_menu_refresh)).setIcon(R.drawable.optionm_refresh);

		menu.add(0, Menu.FIRST + 1, 0, getString(R.string.option_menu_top)).setIcon(R.drawable.optionm_top);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 옵션메뉴의 클릭 이벤트 처리.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int optionId = item.getItemId();

		switch (optionId) {
		// 새로고침
		case Menu.FIRST:
			refreshTimeLineSide();
			break;
		// 맨 위로
		case Menu.FIRST + 1:
			if (mTimeLineListView != null) {
				mTimeLineListView.setSelection(0);
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (mTimeLineAdapter != null) {
			mTimeLineAdapter.recycleAll();
			mTimeLineAdapter.clearAll();
		}

		// Clearing the adapter field makes late handler messages stop at the null check in
		// handleMessage.
		mTimeLineListView = null;
		mTimeLineController = null;
		mTimeLineHandler = null;
		mMoreView = null;
		mMoreViewProgressBar = null;
		mDummyMoreView = null;
		mDataNoneView = null;
		mMoreTextView = null;
		mTimeLineAdapter = null;
		mTimelineList = null;
		mTimeLineController = null;

		super.onDestroy();
	}

	/**
	 * Refresh Listener. 액션 종류에 따라 타임라인을 처음부터 다시 불러온다.
	 */
	class OnRefreshListener implements PullToRefreshListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// [pulltorefresh] Refresh타임라인 호출.

			if (mActionFrom.equals(ACTION_FROM_EMOTION))
				mTimeLineController.updateTimeLinebyEmotion(mEmotionCode, 0);
			else if (mActionFrom.equals(ACTION_FROM_SINGLE))
				mTimeLineController.updateTimeLineSingleView(mPhotoId);
			else if (mActionFrom.equals(ACTION_FROM_MULTI))
				mTimeLineController.updateTimeLineMultiView(mUserId, 0);
			else if (mActionFrom.equals(ACTION_FROM_PROFILE_TAG))
				mTimeLineController.updateTimeLineProfileTag(mUserId, mType, mTitle, mPoiId, 0);

		}
	}

	/**
	 * 
	 * Timeline Handler , 여기서 메시지는 Controller 와 Adapter 의 핸들러에서 처리되는 데이터를 핸들링한다.
	 * 
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public class TimeLineHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			/**
			 * adapter가 이미 해제된 경우
			 */
			if (mTimeLineAdapter == null)
				return;

			int index = message.what;
			// The size is read before this message changes the list.
			mCurrentListSize = mTimeLineAdapter.getCount();

			switch (index) {
			case PuddingSettings.DATA_UPDATE_FAIL:
				closeProgressDialog();
				mTimeLineListView.onRefreshComplete();
				hideMoreViewProgressBar();
				PuddingNetException pne = (PuddingNetException) message.obj;

				Log.d("pne", "timeline=>" + pne.getCode() + ":pneMcode=>" + pne.getMetaCode());
				// Meta code "404" adds the deleted-photo text in front of the generic
				// invalid-photo text.
				if (pne.getMetaCode() != null && pne.getMetaCode().equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_404))) {
					mPhotoResultNone.setVisibility(View.VISIBLE);
					mPhotoResultNone
							.setText(getString(R.string.deleted_photo_msg) + "\n" + getString(R.string.invalid_photo_msg));
				} else {
					mPhotoResultNone.setVisibility(View.VISIBLE);
				
					mPhotoResultNone.setText(getString(R.string.invalid_photo_msg));
				}
				break;
			case PuddingSettings.PHOTO_DELETE_FAIL:
				closeProgressDialog();
				break;
			case PuddingSettings.DATA_UPDATE_SUCCESS:
				closeProgressDialog();
				hideMoreViewProgressBar();
				hideDataNoneView();

				String dateText = StringUtil.getMsgformat(getString(R.string.pull_to_refresh_update_time),
						TimeManagerUtil.getTimeString(System.currentTimeMillis()));
				mTimeLineListView.onRefreshComplete(dateText);

				// The more footer is detached below before this reply is applied, so that at most
				// one copy stays attached. The dummy footer stays attached from onCreate, so more
				// than one footer means the more view is present.
				mTimelineList = (List) message.obj;

				// 주의! more view가 이미 존재하는 상태일 경우에만...mTimeLineAdapter의 복재를 막기위하여...
				// List의 사이즈가 변경되기 이전에 footer 값이 있는지에 대한 여부를
				// read.
				int footerListViewSize = mTimeLineListView.getFooterViewsCount();
				// more view가 이미 존재한다면(항상 dummy가 존재하므로 2개이상이면...)
				if (footerListViewSize > 1) {
					// remove footerView
					mTimeLineListView.removeFooterView(mMoreView);
				}

				// arg1 selects the mode: 1 replaces the whole list and 2 appends a page. An empty
				// reply in mode 1 clears the adapter and shows the empty-result text. An empty
				// reply in mode 2 keeps the current items, but the more footer stays detached, so
				// paging stops.
				int type = message.arg1;

				// mTimelineList 넘겨져오는 리스트가 == 0 이라면, more view를 disabled 해야한다.
				// 하지만, Dummy는 남겨두어야 한다.
				if (mTimelineList == null || mTimelineList.size() == 0) {
					if (type == 1) {
						mTimeLineAdapter.setTimelineList(new ArrayList<Timeline>());
						mTimeLineAdapter.notifyDataSetChanged();
						mPhotoResultNone.setVisibility(View.VISIBLE); // textView show
					}
					break;
				}
				//사진데이터가 들어오게되면, mPhotoResultNone을 다시한번 setVisibility를 설정해준다.				
				mPhotoResultNone.setVisibility(View.GONE);

				// list에 element 갯수가 더보기를 표시할수 있는 기준을 넘어가냐???
				int currentLastIndex = mTimelineList.size();
				// The page is treated as full only when more than LIST_COUNT_PER_PAGE items
				// arrive. The extra last item is only a marker that another page exists, so it is
				// dropped and the more footer is attached. For example, with a page size of 20, a
				// reply of 21 items shows 20 with the footer, while a reply of 20 shows 20 with no
				// footer.
				if (currentLastIndex > TimeLineController.LIST_COUNT_PER_PAGE) {

					// 기준을 넘어서 받아온 마지막 항목은 더보기 판단용이므로 제거한다.
					mTimelineList.remove(currentLastIndex - 1);

					mAddListItem = currentLastIndex - 1;

					setMoreView();
					mTimeLineListView.addFooterView(mMoreView);
					// mMoreView is inflated only once, so each full page sets a new click listener
					// on the same view, replacing the previous one.
					mMoreView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							showMoreViewProgressBar();

							// onCreate defaults the emotion code to "1", so this last branch
							// handles every source other than profile tag and multi. The last
							// shown photo id is passed as the paging cursor.
							if (mActionFrom.equals(ACTION_FROM_PROFILE_TAG))
								mTimeLineController.updateTimeLineProfileTag(mUserId, mType, mTitle, mPoiId, mTimeLineAdapter.getLastPhotoId());

							else if (mActionFrom.equals(ACTION_FROM_MULTI))
								mTimeLineController.updateTimeLineMultiView(mUserId, mTimeLineAdapter.getLastPhotoId());
							else if (mEmotionCode != null && !mEmotionCode.equals(""))
								mTimeLineController.updateTimeLineMoreView(mEmotionCode, mTimeLineAdapter.getLastPhotoId());

						}
					});
				}

				// 리스트의 사이즈를 다음 번 스크롤을 위하여 더보기 버튼을 클릭하였을때, 아이템 추가가 얼마나 되었는지 구해준다.
				mAddListItem = mTimelineList.size();

				// 1: 새로 세팅, 2: 뒤에 추가
				if (type == 1) {

					// for optimization & memory out of..
					if (mTimeLineAdapter != null)
						mTimeLineAdapter.recycleAll();

					mTimeLineAdapter.setTimelineList(mTimelineList);
					mTimeLineAdapter.notifyDataSetChanged();

				} else if (type == 2) {
					mTimeLineAdapter.addTimelineList(mTimelineList);
					mTimeLineAdapter.notifyDataSetChanged();
					mIsMoreViewExist = false;

				}
				break;

			case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:

				closeProgressDialog();
				Bitmap bitmap = (Bitmap) message.obj;
				int position = message.arg1;
				int viewType = message.arg2;
				
				// 타임라인 아답터 리스트를 가져와서. position로 업데이트.
				Timeline decodedTimeline = (Timeline) mTimeLineAdapter.getItem(position);
				// A loaded bitmap sets loading state 1. The IMAGE_PHOTO_DECODING_FAIL case sets -1 on
				// the same item.
				decodedTimeline.setPhotoLoadingState(1);
				decodedTimeline.setPhotoBitmap(bitmap);
				
				mTimeLineAdapter.notifyDataSetChanged();
				break;

			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS:
				Bitmap profileBitmap = (Bitmap) message.obj;
				int profilePosition = message.arg1;

				Timeline profileTimeline = (Timeline) mTimeLineAdapter.getItem(profilePosition);
				profileTimeline.setProfileBitmap(profileBitmap);
				mTimeLineAdapter.notifyDataSetChanged();
				break;

			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:				
				closeProgressDialog();				
				
				PuddingNetException photoError = (PuddingNetException) message.obj;
				int cposition = message.arg1;
				int cviewType = message.arg2;
				Timeline failedTimeline = (Timeline) mTimeLineAdapter.getItem(cposition);
				failedTimeline.setPhotoLoadingState(-1);				
				mTimeLineAdapter.notifyDataSetChanged();				
				break;
				
			case PuddingSettings.IMAGE_DECODING_FAIL:
				PuddingNetException thumbnailError = (PuddingNetException) message.obj;
				int iposition = message.arg1;
				break;

			// 좋아요 처리 완료
			case PuddingSettings.PHOTO_LIKE_SUCCESS:
				// The flag is reset on both success and failure so the next like click is
				// accepted.
				mIsLikeProcessComplete = true;
				int likePosition = message.arg1;
				boolean IsDone = (Boolean) message.obj;
				
				break;

			// A failed like request undoes the optimistic change made in likeToggle. The item was
			// switched to "yes" at click time, so this flips it back, lowers the count and removes
			// the current user's Like. Meta code 433 also shows an alert.
			case PuddingSettings.PHOTO_LIKE_FAIL:
				mIsLikeProcessComplete = true;
				int likePosition2 = message.arg1;
				PuddingNetException likeError = (PuddingNetException) message.obj;
				if(likeError!=null){
					Log.d("like","here3=>" + likeError.getMetaCode() );
					if(likeError.getMetaCode()!=null && likeError.getMetaCode()
						.equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_433))){
						MessageUtil.AlertShowYes(TimeLineSideActivity.this, getString(R.string.err_profile_no_search_title),getString(R.string.err_like_block),new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}
				}
				String username = PuddingPreference.getUserName();
				Timeline likeFailedTimeline = (Timeline) mTimeLineAdapter.getItem(likePosition2);

				if (likeFailedTimeline.getI_liked().equalsIgnoreCase("no")) {
					likeFailedTimeline.setI_liked("yes");
					// likes_count를 카운트하고

					likeFailedTimeline.setLikes_count(likeFailedTimeline.getLikes_count() + 1);

					// sub view likes list 를 만들고, user를 넣어둔다.

					List<Like> likes = likeFailedTimeline.getLikes();
					if (likes == null || likes.size() == 0) {
						likes = new ArrayList<Like>();
					}

					Like user = new Like();
					user.setUsername(username);
					likes.add(user);

					likeFailedTimeline.setLikes(likes);
					
				}else {
					likeFailedTimeline.setI_liked("no");

					// likes_count를 카운트하고
					int currentCount = Math.max(0, likeFailedTimeline.getLikes_count() - 1);
					likeFailedTimeline.setLikes_count(currentCount);

					// sub view likes list 에서 user를 빼준다.

					List<Like> likes = likeFailedTimeline.getLikes();
					if (likes != null && likes.size() > 0) {
						// Only the first Like with a matching username is removed, which mirrors
						// the single entry added on click.
						for (int i = 0; i < likes.size(); i++) {
							Like user = likes.get(i);
							if (user.getUsername() != null && user.getUsername().equals(username)) {
								likes.remove(i);
								break;
							}
						}
						likeFailedTimeline.setLikes(likes);
					}
				}

				// notify
				mTimeLineAdapter.setTimeline(likePosition2, likeFailedTimeline);
				mTimeLineAdapter.notifyDataSetChanged();

				break;

			case PuddingSettings.PHOTO_DELETE_SUCCESS:
				closeProgressDialog();
				int deletePosition = message.arg1;
				// The item is read before it is removed, because after removal the same index
				// points at the next item. The removed item is then passed to PuddingSettings.
				Timeline removedTimeline = (Timeline) mTimeLineAdapter.getItem(deletePosition);
				// 보여지는 리스트에서 삭제한다.
				mTimeLineAdapter.removeTimelineIndex(deletePosition);
				mTimeLineAdapter.notifyDataSetChanged();
				PuddingSettings.addDeleteTimeline(removedTimeline);
				// 목록이 비면 이전 화면으로 돌아간다.
				if (mTimeLineAdapter.getTimelineList().size() == 0) {
					// Deleting the last item leaves this screen.
					onBackPressed();
				}
				break;
				

			default:
				closeProgressDialog();
				hideMoreViewProgressBar();
				mTimeLineListView.onRefreshComplete();
				break;
			} 
		}
	}

	/**
	 * 사진 설명 수정 후 돌아오면 해당 포지션의 caption을 갱신한다.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for INTENT_PHOTO_CONTENT_MODIFY_REQUEST that return RESULT_OK with data
		// update the caption. If the item at the given position is null, nothing changes.
		if (requestCode == PhotoContentModifyActivity.INTENT_PHOTO_CONTENT_MODIFY_REQUEST) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// 수정된 포지션을 가져오고
					int commentPosition = data.getIntExtra("POSITION", -1);
					// 사진 설명 문자열을 가져온다.
					String photoComment = data.getStringExtra("PHOTO_CONTENT");

					// get -> set -> notifiy... done...
					if (mTimeLineAdapter != null) {
						Timeline tempTimeline = (Timeline) mTimeLineAdapter.getItem(commentPosition);
						
						if (tempTimeline != null) {
							tempTimeline.setCaption(photoComment);
							mTimeLineAdapter.setTimeline(commentPosition, tempTimeline);
							mTimeLineAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	class OnLikeClickListener implements TimeLineAdapter.OnLikeClickListener {

		@Override
		public void likeToggle(int position, long photo_id, String actionUrl) {			
			
			// Clicks are ignored while a like request is pending. Only items with i_liked "no" are
			// handled, so clicking an already liked photo does nothing here.
			if (mIsLikeProcessComplete) {
				String username = PuddingPreference.getUserName();

				Timeline timeline = (Timeline) mTimeLineAdapter.getItem(position);

				// 아직 좋아요를 누르지 않은 경우에만 처리한다.
				if (timeline.getI_liked().equalsIgnoreCase("no")) {
					timeline.setI_liked("yes");

					// likes_count를 카운트하고
					timeline.setLikes_count(timeline.getLikes_count() + 1);

					// sub view likes list 를 만들고, user를 넣어둔다.

					List<Like> likes = timeline.getLikes();
					if (likes == null || likes.size() == 0) {
						likes = new ArrayList<Like>();
					}

					Like user = new Like();
					user.setUsername(username);
					likes.add(user);

					timeline.setLikes(likes);

					// notify
					mTimeLineAdapter.setTimeline(position, timeline);
					mTimeLineAdapter.notifyDataSetChanged();

					// The flag is cleared just before the request starts. The handler's
					// PHOTO_LIKE_SUCCESS and PHOTO_LIKE_FAIL cases set it again.
					mIsLikeProcessComplete = false;
					mTimeLineController.likePhoto(position, photo_id + "", actionUrl);
					
					
					KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.PHOTO_LIKE_EVENT, null);
				}
			}
		}
	}

	class OnRertyPhotoClickListener implements TimeLineAdapter.OnRertyPhotoClickListener {

		@Override
		public void retryPhoto(int position, long photo_id, String actionUrl) {
			Timeline timeline = (Timeline) mTimeLineAdapter.getItem(position);
			if(timeline!=null){
				openProgressDialog();
				mTimeLineController.retryPhoto(position, actionUrl);
			}			
		}
	}

}
