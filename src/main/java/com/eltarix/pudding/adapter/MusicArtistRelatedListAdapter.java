/*
 * Supplies list rows that each show an artist's image and name, taken from a list of
 * MusicArtistInfo. The image is fetched through ImageDownloader into each row's ImageView, and the
 * name is set directly on the row's TextView. The click handler reads a Photo from the tag of a
 * clicked view and, for the four tag-photo ids, opens TimeLineSideActivity for that photo. The
 * list is held by reference, so setMusicArtistInfoList, getPhotoList and clearAll all work on the
 * caller's list.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.data.MusicArtistInfo;
import com.eltarix.pudding.data.Photo;
import com.eltarix.pudding.image.ImageDownloader;
import com.eltarix.pudding.util.PLog;

import java.util.ArrayList;
import java.util.List;

public class MusicArtistRelatedListAdapter extends BaseAdapter implements View.OnClickListener {
	private static final PLog Log = new PLog("MugicArtistRelatedListAdapter");
	
	Context				mContext						= null;
	List<MusicArtistInfo> mMusicArtistInfoList				= new ArrayList<MusicArtistInfo>();
	int					mCurrentPosition				= 0;
	int					mWidth							= 480;
	int					mWidthPx						= 110;
	ImageDownloader		mImageDownloader				= null;

	
	public MusicArtistRelatedListAdapter(Context context) {
		mContext = context;
		mImageDownloader = new ImageDownloader(context, 5, null);
	}

	/**
	 * Only the device width is read here; mWidthPx keeps 110 unless the lookup throws, and then
	 * both fields are reset to their defaults.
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

	@Override
	public int getCount() {
		// A null or empty list yields no rows.
		if (mMusicArtistInfoList != null && mMusicArtistInfoList.size() > 0) {
			return mMusicArtistInfoList.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mMusicArtistInfoList != null && mMusicArtistInfoList.size() > 0) {
			return mMusicArtistInfoList.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.music_artist_related_list, parent, false);
			
			holder = new ViewHolder();
			holder.artistPhotoView = (ImageView) convertView.findViewById(R.id.iv_artistPhoto);
			holder.artistNameView = (TextView) convertView.findViewById(R.id.tv_artistName);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			MusicArtistInfo musicArtistInfo = (MusicArtistInfo) getItem(position);
			if (musicArtistInfo != null) {
				
				// The download fills the holder's ImageView, so the same view can be reused for a
				// different artist on a later bind.
				mImageDownloader.download(musicArtistInfo.getImageURL(),
							holder.artistPhotoView);
				
				holder.artistNameView.setText(musicArtistInfo.getName());
			}
		} catch (OutOfMemoryError e) {
			// On running out of memory the row is returned with whatever its view last showed, and
			// only a garbage collection is requested.
			System.gc();
		} catch (Throwable ex) {
			Log.e("pudding.to.err", ex.getMessage(), ex);
		}

		return convertView;
	}

	public List<MusicArtistInfo> getPhotoList() {
		return mMusicArtistInfoList;
	}

	public void setMusicArtistInfoList(List<MusicArtistInfo> list) {
		mMusicArtistInfoList = list;
	}

	@Override
	public void onClick(View v) {
		try {
			Object tagObj = v.getTag();
			Photo photo = null;
			// Views whose tag is missing or not a Photo are ignored.
			if (tagObj instanceof Photo) {
				photo = (Photo) tagObj;
			}
			if (photo != null) {
				int actionId = v.getId();
				switch (actionId) {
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

	private void goSingleTimeLine(long photoId) {
		Intent intent = new Intent(mContext,
				TimeLineSideActivity.class);
		// Marks the launch as a single-photo view and passes the photo id for the activity to
		// read.
		intent.putExtra("FROM", "SINGLE");
		intent.putExtra("PHOTO_ID", photoId);
		mContext.startActivity(intent);
	}

	public void clearAll() {
		if (mMusicArtistInfoList != null) {
			// Clears the same list object that was passed to setMusicArtistInfoList, so the
			// caller's list is emptied too.
			mMusicArtistInfoList.clear();
		}
	}
	
	/** Holder **/
	public static class ViewHolder {
		ImageView artistPhotoView;
		TextView artistNameView;
	}
}
