/*
 * Feeds a ListView of follow-news entries: each row shows a profile photo, an optional photo link,
 * up to twelve sub-feed thumbnails, a relative time and an activity sentence whose bracketed names
 * become clickable links. Items come in through setNewsList or addNewsList and are drawn by
 * getView, which reuses rows through a ViewHolderUser kept in the row tag. getView also tags each
 * clickable view with its row position or its SubFeeds object, so onClick and onEventLinkClick can
 * find the item and open the profile or photo screen. A second path manages bitmaps cached on the
 * FeedList items: setScrollVisibleItem drops bitmaps far from the visible window, and
 * onScrollChangedPosition runs recoveryImage on a background thread whose results come back
 * through ImageRecoveryHandler. Both scroll paths share mCurrentFirstVisibleItem, and
 * onScrollChangedPosition acts only on the value last stored by setScrollVisibleItem or
 * setCurrentFirstVisibleItem.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.ProfileMainActivity;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.data.FeedList;
import com.eltarix.pudding.data.Image;
import com.eltarix.pudding.data.SubFeeds;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageDownloader;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.util.TimeManagerUtil;
import com.eltarix.pudding.view.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for every clickable row view and as the event-link listener of each
 * comment text view, so both handlers rely on the tags that getView sets.
 */
public class NewsFollowAdapter extends BaseAdapter
	implements View.OnClickListener, LinkEnabledTextView.EventLinkClickListener{
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//변수정의
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private final static PLog Log = new PLog("NewsFollowAdapter");
	/**
	 * Caches the views of one inflated row so findViewById runs only when a row is first inflated;
	 * actPosition records the position at inflation and is not refreshed when the row is reused.
	 */
	private static class ViewHolderUser {
		int actPosition = 0;
		
		LinearLayout newsList = null;
		ImageView profilePhoto = null;
		ImageView newsPhotoLink = null;
		TextView newsTime = null;
		
		LinkEnabledTextView newsUserComment = null;

		ImageView photo1 = null;
		ImageView photo2 = null;
		ImageView photo3 = null;
		ImageView photo4 = null;
		ImageView photo5 = null;
		ImageView photo6 = null;
		ImageView photo7 = null;
		ImageView photo8 = null;
		ImageView photo9 = null;
		ImageView photo10 = null;
		ImageView photo11 = null;
		ImageView photo12 = null;
	}
	
	// setting list중 테그 부분 정의
	public static final Pattern NICKNAME_PATTERN = Pattern.compile("(\\[[\\w]+\\])" );
	
	/**
	 * Set by the public setters; getView registers the adapter itself, not these, on each comment
	 * view.
	 */
	LinkEnabledTextView.TextLinkClickListener mListener;
	LinkEnabledTextView.EventLinkClickListener mEventLinkClickListener;
	
	Context mContext = null;
	/**
	 * Backing list; setNewsList replaces it wholesale and clearAll sets it to null, which is why
	 * most readers check it for null first.
	 */
	List<FeedList> mNews = new ArrayList<FeedList>();
	int mCurrentPosition = 0;
	/**
	 * Top visible row and visible row count as last reported by the scroll owner; the recycle and
	 * recovery window calculations read them.
	 */
	int mCurrentFirstVisibleItem = 0;
	int mCurrentVisibleItemCount = 0;
	
	// 이미지 스크롤시 사용할 변수들
	int mPreCurrentFirstVisibleItem = 0;
	/**
	 * The recovery window runs from four rows above to seven rows below the first visible row, end
	 * exclusive; for example, first visible row 12 gives rows 8 through 18.
	 */
	public static final int RECOVERY_AREA_BOUNDARY_TOP_INDEX = 4;
	public static final int RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX = 7;
	/**
	 * The upper recycle pass starts at this index, so rows 0-19 are never dropped by it.
	 */
	public static final int NONE_RECYCLE_TOP_INDEX = 20; // 리사이클하지 않을 최대갯수
	public static final int NONE_RECYCLE_BOTTOM_INDEX = 10; // 리사이클하지 않을 최대갯수 -10
	/**
	 * The last ten rows of the list are never dropped by either recycle pass.
	 */
	public static final int RECYCLE_INDEX_TERM = 10; // 리사이클하는 갯수
	boolean mIsScrollFlip = false;
	
	//이미지관련
	ImageDownloader mImageDownloader;
	
	// 이미지 복구 핸들러
	ImageRecoveryHandler mImageRecoveryHandler = null;
	/**
	 * Holds the most recent recovery task; each recoveryImage call that finds photos to load
	 * replaces it and starts it on a new thread.
	 */
	ImageRecoveryRunable mImageRecoveryRunable = null;
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//생성관련
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public NewsFollowAdapter(Context context) {
		mContext = context;
		// The default profile drawable is decoded once here and handed to the downloader.
		mImageDownloader = new ImageDownloader(context, 2, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_default_img));
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//표시 기본정보 처리
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public int getCount() {
		// Reports zero after clearAll has set the list to null.
		return ( mNews != null ? mNews.size() : 0 );
	}

	public Object getItem(int position) {
		// Returns null for a null or empty list; a position outside a non-empty list still throws
		// from List.get.
		if(mNews != null && mNews.size() > 0){
			Log.d("NewsSize", "NewsSize="+mNews.size()+" position="+position);
			return mNews.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	public List<FeedList> getNewsList() {
		// Returns the live backing list, not a copy, so changes made through it show up in the
		// adapter.
		return mNews;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//데이터 전달
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderUser holder = null;
		// The item is read before any null check, so getView expects the list to be set and the
		// position to be in range.
		FeedList news = mNews.get(position);
		String activityText = news.getActivity();
		
		// A null convertView means a fresh inflation: every view is looked up once, wired to this
		// adapter as click listener and stored in a new holder; otherwise the holder is taken back
		// from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate (R.layout.news_native_activity_dynamic_follow_list, parent, false);
			
			holder = new ViewHolderUser ();
			holder.actPosition = position;

			holder.newsList = (LinearLayout) convertView.findViewById(R.id.ll_newsList);
			
			holder.profilePhoto = (ImageView) convertView.findViewById(R.id.iv_newsProfilePhoto);
			holder.profilePhoto.setOnClickListener(this);
			
			holder.newsPhotoLink = (ImageView) convertView.findViewById(R.id.iv_newsPhotoLink);
			holder.newsPhotoLink.setOnClickListener(this);
			
			holder.newsTime = (TextView) convertView.findViewById(R.id.tv_newsTime);
			holder.newsTime.setOnClickListener(this);
			
			holder.newsUserComment = (LinkEnabledTextView) convertView.findViewById(R.id.tv_newsUserComment);
			holder.photo1 = (ImageView) convertView.findViewById(R.id.iv_photo1);
			holder.photo1.setOnClickListener(this);
			holder.photo2 = (ImageView) convertView.findViewById(R.id.iv_photo2);
			holder.photo2.setOnClickListener(this);
			holder.photo3 = (ImageView) convertView.findViewById(R.id.iv_photo3);
			holder.photo3.setOnClickListener(this);
			holder.photo4 = (ImageView) convertView.findViewById(R.id.iv_photo4);
			holder.photo4.setOnClickListener(this);
			holder.photo5 = (ImageView) convertView.findViewById(R.id.iv_photo5);
			holder.photo5.setOnClickListener(this);
			holder.photo6 = (ImageView) convertView.findViewById(R.id.iv_photo6);
			holder.photo6.setOnClickListener(this);
			holder.photo7 = (ImageView) convertView.findViewById(R.id.iv_photo7);
			holder.photo7.setOnClickListener(this);
			holder.photo8 = (ImageView) convertView.findViewById(R.id.iv_photo8);
			holder.photo8.setOnClickListener(this);
			holder.photo9 = (ImageView) convertView.findViewById(R.id.iv_photo9);
			holder.photo9.setOnClickListener(this);
			holder.photo10 = (ImageView) convertView.findViewById(R.id.iv_photo10);
			holder.photo10.setOnClickListener(this);
			holder.photo11 = (ImageView) convertView.findViewById(R.id.iv_photo11);
			holder.photo11.setOnClickListener(this);
			holder.photo12 = (ImageView) convertView.findViewById(R.id.iv_photo12);
			holder.photo12.setOnClickListener(this);

            // 썸네일 크기를 화면 밀도에 맞게 보정
            RelativeLayout.LayoutParams lparam;

			// Each thumbnail's layout width and height are converted by
			// PuddingUtil.getAdjustPixelFromPhysicalPixel and written back. The cast assumes the
			// thumbnails sit in a RelativeLayout. This runs only at inflation, so a reused row is
			// never converted twice.
			lparam = (RelativeLayout.LayoutParams) holder.photo1.getLayoutParams();
            int width = lparam.width;
            int height = lparam.height;
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            
            lparam.width = width; 
            lparam.height = height;
            holder.photo1.setLayoutParams(lparam);

            lparam = (RelativeLayout.LayoutParams) holder.photo2.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            
            lparam.width = width; 
            lparam.height = height;
            holder.photo2.setLayoutParams(lparam);
            
            
            lparam = (RelativeLayout.LayoutParams) holder.photo3.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            
            lparam.width = width; 
            lparam.height = height;
            holder.photo3.setLayoutParams(lparam);
            
            
            lparam = (RelativeLayout.LayoutParams) holder.photo4.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            
            lparam.width = width; 
            lparam.height = height;
            holder.photo4.setLayoutParams(lparam);
            
            
            lparam = (RelativeLayout.LayoutParams) holder.photo5.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            
            lparam.width = width; 
            lparam.height = height;
            holder.photo5.setLayoutParams(lparam);            
            
            lparam = (RelativeLayout.LayoutParams) holder.photo6.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            lparam.width = width; 
            lparam.height = height;
            holder.photo6.setLayoutParams(lparam);
            
            lparam = (RelativeLayout.LayoutParams) holder.photo7.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            lparam.width = width; 
            lparam.height = height;
            holder.photo7.setLayoutParams(lparam);
            
            lparam = (RelativeLayout.LayoutParams) holder.photo8.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            lparam.width = width; 
            lparam.height = height;
            holder.photo8.setLayoutParams(lparam);
            
            lparam = (RelativeLayout.LayoutParams) holder.photo9.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            lparam.width = width; 
            lparam.height = height;
            holder.photo9.setLayoutParams(lparam);
            
            lparam = (RelativeLayout.LayoutParams) holder.photo10.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            lparam.width = width; 
            lparam.height = height;
            holder.photo10.setLayoutParams(lparam);
            
            lparam = (RelativeLayout.LayoutParams) holder.photo11.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            lparam.width = width; 
            lparam.height = height;
            holder.photo11.setLayoutParams(lparam);
            
            lparam = (RelativeLayout.LayoutParams) holder.photo12.getLayoutParams();
            Log.d("1width:"+width);
            width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            Log.d("2width:"+width);
            lparam.width = width; 
            lparam.height = height;
            holder.photo12.setLayoutParams(lparam);
            
            
			// The holder travels with the row view, so reuse can skip all the lookups above.
			convertView.setTag (holder);
		} 
		else {
			holder = (ViewHolderUser) convertView.getTag ();
		}

		// Row state is rewritten on every call because a reused view still carries the previous
		// item's content and tags.
		holder.newsUserComment.setPosition(position);
		holder.newsList.setBackgroundColor(Color.parseColor("#ffffff"));
		// The Integer positions set as tags here are what onClick and onEventLinkClick cast back
		// to find the item.
		holder.newsList.setTag(position);
		
		// 프로필 이미지
		mImageDownloader.download(news.getProfile_picture(), holder.profilePhoto);
		holder.profilePhoto.setTag(position);
		
		// 포토 링크
		if(news.getPhoto_link() != null){
			// Shown only when the item has a photo link; otherwise it is hidden, so a reused row
			// does not show the previous item's photo.
			holder.newsPhotoLink.setVisibility(View.VISIBLE);
			mImageDownloader.download(news.getPhoto_link(), holder.newsPhotoLink);
			holder.newsPhotoLink.setTag(position);
		}else{
			holder.newsPhotoLink.setVisibility(View.GONE);
		}
		
		// SubFeeds
		if(news.getSubFeeds() != null){
			// All twelve thumbnails are first hidden and their tags cleared. Then one slot per
			// sub-feed is shown and tagged with its SubFeeds object; for example, 3 sub-feeds
			// leave photo1-photo3 visible and photo4-photo12 gone.
			for(int i = 0 ; i < 12 ; i++){
				ImageView image = viewPhotolinks(holder, i, false);
				image.setTag(null);
			}

			for(int i = 0 ; i < news.getSubFeeds().size() ; i++){
				ImageView image = viewPhotolinks(holder, i, true);
				// viewPhotolinks returns null for index 12 and above, so any sub-feeds beyond the
				// twelfth are skipped.
				if(image != null){
					mImageDownloader.download(((SubFeeds) news.getSubFeeds().get(i)).getPhoto_link(), image);
					image.setTag(news.getSubFeeds().get(i));
				}
			}
		}else{
			// Without sub-feeds the slots are only hidden; they cannot be clicked while gone.
			for(int i = 0 ; i < 12 ; i++){
				viewPhotolinks(holder, i, false);
			}
		}
		
		// 시간
		holder.newsTime.setText(TimeManagerUtil.ConvertTimeString(mContext, news.getActivity_time()));
		holder.newsTime.setTag(position);
		Log.d(position+activityText);
		
		 //[]를 찾는 patten
		Matcher matchingNickName = NICKNAME_PATTERN.matcher( activityText );
		// Collects the bracketed names with each match's start offset and end-3 offset, stored as
		// strings. Example: in "[alice] liked [bob]" the matches give alice with s "0" and e "4",
		// then bob with s "14" and e "16"; offsets come from the text before the brackets are
		// stripped. The arrays hold ten matches, and an eleventh would index past them.
		int patternCount = 0;
		String[] nick = new String[10];
		String[] s = new String[10];
		String[] e = new String[10];            

		while( matchingNickName.find( ) ) {
			int start = matchingNickName.start( );
			int end = matchingNickName.end( );
	        
			patternCount++;
			nick[patternCount-1] = activityText.subSequence(start+1, end-1).toString();
			s[patternCount-1] =  StringUtil.intToString(start);
			e[patternCount-1] =  StringUtil.intToString(end-3);
			
			Log.d("patten", ""+nick[patternCount-1]+start+end);
            
		}
		
		// Any match makes the text linkified: the brackets are removed, the quoted activity
		// description is appended when present, and gatherLinksForNews receives the names, the
		// offsets and the final text.
		if (nick[0] != null){
			activityText = activityText.replaceAll("\\[","");
			activityText = activityText.replaceAll("\\]","");
            if(news.getActivity_desc() != null){
                Log.d(position+activityText+news.getActivity_desc());
                holder.newsUserComment.gatherLinksForNews(nick, s, e, activityText+" "+"\""+news.getActivity_desc()+"\"");
            }else{
                holder.newsUserComment.gatherLinksForNews(nick, s, e, activityText );
            }
			
			holder.newsUserComment.setLinkTextColor(Color.rgb(135, 65, 103));
			holder.newsUserComment.setOnEventLinkClickListener(this);
			holder.newsUserComment.setTag(position);
			
			// Installs LinkMovementMethod only when the view allows link clicks and does not
			// already use it, so the links respond to touches.
			MovementMethod m = holder.newsUserComment.getMovementMethod();
			if ((m == null || !(m instanceof LinkMovementMethod)) &&
					holder.newsUserComment. getLinksClickable()) {
				holder.newsUserComment.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}else{
			// On the plain-text path no link listener or movement method is set, so any that an
			// earlier item set on this reused view stays in place.
			holder.newsUserComment.setText(activityText);
			holder.newsUserComment.setTag(position);
		}
	
		return convertView;
	}

	public void clear() {
		
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//포토로그 처리사항
	//////////////////////////////////////////////////////////////////////////////////////////////////

	public void setNewsList(List<FeedList> list) {
		// Keeps the caller's list object itself; a null list makes getCount return zero.
		mNews = list;
	}

	public void addNewsList(List<FeedList> list) {
		// Appends into the current list, and does nothing once clearAll has set it to null.
		if(mNews != null){
			mNews.addAll(list);
		}
	}

	/**
	 * Maps slot index 0-11 to photo1-photo12, sets that view VISIBLE when on is true and GONE
	 * otherwise, and returns it; any other index returns null and changes nothing.
	 */
	public ImageView viewPhotolinks(ViewHolderUser holder, int position, boolean on){

		if(on){
			if(position == 0){
				holder.photo1.setVisibility(View.VISIBLE);
				return holder.photo1;
			}else if(position == 1){
				holder.photo2.setVisibility(View.VISIBLE);
				return holder.photo2;
			}else if(position == 2){
				holder.photo3.setVisibility(View.VISIBLE);
				return holder.photo3;
			}else if(position == 3){
				holder.photo4.setVisibility(View.VISIBLE);
				return holder.photo4;
			}else if(position == 4){
				holder.photo5.setVisibility(View.VISIBLE);
				return holder.photo5;
			}else if(position == 5){
				holder.photo6.setVisibility(View.VISIBLE);
				return holder.photo6;
			}else if(position == 6){
				holder.photo7.setVisibility(View.VISIBLE);
				return holder.photo7;
			}else if(position == 7){
				holder.photo8.setVisibility(View.VISIBLE);
				return holder.photo8;
			}else if(position == 8){
				holder.photo9.setVisibility(View.VISIBLE);
				return holder.photo9;
			}else if(position == 9){
				holder.photo10.setVisibility(View.VISIBLE);
				return holder.photo10;
			}else if(position == 10){
				holder.photo11.setVisibility(View.VISIBLE);
				return holder.photo11;
			}else if(position == 11){
				holder.photo12.setVisibility(View.VISIBLE);
				return holder.photo12;
			}
		}else{
			if(position == 0){
				holder.photo1.setVisibility(View.GONE);
				return holder.photo1;
			}else if(position == 1){
				holder.photo2.setVisibility(View.GONE);
				return holder.photo2;
			}else if(position == 2){
				holder.photo3.setVisibility(View.GONE);
				return holder.photo3;
			}else if(position == 3){
				holder.photo4.setVisibility(View.GONE);
				return holder.photo4;
			}else if(position == 4){
				holder.photo5.setVisibility(View.GONE);
				return holder.photo5;
			}else if(position == 5){
				holder.photo6.setVisibility(View.GONE);
				return holder.photo6;
			}else if(position == 6){
				holder.photo7.setVisibility(View.GONE);
				return holder.photo7;
			}else if(position == 7){
				holder.photo8.setVisibility(View.GONE);
				return holder.photo8;
			}else if(position == 8){
				holder.photo9.setVisibility(View.GONE);
				return holder.photo9;
			}else if(position == 9){
				holder.photo10.setVisibility(View.GONE);
				return holder.photo10;
			}else if(position == 10){
				holder.photo11.setVisibility(View.GONE);
				return holder.photo11;
			}else if(position == 11){
				holder.photo12.setVisibility(View.GONE);
				return holder.photo12;
			}
		}

		return null;
	}
	
	public void setOnTextLinkClickListener(LinkEnabledTextView.TextLinkClickListener newListener) { 
		mListener = newListener; 
	} 
	public void setOnEventLinkClickListener(LinkEnabledTextView.EventLinkClickListener evnetListener) { 
		this.mEventLinkClickListener = evnetListener; 
	} 
	
	public void setNews(int position, FeedList news){
		// Only a null or empty list is guarded; an out-of-range position still throws from
		// List.set.
		if( mNews != null && mNews.size() > 0){
			mNews.set(position , news);
		}
	}
	
	public void removeNewsIndex(int index){
		// Only a null or empty list is guarded; an out-of-range index still throws from
		// List.remove.
		if( mNews != null && mNews.size() > 0){
			mNews.remove(index);
		}
	}

	/**
	 * Feed id of the last item, or 0 when the list is null or empty.
	 */
	public long getLastPhotoId() {
		long lastPhotoId = 0;
		
		if(mNews != null && mNews.size() != 0) {
			FeedList news = mNews.get(mNews.size()-1);
			lastPhotoId = news.getFeed_id();
		}
		
		return lastPhotoId;
	}

	/**
	 * Feed id of the first item, or 0 when the list is null or empty.
	 */
	public long getNewsLastPhotoId() {
		long newsLastPhotoId = 0;
		
		Log.d("getNewsLastPhotoId", ""+mNews);
		
		if(mNews != null && mNews.size() != 0) {
			FeedList news = mNews.get(0);
			newsLastPhotoId = news.getFeed_id();
		}
		
		return newsLastPhotoId;
	}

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

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface 선언
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 실제 누르는 부분을 처리하기 위함
	public void onClick(View v) {
		SubFeeds subInfo = null;
		Map<String,String> entities = null;
		
		int currrentPosition = 0;
        // Sub-feed thumbnails carry their SubFeeds object, while the profile photo, photo link and
        // time carry their Integer row position, which selects the item below.
        Object tagObj = v.getTag();
        
        // Comment 처리 부분
        if( tagObj  instanceof Map<?, ?> ){
            entities = (Map<String, String>)tagObj;
            // 포토로그 썸네일 처리
        }else if (tagObj instanceof SubFeeds) {

        	subInfo = (SubFeeds)tagObj;
		}else{
        	// 일반 텍스트 처리
            currrentPosition = (Integer) tagObj;
        }
		
		FeedList news = (FeedList)getItem(currrentPosition);
        // The profile photo opens the poster's profile, passing activity_uid as a string USER_ID
        // extra.
        if(v.getId() == R.id.iv_newsProfilePhoto) {
        	Intent intent = new Intent(mContext, ProfileMainActivity.class);
        	String userId = StringUtil.longToString(news.getActivity_uid());
        	intent.putExtra("USER_ID", userId);
			mContext.startActivity(intent);
        }
        
        // The photo link opens the single-photo screen for the item's post id, titled with the
        // News string.
        if(v.getId() == R.id.iv_newsPhotoLink) {
        	Intent intent = new Intent(mContext, TimeLineSideActivity.class);
        	intent.putExtra("FROM", "SINGLE");
			intent.putExtra("PHOTO_ID", news.getPost_id());
			intent.putExtra("USER_NAME", mContext.getResources().getString(R.string.News));
			mContext.startActivity(intent);
        }
        
        // Any thumbnail opens the single-photo screen for its own sub-feed's post id; a thumbnail
        // without a SubFeeds tag does nothing.
        if(v.getId() == R.id.iv_photo1 ||
        		v.getId() == R.id.iv_photo2 ||
        		v.getId() == R.id.iv_photo3 ||
        		v.getId() == R.id.iv_photo4 ||
        		v.getId() == R.id.iv_photo5 ||
        		v.getId() == R.id.iv_photo6 ||
        		v.getId() == R.id.iv_photo7 ||
        		v.getId() == R.id.iv_photo8 ||
        		v.getId() == R.id.iv_photo9 ||
        		v.getId() == R.id.iv_photo10 ||
        		v.getId() == R.id.iv_photo11 ||
        		v.getId() == R.id.iv_photo12) {
        	if(subInfo != null){
	        	Intent intent = new Intent(mContext, TimeLineSideActivity.class);
	        	intent.putExtra("FROM", "SINGLE");
				intent.putExtra("PHOTO_ID", subInfo.getPost_id());
				intent.putExtra("USER_NAME", mContext.getResources().getString(R.string.News));
				mContext.startActivity(intent);
        	}
        }
	}

	////////////////////////////////////////////////////////////////////////////////
	// comment 라인 처리에 관한 요청들을 선언
	////////////////////////////////////////////////////////////////////////////////
	public void onEventLinkClick(View textView, int clickIndex,
			String clickString, int pos) {
		int currrentPosition = 0;
        // The comment view is tagged with its row position in getView, which picks the item.
        // clickIndex chooses the action: 0 opens the actor's profile, 1 depends on how many
        // brackets the activity holds, and 2 opens the photo.
        Object tagObj = textView.getTag();
    	Map<String,String> entities = null;
        
        // Comment 처리 부분
        if( tagObj  instanceof Map<?, ?> ){
            entities = (Map<String, String>)tagObj;
        }else{
        	// 일반 텍스트 처리
            currrentPosition = (Integer) tagObj;
        }
        
		FeedList news = (FeedList)getItem(currrentPosition);
        
        switch(textView.getId()) {
			case R.id.tv_newsUserComment:
	            if(clickIndex == 0) {
	            	// 첫번째 유저 아이디
	            	Intent intent = new Intent(mContext, ProfileMainActivity.class); 								
	            	String userId = StringUtil.longToString(news.getActivity_uid());
	            	intent.putExtra("USER_ID", userId); 								
	 				mContext.startActivity(intent);
	            }
	            if(clickIndex == 1) {
	            	// 두번째 유저 아이디
					if(news.getActivity().indexOf("[") == news.getActivity().lastIndexOf("[")){
						Intent intent = new Intent(mContext, TimeLineSideActivity.class); 								
						intent.putExtra("FROM", "SINGLE");
	 					intent.putExtra("PHOTO_ID", news.getPost_id());
	 					intent.putExtra("USER_NAME", mContext.getResources().getString(R.string.News));
	 					mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, ProfileMainActivity.class); 								
						String userId = StringUtil.longToString(news.getTo_uid());
		            	intent.putExtra("USER_ID", userId); 								
		 				mContext.startActivity(intent);
					}
	            }
	            if(clickIndex == 2) {
	            	// 포토로그
	            	Intent intent = new Intent(mContext, TimeLineSideActivity.class); 								
					intent.putExtra("FROM", "SINGLE");
 					intent.putExtra("PHOTO_ID", news.getPost_id());
 					intent.putExtra("USER_NAME", mContext.getResources().getString(R.string.News));
 					mContext.startActivity(intent);
	            }
	        break;
        }
	}
	// 이미지 처리를 위한 스크롤링시 호출
	public void setScrollFlipState(boolean isScrollFlip){
		Log.d("setScrollFlipState=>"+isScrollFlip);
		mIsScrollFlip = isScrollFlip;
	}

	/**
	 * 스크롤에 따라서 디스플레이 되는 이미지 위치를 갱신한다.
	 * 리사이클 시작 위치 및 이미지 로딩 시작위치를 갱신한다.
	 */
	public void setScrollVisibleItem(int firstVisibleItem, int visibleItemCount) {
		Log.d("setScrollVisibleItem=>"+visibleItemCount);
		mCurrentFirstVisibleItem = firstVisibleItem;
		mCurrentVisibleItemCount = visibleItemCount;
		
		// 스크롤 중에 mRecycle 처리만 실행한다.
		
		// 처리루틴
		// mCurrentFirstVisibleItem는 새로 들어온 데이터를 처리하기 위해서 Count가 를 가감하면 안된다.
		int totalCount = getCount() - RECYCLE_INDEX_TERM;
		// Example with 50 items and first visible row 30: totalCount is 40, startIndex 26, and
		// endIndex is min(37, 40) = 37. startIndex is not clamped, but recycleBitmap ignores it
		// unless it is above 20.
		int startIndex = mCurrentFirstVisibleItem - RECOVERY_AREA_BOUNDARY_TOP_INDEX;
		int endIndex = mCurrentFirstVisibleItem + RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX;
		endIndex = Math.min(endIndex, totalCount);

		// Recycling runs only when the first visible row is a multiple of ten (0, 10, 20 and so
		// on); other scroll steps only update the stored window.
		if( mCurrentFirstVisibleItem % 10 == 0){
			recycleBitmap(startIndex, endIndex);
		}
		
	}

	public void recycleBitmap(int startPosition, int endPosition) {
		// 위쪽 영역
		if(startPosition > NONE_RECYCLE_TOP_INDEX ){
			for(int i = NONE_RECYCLE_TOP_INDEX ; i < startPosition; i++ ){
				// 이미지가 로딩된 부분만 처리한다.
				if(mNews.get(i).getPhotoLoadingState() == 1 ){
					Bitmap bit =  mNews.get(i).getPhotoBitmap();
					if(bit != null && bit.isRecycled()){
						bit.recycle();
					}
					bit = null;
					
					bit =  mNews.get(i).getProfileBitmap();
					if(bit != null && bit.isRecycled()){
						bit.recycle();
					}
					bit = null;
				
					mNews.get(i).setPhotoBitmap(null);
					mNews.get(i).setProfileBitmap(null);
					
					mNews.get(i).setPhotoLoadingState(2);
				}
			}
		}
		
		// 아래쪽 영역
		if(endPosition < getCount() -RECYCLE_INDEX_TERM ){
			for(int i = endPosition ; i < getCount() -RECYCLE_INDEX_TERM; i++ ){
				// 이미지가 로딩된 부분만 처리한다.
				if(mNews.get(i).getPhotoLoadingState() == 1 ){
					Bitmap bit =  mNews.get(i).getPhotoBitmap();
					if(bit != null && bit.isRecycled()){
						bit.recycle();
					}
					bit = null;
					
					bit =  mNews.get(i).getProfileBitmap();
					if(bit != null && bit.isRecycled()){
						bit.recycle();
					}
					bit = null;
				
					mNews.get(i).setPhotoBitmap(null);
					mNews.get(i).setProfileBitmap(null);
					
					mNews.get(i).setPhotoLoadingState(2);
				}
			}
		}
	}
	
	/**
	 * 스크롤중에 재활용된 이미지강 새로운 이미지를 로딩한다.
	 * @param startPosition
	 * @param endPosition
	 */
	public void recoveryImage(int startPosition, int endPosition) {

		if(mNews == null || mNews.size() == 0){
			return;
		}
		
		// The Handler is created lazily on the calling thread and binds to that thread's Looper,
		// so the first call must come from a thread that has one, normally the UI thread, where
		// the results are then applied.
		if(mImageRecoveryHandler == null) mImageRecoveryHandler = new ImageRecoveryHandler();
		
		// 멀티쓰레드를 이용한 처리를 한다.
		List<Image> imageList  = new ArrayList<Image>();

		
		// Queues the photo of every item in [startPosition, endPosition) that has a non-empty link
		// but no cached bitmap, recording the list index so the handler can put the result back.
		for(int i = startPosition ; i < endPosition ; i++){
			if(i >= mNews.size()) break;
			FeedList news = mNews.get(i);
			
			String imgUrl = news.getPhoto_link();
			
			if(imgUrl != null && !imgUrl.equals("") && news.getPhotoBitmap() == null ){

				Image image = new Image();
				image.setIndex(i);
				image.setUrl(imgUrl);
				imageList.add(image);
			}
		}
		
		// 프로파일 사진을 처리한다.
		List<Image> profileThumImageList  = new ArrayList<Image>();
		// Runs the same scan for profile pictures that have no cached profile bitmap.
		for(int i = startPosition ; i < endPosition ; i ++){
			if(i >= mNews.size()) break;
			
			FeedList news = mNews.get(i);
			String profileThumUrl = news.getProfile_picture();
			if(profileThumUrl != null && !profileThumUrl.equals("") && news.getProfileBitmap() == null ){

				Image image = new Image();
				image.setIndex(i);
				image.setUrl(profileThumUrl);
				profileThumImageList.add(image);
			}
		}
		
		// Runable을 호출한다.
		if(imageList != null && imageList.size() > 0){
			mImageRecoveryRunable = new ImageRecoveryRunable(startPosition, endPosition, imageList, profileThumImageList);
			Thread thread = new Thread(mImageRecoveryRunable);
			thread.start();
		}
	}
	
	public void onScrollChangedPosition() {
		Log.d(mPreCurrentFirstVisibleItem+"~"+mCurrentFirstVisibleItem);
		Log.d(mCurrentFirstVisibleItem+"+"+mCurrentVisibleItemCount);

		// Does nothing until the first visible row differs from the last one handled, so repeated
		// calls for the same position start no new loads.
		if( mCurrentFirstVisibleItem != mPreCurrentFirstVisibleItem){
			
			mPreCurrentFirstVisibleItem = mCurrentFirstVisibleItem;
			
			int totalCount = getCount();
			// Example: first visible row 2 with 30 items gives startIndex max(0, -2) = 0 and
			// endIndex min(9, 30) = 9, so rows 0-8 are checked.
			int startIndex = mCurrentFirstVisibleItem - RECOVERY_AREA_BOUNDARY_TOP_INDEX;
			startIndex = Math.max(0, startIndex);
			int endIndex = mCurrentFirstVisibleItem + RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX;
			endIndex = Math.min(endIndex, totalCount);
			
			recoveryImage(startIndex, endIndex);
		}
	}

	public void recycleAll() {
		if(mNews == null || mNews.size() == 0){
			return;
		}
		
		// Detaches both cached bitmaps from every item but leaves each item's loading state
		// unchanged.
		for(int i = 0 ; i < mNews.size() ; i ++){
			Bitmap bit =  mNews.get(i).getPhotoBitmap();
			if(bit != null && bit.isRecycled()){
				bit.recycle();
			}
			bit = null;
			
			bit =  mNews.get(i).getProfileBitmap();
			if(bit != null && bit.isRecycled()){
				bit.recycle();
			}
			bit = null;
		
			mNews.get(i).setPhotoBitmap(null);
			mNews.get(i).setProfileBitmap(null);
		}
	}

	public void clearAll() {
		// Because the adapter holds the same object passed to setNewsList, clear() also empties
		// the caller's list. Afterwards getCount is 0 and addNewsList does nothing until
		// setNewsList supplies a new list.
		if( mNews != null){
			mNews.clear();
		}
		mNews = null;
	}

	/**
	 * Carries one window's request lists onto a background thread; the start and end positions are
	 * stored with them.
	 */
	public class ImageRecoveryRunable implements Runnable{

		int mStartPosition = 0;
		int mEndPosition = 0;
		
		List<Image> mImageList = null;
		List<Image> mProfileThumImageList = null;
		
		public ImageRecoveryRunable(int startPosition, int endPosition, List<Image> imageList
				, List<Image> profileThumImageList) {
			this.mStartPosition = startPosition;
			this.mEndPosition = endPosition;
			this.mImageList = imageList;
			this.mProfileThumImageList = profileThumImageList;
		}

		public void run() {
			// 이미지 로더를 이용해서 처리루틴을 진행한다.
			ImageLoader loader = new ImageLoader(mImageRecoveryHandler, mImageList, 2);

			try{
				// 이미지를 로딩한다.
				loader.processImageRecoveryDecode(0, 0);
				ImageLoader profileThumloader = new ImageLoader(mImageRecoveryHandler, mProfileThumImageList, 1);
				profileThumloader.processImageRecoveryDecode(1, 1);
				
			}catch(Exception e){
				// Any exception is logged; if the photo pass throws, the profile pass is skipped.
				Log.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Applies decode results on the handler's thread. msg.arg1 is the list index recorded in
	 * recoveryImage, so the list must keep its order while a recovery runs, or results land on
	 * other items.
	 */
	public class ImageRecoveryHandler extends Handler{

		/**
		 * mRecoveryEndCount goes up once for every success or failure message.
		 */
		int mRecoveryCount = 0;
		int mRecoveryEndCount = 0;
		@Override
		public void handleMessage( Message msg ){
			// Results that arrive after clearAll, or while the list is empty, are dropped.
			if(mNews == null || mNews.size() == 0) return;
			
			int index = 0;
			switch ( msg.what ){

            // 1. 사진 디코딩 성공
			case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS: {
				// On success the bitmap is stored, the item is marked state 1 so it can be
				// recycled later, and the list is refreshed.
				mRecoveryEndCount ++;
				Log.d(index+"IMAGE_PHOTO_DECODING_SUCCESS");
				Bitmap bitmap = (Bitmap)msg.obj;
				index = msg.arg1;
				int htmlCode = msg.arg2;
				
				FeedList news = mNews.get(index);
				news.setPhotoLoadingState(1);
				news.setPhotoBitmap(bitmap);
				setNews(index, news);
				notifyDataSetChanged();
				break;
			}
            // 2. 프로필 사진 디코딩 성공
			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS: {
				// A profile success stores only the bitmap; the loading state tracks the photo
				// alone.
				Log.d(index+"IMAGE_PROFILE_DECODING_PHOTO_SUCCESS");
				mRecoveryEndCount ++;
                Bitmap bitmap = (Bitmap)msg.obj;
                index = msg.arg1;
                int htmlCode = msg.arg2;
                
                FeedList news = mNews.get(index);
                news.setProfileBitmap(bitmap);
                setNews(index, news);
                 
                notifyDataSetChanged();
                break;
			}
            //	3. 에러 처리	
            case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_FAIL: {
                // A failed profile decode is only counted.
                mRecoveryEndCount ++;
                PuddingNetException exception = (PuddingNetException)msg.obj;
                int errorIndex = msg.arg1;
                int htmlCode = msg.arg2;
                
                break;
            }
            // 4. 에러 처리
			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL: {
				// A failed photo is marked state -1. recycleBitmap skips it because it handles
				// only state 1, and recoveryImage will queue it again because its photo bitmap
				// stays null.
				mRecoveryEndCount ++;
				PuddingNetException exception = (PuddingNetException)msg.obj;

                index = msg.arg1;
                int htmlCode = msg.arg2;
                
                FeedList news = (FeedList)getItem(index);
                news.setPhotoLoadingState(-1);
                
                notifyDataSetChanged();
				break;
			}
			}
		}
	}
    
}
