/*
 * Binds a list of Timeline posts to ListView rows. Each row shows the post's photo, author,
 * emotion, caption, music, location, likes and last three comments, and taps on those parts become
 * screen launches or listener callbacks. getView fills a cached ViewHolder and stores the row
 * position as each clickable view's tag; for comment text the tag is a map of indexes. onClick and
 * onTextLinkClick read that tag back to find the Timeline. Bitmaps are kept on the Timeline
 * objects themselves, and an integer loading state on each Timeline links getView, setBitmapNull,
 * recycleAll and ImageRecoveryHandler.
 */
package com.eltarix.pudding.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarix.pudding.CommentActivity;
import com.eltarix.pudding.LikeActivity;
import com.eltarix.pudding.LocationSearchActivity;
import com.eltarix.pudding.MusicTagListActivity;
import com.eltarix.pudding.MyLocationActivity;
import com.eltarix.pudding.ProfileMainActivity;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TagListActivity;
import com.eltarix.pudding.TimeLineActivity;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.Image;
import com.eltarix.pudding.data.Like;
import com.eltarix.pudding.data.Location;
import com.eltarix.pudding.data.Music;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.data.User;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.util.TimeManagerUtil;
import com.eltarix.pudding.view.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is the click, long-click and link-click listener for every row, so events from all
 * rows arrive here and are told apart by view id and tag.
 */
public class TimeLineAdapter extends BaseAdapter implements  View.OnClickListener , View.OnLongClickListener  , LinkEnabledTextView.TextLinkClickListener{

    private static final PLog Log = new PLog("TimeLineAdapter");

	Context mContext = null;
	List<Timeline> mTimelineList = new ArrayList<Timeline>();
	/**
	 * Passed to both ImageLoaders when they are built; it stays null when the one-argument
	 * constructor is used.
	 */
	Handler mHandler;
	/**
	 * Only read and written through its getter and setter; no other method here uses it.
	 */
	Timeline mPhotoUploadTimeline;
	
	public static final int NONE_RECYCLE_TOP_INDEX = 0;
	public static final int NONE_RECYCLE_BOTTOM_INDEX =  0;
	public static final int RECYCLE_INDEX_TERM =  6;
	public static final int RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX = 2;
	public static final int RECOVERY_AREA_BOUNDARY_TOP_INDEX = 4;
	
	int mCurrentPosition = 0;
	
	ImageLoader mPhotoImageLoader;
	ImageLoader mProfileThumImageLoader;
	OnLikeClickListener mOnLikeClickListener = null;
	OnRertyPhotoClickListener mOnRertyPhotoClickListener = null;
	/**
	 * Implemented by the host screen. It receives the row position, the photo id and the post's
	 * current i_liked string so it can toggle the like.
	 */
	public interface OnLikeClickListener{
		public void likeToggle(int position, long photoId, String isLiked);
	}
	
	/**
	 * Called from the retry button that appears when a photo's loading state is -1. It receives
	 * the row's position, photo id and image URL.
	 */
	public interface OnRertyPhotoClickListener{
		public void retryPhoto(int position, long photoId , String imageUrl);
	}
	
	ImageRecoveryHandler mImageRecoveryHandler = null;
	ImageRecoveryRunable mImageRecoveryRunable = null;
	
	/**
	 * Tells the emotion click handler which list this adapter feeds; the value "EMOTION" stops the
	 * emotion list from being reopened from inside itself.
	 */
	String mActionFrom = "";
	
	int mCurrentFirstVisibleItem = 0;
	int mCurrentVisibleItemCount = 0;
	int mPreCurrentFirstVisibleItem = 0;
	boolean mIsScrollFlip = false;
	
	/**
	 * Square layout params of mWidthPx by mWidthPx, shared by every row's photo view and rebuilt
	 * whenever setWidthPx runs.
	 */
	FrameLayout.LayoutParams lparam = null;
	/**
	 * Side of the square photo in pixels; 456 is also the fallback when the device width can't be
	 * read.
	 */
	int mWidthPx = 456;
	
	/**
	 * Signed-in user's id, compared with each post's author to choose between the edit button and
	 * the option button.
	 */
	long mUserId = 0;
	
	/**
	 * Public state for callers. This class assigns these two fields only through their setters,
	 * starting from -1 and an empty string.
	 */
	public int currentClickIndex = -1;
	public String currentClickString = ""; 
	
	/**
	 * Shown while a photo or profile thumbnail has no bitmap. They are loaded once per adapter so
	 * binding a row doesn't read resources again.
	 */
	Drawable mDefaultPhotoDrawable;
	Drawable mDefaultProfileDrawable;
	
	/**
	 * Parses the stored user id with Long.parseLong, so construction throws NumberFormatException
	 * unless that preference holds a number. This form builds the loaders while mHandler is still
	 * null.
	 */
	public TimeLineAdapter(Context context){
		mContext = context;
		mUserId = Long.parseLong( PuddingPreference.getUserId() );
		setWidthPx();
		mDefaultPhotoDrawable = mContext.getResources().getDrawable(R.drawable.photo_loading_img);
		mDefaultProfileDrawable = mContext.getResources().getDrawable(R.drawable.profile_default_img);
		mPhotoImageLoader = new ImageLoader(mHandler, 4);
		mProfileThumImageLoader = new ImageLoader(mHandler, 2);
	}
	
	
	/**
	 * Same setup as the one-argument form, but the Handler is stored before the ImageLoaders are
	 * created, so both loaders receive it.
	 */
	public TimeLineAdapter(Context context, Handler handler){
		mContext = context;
		mUserId = Long.parseLong( PuddingPreference.getUserId() );
		setWidthPx();
        mHandler = handler;
        mDefaultPhotoDrawable = mContext.getResources().getDrawable(R.drawable.photo_loading_img);
		mDefaultProfileDrawable = mContext.getResources().getDrawable(R.drawable.profile_default_img);
        mPhotoImageLoader = new ImageLoader(mHandler, 4);
		mProfileThumImageLoader = new ImageLoader(mHandler, 2);
	}
	
