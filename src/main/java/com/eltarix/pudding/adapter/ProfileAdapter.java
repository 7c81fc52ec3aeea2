/*
 * Binds a list of Timeline entries to rows inflated from profile_main_list, reusing each row
 * through a ViewHolderUser kept as the row's tag and loading its photo through an ImageDownloader.
 * Every clickable child of a row is tagged with its row position, and onClick reads that tag back
 * to open TimeLineSideActivity for the matching photo. ImageRecoveryRunable runs an ImageLoader
 * that reports to ImageRecoveryHandler, which writes decoded bitmaps and loading states into the
 * shared list and refreshes the rows. After clearAll nulls the list, setTimelineList must supply a
 * new one before rows can be bound again.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TagListActivity;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.data.Image;
import com.eltarix.pudding.data.Location;
import com.eltarix.pudding.data.Music;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageDownloader;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.TimeManagerUtil;
import com.eltarix.pudding.view.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileAdapter extends BaseAdapter implements View.OnClickListener,
		LinkEnabledTextView.TextLinkClickListener {
	private static final PLog Log = new PLog("ProfileAdapter");
	Context mContext = null;
	ImageDownloader mImageDownloader;
	/**
	 * setTimelineList replaces this reference without copying, so the adapter and the caller share
	 * one list and see each other's changes.
	 */
	List<Timeline> mTimelineList = new ArrayList<Timeline>();

	int mCurrentPosition = 0;
	int mCurrentFirstVisibleItem = 0;
	int mCurrentVisibleItemCount = 0;
	int mPreCurrentFirstVisibleItem = 0;
	boolean mIsScrollFlip = false;
	public static final int RECYCLE_INDEX_TERM = 10;
	public static final int NONE_RECYCLE_BOTTOM_INDEX = 10;
	public static final int NONE_RECYCLE_TOP_INDEX = 20;
	public static final int RECOVERY_AREA_BOUNDARY_TOP_INDEX = 4;
	public static final int RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX = 7;

	ImageRecoveryHandler mImageRecoveryHandler = null;
	ImageRecoveryRunable mImageRecoveryRunable = null;

	public ProfileAdapter(Context context) {
		Log.d("ProfileAdapter");
		this.mContext = context;
		// The no-image drawable is decoded once here and handed to the downloader with the shared
		// context.
		this.mImageDownloader = new ImageDownloader(
				context,
				4,
				BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.photo_noimage_default));
		mImageDownloader.setHardCacheCapacity(60);
	}

	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing instead of failing after
		// clearAll.
		return mTimelineList != null ? mTimelineList.size() : 0;
	}

	public Object getItem(int nI) {
		return mTimelineList != null ? mTimelineList.get(nI) : null;
	}

	public long getItemId(int nI) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	public List<Timeline> getTimelineList() {
		return mTimelineList;
	}

	public View getView(int nPosition, View vConvertView, ViewGroup vGroup) {
		final Timeline timeline = mTimelineList.get(nPosition);
		Music music = timeline.getMusic();
		Location location = timeline.getLocation();
		String sCaption = timeline.getCaption();
		View vView = vConvertView;
		String sLikesNums;
		ViewHolderUser holder;
		// A view is inflated only when the list view has none to recycle; the holder then saves
		// the findViewById lookups, and each child gets this adapter as its listener just once.
		if (vView == null) {
			vView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.profile_main_list, vGroup, false);

			holder = new ViewHolderUser();
			// actPosition is set only when the row is inflated and is not updated when the view is
			// reused for another position.
			holder.actPosition = nPosition;
			holder.profileTime = (TextView) vView
					.findViewById(R.id.tv_profileTime);
			holder.profileTime.setOnClickListener(this);

			holder.profilePhotoList = (ImageView) vView
					.findViewById(R.id.iv_profilePhotoList);
			holder.profilePhotoList.setOnClickListener(this);

			holder.emotionText = (TextView) vView
					.findViewById(R.id.tv_emotionText);
			holder.emotionText.setOnClickListener(this);

			holder.profilelike = (ImageButton) vView
					.findViewById(R.id.btn_profilelike);
			holder.profilelike.setOnClickListener(this);

			holder.profilelikeNums = (TextView) vView
					.findViewById(R.id.tv_profilelikeNums);
			holder.profilelikeNums.setOnClickListener(this);

			holder.explainText = (TextView) vView
					.findViewById(R.id.tv_explainText);
			holder.explainText.setOnClickListener(this);

			holder.profileComment = (ImageButton) vView
					.findViewById(R.id.btn_profileComment);
			holder.profileComment.setOnClickListener(this);

			holder.profileCommentNums = (TextView) vView
					.findViewById(R.id.tv_profileCommentNums);
			holder.profileCommentNums.setOnClickListener(this);

			vView.setTag(holder);
		} else {
			holder = (ViewHolderUser) vView.getTag();
		}

		mImageDownloader.download(timeline.getImage_url(), holder.profilePhotoList);
		// Tags are set again on every bind because a recycled view may now show a different
		// position, and onClick relies on the tag matching the current row.
		holder.profilePhotoList.setTag(nPosition);
		holder.profileTime
				.setText(String.valueOf(TimeManagerUtil.ConvertTimeString(mContext, timeline
						.getCreated_time())));
		holder.profileTime.setTag(nPosition);

		holder.emotionText.setText(PuddingUtil.getEmotionName(mContext,
				Integer.parseInt(timeline.getEmotion())));
		holder.emotionText.setTag(nPosition);

		// The text is built from tags and then replaced by the caption if there is one: artist "A"
		// with location "L" gives "#A #L", with neither it stays "#", and any non-null caption
		// replaces the whole string.
		sLikesNums = "#";
		if (music != null) {
			sLikesNums += music.getArtist() + " #";
		}
		if (location != null) {
			sLikesNums += location.getName();
		}

		if (sCaption != null) {
			sLikesNums = sCaption;
		}

		holder.explainText.setText(sLikesNums);
		holder.explainText.setTag(nPosition);

		// The clamp writes back into the model, so a count of 12000 is stored as 9999 and the
		// original value is lost; comments are treated the same way below.
		if (timeline.getLikes_count() > 9999) {
			timeline.setLikes_count(9999);
		}
		holder.profilelikeNums.setText(timeline.getLikes_count() + "");
		holder.profilelikeNums.setTag(nPosition);

		if (timeline.getComments_count() > 9999) {
			timeline.setComments_count(9999);
		}
		holder.profileCommentNums.setText(timeline.getComments_count() + "");
		holder.profileCommentNums.setTag(nPosition);
		holder.profileComment.setTag(nPosition);
		holder.profilelike.setTag(nPosition);
		return vView;
	}

	public void setTimelineList(List<Timeline> timeline_list) {
		this.mTimelineList = timeline_list;
	}

	public void clear() {
	}

	/**
	 * The guard checks only for a non-empty list, so a position outside the list still throws
	 * IndexOutOfBoundsException.
	 */
	public void setTimeline(int position, Timeline timeline) {
		if (mTimelineList != null && mTimelineList.size() > 0) {
			mTimelineList.set(position, timeline);
		}
	}

	public void setScrollFlipState(boolean isScrollFlip) {
		Log.d("setScrollFlipState=>" + isScrollFlip);
		this.mIsScrollFlip = isScrollFlip;
	}

	/**
	 * As with setTimeline, an out-of-range index still throws; a null or empty list is ignored.
	 */
	public void removeTimelineIndex(int index) {
		if (mTimelineList != null && mTimelineList.size() > 0) {
			mTimelineList.remove(index);
		}
	}

	public void addTimelineList(List<Timeline> timeline_list) {
		if (mTimelineList != null) {
			mTimelineList.addAll(timeline_list);
		}
	}

	public void setScrollVisibleItem(int firstVisibleItem, int visibleItemCount) {
	}

	/**
	 * Returns the id of the last entry in the list, or 0 when the list is null or empty.
	 */
	public long getLastPhotoId() {
		Timeline timeline;
		long lastPhotoId = 0;
		if (mTimelineList != null && !mTimelineList.isEmpty()) {
			timeline = mTimelineList.get(mTimelineList.size() - 1);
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

	public void onScrollChangedPosition() {
	}

	/**
	 * Each decoded bitmap is recycled to free its pixel memory, and the entry is reset to loading
	 * state 0 so it reads as not loaded; the handler uses 1 for decoded and -1 for failed.
	 */
	public void recycleAll() {
		if (mTimelineList == null || mTimelineList.size() == 0)
			return;
		for (int i = 0; i < mTimelineList.size(); i++) {
			Bitmap bit = mTimelineList.get(i).getPhotoBitmap();
			if (bit != null && !bit.isRecycled()) {
				bit.recycle();
			}
			mTimelineList.get(i).setPhotoBitmap(null);
			mTimelineList.get(i).setPhotoLoadingState(0);
		}
	}

	/**
	 * clear() runs before the reference is dropped, so a list shared through setTimelineList is
	 * emptied for the caller too.
	 */
	public void clearAll() {
		mImageRecoveryHandler = null;
		mImageRecoveryRunable = null;
		if (mTimelineList != null) {
			mTimelineList.clear();
		}
		mTimelineList = null;
	}

	/**
	 * Carries a list of images to an ImageLoader that posts its decode results to the adapter's
	 * mImageRecoveryHandler; that field is read when run() executes, not when the runnable is
	 * built.
	 */
	public class ImageRecoveryRunable implements Runnable {
		int mStartPosition = 0;
		int mEndPosition = 0;
		List<Image> mImageList = null;

		public ImageRecoveryRunable(int startPosition, int endPosition, List<Image> imageList) {
			this.mStartPosition = startPosition;
			this.mEndPosition = endPosition;
			this.mImageList = imageList;
		}

		@Override
		public void run() {
			ImageLoader mImageLoader = null;
			mImageLoader = new ImageLoader(mImageRecoveryHandler, mImageList, 4);
			try {
				mImageLoader.processImageRecoveryDecode(0, 1);
			} catch (Exception e) {
				// Any decode exception is logged and dropped, so no failure message reaches the
				// handler from this path.
				Log.e(e.getMessage(), e);
			}
		}

	}

	/**
	 * Receives decode results as messages in which arg1 is the row position and obj is the Bitmap
	 * or the PuddingNetException; it runs on the looper of the thread that created it, so adapter
	 * updates happen there.
	 */
	public class ImageRecoveryHandler extends Handler {
		int mRecoveryCount = 0;
		int mRecoveryEndCount = 0;

		@Override
		public void handleMessage(Message msg) {
			final int MSG_ID = msg.what;
			int nPosition = 0;
			int nSize = 0;
			Timeline timeline;

			switch (MSG_ID) {
			// photo decode succeeded
			case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS: {
				// The end count rises for both success and failure, so it counts finished decodes,
				// not successful ones.
				mRecoveryEndCount++;
				Bitmap bmImg = (Bitmap) msg.obj;
				nPosition = msg.arg1;
				nSize = msg.arg2;
				Log.d("photo decode success postion=>" + nPosition + "--" + bmImg);
				timeline = ProfileAdapter.this.mTimelineList.get(nPosition);
				timeline.setPhotoLoadingState(1);
				timeline.setPhotoBitmap(bmImg);
				// The entry was already changed in place above; writing it back only sets the same
				// object at the same position.
				ProfileAdapter.this.setTimeline(nPosition, timeline);
				ProfileAdapter.this.notifyDataSetChanged();
				break;
			}
			// photo decode failed
			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL: {
				mRecoveryEndCount++;
				PuddingNetException error = (PuddingNetException) msg.obj;
				nPosition = msg.arg1;
				nSize = msg.arg2;
				// A failed decode keeps any earlier bitmap and only marks the entry -1, so rows
				// can show a failed state.
				Timeline timelineFail = (Timeline) ProfileAdapter.this.getItem(nPosition);
				timelineFail.setPhotoLoadingState(-1);
				ProfileAdapter.this.notifyDataSetChanged();
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	public void recycleBitmap(int nextItemStart, int nextItemEnd) {
	}

	public void recoveryImage(int nextItemStart, int nextItemEnd) {
	}

	private static class ViewHolderUser {
		int actPosition = 0;
		TextView profileTime;
		ImageView profilePhotoList;
		TextView emotionText;
		ImageButton profilelike, profileComment;
		TextView profilelikeNums, profileCommentNums, explainText;
	}

	/**
	 * Every clickable child of a row opens the same detail screen, chosen by the row position
	 * stored as the view's tag.
	 */
	public void onClick(View v) {
		int actionId = v.getId();
		Object oTag = v.getTag();
		int nOfTag = 0;
		
		Log.d("onClick-v=>"+v);
		Log.d("onClick-actionId=>"+actionId);
		Log.d("onClick-tagObj=>"+oTag);
		// A Map tag leaves the position at 0; a tag that is not an Integer, including null, fails
		// the cast or unboxing, is logged, and also falls back to 0, so row 0 opens.
		if(oTag instanceof Map) {
			Map tagInfo = (Map)oTag;
		}else {
			try {
				nOfTag = (Integer)oTag;
			}catch (Exception e) {
				Log.e(e.getMessage(),e);
				nOfTag = 0;
			}
		}
		Log.d("currrentPosition=>"+nOfTag);
		Timeline timeline = (Timeline) this.getItem(nOfTag);
		Log.d("timeline.getId()=>" + timeline.getId());
		Log.d("timeline.getUser()=>" + timeline.getUser().getUsername());
		Intent intent =
				new Intent(mContext, TimeLineSideActivity.class);
		// The detail screen gets the source marker "SINGLE" together with the photo id and the
		// owner's username; for a tag of 3, both come from item 3.
		intent.putExtra("FROM", "SINGLE");
		intent.putExtra("PHOTO_ID", timeline.getId());
		intent.putExtra("USER_NAME", timeline.getUser().getUsername());
		mContext.startActivity(intent);
	}
		
	/**
	 * Shows the chosen tag in a toast, then starts TagListActivity with the tag and the search
	 * type as extras.
	 */
	private void goTagSearch(String sSearchTag, int nSearchType) {
		Intent intent =
				new Intent(mContext, TagListActivity.class);
		Toast.makeText(mContext, "SEARCH_TAG => "+sSearchTag, Toast.LENGTH_SHORT).show();
		intent.putExtra("SEARCH_TAG", sSearchTag);
		intent.putExtra("SEARCH_TYPE", nSearchType);
		mContext.startActivity(intent);
	}

	@Override
	public void onTextLinkClick(View textView, int nAction, String clickedString) {
		Log.d("clickedString=>" + clickedString);
		int action = textView.getId();
		// Only links in tv_profileTags start a search, with type 1; link clicks in any other view
		// are ignored.
		switch (action) {
		case R.id.tv_profileTags: {
			goTagSearch(clickedString, 1);
			break;
		}
		default: {
			break;
		}
		}
	}
}
