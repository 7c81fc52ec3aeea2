/*
 * Binds a list of News items to list rows. Each row shows a profile image, an optional photo
 * thumbnail, a background for the read flag, a relative time, and activity text whose bracketed
 * nicknames become links. Each clickable row view stores its row position as its tag; the click
 * callbacks read that tag back, fetch the News and start a profile or timeline screen, or hand the
 * click to the more-view listener. Scroll callbacks record the visible range: setScrollVisibleItem
 * drops bitmaps far from it, and onScrollChangedPosition starts a worker thread that reloads
 * missing bitmaps near it. ImageRecoveryHandler writes each decoded bitmap back into the shared
 * mNews list and refreshes the list.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarix.pudding.ProfileMainActivity;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.data.Image;
import com.eltarix.pudding.data.News;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.util.TimeManagerUtil;
import com.eltarix.pudding.view.LinkEnabledTextView;
import com.eltarix.pudding.view.LinkEnabledTextView.EventLinkClickListener;
import com.eltarix.pudding.view.LinkEnabledTextView.MoreViewClickListener;
import com.eltarix.pudding.view.LinkEnabledTextView.TextLinkClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter itself is the click and event-link listener for every row it inflates, so both
 * callbacks tell rows apart only by the view id and the position tag.
 */
public class NewsAdapter extends BaseAdapter implements OnClickListener, EventLinkClickListener{

	private static final PLog Log = new PLog("NewsAdapter");
	
	/**
	 * Used to inflate rows, read resources and start activities.
	 */
	Context mContext = null;
	List<News> mNews = new ArrayList<News>();
	int mCurrentPosition = 0;
	/**
	 * Written by setScrollVisibleItem or setCurrentFirstVisibleItem, and read by
	 * onScrollChangedPosition to centre the image recovery window.
	 */
	int mCurrentFirstVisibleItem = 0;
	int mCurrentVisibleItemCount = 0;
	// 닉네임 뽑는 패턴 캐싱
	public final static Pattern NICKNAME_PATTERN = Pattern.compile("(\\[[\\w]+\\])");
	
	/**
	 * The first-visible index at which recovery last ran, so recovery starts again only when that
	 * index moves.
	 */
	int mPreCurrentFirstVisibleItem = 0;
	
	// 스크롤을 움직였는지 아닌지
	boolean mIsScrollFlip = false;
	
	// 리스트 터치시 쓿어 터치
	TextLinkClickListener mListener;
	
	// 이벤트 리스너
	EventLinkClickListener mEventLinkClickListener;
	
	// Recycle 관리를 위한것
	public static final int RECOVERY_AREA_BOUNDARY_TOP_INDEX = 4;
	/**
	 * Window around the first visible index. With a first visible index of 30, recovery covers 26
	 * to 36 (30-4 up to, but not including, 30+7), and recycling only touches items outside that
	 * window.
	 */
	public static final int RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX = 7;
	/**
	 * Recycling never touches the first 20 items or the last 10 items, and only runs when the
	 * first visible index is a multiple of RECYCLE_INDEX_TERM.
	 */
	public static final int NONE_RECYCLE_TOP_INDEX = 20;
	public static final int NONE_RECYCLE_BOTTOM_INDEX = 10;
	public static final int RECYCLE_INDEX_TERM = 10;
	
	/**
	 * Needs to be set before a more-view row is clicked, because onClick calls it without a null
	 * check.
	 */
	MoreViewClickListener mMoreViewClickListener = null;
	
	// 이미지 리커버리 핸들러
	ImageRecoveryHandler mImageRecoveryHandler = null;
	// 이미지 리커버리 Runnable
	ImageRecoveryRunable mImageRecoveryRunable = null;
	
	// 유저 뷰홀더
	private static class ViewHolderUser {
		
		/**
		 * Set only when the row is first inflated, so a recycled row keeps the position it had at
		 * creation.
		 */
		int actPosition = 0;

		LinearLayout newsList = null;
		ImageView profilePhoto;
		