	/**
	 * Also records which screen the list belongs to; onClick checks mActionFrom when an emotion
	 * label is tapped.
	 */
	public TimeLineAdapter(Context context, String actionFrom, Handler handler){
		mContext = context;
		mActionFrom = actionFrom;
		mUserId = Long.parseLong( PuddingPreference.getUserId() );
		setWidthPx();
        mHandler = handler;
        mDefaultPhotoDrawable = mContext.getResources().getDrawable(R.drawable.photo_loading_img);
		mDefaultProfileDrawable = mContext.getResources().getDrawable(R.drawable.profile_default_img);
        mPhotoImageLoader = new ImageLoader(mHandler, 4);
		mProfileThumImageLoader = new ImageLoader(mHandler, 2);
	}
	
	public Timeline getPhotoUploadTimeline() {
		return mPhotoUploadTimeline;
	}


	public void setPhotoUploadTimeline(Timeline mPhotoUploadTimeline) {
		this.mPhotoUploadTimeline = mPhotoUploadTimeline;
	}
	
	/**
	 * Photo size is the device width minus 24 pixels, so a 1080-pixel-wide screen gives 1056 by
	 * 1056. Any exception falls back to 456. lparam is rebuilt each time, so calling this again
	 * makes rows bound afterwards follow the new width.
	 */
	public void setWidthPx(){
		try{
			mWidthPx = PuddingSettings.getDeviceWidth() - 24;
		}catch(Exception e){
			mWidthPx = 456;
		}
		lparam = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(mWidthPx, mWidthPx));
	}
	
	public void setOnLikeClickListener(OnLikeClickListener listener){
		mOnLikeClickListener = listener;
	}
	
	public void setOnRertyPhotoClickListener(OnRertyPhotoClickListener listener){
		mOnRertyPhotoClickListener = listener;
	}
	
	
	@Override
	public int getCount() {
		// Reports 0 for a null or empty list instead of failing.
		return ( mTimelineList != null && mTimelineList.size() > 0 ) ? mTimelineList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// Returns null for a null or empty list; an index outside a non-empty list still throws
		// from List.get.
		return ( ( mTimelineList != null ) && ( mTimelineList.size() > 0 ) ) ? mTimelineList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, and every item reports 0.
		return 0;
	}

	/**
	 * Builds or reuses a row and binds every part of it to the Timeline at position. A new row
	 * inflates timeline_main_list, looks up its views once into a ViewHolder and attaches
	 * listeners. A reused row only fetches the holder, so each part below must be set or hidden to
	 * replace what the previous post left. All binding runs in one try block: any Throwable stops
	 * binding mid-row, and the partly bound view is still returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		Timeline timeline = mTimelineList.get(position);
		User user = timeline.getUser();
		Music music = timeline.getMusic();
		Location location = timeline.getLocation();
		List<Comment> comments = timeline.getComments();
        
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.timeline_main_list, parent, false);
			holder = new ViewHolder();
			// Set only when the row is first inflated, so it holds the first position this view
			// showed, not the current one.
			holder.actPosition = position;
			
			holder.option = (TextView) convertView.findViewById(R.id.tv_option);
			((Activity)mContext).registerForContextMenu(holder.option);
			holder.option.setOnClickListener(this);
            
	        holder.profileEmotion = (TextView) convertView.findViewById(R.id.tv_profileEmotion);
			holder.profileEmotion.setOnClickListener(this);
			
			holder.profileName = (TextView) convertView.findViewById(R.id.tv_profileName);
			holder.profileName.setOnClickListener(this);
			
			holder.profileTags = (LinkEnabledTextView) convertView.findViewById(R.id.tv_profileTags);
			
			holder.profileTagsMore = (TextView) convertView.findViewById(R.id.tv_profileTagsMore);
			
			holder.musicTags = (TextView) convertView.findViewById(R.id.tv_musicTags);
			holder.locationTags = (TextView) convertView.findViewById(R.id.tv_locationTags);
			holder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_likeIcon);
			holder.likeTags = (LinkEnabledTextView) convertView.findViewById(R.id.tv_likeTags);
			holder.likeTags.setOnClickListener(this);
			holder.commentTags = (TextView) convertView.findViewById(R.id.tv_commentTags);
			
			holder.like = (ImageButton) convertView.findViewById(R.id.btn_like);
			holder.like.setOnClickListener(this);
			
			holder.likeStr = (TextView) convertView.findViewById(R.id.tv_likeStr);
			holder.likeStr.setOnClickListener(this);
			
			holder.comment = (ImageButton) convertView.findViewById(R.id.btn_comment);
			holder.comment.setOnClickListener(this);
			holder.commentStr = (TextView) convertView.findViewById(R.id.tv_commentStr);
			holder.commentStr.setOnClickListener(this);

			holder.timelinePhoto = (ImageView) convertView.findViewById(R.id.iv_timeLinePhoto);
			holder.profilePhoto = (ImageView) convertView.findViewById(R.id.iv_profilePhoto);
			holder.profilePhoto.setOnClickListener(this);
			holder.photoTime = (TextView) convertView.findViewById(R.id.tv_photoTime);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_commentArea);
			
			holder.retryPhotoArea = (LinearLayout) convertView.findViewById(R.id.ll_retryPhotoArea);
			holder.retryPhotoBtn = (ImageButton) convertView.findViewById(R.id.btn_retryPhotoButton);
			
			// The holder is kept on the row view so a recycled convertView skips every
			// findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Bitmap bitmap = timeline.getPhotoBitmap();
		try{
			// The square size is forced before any image is set, so a row keeps its height while
			// its photo is still loading.
			holder.timelinePhoto.setLayoutParams(lparam);
			
			// 0/2: not loaded yet, -1: load failed, 3: loading, otherwise loaded
			if(timeline.getPhotoLoadingState() == 0 || timeline.getPhotoLoadingState() == 2){
				holder.timelinePhoto.setImageDrawable(mDefaultPhotoDrawable);  
				// Setting state 3 before the decode starts means a later bind of the same row sees
				// "loading" and shows the placeholder instead of starting a second decode. The
				// loader is given the row position along with the URL.
				timeline.setPhotoLoadingState(3);
				mPhotoImageLoader.processImageDecode( 0, 0, timeline.getImage_url(), position);
			}else if(timeline.getPhotoLoadingState() == -1){
				holder.timelinePhoto.setImageBitmap(null);
				holder.timelinePhoto.setImageDrawable(null);  
				
				holder.retryPhotoArea.setVisibility(View.VISIBLE);
				holder.retryPhotoBtn.setOnClickListener(this);
				// This tag is the position that onClick reads back for btn_retryPhotoButton.
				holder.retryPhotoBtn.setTag(position);
			}else if(timeline.getPhotoLoadingState() == 3){
				holder.timelinePhoto.setImageDrawable(mDefaultPhotoDrawable);  
			}else{
				holder.timelinePhoto.setImageBitmap(bitmap);
				holder.retryPhotoArea.setVisibility(View.GONE);
			}
			
			// Posts by the signed-in user get the edit label and edit background; other posts get
			// an empty label with the option background.
			if(mUserId == timeline.getUser().getId()) {
				holder.option.setText(mContext.getString(R.string.option_edit_msg));
				holder.option.setBackgroundResource(R.drawable.timeline_edit_btn);
			}else{
				holder.option.setText("");
				holder.option.setBackgroundResource(R.drawable.timeline_option_btn);
			}
			holder.option.setTag(position);
			
			// The emotion string is parsed as an int code. A non-numeric emotion throws here, and
			// the catch below ends binding for this row.
			holder.profileEmotion.setText(Html.fromHtml("<u>" + PuddingUtil.getEmotionName(mContext, Integer.parseInt(timeline.getEmotion())) + "</u>"));
			holder.profileEmotion.setTag(position);
			
			if ( user != null )
				holder.profileName.setText(user.getUsername());
			holder.profileName.setTag(position);
			
			
			
			
			String caption = timeline.getCaption();
			// An empty or null caption hides both the caption and its more label.
			if (caption != null && caption.length() > 0) {
				if(holder.profileTags.getVisibility() == View.GONE)
					holder.profileTags.setVisibility(View.VISIBLE);
			
				holder.profileTags.setCurrentPattern(LinkEnabledTextView.CAPTION_LINK_PATTERN);
				// Captions longer than 300 characters after trimming are cut to their first 300
				// until more is tapped. A 450-character caption shows characters 0 to 299 plus the
				// more label. Tapping more sets isCaptionMore, so the next bind shows all 450
				// characters.
				if(caption.trim().length() > 300 && !timeline.isCaptionMore()){
					holder.profileTagsMore.setVisibility(View.VISIBLE);
					holder.profileTagsMore.setOnClickListener(this);
					holder.profileTagsMore.setTag(position);
					
					holder.profileTags.gatherLinksForText( caption.trim().substring(0, 300));
				}else{
					holder.profileTagsMore.setVisibility(View.GONE);
					holder.profileTags.gatherLinksForText( caption.trim());
				}
				
				
				holder.profileTags.setOnTextLinkClickListener(this);
				holder.profileTags.setLinkTextColor(Color.rgb(0x8a, 0x2f, 0x60));
				holder.profileTags.setTag(position);
				// Links in the text respond to taps only under LinkMovementMethod, so it is
				// installed once per view when links are clickable and it isn't already set.
				MovementMethod m = holder.profileTags.getMovementMethod();
	            if ((m == null || !(m instanceof LinkMovementMethod))) {
	                if (holder.profileTags.getLinksClickable()) {
	                	holder.profileTags.setMovementMethod(LinkMovementMethod.getInstance());
	                }
	            }
	            
			}else{
				holder.profileTags.setVisibility(View.GONE);
				holder.profileTagsMore.setVisibility(View.GONE);
			}
			
			if(music != null){
				if(holder.musicTags.getVisibility() == View.GONE)
					holder.musicTags.setVisibility(View.VISIBLE);
				
				// The music line reads "title by artist", and tapping it searches on the artist
				// alone.
				holder.musicTags.setText(music.getTitle() + " by " + music.getArtist());
				holder.musicTags.setOnClickListener(this);
				holder.musicTags.setTag(position);
			}
			else {
				holder.musicTags.setVisibility(View.GONE);
			}
			
			if(location != null){
				if(holder.locationTags.getVisibility() == View.GONE)
					holder.locationTags.setVisibility(View.VISIBLE);
				
				// Tapping the location name opens a location search built from this Location's
				// coordinates, name and id.
				holder.locationTags.setText(location.getName());
				holder.locationTags.setOnClickListener(this);
				holder.locationTags.setTag(position);
			}
			else{
				holder.locationTags.setVisibility(View.GONE);
			}
			
			// likeCount is the post's total like count, while listSizeCount is how many likers
			// came with the post; together they decide between listing names and showing a count
			// message.
			int likeCount = timeline.getLikes_count();
			int listSizeCount = 0;
			if(timeline.getLikes() != null)
				listSizeCount = timeline.getLikes().size();
				
        	if ( likeCount > 0) {
        		
        		if(holder.likeIcon.getVisibility() == View.GONE)
        			holder.likeIcon.setVisibility(View.VISIBLE);
        		
        		if(holder.likeTags.getVisibility() == View.GONE)
        			holder.likeTags.setVisibility(View.VISIBLE);
        		
        		String likeTagsMent = "";
        		// Names are listed when there are at most 5 likes, or at most 10 likes with every
        		// liker present in the list; otherwise the formatted count message is shown. For
        		// example, 8 likes with 8 likers lists all eight names, 8 likes with only 5 likers
        		// shows the count, and 12 likes always shows the count. onTextLinkClick repeats
        		// this test to decide what a tap means.
        		if(likeCount <= 10){
        			if(likeCount > 5 && likeCount != listSizeCount){
        				likeTagsMent = StringUtil.getMsgformat( mContext.getString(R.string.timeline_like_ment), ""+ likeCount);
        				holder.likeTags.gatherLinksForTextAll(likeTagsMent);
    					holder.likeTags.setLinkTextColor(Color.rgb(0x8a, 0x2f, 0x60));
    					holder.likeTags.setOnTextLinkClickListener(this);
    					holder.likeTags.setTag(position);
        			}else{
        				holder.likeTags.setCurrentPattern(LinkEnabledTextView.COMMA_PATTERN);
        				List<Like> likes = timeline.getLikes();
                    	// Usernames are joined with commas in list order. onTextLinkClick uses the
                    	// tapped link's index as an index into this same likes list.
                    	StringBuffer sb = new StringBuffer();
                    	if(likes != null && likes.size() > 0){
	                    	for(int i =0 ; i < likes.size() ; i++){
	                    		sb.append(likes.get(i).getUsername());
	                    		if(i < (likes.size() - 1) )
	                    			sb.append(",");
	                    	}
                    	}
        				
        				holder.likeTags.gatherLinksForText( sb.toString() , ",");
    					holder.likeTags.setLinkTextColor(Color.rgb(0x8a, 0x2f, 0x60));
    					holder.likeTags.setOnTextLinkClickListener(this);
    					holder.likeTags.setTag(position);
        			}
        		}else{
        			
        			likeTagsMent = StringUtil.getMsgformat( mContext.getString(R.string.timeline_like_ment), ""+ likeCount);
        			holder.likeTags.gatherLinksForTextAll(likeTagsMent);
					holder.likeTags.setLinkTextColor(Color.rgb(0x8a, 0x2f, 0x60));
					holder.likeTags.setOnTextLinkClickListener(this);
					holder.likeTags.setTag(position);
        		}
        		
        		MovementMethod mm = holder.likeTags.getMovementMethod();
    	        if ((mm == null || !(mm instanceof LinkMovementMethod))) {
    	            if (holder.likeTags.getLinksClickable()) {
    	            	holder.likeTags.setMovementMethod(LinkMovementMethod.getInstance());
    	            }
    	        }
            } else{
            	holder.likeIcon.setVisibility(View.GONE);
            	holder.likeTags.setVisibility(View.GONE);
            }
        	
        	
        	
        	
        	// Profile thumbnails have no loading state. A missing bitmap shows the default image
        	// and starts a decode when a picture URL exists. The decode uses arguments 1,1, where
        	// the main photo uses 0,0.
        	bitmap = timeline.getProfileBitmap();
            if(bitmap != null){
            	holder.profilePhoto.setImageBitmap(bitmap);
            }else{
            	
            	holder.profilePhoto.setImageDrawable(mDefaultProfileDrawable);   
            	if(timeline.getUser() != null && timeline.getUser().getProfile_picture() != null)
        			mProfileThumImageLoader.processImageDecode(1, 1, timeline.getUser().getProfile_picture(), position );
        	}
            holder.profilePhoto.setTag(position);
    		
            int commentCount = 0;
    		// The total-count link appears only when the post carries comment objects and
    		// comments_count is 4 or more. Below 4 there are at most three comments, all of which
    		// fit in the rows shown below.
    		if (comments != null && comments.size() > 0) {
    			commentCount = timeline.getComments_count();
    			
    			if( commentCount < 4 )
    				holder.commentTags.setVisibility(View.GONE);
    			else{
    				if(holder.commentTags.getVisibility() == View.GONE)
        				holder.commentTags.setVisibility(View.VISIBLE);
    				
    				String commentTagsMent = StringUtil.getMsgformat( mContext.getString(R.string.timeline_comment_ment), ""+ commentCount);
    				holder.commentTags.setText(commentTagsMent);
    				holder.commentTags.setOnClickListener(this);
    				holder.commentTags.setTag(position);
            	}
    		}else{
    			holder.commentTags.setVisibility(View.GONE);
    		}
    		
        	// Comment rows are rebuilt on every bind because a recycled container may still hold
        	// the previous post's comments.
        	holder.commentLayout.removeAllViews();
        	if (comments != null && comments.size() > 0) {
        		int commentSize =  comments.size(); 
        		
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				List<Comment> showCommentList = null;
				
				// show only the last three comments
				int index = commentSize - 3;
				// With 5 comments, index becomes 2 and subList(2, 5) yields comments 2, 3 and 4.
				// With 2 comments, max clamps index to 0 and both are shown.
				index = Math.max(0, index);
        		showCommentList = comments.subList(index, commentSize);
        		int count = 0;
        		
        		for(Comment comment : showCommentList) {
					View commentView = inflater.inflate(R.layout.comment, holder.commentLayout, false);
					// Each shown comment gets this row's position through setTimelineId.
					comment.setTimelineId(position);
					ImageView commentIcon = (ImageView) commentView.findViewById(R.id.iv_commentIcon);
						
            		// The comment icon marks only the first shown comment, and only when the
            		// total-count line above is hidden.
            		if(count == 0 && commentCount < 4)
            			commentIcon.setVisibility(View.VISIBLE);
            		else
            			commentIcon.setVisibility(View.INVISIBLE);
		            
		            LinkEnabledTextView commentText = (LinkEnabledTextView) commentView.findViewById(R.id.tv_comment);
		            
            		User commentUser = comment.getUser();
					commentText.gatherLinksForComment(commentUser == null ? "" : commentUser.getUsername(), comment.getComment());
					commentText.setOnTextLinkClickListener(this);
					commentText.setOnLongClickListener(this);
					commentText.setLinkTextColor(Color.rgb(0x87, 0x41, 0x67));
					
					MovementMethod m = commentText.getMovementMethod();
		            if ((m == null || !(m instanceof LinkMovementMethod))) {
		                if (commentText.getLinksClickable()) {
		                	commentText.setMovementMethod(LinkMovementMethod.getInstance());
		                }
		            }
		            
		            ((Activity)mContext).registerForContextMenu(commentText);
		            
		            // The tag holds the row position and the comment's index in the full comments
		            // list, not in the shown sublist: 2 for the first of five. onTextLinkClick
		            // adds the tapped user name to this same map before showing the context menu.
		            Map commentMap = new HashMap();
	        		commentMap.put("TIMELINE_INDEX", position);
	        		commentMap.put("COMMENT_INDEX", index);
		            commentText.setTag(commentMap);
					
					holder.commentLayout.addView(commentView);
					// index moves with the loop, so each comment's map records its own place in
					// the full list.
					index++;
					count++;
        		}
    		}
    		
    		holder.comment.setTag(position);
    		holder.commentStr.setTag(position);
    		
    		// Once a post is liked, the heart and its label stop taking taps, so likeToggle is
    		// only reached for posts not yet liked.
    		if(timeline.getI_liked().equalsIgnoreCase("yes")){
    			holder.like.setClickable(false);
    			holder.likeStr.setClickable(false);
    			holder.like.setBackgroundResource(R.drawable.timeline_heart_icon_on);
    		}else{
    			holder.like.setClickable(true);
    			holder.likeStr.setClickable(true);
    			holder.like.setBackgroundResource(R.drawable.timeline_heart_icon);
    		}
    		holder.like.setTag(position);
    		holder.likeStr.setTag(position);
    		
    		holder.photoTime.setText(TimeManagerUtil.ConvertTimeString(mContext, timeline.getCreated_time()));
    		
    		
    		// Runs after every bind so that only rows near the one just drawn keep bitmaps in
    		// memory.
    		setBitmapNull(position);
    		
		}catch (OutOfMemoryError e) {
			// An OutOfMemoryError while binding only requests a garbage collection; the row is
			// returned as far as binding got.
			System.gc();
		}catch (Throwable ex) {
			Log.e("pudding.to.err", ex.getMessage(), ex);
		}
		
		return convertView;
	}
	
	// Releases bitmaps of items more than three positions away from the given one
	private void setBitmapNull(int position){
		// Example: position 10 in a list of 20 gives startIndex 7 and endIndex 13. Items 0 to 6
		// and 13 to 19 lose their bitmaps, and 7 to 12 keep theirs. Both bounds are clamped to the
		// list, and endIndex itself is cleared.
		int startIndex = position - 3;
		int endIndex = position + 3;
		
		startIndex = Math.max(0, startIndex);
		endIndex = Math.min(endIndex, mTimelineList.size());
		
		for( int i = 0  ; i < startIndex ; i++){

			if(mTimelineList.get(i).getPhotoBitmap() != null){
				
					mTimelineList.get(i).setPhotoBitmap(null);
					// State 2 makes the next getView for that row show the placeholder and decode
					// the photo again.
					mTimelineList.get(i).setPhotoLoadingState(2);
				
			}
			if(mTimelineList.get(i).getProfileBitmap() != null){
				mTimelineList.get(i).setProfileBitmap(null);
			}
			
		}
		
		for( int i = endIndex  ; i < mTimelineList.size() ; i++){
			Timeline t =  mTimelineList.get(i);

			
			if(t != null){
				if( t!= null ){
					t.setPhotoBitmap(null);
					t.setPhotoLoadingState(2);
				}
				if(t.getProfileBitmap() != null){
					t.setProfileBitmap(null);
				}
			}
		}
	}
	
	/**
	 * Keeps the caller's list by reference, so the add, set, remove and clear methods here change
	 * that same list.
	 */
	public void setTimelineList(List<Timeline> list){
		this.mTimelineList = list;
	}
	
	public void setTimeline(int position, Timeline newTimeline) {
		
		// Locks on the list object, so other code holding the same lock is kept out while an entry
		// is swapped. An empty list is left unchanged.
		synchronized (mTimelineList) {
			
			if (mTimelineList != null && mTimelineList.size() > 0) {
				mTimelineList.set(position, newTimeline);
			}
			
		}
		
	}
	
	public void removeTimelineIndex(int index){
		if (mTimelineList != null && mTimelineList.size() > 0)
			mTimelineList.remove(index);
	}
	
	/**
	 * Inserts at the top, creating a new list when none is set.
	 */
	public void addFirstOfTimelineList(Timeline timeline){
		synchronized (mTimelineList) {
			if(mTimelineList != null){
				mTimelineList.add(0, timeline);
			}else{
				mTimelineList = new ArrayList<Timeline>();
				mTimelineList.add(0, timeline);
			}
		}
	}

	/**
	 * Appends the new entries after the existing ones, keeping their order.
	 */
	public void addTimelineList(List<Timeline> list){
		synchronized (mTimelineList) {
			if(mTimelineList != null){
				mTimelineList.addAll(list);
			}
		}
	}

	public List<Timeline> getTimelineList(){
		return mTimelineList;
	}
	
	public void clear(){
	}
	
	/**
	 * Returns the id of the last entry, or 0 when no list is set.
	 */
	public long getLastPhotoId(){
		Timeline timeline = null;
		long lastPhotoId = 0;
		if(mTimelineList != null){
			timeline = mTimelineList.get( mTimelineList.size() - 1);
			lastPhotoId = timeline.getId();
		}
		return lastPhotoId;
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
	public void setScrollFlipState(boolean isFlip){
		this.mIsScrollFlip = isFlip;
	}
	
	public void setScrollVisibleItem(int firstVisibleItem, int visibleItemCount){
	}
	
	
	public void onScrollChangedPosition(){
	}

	public void recoveryImage(int startPosition, int endPosition){
	} 
	
	public void recycleBitmap(int startPosition, int endPosition){
	} 
	 
	
	/**
	 * Decodes a batch of photos and then a batch of profile thumbnails on whatever thread runs it,
	 * with both loaders built on mImageRecoveryHandler. An exception in the photo batch skips the
	 * thumbnail batch.
	 */
	public class ImageRecoveryRunable implements Runnable{ 
		int mStartPosition = 0;
		int mEndPosition = 0;
		List<Image> mImageList = null;
		List<Image> mProfileThumImageList = null;
		public  ImageRecoveryRunable(int startPosition, int endPosition, List<Image> imageList,List<Image> profileThumImageList){
			this.mStartPosition = startPosition;
			this.mEndPosition = endPosition;
			this.mImageList = imageList;
			this.mProfileThumImageList = profileThumImageList;
		}
		
		@Override
		public void run() {
			ImageLoader imageLoader = new ImageLoader(mImageRecoveryHandler, mImageList, 2);
			try {
				imageLoader.processImageRecoveryDecode(0,0);
				imageLoader = new ImageLoader(mImageRecoveryHandler, mProfileThumImageList, 1);
				imageLoader.processImageRecoveryDecode(1, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates it. Its
	 * messages carry the row position in arg1 and either the decoded Bitmap or a
	 * PuddingNetException in obj.
	 */
	public class ImageRecoveryHandler extends Handler{
		
		int mRecoveryCount = 0;
		int mRecoveryEndCount = 0;

		public ImageRecoveryHandler(){ 
		
		}
		
		@Override
        public void handleMessage(Message message) {
			// Messages that arrive after clearAll has emptied the list are dropped.
			if(mTimelineList == null || mTimelineList.size() == 0)
				return;
			
	    	switch (message.what) {
			case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:
				// mRecoveryEndCount goes up once for every finished photo or thumbnail result,
				// whether it succeeded or failed.
				mRecoveryEndCount++;
				Bitmap bitmap = (Bitmap) message.obj;
				 
				int position = message.arg1;
				int profile = message.arg2;
				Timeline timeline = mTimelineList.get(position);
				// State 1 marks the photo as loaded; it is also the only state recycleAll
				// releases.
				timeline.setPhotoLoadingState(1);
				timeline.setPhotoBitmap(bitmap);
				
				setTimeline(position, timeline);
				notifyDataSetChanged();
				break;
			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:
				mRecoveryEndCount++; 
				PuddingNetException exception = (PuddingNetException) message.obj;
				position = message.arg1;
				profile = message.arg2;
				timeline = (Timeline)getItem(position);
				// State -1 makes the next bind of this row show the retry button.
				timeline.setPhotoLoadingState(-1);
				notifyDataSetChanged();
				
				break;
			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS:
				mRecoveryEndCount++;
				Bitmap profileBitmap = (Bitmap) message.obj;
				position = message.arg1;
				profile = message.arg2;
				timeline = mTimelineList.get(position);
				timeline.setProfileBitmap(profileBitmap);
				 
				setTimeline(position, timeline);
				notifyDataSetChanged();
				break;
			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_FAIL:
				mRecoveryEndCount++; 
				PuddingNetException exception1 = (PuddingNetException) message.obj;
				int position1 = message.arg1;
				int profile1 = message.arg2;
				break;
			
	    	}
		}
	}
	
	/**
	 * Caches a row's child views so a recycled row skips lookups.
	 */
	private static class ViewHolder {
		TextView option;
		ImageButton like;
		TextView likeStr;
		TextView commentStr;
		TextView profileEmotion;
		TextView profileName;
		LinkEnabledTextView profileTags;
		
		TextView profileTagsMore; 
		
	
		TextView musicTags;
		TextView locationTags;
		ImageView likeIcon;
		ImageView profilePhoto;
		LinkEnabledTextView likeTags;
		TextView commentTags;
		ImageButton comment;

		ImageView timelinePhoto;
		
		TextView photoTime;
		LinearLayout commentLayout;
		LinearLayout retryPhotoArea;
		ImageButton retryPhotoBtn;
		
		int actPosition = 0;
	}

	/**
	 * For every row whose photo is in state 1, both bitmaps are dropped and the state is reset to
	 * 2, so the row decodes again when bound. Rows that are still loading or have failed keep
	 * their state.
	 */
	public void recycleAll(){
		if(mTimelineList == null || mTimelineList.size() == 0)
			return;
		
		for(int i = 0 ; i < mTimelineList.size() ; i++){
			
			if(mTimelineList.get(i).getPhotoLoadingState() == 1){
				Bitmap bitmap = mTimelineList.get(i).getPhotoBitmap();
				bitmap = mTimelineList.get(i).getProfileBitmap();
				
				//image recycle
				mTimelineList.get(i).setPhotoBitmap(null);
				mTimelineList.get(i).setProfileBitmap(null);
				
				//set flag(recovery require)
				mTimelineList.get(i).setPhotoLoadingState(2);
			}
  
			
		}
		
	}
	
	
	/**
	 * Empties the list in place, so a list handed over through setTimelineList is cleared for its
	 * owner too.
	 */
	public void clearAll(){ 
		mImageRecoveryHandler = null; 
		mImageRecoveryRunable = null; 
		if(mTimelineList != null)
		mTimelineList.clear(); 
	}


	/**
	 * Reads the row position from the tapped view's tag and dispatches on view id. Any Throwable,
	 * such as from a null tag or a post with no music or location, is logged instead of thrown.
	 */
	@Override
	public void onClick(View v) {
		try{
			int actionId = v.getId();
			int currrentPosition = 0;
			Object tagObj = v.getTag();
			Timeline timeline;
			String fromActivity = "TimeLineActivity";
			if(tagObj instanceof Map){
				Map map = (Map) tagObj;	
			}else{
				currrentPosition = (Integer) tagObj;
			}
			
			
			timeline = (Timeline)getItem(currrentPosition);
			
			switch(actionId){
			case R.id.tv_profileName:
				TextView tv = (TextView)v;
				PuddingUtil.transferClickedString( tv, tv.getText(), 0, tv.getText().length());
				
				if( timeline != null && timeline.getUser() != null )
					goProfile( timeline.getUser() );
				break;
			case R.id.iv_profilePhoto:
				if( timeline != null &&timeline.getUser() != null )
					goProfile( timeline.getUser() );
				break;
			case R.id.tv_profileEmotion:
				Activity activity = (Activity)mContext;
				// Inside a TimeLineSideActivity opened for an emotion, tapping an emotion does
				// nothing, so the same kind of list isn't opened on top of itself.
				if(activity instanceof TimeLineSideActivity && mActionFrom != null && mActionFrom.equals("EMOTION"))
					break;
				
				tv = (TextView)v;
				PuddingUtil.transferClickedString( tv, tv.getText(), 0, tv.getText().length());
				Intent intent = new Intent(mContext, TimeLineSideActivity.class);
				intent.putExtra("FROM", "EMOTION");
				intent.putExtra("EMOTION_CODE", "" + timeline.getEmotion());
				Activity mContext = (Activity)this.mContext;
				this.mContext.startActivity(intent);
				
				break;
			case R.id.btn_retryPhotoButton: 
				if(mOnRertyPhotoClickListener != null){
					final String imgUrl = timeline.getImage_url() ;
					mOnRertyPhotoClickListener.retryPhoto(currrentPosition, timeline.getId(), imgUrl);
				}
				break;
			case R.id.tv_profileTagsMore:
				// Setting isCaptionMore and refreshing rebinds the row with the full caption.
				timeline.setCaptionMore(true);
				setTimeline(currrentPosition, timeline);
				this.notifyDataSetChanged();
				break;
			case R.id.tv_musicTags:
				String artist = timeline.getMusic().getArtist();
				
				tv = (TextView)v;
				PuddingUtil.transferClickedString( tv, tv.getText(), 0, tv.getText().length());
				
				if(artist != null)
					goTagSearch(artist, TagController.SEARCH_TYPE_TAG_LIST_MUSIC);
				break;
			case R.id.tv_locationTags:
				
				tv = (TextView)v;
				PuddingUtil.transferClickedString( tv, tv.getText(), 0, tv.getText().length());
				
				// Every location extra is passed as a string built by concatenation.
				intent = new Intent(this.mContext, LocationSearchActivity.class);
				intent.putExtra("SEARCH_LATITUDE", "" + timeline.getLocation().getLatitude());
				intent.putExtra("SEARCH_LONGITUDE", "" + timeline.getLocation().getLongitude());
				intent.putExtra("SEARCH_LOCATION", "" + timeline.getLocation().getName());
				intent.putExtra("SEARCH_LOCATION_ID", "" + timeline.getLocation().getId());
				this.mContext.startActivity(intent);
				break;
			case R.id.tv_commentTags:
				// fromActivity stays TimeLineActivity when the host is none of the three listed
				// types.
				activity = (Activity)this.mContext;
				if(activity instanceof TimeLineActivity){
					fromActivity = "TimeLineActivity";
				}else if(activity instanceof TimeLineSideActivity){
					fromActivity = "TimeLineSideActivity";
				}else if(activity instanceof MyLocationActivity){
					fromActivity = "MyLocationActivity";
				}
				
				tv = (TextView)v;
				PuddingUtil.transferClickedString( tv, tv.getText(), 0, tv.getText().length());
				
				// VIEW mode opens the comment list with the post's comments serialized to JSON and
				// the total comment count.
				intent = new Intent(this.mContext, CommentActivity.class);
				intent.putExtra("FROM_ACTIVITY", fromActivity);
				intent.putExtra("COMMENT_MODE", "VIEW");
				intent.putExtra("CURRENT_POSITION", currrentPosition);
				intent.putExtra("COMMENT_USER_ID", timeline.getUser().getId());
				intent.putExtra("COMMENT_PHOTO_ID", timeline.getId());
				String commentJsonData = JsonDataParser.getCommentJson(timeline.getComments());
				intent.putExtra("COMMENT_JSON", commentJsonData);
				intent.putExtra("COMMENT_COUNT", timeline.getComments_count());
				this.mContext.startActivity(intent);
				break;
			case R.id.tv_commentStr:
			case R.id.btn_comment:
				activity = (Activity)this.mContext;
				if(activity instanceof TimeLineActivity){
					fromActivity = "TimeLineActivity";
				}else if(activity instanceof TimeLineSideActivity){
					fromActivity = "TimeLineSideActivity";
				}else if(activity instanceof MyLocationActivity){
					fromActivity = "MyLocationActivity";
				}
				
				commentJsonData = JsonDataParser.getCommentJson(timeline.getComments());
				// WRITE mode sends the same extras as the count link but opens the comment screen
				// for writing.
				intent = new Intent(this.mContext, CommentActivity.class);
				intent.putExtra("FROM_ACTIVITY", fromActivity);
				intent.putExtra("COMMENT_MODE", "WRITE");
				intent.putExtra("CURRENT_POSITION", currrentPosition);
				intent.putExtra("COMMENT_USER_ID", timeline.getUser().getId());
				intent.putExtra("COMMENT_PHOTO_ID", timeline.getId());
				intent.putExtra("COMMENT_JSON", commentJsonData);
				intent.putExtra("COMMENT_COUNT", timeline.getComments_count());
				this.mContext.startActivity(intent);
				// Only the write path records an analytics event.
				KissMetrics.getInstance(this.mContext).recordEventWithID(KissMetrics.PHOTO_COMMENT_EVENT, null);
				break;
			case R.id.btn_like:
				if(mOnLikeClickListener != null){
					// Sends the post's current i_liked value so the listener knows which way to
					// toggle.
					mOnLikeClickListener.likeToggle(currrentPosition, timeline.getId(), timeline.getI_liked());
				}
				break;
			case R.id.tv_likeStr:
				if(mOnLikeClickListener != null){
					mOnLikeClickListener.likeToggle(currrentPosition, timeline.getId(), timeline.getI_liked());
				}
				break;
			case R.id.tv_option:
				Activity mainActivity = (Activity)this.mContext;
				// Opens the context menu that getView registered for this view.
				mainActivity.openContextMenu(v);
			}
			
		}catch (Throwable ex) {
			Log.e("pudding.to.err", ex.getMessage(), ex);
		}
	}
	
	/**
	 * Passes the user's id, name and relation status as strings.
	 */
	private void goProfile(User user){
		Intent intent = new Intent(mContext, ProfileMainActivity.class);
		Log.d("clickUser", user.getUsername() );
		intent.putExtra("USER_ID",  ""+ user.getId() );
		intent.putExtra("USER_NAME", ""+  user.getUsername() );
		intent.putExtra("RELATION_STATUS", ""+ user.getRelation_status() );
		mContext.startActivity(intent);
	}
	
	private void goProfile(String userName){
		Intent intent = new Intent(mContext, ProfileMainActivity.class);
		intent.putExtra("SEARCH_FROM", "name");
		intent.putExtra("USER_NAME", userName);
		mContext.startActivity(intent);
	}
	
	private void goTagSearch(String searchTag, int searchType){
		Intent intent;
		// SEARCH_TYPE_TAG_LIST_MUSIC opens the music tag list. Any other type opens the general
		// tag list, and the type is passed on in SEARCH_TYPE.
		if(searchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC){
			intent = new Intent(mContext, MusicTagListActivity.class);
		}else{
			intent = new Intent(mContext, TagListActivity.class);
		}
		intent.putExtra("SEARCH_TAG", searchTag);
		intent.putExtra("SEARCH_TYPE", searchType);
		mContext.startActivity(intent);
	}
	
	public String getCurrentClickString() {
		return currentClickString;
	}


	public void setCurrentClickString(String currentClickString) {
		this.currentClickString = currentClickString;
	}


	public int getCurrentClickIndex() {
		return currentClickIndex;
	}


	public void setCurrentClickIndex(int currentClickIndex) {
		this.currentClickIndex = currentClickIndex;
	}


	/**
	 * Handles taps on links inside the caption, the likes line and comment text, finding the post
	 * from the view's tag the same way onClick does. Failures are logged.
	 */
	@Override
	public void onTextLinkClick(View v, int clickIndex, String clickedString) {
		try{
			int action = v.getId();
			int currrentPosition = 0;
			Object tagObj = v.getTag();
			Timeline timeline;
			Map commentMap = null;
			if(tagObj instanceof Map){
				commentMap = (Map) tagObj;	
			}else{
				currrentPosition = (Integer) tagObj;
			}
			
			timeline = (Timeline)getItem(currrentPosition);
			
			switch(action){
			case R.id.tv_comment:
				
				Timeline item = (Timeline) getItem(currrentPosition);
				LinkEnabledTextView view = (LinkEnabledTextView)v;
				String clickedCommentUserName = "";
				// A positive clickIndex means a link inside the comment body, and such links
				// shorter than two characters are ignored. Index 0 is taken as the commenter's
				// name and used unchanged.
				if(clickIndex > 0){
					if(clickedString == null || clickedString.length() < 2){
						return;
					}
					
					if(clickedString.charAt(0) == '#'){
						goTagSearch(clickedString.substring(1), TagController.SEARCH_TYPE_TAG_LIST);
						break;
					}else if(clickedString.charAt(0) == '@'){
						clickedCommentUserName = clickedString.substring(1);
					}else{
						if(clickedString != null){
							if(!clickedString.startsWith("http://") && !clickedString.startsWith("https://")){
								clickedString = "http://" + clickedString;
							}
				            Intent webIntent = new Intent(Intent.ACTION_VIEW);
				            Uri uri = Uri.parse(clickedString);
				            webIntent.setData(uri);
				            webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	
				            mContext.startActivity(webIntent);
						}
						return;
					}
				}else{
					clickedCommentUserName = clickedString;
				}
				
				// The chosen name is stored in the comment's tag map so the context menu shown
				// next can act on that user.
				if(commentMap != null){
					commentMap.put("COMMENT_USER_NAME", clickedCommentUserName);
					v.setTag(commentMap);
				}
				
				v.showContextMenu();
				break;
			case R.id.tv_profileTags:
				// Every branch below ends in break or return, so a caption tap never falls into
				// the likes case.
				if(clickedString == null || clickedString.trim().length() <= 1)
					return;
				
				// For "#cat" this gives "cat" as the tag search; for "@name" it gives the name for
				// a profile lookup.
				String searchTag = clickedString.substring(1); 
				if(clickedString.charAt(0) == '#'){
					goTagSearch(searchTag, TagController.SEARCH_TYPE_TAG_LIST);
					break;
				}
				else if(clickedString.charAt(0) == '@'){
					goProfile(searchTag);
					break;
				}else{
					if(clickedString != null){
						if(!clickedString.startsWith("http://") && !clickedString.startsWith("https://")){
							clickedString = "http://" + clickedString;
						}
			            Intent webIntent = new Intent(Intent.ACTION_VIEW);
			            Uri uri = Uri.parse(clickedString);
			            webIntent.setData(uri);
			            webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	
			            mContext.startActivity(webIntent);
					}
					return;
				}
				
			case R.id.tv_likeTags:
				int likeCount = timeline.getLikes_count();
	    		int listSizeCount = 0;
	    		if(timeline.getLikes() != null)
	    			listSizeCount = timeline.getLikes().size();
	    		
	        	// Mirrors the rule used in getView. When the count message was shown, any tap
	        	// opens the full like list; otherwise clickIndex picks the liker from the same
	        	// list the names were joined from.
	        	if( likeCount <= 10) {
	        		if(likeCount > 5 && likeCount != listSizeCount){
	        			Intent intent = new Intent(mContext, LikeActivity.class);
	    				intent.putExtra("LIKE_PHOTO_ID", timeline.getId());
	    				mContext.startActivity(intent);
	        		}else{
	        			List<Like> likes = timeline.getLikes();
	        			Like like = likes.get(clickIndex);
	        			if(like != null && like.getUsername() != null){
	        				goProfile(like.getUsername());
	        			}
	        		}
	            
	        	}else{
	        		Intent intent = new Intent(mContext, LikeActivity.class);
    				intent.putExtra("LIKE_PHOTO_ID", timeline.getId());
    				mContext.startActivity(intent);
	        	}
	        	break;
			}
		}catch (Throwable ex) {
			Log.e("pudding.to.err", ex.getMessage(), ex);
		}
	}

	/**
	 * Reports every long click as handled, so a long press on comment text doesn't open the
	 * context menu registered for it. That menu opens through showContextMenu after a link tap
	 * instead.
	 */
	@Override
	public boolean onLongClick(View v) {
		int action = v.getId();
		switch(action){
		default:
			return true;
		}
	}
}
