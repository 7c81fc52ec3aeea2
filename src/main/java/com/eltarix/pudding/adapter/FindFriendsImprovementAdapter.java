/*
 * An adapter that shows a list of external friends as rows, each with a profile photo, names and a
 * follow or invite control. Items flagged as section starts become headers whose counts come from
 * PuddingSettings. getView binds each row from its ExternalFriends item and stamps the row's
 * position as a tag on the clickable children, and onClick reads that tag back to open a profile
 * or report a follow action to the FollowStatusListener. Rows without a bitmap register their
 * ImageView in mProfileImageArr, so a later decode can be posted to that view if it still shows
 * the same position. setNewsList must supply a list before rows are bound, and the listener must
 * be set before a follow control is tapped.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarix.pudding.ProfileMainActivity;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.controller.ProfileController;
import com.eltarix.pudding.data.ExternalFriends;
import com.eltarix.pudding.data.Image;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.web.FollowStatusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The adapter is itself the click listener for every clickable child of every row, so one instance
 * serves the whole list and the row is identified only by the view's Integer tag.
 */
public class FindFriendsImprovementAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static final PLog Log = new PLog("FindFriendsImprovementAdapter");
	/**
	 * Matches a square-bracketed run of word characters such as "[abc]", and group 1 includes the
	 * brackets.
	 */
	public static final Pattern NICKNAME_PATTERN = Pattern
			.compile("(\\[[\\w]+\\])");
	/**
	 * Receives follow and invitation requests from onClick as a verb string, the friend id, the
	 * row position and an extra id.
	 */
	FollowStatusListener mFollowStatusListener;
	Context mContext = null;

	/**
	 * Shared by reference with the caller through setNewsList and getNewsList, so changes on
	 * either side reach the other; clearAll sets it to null, after which getCount reports 0.
	 */
	List<ExternalFriends> mNews = new ArrayList<ExternalFriends>();

	/*** 현재 보여지는 아이템 위치 */
	int mCurrentPosition = 0;

	/*** 현재 보여지는 리스트의 첫번째 Position */
	int mCurrentFirstVisibleItem = 0;

	/*** 현재 보여지는 리스트의 아이템 총 카운트 */
	int mCurrentVisibleItemCount = 0;

	/*** 이전 첫번째 뷰 위치 */
	int mPreCurrentFirstVisibleItem = 0;

	/*** 빠른 스크롤링(플립) 상태 플래그 */
	boolean mIsScrollFlip = false;

	ProfileController mProfileController = null;
	/**
	 * Created lazily by recoveryImage on the calling thread, so that thread needs a Looper.
	 */
	ImageRecoveryHandler mImageRecoveryHandler = null;

	ImageRecoveryRunable mImageRecoveryRunable = null;
	/**
	 * Maps a row position to the ImageView that showed the default picture at that position; since
	 * views are recycled, one ImageView can sit under several keys, which is why the posted
	 * runnables recheck its tag.
	 */
	private HashMap<Integer, ImageView> mProfileImageArr = new HashMap<Integer, ImageView>();

	public FindFriendsImprovementAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		int searchAreaCount = 0;
		// A null list counts as empty, so the ListView asks for no rows after clearAll.
		if (mNews != null) {
			searchAreaCount = mNews.size();
		}

		return searchAreaCount;
	}

	@Override
	public Object getItem(int position) {
		ExternalFriends news = null;
		// Returns null for a null or empty list; otherwise the position must be in range or
		// List.get throws.
		if (mNews != null && mNews.size() > 0) {
			Log.d("NewsSize", "NewsSize=" + mNews.size() + " position="
					+ position);
			news = mNews.get(position);
		}
		return news;
	}

	@Override
	public void notifyDataSetChanged() {
		Log.d("notifyDataSetChanged");
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public List<ExternalFriends> getNewsList() {
		// Returns the live list, not a copy, so edits by the caller change what the adapter shows.
		return this.mNews;
	}

	/**
	 * Caches child lookups once per inflated row; actPosition is set only at inflation and is not
	 * updated when the row is reused.
	 */
	private static class ViewHolderUser {
		int actPosition = 0;

		LinearLayout externalList;
		LinearLayout profilePhotoLayout;
		ImageView profilePhoto;
		LinearLayout newsPhotoLink;
		LinearLayout textList;
		TextView nickName;
		TextView realName;
		TextView followStatus;
		ImageButton followStatusIb;

		LinearLayout externalUserHeaderLayout;
		TextView externalUserHeader;

		LinearLayout divider;

		LinearLayout emotionTextList;

		TextView noneFriends;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes mNews is non-null and position < size, which holds while getCount matches the
		// list the ListView last saw.
		ExternalFriends news = mNews.get(position);

		int startStatus = news.getStart();

		Log.e("startStatus" + " : " + startStatus);
		ViewHolderUser holder = null;
		// Only new rows are inflated and wired with listeners; a recycled row keeps its holder and
		// listeners, and only contents and tags are rebound below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(
					R.layout.find_friends_improvement_main_list, parent, false);

			holder = new ViewHolderUser();
			holder.actPosition = position;
			holder.externalList = (LinearLayout) convertView
					.findViewById(R.id.ll_externalList);

			holder.profilePhotoLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_profileInfo);
			holder.profilePhoto = (ImageView) convertView
					.findViewById(R.id.iv_profilePhotoList);
			holder.profilePhoto.setOnClickListener(this);
			holder.newsPhotoLink = (LinearLayout) convertView
					.findViewById(R.id.ll_profileComment);
			holder.newsPhotoLink.setOnClickListener(this);

			holder.textList = (LinearLayout) convertView
					.findViewById(R.id.ll_textList);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.tv_emotionText);
			holder.nickName.setOnClickListener(this);
			holder.realName = (TextView) convertView
					.findViewById(R.id.tv_explainText);
			holder.realName.setOnClickListener(this);

			holder.followStatus = (TextView) convertView
					.findViewById(R.id.tv_followStatus);
			holder.followStatus.setOnClickListener(this);

			holder.followStatusIb = (ImageButton) convertView
					.findViewById(R.id.ib_followStatus);
			holder.followStatusIb.setOnClickListener(this);

			holder.externalUserHeaderLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_externalUserHeaderLayout);
			holder.externalUserHeader = (TextView) convertView
					.findViewById(R.id.tv_externalUserHeader);

			holder.divider = (LinearLayout) convertView
					.findViewById(R.id.ll_divider);

			holder.emotionTextList = (LinearLayout) convertView
					.findViewById(R.id.ll_emotionText);

			holder.noneFriends = (TextView) convertView
					.findViewById(R.id.tv_noneFriends);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolderUser) convertView.getTag();
		}

		/*** Profile */
		Bitmap proflieBitmap = news.getProfileBitmap();
		// A row without a bitmap shows the default picture and registers its ImageView under this
		// position so completeImageDown or downLoadCompleteImageSetting can fill it in later.
		if (proflieBitmap != null) {
			holder.profilePhoto.setImageBitmap(proflieBitmap);
		} else {
			holder.profilePhoto.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.profile_default_img));
			mProfileImageArr.put(position, holder.profilePhoto);
		}
		// Set on every bind so a posted image update can compare it with its own position and skip
		// a view now reused for another row.
		holder.profilePhoto.setTag(position);

		// The button background is reset to the loading animation on every bind; the branches that
		// are not loading replace it with null, which hides the spinner.
		holder.followStatusIb.setBackgroundResource(R.anim.loadinganimation);
		AnimationDrawable animation = (AnimationDrawable) holder.followStatusIb
				.getBackground();
		// Status 1 shows the "following" text, 0 the follow button, 4 the "follow requested" text
		// and 2 the invitation controls, each split further by whether a request is in flight.
		int followStatus = news.getFollow();
		if (followStatus == 1) {
			// While a request is in flight the control is not clickable and the text is hidden;
			// stop() before start() rewinds the animation so it plays from its first frame.
			if (news.isLoding()) {
				holder.newsPhotoLink.setClickable(false);
				holder.followStatusIb.setVisibility(View.VISIBLE);
				holder.followStatus.setVisibility(View.GONE);
				holder.followStatusIb.setImageDrawable(null);
				holder.newsPhotoLink
						.setBackgroundDrawable(mContext
								.getResources()
								.getDrawable(
										R.drawable.friend_white_btn_bg));
				if (animation.isRunning()) {
					animation.stop();
				} else {
					animation.stop();
					animation.start();
				}
			} else {
				if (animation.isRunning()) {
					animation.stop();
				}
				// Clickability, background, text and colour are all set explicitly because a
				// recycled row may carry another status's look.
				holder.newsPhotoLink.setClickable(true);
				holder.followStatusIb.setBackgroundDrawable(null);
				holder.newsPhotoLink
						.setBackgroundDrawable(mContext
								.getResources()
								.getDrawable(
										R.drawable.friend_white_btn_bg));
				holder.followStatus.setVisibility(View.VISIBLE);
				holder.followStatus
						.setText(R.string.find_friends_following);
				holder.followStatus.setTextColor(Color
						.parseColor("#0693b1"));
				holder.followStatusIb.setVisibility(View.GONE);
			}
		} else if (followStatus == 0) {
			if (news.isLoding()) {
				holder.newsPhotoLink.setClickable(false);
				holder.followStatus.setVisibility(View.GONE);
				holder.followStatusIb.setImageDrawable(null);
				holder.newsPhotoLink
						.setBackgroundDrawable(mContext
								.getResources()
								.getDrawable(
										R.drawable.friend_blue_btn_bg));
				if (animation.isRunning()) {
					animation.stop();
				} else {
					animation.stop();
					animation.start();
				}
			} else {
				if (animation.isRunning()) {
					animation.stop();
				}
				holder.newsPhotoLink.setClickable(true);
				holder.followStatusIb.setBackgroundDrawable(null);
				holder.followStatusIb.setImageDrawable(mContext
						.getResources().getDrawable(
								R.drawable.friend_blue_add));
				holder.newsPhotoLink
						.setBackgroundDrawable(mContext
								.getResources()
								.getDrawable(
										R.drawable.friend_blue_btn_bg));
				holder.followStatus.setVisibility(View.VISIBLE);
				holder.followStatus
						.setText(R.string.find_friends_follow);
				holder.followStatus.setTextColor(Color
						.parseColor("#ffffff"));
				holder.followStatusIb.setVisibility(View.VISIBLE);
			}
		} else if (followStatus == 4) {
			if (news.isLoding()) {
				if (animation.isRunning()) {
					animation.stop();
				}
			}
			holder.newsPhotoLink.setClickable(true);
			holder.followStatusIb.setBackgroundDrawable(null);
			holder.newsPhotoLink.setBackgroundDrawable(mContext
					.getResources().getDrawable(R.drawable.bluedim_btn_bg));
			holder.followStatus.setVisibility(View.VISIBLE);
			holder.followStatus
					.setText(R.string.profile_follow_requested);
			holder.followStatus.setTextColor(Color.parseColor("#ffffff"));
			holder.followStatusIb.setVisibility(View.VISIBLE);
		} else if (followStatus == 2) {
			// For status 2, invited == 1 shows the "invited" text and is never clickable; any
			// other value shows the invite button, and onClick sends an invitation only when
			// invited == 2.
			if (news.getInvited() == 1) {
				if (news.isLoding()) {
					holder.newsPhotoLink.setClickable(false);
					holder.followStatus.setVisibility(View.GONE);
					holder.followStatusIb.setImageDrawable(null);
					holder.newsPhotoLink
							.setBackgroundDrawable(mContext
									.getResources()
									.getDrawable(
											R.drawable.friend_white_btn_bg));
					if (animation.isRunning()) {
						animation.stop();
					} else {
						animation.stop();
						animation.start();
					}

				} else {
					if (animation.isRunning()) {
						animation.stop();
					}
					holder.newsPhotoLink.setClickable(false);
					holder.followStatusIb.setBackgroundDrawable(null);
					holder.newsPhotoLink
							.setBackgroundDrawable(mContext
									.getResources()
									.getDrawable(
											R.drawable.friend_white_btn_bg));
					holder.followStatus.setVisibility(View.VISIBLE);
					holder.followStatus.setTextColor(Color
							.parseColor("#0693b1"));
					holder.followStatus
							.setText(R.string.find_friends_invitated);
					holder.followStatusIb.setVisibility(View.GONE);
				}
			} else {
				if (news.isLoding()) {
					holder.newsPhotoLink.setClickable(false);
					holder.followStatus.setVisibility(View.GONE);
					holder.followStatusIb.setImageDrawable(null);
					holder.newsPhotoLink
							.setBackgroundDrawable(mContext
									.getResources()
									.getDrawable(
											R.drawable.friend_blue_btn_bg));
					if (animation.isRunning()) {
						animation.stop();
					} else {
						animation.stop();
						animation.start();
					}
				} else {
					if (animation.isRunning()) {
						animation.stop();
					}
					holder.newsPhotoLink.setClickable(true);
					holder.followStatusIb.setBackgroundDrawable(null);
					holder.followStatusIb.setImageDrawable(mContext
							.getResources().getDrawable(
									R.drawable.friend_blue_add));
					holder.newsPhotoLink
							.setBackgroundDrawable(mContext
									.getResources()
									.getDrawable(
											R.drawable.friend_blue_btn_bg));
					holder.followStatus.setVisibility(View.VISIBLE);
					holder.followStatus.setTextColor(Color
							.parseColor("#ffffff"));
					holder.followStatus
							.setText(R.string.find_friends_invitation);
					holder.followStatusIb.setVisibility(View.VISIBLE);
				}
			}
		}
		// These tags are rewritten on every bind, not only at inflation, so onClick on a recycled
		// view resolves the row it currently shows.
		holder.newsPhotoLink.setTag(position);
		holder.followStatus.setTag(position);
		holder.followStatusIb.setTag(position);

		// 닉네임 생성
		String nickname = news.getUsername();
		holder.nickName.setText(nickname);
		holder.nickName.setTag(position);
		Log.e("Getview", "nickname : " + nickname + "position : " + position);

		// 실명 생성
		String realname = news.getRealname();
		holder.realName.setText(realname);
		holder.realName.setTag(position);
		if(nickname == null) {
			holder.realName.setText("HONG");
		} 
		
		/* !!!! EXTERNAL USER VIEW */
		if (startStatus == 1 || startStatus == 2) {
			holder.externalUserHeaderLayout.setVisibility(View.VISIBLE);
			holder.externalList.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);

			int value = this.getCount() - 2;

			if (startStatus == 1) {
				String showMsg = mContext
						.getString(R.string.find_friends_user_header);
				showMsg = StringUtil.getMsgformat(showMsg,
						String.valueOf(PuddingSettings.getUserheader()));
				holder.externalUserHeader.setText(showMsg);
				// The "no friends" message shows only when the stored count is 0 or less.
				if (PuddingSettings.getUserheader() > 0) {
					holder.noneFriends.setVisibility(View.GONE);
				} else {
					holder.noneFriends.setVisibility(View.VISIBLE);
				}
			} else {
				int i = value - position + 1;
				
				String showMsg = mContext
						.getString(R.string.find_friends_friend_header);
				showMsg = StringUtil.getMsgformat(showMsg,
						String.valueOf(PuddingSettings.getFriendheader()));
				holder.externalUserHeader.setText(showMsg);
				if (PuddingSettings.getFriendheader() > 0) {
					holder.noneFriends.setVisibility(View.GONE);
				} else {
					holder.noneFriends.setVisibility(View.VISIBLE);
				}
			}
		} else {
			holder.externalList.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.externalUserHeaderLayout.setVisibility(View.GONE);
		}

		// 유저 lay-out 조정 (닉네임이 없으면 No friends)
		if (news.getFollow() == 2) {
			// 닉네임이 없는 경우와 있는 경우
			if (nickname == null) {
				// With no nickname the row collapses to the "no friends" message, 266 px tall for
				// status 2 and 93 px otherwise, centred.
				holder.profilePhotoLayout.setVisibility(View.GONE);
				holder.emotionTextList.setVisibility(View.GONE);
				holder.noneFriends.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 266));
				holder.noneFriends.setGravity(Gravity.CENTER);
			} else {
				// A status-2 row with a nickname uses a compact style: a 75 px row, a 51x51 px
				// photo, a 12sp grey nickname and no real name.
				holder.profilePhotoLayout.setVisibility(View.VISIBLE);
				holder.emotionTextList.setVisibility(View.VISIBLE);
				holder.noneFriends.setVisibility(View.GONE);
				// external user
				holder.realName.setVisibility(View.GONE);			
				holder.externalList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 75));
				holder.externalList.setGravity(Gravity.CENTER_VERTICAL);
				holder.profilePhoto.setLayoutParams(new LinearLayout.LayoutParams(51,51));
				holder.profilePhotoLayout.setGravity(Gravity.CENTER_VERTICAL);
				holder.nickName.setTextSize(12);
				holder.nickName.setTextColor(Color.parseColor("#808080"));
				holder.textList.setGravity(Gravity.CENTER_VERTICAL);
			}
		} else {
			// 닉네임이 없는 경우와 있는 경우
			if (nickname == null) {
				holder.profilePhotoLayout.setVisibility(View.GONE);
				holder.emotionTextList.setVisibility(View.GONE);
				holder.noneFriends.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 93));
				holder.noneFriends.setGravity(Gravity.CENTER);
			} else {
				// Other rows with a nickname use an 87 px row, a 63x63 px photo and a 16sp
				// nickname, and real name visibility is restored in case the recycled view came
				// from a status-2 row.
				holder.profilePhotoLayout.setVisibility(View.VISIBLE);
				holder.realName.setVisibility(View.VISIBLE);
				holder.emotionTextList.setVisibility(View.VISIBLE);
				holder.externalList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 87));
				holder.externalList.setGravity(Gravity.CENTER_VERTICAL);
				holder.profilePhoto.setLayoutParams(new LinearLayout.LayoutParams(63, 63));
				holder.profilePhotoLayout.setGravity(Gravity.CENTER_VERTICAL);
				holder.nickName.setTextSize(16);
				holder.nickName.setTextColor(Color.parseColor("#8a2f60"));
				holder.noneFriends.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void setNewsList(List<ExternalFriends> newslist) {
		// Stores the reference without copying; notifyDataSetChanged must follow for the list to
		// redraw.
		this.mNews = newslist;
	}

	public void clear() {
	}

	public void setOnFollowStatusListener(FollowStatusListener followStatusListener) {
		mFollowStatusListener = followStatusListener;
	}

	public void setNews(int index, ExternalFriends news) {
		// Does nothing on an empty or null list; otherwise index must be below size or List.set
		// throws.
		if (mNews != null && mNews.size() > 0) {
			mNews.set(index, news);
		}
	}

	public void removeNewsIndex(int index) {
		if (mNews != null && mNews.size() > 0) {
			// Uses the int overload of List.remove, so later items shift down by one; tags already
			// on screen keep their old positions until the rows are rebound.
			mNews.remove(index);
		}
	}

	public void addNewsList(List<ExternalFriends> newsList) {
		// Ignored when mNews is null; a null argument makes addAll throw.
		if (mNews != null) {
			mNews.addAll(newsList);
		}
	}

	public long getLastPhotoId() {
		long lastPhotoId = 0;
		ExternalFriends news = null;
		if (mNews != null) {
			news = mNews.get(mNews.size() - 1);
		}
		return lastPhotoId;
	}

	public long getNewsLastPhotoId() {
		long lastPhotoId = 0;
		ExternalFriends news = null;
		Log.d("getNewsLastPhotoId", "" + mNews);
		if (mNews != null && mNews.size() != 0) {
			news = mNews.get(0);
			return lastPhotoId;
		}
		return lastPhotoId;
	}

	/**
	 * 현재 보여지는 리스트의 첫번째 Position을 리턴한다.
	 */
	public int getCurrentFirstVisibleItem() {
		return mCurrentFirstVisibleItem;
	}

	public void setCurrentFirstVisibleItem(int mCurrentFirstVisibleItem) {
		this.mCurrentFirstVisibleItem = mCurrentFirstVisibleItem;
	}

	public int getCurrentVisibleItemCount() {
		return mCurrentVisibleItemCount;
	}

	public void setCurrentVisibleItemCount(int mCurrentVisibleItemCount) {
		this.mCurrentVisibleItemCount = mCurrentVisibleItemCount;
	}

	@Override
	public void onClick(View v) {
		int currrentPosition = 0;
		Object tagObj = v.getTag();
		if (tagObj instanceof Map) {
			Map<String, String> tagObjMap = (Map<String, String>) tagObj;
		} else {
			// Every view wired in getView carries an Integer position tag, so this cast holds for
			// them.
			currrentPosition = (Integer) (v.getTag());
		}

		// Null when the list is empty, in which case the branches below throw on news.getId() or
		// news.getFollow().
		ExternalFriends news = (ExternalFriends) getItem(currrentPosition);
		if (v.getId() == R.id.iv_profilePhotoList
				|| v.getId() == R.id.tv_emotionText
				|| v.getId() == R.id.tv_explainText) {
			// Tapping the photo, nickname or real name opens the friend's profile, passing the
			// friend id as "USER_ID".
			Intent intent = new Intent(mContext, ProfileMainActivity.class);
			intent.putExtra("USER_ID", news.getId());
			mContext.startActivity(intent);
		}

		if (v.getId() == R.id.iv_newsPhotoLink) {
			Intent intent = new Intent(mContext, TimeLineSideActivity.class);
			intent.putExtra("FROM", "SINGLE");
			intent.putExtra("USER_NAME",
					mContext.getResources().getString(R.string.News));
			mContext.startActivity(intent);
		}

		// Follow controls map status to a verb: 1 sends "unFollow" and 0 sends "Follow", and
		// status 2 with invited == 2 sends "invitationTW" or "invitationFB" by site, repeating the
		// id as the last argument. The listener is used without a null check, so
		// setOnFollowStatusListener must be called first.
		if (v.getId() == R.id.ll_profileComment
				|| v.getId() == R.id.tv_followStatus
				|| v.getId() == R.id.ib_followStatus) {
			if (news.getFollow() == 1) {
				mFollowStatusListener.callBack("unFollow", news.getId(),
						currrentPosition, "");
			} else if (news.getFollow() == 0) {
				mFollowStatusListener.callBack("Follow", news.getId(),
						currrentPosition, "");
			} else if (news.getFollow() == 2) {
				// invitation send TW,FB
				if ("TW".equals(news.getSite())) {
					if (news.getInvited() == 2) { // 초대 가능한 상태
						mFollowStatusListener.callBack("invitationTW",
								news.getId(), currrentPosition, news.getId());
					}
				} else if ("FB".equals(news.getSite())) {
					if (news.getInvited() == 2) {
						mFollowStatusListener.callBack("invitationFB",
								news.getId(), currrentPosition, news.getId());
					}
				}
			}
		}
	}

	/**
	 * 화면 Flip 즉, 빠른 스크롤링 상태 Flag를 Set 한다.
	 */
	public void setScrollFlipState(boolean isScrollFlip) {
		Log.d("setScrollFlipState=>" + isScrollFlip);
		mIsScrollFlip = isScrollFlip;
	}

	/**
	 * 화면 스크롤링시 첫번째 위치값과 아이템 카운트를 Set 하는 Method
	 */
	public void setScrollVisibleItem(int mCurrentFirstVisibleItem,
			int mCurrentVisibleItemCount) {
		Log.d("setScrollVisibleItem=>" + mCurrentVisibleItemCount);
		// Only records the visible window; onScrollChangedPosition later reads these values to
		// pick rows whose images need loading.
		this.mCurrentFirstVisibleItem = mCurrentFirstVisibleItem;
		this.mCurrentVisibleItemCount = mCurrentVisibleItemCount;

		int max = this.getCount() - NONE_RECYCLE_BOTTOM_INDEX;
		int threadStart = 0;
		int threadEnd = 0;

		threadStart = Math.max(mCurrentFirstVisibleItem
				- RECOVERY_AREA_BOUNDARY_TOP_INDEX, 0);
		threadEnd = Math.min(mCurrentFirstVisibleItem
				+ RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX, max);
	}

	public static final int NONE_RECYCLE_BOTTOM_INDEX = 10;
	public static final int NONE_RECYCLE_TOP_INDEX = 20;

	/**
	 * The recovery window spans 4 rows above the first visible row and 7 below it, clamped to the
	 * list.
	 */
	public static final int RECOVERY_AREA_BOUNDARY_TOP_INDEX = 4;
	public static final int RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX = 7;
	public static final int RECYCLE_INDEX_TERM = 10;

	/**
	 * 스크롤링할때 리스트의 범위에서 프로파일 이미지가 없는 항목의 이미지 목록을 만든다.
	 */
	public void recoveryImage(final int startPosition, final int endPosition) {
		// A null or empty list leaves the handler uncreated.
		if (mNews == null || mNews.size() == 0) {
			return;
		}

		if (mImageRecoveryHandler == null) {
			mImageRecoveryHandler = new ImageRecoveryHandler();
		}

		List<Image> profileThumImageList = new ArrayList<Image>();
		// endPosition is exclusive; the size check stops early if the list is shorter than the
		// requested window.
		for (int i = startPosition; i < endPosition; i++) {
			if (i >= mNews.size())
				break;
			ExternalFriends news = mNews.get(i);

			String profileThumUrl = news.getProfile_picture();
			// Only items with a non-empty picture URL and no bitmap yet are collected, each tagged
			// with its row index so a decoded result can be matched back to its row.
			if (profileThumUrl != null && !profileThumUrl.equals("")) {
				if (news.getProfileBitmap() == null) {
					Image profileImage = new Image();
					profileImage.setIndex(i);
					profileImage.setUrl(profileThumUrl);
					profileThumImageList.add(profileImage);
				}
			}
		}
	}

	/**
	 * Runs two ImageLoader passes that report to the same handler: first over mImageList, then
	 * over mProfileThumImageList. An exception in the first pass is logged and skips the second.
	 */
	public class ImageRecoveryRunable implements Runnable {
		int mStartPosition = 0;
		int mEndPosition = 0;
		List<Image> mImageList = null;
		List<Image> mProfileThumImageList = null;

		public ImageRecoveryRunable(int startPosition, int endPosition,
				List<Image> imageList, List<Image> profileThumImageList) {
			this.mStartPosition = startPosition;
			this.mEndPosition = endPosition;
			this.mImageList = imageList;
			this.mProfileThumImageList = profileThumImageList;
		}

		@Override
		public void run() {
			ImageLoader imageLoader = new ImageLoader(mImageRecoveryHandler,
					mImageList, 2);
			try {
				imageLoader.processImageRecoveryDecode(0, 0);
				imageLoader = new ImageLoader(mImageRecoveryHandler,
						mProfileThumImageList, 1);
				imageLoader.processImageRecoveryDecode(1, 1);
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
			}
		}

	}

	/**
	 * Runs on the thread that created it. Success messages carry the row index in arg1 and the
	 * Bitmap in obj, and failure messages carry a PuddingNetException in obj.
	 */
	public class ImageRecoveryHandler extends Handler {
		int mRecoveryCount = 0;

		int mRecoveryEndCount = 0;

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after clearAll or on an empty list are dropped.
			if (mNews == null || mNews.size() == 0) {
				return;
			}

			ExternalFriends news = null;
			int position = 0;
			PuddingNetException e = null;
			switch (msg.what) {
			case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS: // 이미지 디코딩 성공
				// Each finished decode counts toward mRecoveryEndCount, whether it succeeded or
				// failed.
				mRecoveryEndCount++;
				Log.d(position + "IMAGE_PHOTO_DECODING_SUCCESS");
				// arg1 must still be a valid index; if the list shrank since the decode started,
				// get throws.
				news = mNews.get(msg.arg1);
				completeImageDown(msg.arg1, (Bitmap) msg.obj, news);
				break;
			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS: // 프로파일 이미지 디코딩 성공
				Log.d(position + "IMAGE_PROFILE_DECODING_PHOTO_SUCCESS");
				news = mNews.get(msg.arg1);
				mRecoveryEndCount++;
				completeImageDown(msg.arg1, (Bitmap) msg.obj, news);
				break;
			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:
				mRecoveryEndCount++;
				e = (PuddingNetException) msg.obj;
				break;
			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_FAIL:
				mRecoveryEndCount++;
				e = (PuddingNetException) msg.obj;
				break;
			default:
				break;
			}
		}

	}// ImageRecoveryHandler 끝.

	public void recycleAll() {
		if (mNews == null || mNews.size() == 0)
			return;

		Bitmap proflieBitmap = null;
		// Recycles each profile bitmap and clears its reference so the next bind falls back to the
		// default picture. It must not run while an ImageView still draws one of these bitmaps,
		// because drawing a recycled bitmap throws.
		for (int i = 0; i < mNews.size(); i++) {
			proflieBitmap = mNews.get(i).getProfileBitmap();
			if (proflieBitmap != null) {
				if (!proflieBitmap.isRecycled()) {
					proflieBitmap.recycle();
				}
				proflieBitmap = null;
			}
			mNews.get(i).setProfileBitmap(null);
		}

	}

	public void clearAll() {
		if (mNews != null) {
			// Clearing before nulling also empties the list the caller passed to setNewsList,
			// since it is the same object; setNewsList must be called again before reuse.
			mNews.clear();
		}
		mNews = null;
	}

	private void completeImageDown(final int position, final Bitmap bitmap,
			ExternalFriends news) {
		// Writes the item back at its own index, which throws if the list has shrunk below
		// position.
		setNews(position, news);
		if (mProfileImageArr.containsKey(position)) {
			// post() runs the update on the view's UI thread; the tag check skips a view that has
			// since been rebound to another position, for example when a view registered under 3
			// now shows row 12.
			mProfileImageArr.get(position).post(new Runnable() {
				@Override
				public void run() {
					ImageView view = mProfileImageArr.get(position);
					if (Integer.valueOf(position).equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	// Downloading 프로파일 이미지를 다운받고 이미지 셋
	public void downLoadCompleteImageSetting(final int position,
			final Bitmap bitmap) {
		// Same update as completeImageDown without touching the list; positions that never showed
		// the default picture have no entry and are ignored.
		if (mProfileImageArr.containsKey(position)) {
			mProfileImageArr.get(position).post(new Runnable() {
				@Override
				public void run() {
					ImageView view = mProfileImageArr.get(position);
					if (Integer.valueOf(position).equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	public void onScrollChangedPosition() {
		Log.d(mPreCurrentFirstVisibleItem + "~" + mCurrentFirstVisibleItem);
		Log.d(mCurrentFirstVisibleItem + "+" + mCurrentVisibleItemCount);
		// Acts only when the first visible row changed since the last call. For example, with 30
		// items and row 10 first, recoveryImage(6, 17) covers rows 6 to 16; with row 2 first, the
		// window is clamped to 0 to 9.
		if (mCurrentFirstVisibleItem != mPreCurrentFirstVisibleItem) {
			mPreCurrentFirstVisibleItem = mCurrentFirstVisibleItem;
			int max = this.getCount();
			int threadStart = Math.max(mCurrentFirstVisibleItem
					- RECOVERY_AREA_BOUNDARY_TOP_INDEX, 0);
			int threadEnd = Math.min(mCurrentFirstVisibleItem
					+ RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX, max);

			recoveryImage(threadStart, threadEnd);
		}
	}
}