		ImageView newsPhotoLink;
		TextView newsTime;
		LinkEnabledTextView newsUserComment;
		// 같은 활동이 2개 이상일 때
		LinearLayout moreViweLl = null;
	}
	
	/**
	 * Only stores the context; mNews starts as an empty list until setNewsList or addNewsList
	 * fills it.
	 */
	public NewsAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Returns 0 once clearAll has set the list to null.
		return mNews != null ? mNews.size() : 0; 
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty or null list; a position outside a non-empty list still throws
		// from List.get.
		Object object = null;
		if(mNews!=null && mNews.size() >0) {
			Log.d("NewsSize","NewsSize="+mNews.size()+" position="+position);
			object = mNews.get(position);
		}
		
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Returns the adapter's own list object, so changes made through it show on the next redraw.
	 */
	public List<News> getNewsList() {
		return mNews;
	}
	
	public void setMoreViewClickListener(MoreViewClickListener view) {
		mMoreViewClickListener = view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 위치 지정하고
		News news = mNews.get(position);
		
		// 텍스트 재조합
		String activityText = news.getActivity(); // 텍스트
		
		ViewHolderUser viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with attachToRoot false lets the ListView add the row itself.
			convertView = inflater.inflate(R.layout.news_native_activity_list, parent, false);
			
			viewHolder = new ViewHolderUser();
			viewHolder.actPosition = position;
			// News List
			viewHolder.newsList = (LinearLayout) convertView.findViewById(R.id.ll_newsList);
			// 프로필 사진
			viewHolder.profilePhoto = (ImageView) convertView.findViewById(R.id.iv_newsProfilePhoto);
			viewHolder.profilePhoto.setOnClickListener(this);
			// 뉴스에 초록선
			viewHolder.newsPhotoLink = (ImageView) convertView.findViewById(R.id.iv_newsPhotoLink);
			viewHolder.newsPhotoLink.setOnClickListener(this);
			// 시간
			viewHolder.newsTime = (TextView) convertView.findViewById(R.id.tv_newsTime);
			viewHolder.newsTime.setOnClickListener(this);
			// 텍스트
			viewHolder.newsUserComment = (LinkEnabledTextView) convertView.findViewById(R.id.tv_newsUserComment);
			// 그룹핑 아래라인
			viewHolder.moreViweLl = (LinearLayout) convertView.findViewById(R.id.ll_moerView);
			viewHolder.moreViweLl.setOnClickListener(this);
			
			// Caching the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderUser) convertView.getTag();
		}
		
		Log.d("position : "+position+"activityText :"+activityText+"getGrouped : "+news.getGrouped() + "isGroupHeader :"+news.isGroupHeader());
		
