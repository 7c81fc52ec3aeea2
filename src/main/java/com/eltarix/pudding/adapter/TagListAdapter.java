/*
 * Backs a list view in which each row shows up to four photo thumbnails taken from one photo list.
 * getCount turns the photo count into a row count, and getView maps row position p to photo
 * indices 4p to 4p+3. For each cell, getView starts a thumbnail download through an
 * ImageDownloader and stores the Photo as the image view's tag. onClick reads that tag back and
 * opens TimeLineSideActivity for the photo, with an origin and title chosen from the search type
 * given at construction. Callers fill the list with setPhotoList or addTagList and empty it with
 * clearAll.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.Photo;
import com.eltarix.pudding.image.ImageDownloader;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends BaseAdapter implements View.OnClickListener {

	private static final PLog Log = new PLog("TagListAdapter");

	public final static long SCROLL_SPEED_VIEW_LIMIT = 20;
	public final static int RECYCLE_INDEX_TERM = 6;
	public final static int RECOVERY_AREA_BOUNDARY_TOP_INDEX = 1;
	public final static int RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX = 5;

	public final static int NONE_RECYCLE_TOP_INDEX = 0;
	public final static int NONE_RECYCLE_BOTTOM_INDEX = 0;

	Context mContext = null;
	/**
	 * Photos in display order, where four consecutive entries make one row; the null checks below
	 * treat a null list as empty.
	 */
	List<Photo> mPhotoList = new ArrayList<Photo>();

	ImageDownloader mImageDownloader;

	int mCurrentPosition = 0;

	/**
	 * Added to the row count in getCount; nothing in this class changes it from 0.
	 */
	int mHeaderViewCount = 0;

	TimeLineAdapter.ImageRecoveryHandler mImageRecoveryHandler = null;
	TimeLineAdapter.ImageRecoveryRunable mImageRecoveryRunable = null;

	int mCurrentFirstVisibleItem = 0;
	int mCurrentVisibleItemCount = 0;

	boolean mIsScrollFlip = false;

	/**
	 * Fixed at construction and read only by goSingleTimeLine to pick the SUB_FROM and TITLE
	 * extras.
	 */
	int mSearchType = TagController.SEARCH_TYPE_TAG_LIST;

	int mWidth = 480;
	int mWidthPx = 110;

	public double mScrollSpeed = 0;

	/**
	 * Builds the downloader with a placeholder bitmap decoded from resources and a hard cache
	 * capacity of 120; the search type stays SEARCH_TYPE_TAG_LIST.
	 */
	public TagListAdapter(Context context) {
		mContext = context;

		mImageDownloader = new ImageDownloader(context, 2, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photo_noimage_default));
		mImageDownloader.setHardCacheCapacity(120);
	}

	/**
	 * Same setup as the one-argument constructor, but records aType for goSingleTimeLine.
	 */
	public TagListAdapter(Context context, int aType) {
		mContext = context;
		mSearchType = aType;

		mImageDownloader = new ImageDownloader(context, 2, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photo_noimage_default));
		mImageDownloader.setHardCacheCapacity(120);

	}

	/**
	 * Falls back to a width of 480 when PuddingSettings throws; mWidthPx is set only in that
	 * fallback.
	 */
	private void setImageViewSize() {
		try {
			mWidth = PuddingSettings.getDeviceWidth();
		} catch (Exception e) {
			mWidth = 480;
			mWidthPx = 110;
		}

		Log.d("mWidthPx:" + mWidthPx);
	}

	public int getHeaderViewCount() {
		return mHeaderViewCount;
	}

	public int getmCurrentFirstVisibleItem() {
		return mCurrentFirstVisibleItem;
	}

	public void setmCurrentFirstVisibleItem(int aCurrentFirstVisibleItem) {
		mCurrentFirstVisibleItem = aCurrentFirstVisibleItem;
	}

	public int getmCurrentVisibleItemCount() {
		return mCurrentVisibleItemCount;
	}

	public void setmCurrentVisibleItemCount(int aCurrentVisibleItemCount) {
		mCurrentVisibleItemCount = aCurrentVisibleItemCount;
	}

	/**
	 * Drops the thumbnail reference of each photo outside [startPosition, endPosition), and
	 * positions here are photo indices, not rows. With 20 photos, startPosition 4 and endPosition
	 * 12, photos 0 to 3 and 12 to 19 are cleared while 4 to 11 keep theirs; a negative
	 * startPosition skips the first loop.
	 */
	public void recycleBitmap(int startPosition, int endPosition) {

		Bitmap bit = null;
		if (startPosition >= 0) {
			for (int i = 0; i < startPosition; i++) {
				bit = mPhotoList.get(i).getPhotoThumBitmap();
				if (bit != null) {
					if (bit.isRecycled()) {
						bit.recycle();
					}
				}
				mPhotoList.get(i).setPhotoThumBitmap(null);
			}
		}

		if (endPosition < (0 + getTagListTotalCount())) {
			for (int i = endPosition; i < (0 + getTagListTotalCount()); i++) {
				bit = mPhotoList.get(i).getPhotoThumBitmap();
				if (bit != null) {
					if (bit.isRecycled()) {
						bit.recycle();
					}
				}
				mPhotoList.get(i).setPhotoThumBitmap(null);
			}
		}
	}

	/**
	 * Rounds the photo count up to whole rows, then adds the header count. For example, 9 photos
	 * give 2 full rows plus one partial row, so 3, and a null or empty list gives 0.
	 */
	@Override
	public int getCount() {
		// four photos per row
		int count = (mPhotoList != null && mPhotoList.size() > 0) ? (mPhotoList.size() % 4 == 0) ? (mPhotoList.size() / 4) : (mPhotoList.size()
				/ 4 + 1) : 0;

		return count + getHeaderViewCount();
	}

	@Override
	public Object getItem(int position) {
		// Indexes the photo list directly with position and returns null for a null or empty list.
		Object obj = (mPhotoList != null && mPhotoList.size() > 0) ? mPhotoList.get(position) : null;
		return obj;
	}

	/**
	 * Counts photos rather than rows.
	 */
	public int getTagListTotalCount() {
		return (mPhotoList != null && mPhotoList.size() > 0) ? mPhotoList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the id of the last photo, or 0 when the list is null or empty.
	 */
	public long getLastPhotoId() {
		long lastId = 0;
		if (mPhotoList != null && mPhotoList.size() > 0) {
			Photo lastPhoto = mPhotoList.get(mPhotoList.size() - 1);
			lastId = lastPhoto.getId();
		}

		return lastId;
	}

	/**
	 * Appends in place to the current list; nothing is added when that list is null.
	 */
	public void addTagList(List<Photo> aphotoList) {
		if (mPhotoList != null) {
			mPhotoList.addAll(aphotoList);
		}
	}

	public void setScrollSpeed(double aScrollSpeed) {
		mScrollSpeed = aScrollSpeed;
	}

	/**
	 * Inflates tag_list only for a new row view and caches its four cells in a ViewHolder stored
	 * as the view's tag; a reused view only reads the holder back.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup aparent) {

		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tag_list, aparent, false);

			holder = new ViewHolder();

			holder.tagPhoto1 = (ImageView) convertView.findViewById(R.id.iv_tagPhoto1);
			holder.tagPhoto1.setOnClickListener(this);
			holder.tagPhoto2 = (ImageView) convertView.findViewById(R.id.iv_tagPhoto2);
			holder.tagPhoto2.setOnClickListener(this);
			holder.tagPhoto3 = (ImageView) convertView.findViewById(R.id.iv_tagPhoto3);
			holder.tagPhoto3.setOnClickListener(this);
			holder.tagPhoto4 = (ImageView) convertView.findViewById(R.id.iv_tagPhoto4);
			holder.tagPhoto4.setOnClickListener(this);

			// The first cell's size is converted by getAdjustPixelFromPhysicalPixel and applied to
			// all four cells, and the left margins of cells two to four are converted the same
			// way. This runs only at inflation because it rewrites the layout params in place, so
			// repeating it on a reused row would convert values that were already converted.
			LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) holder.tagPhoto1.getLayoutParams();
			int width = lparam.width;
			int height = lparam.height;

			PuddingUtil.getDisplayMetricsDensity(mContext);

			int first_Width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
			int first_Height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
			lparam.width = first_Width;
			lparam.height = first_Height;

			holder.tagPhoto1.setLayoutParams(lparam);

			lparam = (LinearLayout.LayoutParams) holder.tagPhoto2.getLayoutParams();

			int second_Width = first_Width;
			int second_Height = first_Height;
			lparam.width = second_Width;
			lparam.height = second_Height;
			lparam.leftMargin = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.leftMargin);

			holder.tagPhoto2.setLayoutParams(lparam);

			lparam = (LinearLayout.LayoutParams) holder.tagPhoto3.getLayoutParams();
			lparam.width = second_Width;
			lparam.height = second_Height;
			lparam.leftMargin = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.leftMargin);

			holder.tagPhoto3.setLayoutParams(lparam);

			lparam = (LinearLayout.LayoutParams) holder.tagPhoto4.getLayoutParams();
			lparam.width = second_Width;
			lparam.height = second_Height;
			lparam.leftMargin = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.leftMargin);
			holder.tagPhoto4.setLayoutParams(lparam);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// Clearing all four images first keeps a reused row from showing old thumbnails in
			// cells that the final, partial row leaves empty.
			holder.tagPhoto1.setImageBitmap(null);
			holder.tagPhoto2.setImageBitmap(null);
			holder.tagPhoto3.setImageBitmap(null);
			holder.tagPhoto4.setImageBitmap(null);

			// 컬럼이 4개 일때 시작하는 index값
			int startIndex = (position * 4);

			int lastIndex = startIndex + 4;

			Photo photo = null;

			// Number of photos in the last row, where 0 means the last row is full. With 10 photos
			// there are 3 rows and a remainder of 2, so row 2 fills cells 1 and 2 from indices 8
			// and 9.
			int remainder = mPhotoList.size() % 4;
			// Only the last row can be partial; every earlier row binds startIndex through
			// startIndex+3.
			if (position == (getCount() - 1)) {
				// 마지막 ROW

				if (remainder > 0) {
					if (remainder == 1) {
						photo = mPhotoList.get(startIndex);
						mImageDownloader.download(photo.getImage_url(), holder.tagPhoto1);
						holder.tagPhoto1.setTag(photo);
					} else if (remainder == 2) {
						photo = mPhotoList.get(startIndex);
						mImageDownloader.download(photo.getImage_url(), holder.tagPhoto1);
						holder.tagPhoto1.setTag(photo);

						photo = mPhotoList.get(startIndex + 1);
						mImageDownloader.download(photo.getImage_url(), holder.tagPhoto2);
						holder.tagPhoto2.setTag(photo);
					} else if (remainder == 3) {
						photo = mPhotoList.get(startIndex);
						mImageDownloader.download(photo.getImage_url(), holder.tagPhoto1);
						holder.tagPhoto1.setTag(photo);

						photo = mPhotoList.get(startIndex + 1);
						mImageDownloader.download(photo.getImage_url(), holder.tagPhoto2);
						holder.tagPhoto2.setTag(photo);

						photo = mPhotoList.get(startIndex + 2);
						mImageDownloader.download(photo.getImage_url(), holder.tagPhoto3);
						holder.tagPhoto3.setTag(photo);
					}

				} else {

					// A full last row is bound like any other row.
					photo = mPhotoList.get(startIndex);
					mImageDownloader.download(photo.getImage_url(), holder.tagPhoto1);
					holder.tagPhoto1.setTag(photo);

					photo = mPhotoList.get(startIndex + 1);
					mImageDownloader.download(photo.getImage_url(), holder.tagPhoto2);
					holder.tagPhoto2.setTag(photo);

					photo = mPhotoList.get(startIndex + 2);
					mImageDownloader.download(photo.getImage_url(), holder.tagPhoto3);
					holder.tagPhoto3.setTag(photo);

					photo = mPhotoList.get(startIndex + 3);
					mImageDownloader.download(photo.getImage_url(), holder.tagPhoto4);
					holder.tagPhoto4.setTag(photo);
				}
			} else {

				photo = mPhotoList.get(startIndex);
				mImageDownloader.download(photo.getImage_url(), holder.tagPhoto1);
				holder.tagPhoto1.setTag(photo);

				photo = mPhotoList.get(startIndex + 1);
				mImageDownloader.download(photo.getImage_url(), holder.tagPhoto2);
				holder.tagPhoto2.setTag(photo);

				photo = mPhotoList.get(startIndex + 2);
				mImageDownloader.download(photo.getImage_url(), holder.tagPhoto3);
				holder.tagPhoto3.setTag(photo);

				photo = mPhotoList.get(startIndex + 3);
				mImageDownloader.download(photo.getImage_url(), holder.tagPhoto4);
				holder.tagPhoto4.setTag(photo);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Throwable ex) {
			Log.e("pudding.to.err", ex.getMessage(), ex);
		}

		return convertView;
	}

	/**
	 * Holds the four cells of one row, kept as the row view's tag.
	 */
	public static class ViewHolder {

		ImageView tagPhoto1;
		ImageView tagPhoto2;
		ImageView tagPhoto3;
		ImageView tagPhoto4;
	}

	/**
	 * Returns the adapter's own list object, so changes made through it show up in the adapter.
	 */
	public List<Photo> getPhotoList() {
		return mPhotoList;
	}

	/**
	 * Stores the given list reference, so later addTagList and clearAll act on the caller's list
	 * object.
	 */
	public void setPhotoList(List<Photo> aphotoList) {
		mPhotoList = aphotoList;
	}

	public void recycleAll() {
	}

	/**
	 * Empties the list in place rather than replacing it, so a list handed to setPhotoList is
	 * emptied as well, then drops both recovery references.
	 */
	public void clearAll() {
		if (mPhotoList != null) {
			mPhotoList.clear();
		}

		mImageRecoveryRunable = null;
		mImageRecoveryHandler = null;
	}

	/**
	 * Cells carry the Photo bound in getView, and a click on a cell whose tag is not a Photo does
	 * nothing. All four cell ids lead to the same timeline call, and errors are logged, not
	 * thrown.
	 */
	@Override
	public void onClick(View v) {
		try {
			Object tagObj = v.getTag();
			Photo photo = null;

			if (tagObj instanceof Photo) {
				photo = (Photo) tagObj;
			}

			if (photo != null) {
				int id = v.getId();

				switch (id) {
				case R.id.iv_tagPhoto1:
					goSingleTimeLine(photo.getId());
					break;
				case R.id.iv_tagPhoto2:
					goSingleTimeLine(photo.getId());
					break;
				case R.id.iv_tagPhoto3:
					goSingleTimeLine(photo.getId());
					break;
				case R.id.iv_tagPhoto4:
					goSingleTimeLine(photo.getId());
					break;

				default:
					break;
				}
			}

		} catch (Throwable ex) {
			Log.e("pudding.to.err", ex.getMessage(), ex);
		}

	}

	/**
	 * Starts TimeLineSideActivity from the adapter's context, with FROM set to SINGLE, PHOTO_ID
	 * set to the clicked photo, and SUB_FROM and TITLE chosen by mSearchType.
	 */
	private void goSingleTimeLine(long aPhotoId) {
		Intent intent = new Intent(mContext, TimeLineSideActivity.class);
		intent.putExtra("FROM", "SINGLE");

		// SEARCH_TYPE_TAG_LIST_MUSIC and SEARCH_TYPE_LOCATION_LIST get their own SUB_FROM and
		// title; every other type falls back to the values for SEARCH_TYPE_TAG_LIST.
		if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST) {
			intent.putExtra("SUB_FROM", 1);
			intent.putExtra("TITLE", mContext.getString(R.string.tag_title));
		} else if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
			intent.putExtra("SUB_FROM", 3);
			intent.putExtra("TITLE", mContext.getString(R.string.tag_music_title));
		} else if (mSearchType == TagController.SEARCH_TYPE_LOCATION_LIST) {
			intent.putExtra("SUB_FROM", 4);
			intent.putExtra("TITLE", mContext.getString(R.string.LocationSearch));
		} else {
			intent.putExtra("SUB_FROM", 1);
			intent.putExtra("TITLE", mContext.getString(R.string.tag_title));
		}

		intent.putExtra("PHOTO_ID", aPhotoId);

		mContext.startActivity(intent);

	}

}