		// 새소식 메인 프로필 사진
		Bitmap proflieBitmap = news.getProfileBitmap();
		if(proflieBitmap !=null) {
			viewHolder.profilePhoto.setImageBitmap(proflieBitmap);
		} else {
			// Rows without a loaded bitmap, for example after recycleBitmap cleared it, show the
			// default image instead of the recycled row's old picture.
			viewHolder.profilePhoto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_default_img) );
		}
		// onClick reads this Integer tag to find which News was tapped.
		viewHolder.profilePhoto.setTag(Integer.valueOf(position));
		
		// 뉴스 중간에 이미지 썸네일
		Bitmap photoBitmap = news.getPhotoBitmap();
		if(photoBitmap != null) {
			viewHolder.newsPhotoLink.setVisibility(View.VISIBLE);
			viewHolder.newsPhotoLink.setImageBitmap(photoBitmap);
			viewHolder.newsPhotoLink.setTag(Integer.valueOf(position));
		} else {
			// The thumbnail is hidden when no photo bitmap is loaded; its tag is refreshed only
			// while it is visible.
			viewHolder.newsPhotoLink.setVisibility(View.GONE);
		}
		
		viewHolder.newsUserComment.setPosition(position);
		// 뉴스 읽음 표시
		if(news.getFeed_read_yn() != null) {
			// 읽음
			if("Y".equals(news.getFeed_read_yn())) {
				// Only the exact value "Y" gives the highlighted background; any other value, and
				// null, gives white.
				viewHolder.newsList.setBackgroundColor(Color.parseColor("#fff57f"));
				viewHolder.newsList.setTag(Integer.valueOf(position));
			} else {
				// 읽지 않음
				viewHolder.newsList.setBackgroundColor(Color.parseColor("#ffffff"));
				viewHolder.newsList.setTag(Integer.valueOf(position));
			}
		} else {
			// 읽지 않음
			viewHolder.newsList.setBackgroundColor(Color.parseColor("#ffffff"));
			viewHolder.newsList.setTag(Integer.valueOf(position));
		}
		
		// 시간
		viewHolder.newsTime.setText(TimeManagerUtil.ConvertTimeString(mContext, news.getActivity_time()));
		viewHolder.newsTime.setTag(Integer.valueOf(position));
		viewHolder.moreViweLl.setTag(Integer.valueOf(position));
		
		Log.d(position+activityText);
		
		// 이름 사이사이 링크 달기 위한 위치 찾기용
		Matcher match = NICKNAME_PATTERN.matcher(activityText);
		// Up to ten nicknames are collected. Each match stores the name without brackets, its
		// start offset and its end minus 3. For "[kim] liked [lee]" this gives kim with 0 and 2,
		// then lee with 12 and 14. An eleventh match would run past the arrays and throw.
		int n = 0;
		String[] nick = new String[10];
		String[] s = new String[10];
		String[] e = new String[10];
		while (match.find()) {
			int a = match.start();
			int b = match.end();
			nick[n] = activityText.subSequence(a + 1, b - 1).toString();
			s[n] = StringUtil.intToString(a);
			e[n] = StringUtil.intToString(b - 3);
			Log.d("patten", "" + nick[n] + a + b);
			n++;
		}
		
		// Link mode is used only when at least one nickname matched. All brackets are removed from
		// the whole text before the offsets and text go to gatherLinksForNews.
		if(nick[0] != null) {
			activityText = activityText.replaceAll("\\[", "");
			activityText = activityText.replaceAll("\\]", "");
			// 코멘트 있을 경우 붙이기
			if (news.getActivity_desc() != null) {
				Log.d(position+""+activityText+news.getActivity_desc());
				// A description, when present, is appended after a space in double quotes.
				viewHolder.newsUserComment.gatherLinksForNews(nick, s, e, activityText+" " + "\""+news.getActivity_desc()+"\"");
			} else {
				viewHolder.newsUserComment.gatherLinksForNews(nick, s, e, activityText);
			}
			
			viewHolder.newsUserComment.setLinkTextColor(Color.rgb(0x87, 0x41, 0x67));
			viewHolder.newsUserComment.setOnEventLinkClickListener(this);
			viewHolder.newsUserComment.setTag(Integer.valueOf(position));
			
			// added to fix unable to click url in listview 
			MovementMethod m = viewHolder.newsUserComment.getMovementMethod();
			// Link spans in a TextView only respond to taps with a LinkMovementMethod. It is
			// installed once per view, and only when links are set clickable.
			if ((m == null) || !(m instanceof LinkMovementMethod)) {
			    if (viewHolder.newsUserComment.getLinksClickable()) {
			    	viewHolder.newsUserComment.setMovementMethod(LinkMovementMethod.getInstance());
			    }
			}
		} else {
			// Text with no bracketed nickname is shown as plain text with no links.
			viewHolder.newsUserComment.setText(activityText);
			viewHolder.newsUserComment.setTag(Integer.valueOf(position));
		}
		
		return convertView;
	}
	
	public void setNewsList(List<News> list) {
		// Keeps a reference to the caller's list rather than copying it, so later edits or
		// clearAll also change the caller's list.
		mNews = list;
	}
	
	public void clear() {
	}
	
	public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
		mListener = newListener;
	}

	public void setOnEventLinkClickListener(EventLinkClickListener evnetListener) {
		mEventLinkClickListener = evnetListener;
	}
	
	/**
	 * Ignored on an empty list; an index outside a non-empty list throws.
	 */
	public void setNews(int position, News news) {
		if (mNews != null && mNews.size() > 0) {
			mNews.set(position, news);
		}
	}

	public void removeNewsIndex(int index) {
		if (mNews != null && mNews.size() > 0) {
			mNews.remove(index);
		}
	}
	
	/**
	 * Does nothing after clearAll, because the list is then null.
	 */
	public void addNewsList(List<News> list) {
		if(mNews != null) {
			mNews.addAll(list);
		}
	}
	
	/**
	 * Feed id of the last item, or 0 for a null or empty list.
	 */
	public long getLastPhotoId() {
		long id = 0;
		if(mNews != null && mNews.size() != 0) {
			News news = mNews.get(mNews.size()-1);
			id = news.getFeed_id();
		}
		return id;
	}
	
	/**
	 * Feed id of the first item, or 0 for a null or empty list.
	 */
	public long getNewsLastPhotoId() {
		long id = 0;
		Log.d("getNewsLastPhotoId", ""+mNews);
		if(mNews != null && mNews.size() != 0) {
			News news = mNews.get(0);
			id = news.getFeed_id();
		}
		return id;
	}

	public int getCurrentFirstVisibleItem() {
		return mCurrentFirstVisibleItem;
	}

	public void setCurrentFirstVisibleItem(int currentFirstVisibleItem) {
		this.mCurrentFirstVisibleItem = currentFirstVisibleItem;
	}

	public int getCurrentVisibleItemCount() {
		return mCurrentVisibleItemCount;
	}

	public void setCurrentVisibleItemCount(int currentVisibleItemCount) {
		this.mCurrentVisibleItemCount = currentVisibleItemCount;
	}
	
	@Override
	public void onClick(View v) {
		int currrentPosition = 0;
		Object tagObj = v.getTag();
		Map map = null;
		if(tagObj instanceof Map) {
			map = (Map) tagObj;
		} else {
			currrentPosition = (Integer) tagObj;
		}
		
		News news = (News) getItem(currrentPosition);
		
		// 대표 프로필 사진
		if (v.getId() == R.id.iv_newsProfilePhoto) {
			Intent intent = new Intent(mContext, ProfileMainActivity.class);
			intent.putExtra("USER_ID", news.getActivity_uid());
			mContext.startActivity(intent);
		}
		
		// 이미지 녹색선 버튼
		if (v.getId() == R.id.iv_newsPhotoLink) {
			Intent intent = new Intent(mContext, TimeLineSideActivity.class);
			intent.putExtra("FROM", "SINGLE");
			intent.putExtra("PHOTO_ID", news.getPost_id());
			intent.putExtra("USER_NAME", mContext.getResources().getString(R.string.News));
			mContext.startActivity(intent);
		}
		
		// 그룹핑 하단 버튼 (더보기)
		if (v.getId() == R.id.ll_moerView) {
			mMoreViewClickListener.onMoreViewClick(news.getGroupCount(), news.getGrouped(), currrentPosition);
		}
	}

	@Override
	public void onEventLinkClick(View textView, int clickIndex,
			String clickedString, int postion) {
		int currrentPosition = 0;
		Object tagObj = textView.getTag();
		Map map = null;
		if(tagObj instanceof Map) {
			map = (Map) tagObj;
		} else {
			currrentPosition = (Integer) tagObj;
		}
		
		News news = (News) getItem(currrentPosition);
		
		int action = textView.getId();
		switch (action) {
		case R.id.tv_newsUserComment:
			// "그사람"만 눌렀을 경우 액티비티 이동
			if (clickIndex == 0) {
				Intent intent = new Intent(mContext, ProfileMainActivity.class);
				intent.putExtra("USER_ID", news.getActivity_uid());
				mContext.startActivity(intent);
			}
			// 중간활동중 포스트를 누를 경우 액티비티 이동
			if (clickIndex == 1) {
				if(news.getActivity().indexOf("[") == news.getActivity().lastIndexOf("[")){
					Intent intent = new Intent(mContext, TimeLineSideActivity.class);
					intent.putExtra("FROM", "SINGLE");
					intent.putExtra("PHOTO_ID", news.getPost_id());
					intent.putExtra("USER_NAME", mContext.getResources().getString(R.string.News));
					mContext.startActivity(intent);
				} else {
					// 그 마지막 사람
					Intent intent = new Intent(mContext, ProfileMainActivity.class);
					intent.putExtra("USER_ID", news.getTo_uid());
					mContext.startActivity(intent);
				}
			}
			// 말풍선 클릭했을 경우 액티비티 이동
			if (clickIndex == 2) {
				Intent intent = new Intent(mContext, TimeLineSideActivity.class);
				intent.putExtra("FROM", "SINGLE");
				intent.putExtra("PHOTO_ID", news.getPost_id());
				intent.putExtra("USER_NAME", mContext.getResources().getString(R.string.News));
				mContext.startActivity(intent);
			}   
			break;
		default:
			break;
		}
		
		
	}
	
	// 스크롤 상태 입력받음
	public void setScrollFlipState(boolean isScrollFlip) {
		Log.d("setScrollFlipState=>"+isScrollFlip);
		this.mIsScrollFlip = isScrollFlip;
	}
	
	// Recycle Bitmap
	public void setScrollVisibleItem(int current, int count) {
		Log.d("setScrollVisibleItem=>"+count);
		mCurrentFirstVisibleItem = current;
		mCurrentVisibleItemCount = count;
		
		int totalCount = getCount() - RECYCLE_INDEX_TERM;
		
		int recycleTopIndex = mCurrentFirstVisibleItem - RECOVERY_AREA_BOUNDARY_TOP_INDEX;
		int recycleBottomIndex = mCurrentFirstVisibleItem + RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX;
		recycleBottomIndex = Math.min(recycleBottomIndex, totalCount);

		if(mCurrentFirstVisibleItem % RECYCLE_INDEX_TERM == 0) { 
			recycleBitmap(recycleTopIndex, recycleBottomIndex);
		}
	}
	
	/**
	 * Walks items 20 up to recycleTopIndex and recycleBottomIndex up to count-10. Only items in
	 * load state 1 have their photo and profile references cleared and their state set to 2.
	 * Continuing the example above, indexes 20 to 35 and 47 to 89 are checked.
	 */
	public void recycleBitmap(int recycleTopIndex, int recycleBottomIndex) {
		if(recycleTopIndex > NONE_RECYCLE_TOP_INDEX) {
			for(int i=NONE_RECYCLE_TOP_INDEX; i<recycleTopIndex; i++) {
				if(mNews.get(i).getPhotoLoadingState() == 1 ) {
					Bitmap bit =  mNews.get(i).getPhotoBitmap();
					if(bit != null && bit.isRecycled()) {
						bit.recycle();
					}
					Bitmap profileBitmap =  mNews.get(i).getProfileBitmap();
					if(profileBitmap != null && profileBitmap.isRecycled()) {
						profileBitmap.recycle();
					}
					mNews.get(i).setPhotoBitmap(null);
					mNews.get(i).setProfileBitmap(null);
					mNews.get(i).setPhotoLoadingState(2);
				}
			}
		}
				
		if(recycleBottomIndex < getCount() - NONE_RECYCLE_BOTTOM_INDEX) {
			for(int i=recycleBottomIndex; i<getCount()-NONE_RECYCLE_BOTTOM_INDEX; i++) {
				if(mNews.get(i).getPhotoLoadingState() == 1 ) {
					Bitmap bit =  mNews.get(i).getPhotoBitmap();
					if(bit != null && bit.isRecycled()) {
						bit.recycle();
					}
					Bitmap profileBitmap =  mNews.get(i).getProfileBitmap();
					if(profileBitmap != null && profileBitmap.isRecycled()) {
						profileBitmap.recycle();
					}
					mNews.get(i).setPhotoBitmap(null);
					mNews.get(i).setProfileBitmap(null);
					mNews.get(i).setPhotoLoadingState(2);
				}
			}
		}
	}
	
	/**
	 * Builds one request list for rows in the range that have a photo URL but no bitmap, and one
	 * for missing profile thumbnails. Each request carries its list index for the handler. A
	 * worker starts only when some photo is missing, so missing profile images alone start
	 * nothing.
	 */
	public void recoveryImage(int recoveryTopIndex, int recoveryBottomIndex) {
		if (mNews == null || mNews.size() == 0) {
			return;
		}
		
		if(mImageRecoveryHandler == null) {
			// Created lazily with the no-argument Handler constructor, which binds to the calling
			// thread's Looper. This method therefore must first run on a Looper thread, such as
			// the UI thread.
			mImageRecoveryHandler = new ImageRecoveryHandler();
		}
		
		List<Image> imageList = new ArrayList<Image>();
        // The size bound keeps the loop inside the list even if the range end is stale.
        for (int i = recoveryTopIndex; i < recoveryBottomIndex && i < mNews.size(); i++) {
        	News news = mNews.get(i);
        	String imgUrl = news.getPhoto_link();
        	if (imgUrl != null && !imgUrl.equals("") && news.getPhotoBitmap() == null) {
        		Image image = new Image();
        		image.setIndex(i);
        		image.setUrl(imgUrl);
        		imageList.add(image);
        	}
        }	        	
        	        
    	List<Image> profileThumImageList = new ArrayList<Image>();
        for (int i = recoveryTopIndex; i < recoveryBottomIndex && i < mNews.size(); i++) {
        	News news = mNews.get(i);
        	String profileThumUrl = news.getProfile_picture();
        	if (profileThumUrl != null && !profileThumUrl.equals("") && news.getProfileBitmap() == null) {
        		Image image = new Image();
        		image.setIndex(i);
        		image.setUrl(profileThumUrl);
        		profileThumImageList.add(image);
        	}
        }	        	
		
		if(imageList != null && imageList.size() > 0) {
			mImageRecoveryRunable = new ImageRecoveryRunable(recoveryTopIndex, recoveryBottomIndex, imageList,  profileThumImageList);
			Thread thread = new Thread(mImageRecoveryRunable);
			thread.start();
		}
		
	}
	
	/**
	 * Runs recovery only when the first visible index has changed since the last run. With first
	 * index 2 and 50 items, the window is max(0, -2) = 0 up to min(9, 50) = 9.
	 */
	public void onScrollChangedPosition() {
		Log.d(mPreCurrentFirstVisibleItem+"~"+mCurrentFirstVisibleItem);
		Log.d(mCurrentFirstVisibleItem+"+"+mCurrentVisibleItemCount);
		if(mCurrentFirstVisibleItem != mPreCurrentFirstVisibleItem) {
			mPreCurrentFirstVisibleItem = mCurrentFirstVisibleItem;
			int totalCount = getCount();
			int recoveryTopIndex = mCurrentFirstVisibleItem - RECOVERY_AREA_BOUNDARY_TOP_INDEX;
			recoveryTopIndex = Math.max(0, recoveryTopIndex);
			int recoveryBottomIndex = mCurrentFirstVisibleItem + RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX;
			recoveryBottomIndex = Math.min(recoveryBottomIndex, totalCount);
			recoveryImage(recoveryTopIndex,recoveryBottomIndex);
		}
	}
	
	// 이미지 리커버리 핸들러
	public class ImageRecoveryHandler extends Handler {
		int mRecoveryCount = 0;
		int mRecoveryEndCount = 0;
		@Override
		public void handleMessage(Message msg) {
			if(mNews == null || mNews.size() == 0 ) {
				return;
			}
			
			int position = 0;
			switch (msg.what) {
				// 포토 디코딩 성공(썸네일 화면에 뿌림)
			case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:
		    	mRecoveryEndCount ++;
		    	Log.d(position+"IMAGE_PHOTO_DECODING_SUCCESS");
		    	Bitmap mBitmap = (Bitmap) msg.obj;
		    	position = msg.arg1;
		    	int threadId = msg.arg2;
		    	News news = mNews.get(position);
		    	// State 1 marks the photo as loaded, which makes the row eligible for
		    	// recycleBitmap later.
		    	news.setPhotoLoadingState(1);
		    	news.setPhotoBitmap(mBitmap);
		    	setNews(position, news);
		    	notifyDataSetChanged();
				break;
				
				// 프로필 사진 디코딩 성공
			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS:
				Log.d(position+"IMAGE_PROFILE_DECODING_PHOTO_SUCCESS");
				mRecoveryEndCount ++;
		    	Bitmap mPhotoBitmap = (Bitmap) msg.obj;
		    	position = msg.arg1;
		    	threadId = msg.arg2;
		    	news = mNews.get(position);
		    	// A profile image update leaves the load state unchanged.
		    	news.setProfileBitmap(mPhotoBitmap);
		    	setNews(position, news);
		    	notifyDataSetChanged();
				break;
				
			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_FAIL:
				mRecoveryEndCount ++;
				PuddingNetException E = (PuddingNetException) msg.obj;
		    	position = msg.arg1;
		    	threadId = msg.arg2;
		    	break;
		    	
				// 사진 다운 실패
			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:
				mRecoveryEndCount ++;
		    	E = (PuddingNetException) msg.obj;
		    	position = msg.arg1;
		    	threadId = msg.arg2;
		    	news = (News) getItem(position);
		    	// State -1 marks a failed photo, so recycleBitmap skips the row; recoveryImage can
		    	// still queue it again, because its bitmap is null.
		    	news.setPhotoLoadingState(-1);
				notifyDataSetChanged();
				break;
				
			default:
				break;
			}
		}
	}
	
	// 리커버리 Runnable
	public class ImageRecoveryRunable implements Runnable {

		/**
		 * Both indexes are stored here, but run does not read them.
		 */
		int mStartPosition = 0;
		int mEndPosition = 0;
		List<Image> mImageList = null;
		List<Image> mProfileThumImageList = null;
		
		public ImageRecoveryRunable( int startPosition, int endPosition, List<Image> imageList, List<Image> profileThumImageList) {
			super();
			this.mStartPosition = startPosition;
			this.mEndPosition = endPosition;
			this.mImageList = imageList;
			this.mProfileThumImageList = profileThumImageList;
		}

		@Override
		public void run() {
			// 대표사진 가져오기
			ImageLoader loader = new ImageLoader(mImageRecoveryHandler, mImageList, 2);
			try {
				loader.processImageRecoveryDecode(0, 0);
				// 프로필 썸네일 가져오기
				loader = new ImageLoader(mImageRecoveryHandler, mProfileThumImageList, 1);
				loader.processImageRecoveryDecode(1, 1);
			} catch (Exception e) {
				Log.e(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Clears the photo and profile references of every item. Unlike recycleBitmap, it leaves the
	 * load states unchanged.
	 */
	public void recycleAll() {
		if (mNews == null || mNews.size() == 0) {
			return;
		}
		
		for(int i=0; i<mNews.size(); i++) {
			Bitmap bit =  mNews.get(i).getPhotoBitmap();
			if(bit!=null && bit.isRecycled()) {
				bit.recycle();
			}
			Bitmap profileBitmap =  mNews.get(i).getProfileBitmap();
			if(profileBitmap !=null && profileBitmap.isRecycled()) {
				profileBitmap.recycle();
			}
			mNews.get(i).setPhotoBitmap(null);
			mNews.get(i).setProfileBitmap(null);
		}
	}
	
	/**
	 * Empties the list object and then drops it. Any caller list passed to setNewsList is emptied
	 * too, and afterwards getCount returns 0 and addNewsList is ignored.
	 */
	public void clearAll() {
		if(mNews != null) {
			mNews.clear();
		}
		mNews = null;
	}
	
}
