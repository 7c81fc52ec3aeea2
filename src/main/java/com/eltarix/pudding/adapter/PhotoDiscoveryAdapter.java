/*
 * Fills a list with discovery rows, each showing a tag name, a type icon and up to eight photo
 * thumbnails in two rows of four. getView inflates a row once, resizes its image views and stores
 * a holder in the view's tag; setViewDiscoveryData then binds the DiscoveryData at that position
 * and starts image downloads. The adapter is the click listener for both photos and tag headers. A
 * photo carries a Long id and opens a single-photo timeline; a tag header carries its Integer
 * position and opens a tag or music list by type. The list passed in is kept by reference, and
 * setDiscoveryDataArr swaps it and refreshes the view.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarix.pudding.MusicTagListActivity;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TagListActivity;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.DiscoveryData;
import com.eltarix.pudding.data.Photo;
import com.eltarix.pudding.image.ImageDownloader;
import com.eltarix.pudding.util.PuddingUtil;

import java.util.ArrayList;

public class PhotoDiscoveryAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageDownloader mImageDownloader;
	private ArrayList<DiscoveryData> mDiscoveryDataArr = new ArrayList<DiscoveryData>();
	
	private static final int DUMMY_COUNT = 6;
	private static final int LAYOUT_ID = R.layout.discovery_list_row;
	/**
	 * Must not exceed the eight views the holder collects, since getPhotoImageView returns null
	 * past them.
	 */
	private static final int IMAGE_COUNT = 8;
	private int mViewWidthSize = 0;
	
	public PhotoDiscoveryAdapter(Context aContext, ArrayList<DiscoveryData> aDiscoveryDataArr) {
		mContext = aContext;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDiscoveryDataArr = aDiscoveryDataArr;
		mImageDownloader = new ImageDownloader(aContext, 2, null);
		
		Display display = ((WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// A quarter of the display width after subtracting 20 pixels, with integer division: a
		// 1080-pixel display gives (1080 - 20) / 4 = 265.
		mViewWidthSize = (display.getWidth() - 20) / 4;
	}
	
	public void setDiscoveryDataArr(ArrayList<DiscoveryData> aDiscoveryDataArr) {
		mDiscoveryDataArr = aDiscoveryDataArr;
		// Makes the list ask getCount and getView again for the new list.
		notifyDataSetChanged();
	}
	
	private void initDummyAdater() {
		for(int i = 0; i < DUMMY_COUNT; i++) {
			DiscoveryData dummyData = new DiscoveryData();
			mDiscoveryDataArr.add(dummyData);
		}
	}
	
	@Override
	public int getCount() {
		return mDiscoveryDataArr.size();
	}

	@Override
	public DiscoveryData getItem(int position) {
		// A position past the end yields null instead of throwing; a negative position still
		// reaches get and throws.
		DiscoveryData reDiscoveryData = null;
		if (mDiscoveryDataArr.size() > position) {
			reDiscoveryData = mDiscoveryDataArr.get(position);
		}
		
		return reDiscoveryData;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscoverViewHolder discoverViewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(LAYOUT_ID, null);
			discoverViewHolder = new DiscoverViewHolder(convertView);
			
			// Adjust image view size.
			LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams)discoverViewHolder.getPhotoImageView(1).getLayoutParams();
			// The second photo view's layout sizes act as the template for all eight views,
			// converted through PuddingUtil.
			int height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
			int width  = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
			int leftMargin = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.leftMargin);
			lparam.leftMargin = leftMargin; 
			
			// Rows i = 0 and 1 with columns j = 0 to 3 map to keys 0–3 and 4–7, covering each view
			// once; i = 1, j = 2 gives key 6. The first view of each row (keys 0 and 4) gets only
			// the size, and the others also get the left margin.
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 4; j++) {
					int key = j;
					if (i > 0) key = j+4;
					if (j == 0) {
						LinearLayout.LayoutParams lparam1 = (LinearLayout.LayoutParams)discoverViewHolder.getPhotoImageView(key).getLayoutParams();
						lparam1.width = width;
						lparam1.height = height;
						discoverViewHolder.getPhotoImageView(key).setLayoutParams(lparam1);
					} else {
						LinearLayout.LayoutParams lparam1 = (LinearLayout.LayoutParams)discoverViewHolder.getPhotoImageView(key).getLayoutParams();
						lparam1.width = width;
						lparam1.height = height;
						lparam1.leftMargin = leftMargin; 
						discoverViewHolder.getPhotoImageView(key).setLayoutParams(lparam1);
					}
				}
			}
			
			// Keeping the holder on the view lets recycled rows skip the lookups and the resizing.
			convertView.setTag(discoverViewHolder);
		} else {
			discoverViewHolder = (DiscoverViewHolder)convertView.getTag();
		}
		
		// Binding runs for both new and recycled rows, so every per-row field must be set here.
		setViewDiscoveryData(position, discoverViewHolder);
		
		return convertView;
	}
	
	private void setViewDiscoveryData(int position, DiscoverViewHolder aDiscoverViewHolder) {
		DiscoveryData discoveryData = mDiscoveryDataArr.get(position);
		// Dummy entries skip all binding, so the row keeps whatever its inflated or recycled view
		// already shows.
		if (discoveryData.isDummyFlag() == false) {
			aDiscoverViewHolder.setTagName(discoveryData.getName());
			aDiscoverViewHolder.setTagType(discoveryData.getType());
			setChildDataPhoto(aDiscoverViewHolder, discoveryData, position);
			// Place tags are not clickable
			if (discoveryData.getType() == 2) {
				aDiscoverViewHolder.hideRaw();
				aDiscoverViewHolder.getTagLayout().setOnClickListener(null);
			} else {
				// The Integer position is what onClick reads back to find the row; it is not a
				// Long, so the photo branch ignores it.
				aDiscoverViewHolder.getTagLayout().setTag(position);
				aDiscoverViewHolder.getTagLayout().setOnClickListener(this);
			}
		}
	}
	
	private void setChildDataPhoto(DiscoverViewHolder aDiscoverViewHolder, DiscoveryData discoveryData, int position) {
		for (int i = 0; i < IMAGE_COUNT; i++) {
			ImageView childImageView = aDiscoverViewHolder.getPhotoImageView(i);	
			
			// Slot i is filled only when more than i photos exist: with three photos, slots 3–7
			// are hidden. INVISIBLE, unlike GONE, keeps each slot's space in the grid.
			if (discoveryData.getPhotos().size() > i) {
				Photo photo = (Photo)discoveryData.getPhotos().get(i);
				String imageUrl = photo.getImage_url();
				if (imageUrl == null || imageUrl.equals("")) {
					childImageView.setVisibility(View.INVISIBLE);
				} else {
					if (position == 2) Log.d("DISCOVERY", "setChildDataPhoto imageUrl = " + imageUrl);
					
					mImageDownloader.download(imageUrl, childImageView);
					
					// The Long photo id is what onClick uses to open the timeline.
					childImageView.setTag(Long.valueOf(((Photo)discoveryData.getPhotos().get(i)).getId()));
					childImageView.setOnClickListener(this);
					childImageView.setVisibility(View.VISIBLE);	
				}
				
			} else {
				childImageView.setVisibility(View.INVISIBLE);
			}		
		}
		
		Log.d("DISCOVERY", "setChildDataPhoto END");
	}

	@Override
	public void onClick(View v) {
		// Photos are checked first by their Long tag. A Long of -1, or any other tag, falls
		// through to the switch on view id.
		if (v.getTag() instanceof Long) {
			long id = (Long)v.getTag();
			if (id != -1) {
				goSingleTimeLine(id);
				return;
			}
		}
		
		switch(v.getId()) {
		case R.id.fl_tag_layout :
			// Relies on the Integer position set on the tag layout during binding.
			DiscoveryData discoveryData = mDiscoveryDataArr.get((Integer)v.getTag());
			goTagSearch(discoveryData.getName(), discoveryData.getType());
		break;
		
		default : 
		break;
		}
	}
	
	private void goTagSearch(String searchTag, int searchType) {
		Intent intent;
		
		// Type 1 opens the music list with SEARCH_TYPE_TAG_LIST_MUSIC and type 0 opens the tag
		// list with SEARCH_TYPE_TAG_LIST; any other type opens the tag list without SEARCH_TYPE.
		if (searchType == 1) {
			intent = new Intent(mContext, MusicTagListActivity.class);
			intent.putExtra("SEARCH_TYPE", TagController.SEARCH_TYPE_TAG_LIST_MUSIC);	
		} else {
			intent = new Intent(mContext, TagListActivity.class);
			if (searchType == 0) {
				intent.putExtra("SEARCH_TYPE", TagController.SEARCH_TYPE_TAG_LIST);
			}
		}
    	
    	// The tag text is added for every type.
    	intent.putExtra("SEARCH_TAG", searchTag); 
    	
    	mContext.startActivity(intent);
	}
	
	private void goSingleTimeLine(long photoId) {
		Intent intent = new Intent(mContext, TimeLineSideActivity.class);
        // The timeline opens in its single-photo mode, labelled with the Trending string.
        intent.putExtra("FROM", "SINGLE");
        intent.putExtra("PHOTO_ID", photoId);
        intent.putExtra("USER_NAME", mContext.getString(R.string.Trending));
        
        mContext.startActivity(intent);
	}
	
	/**
	 * Caches the row's child views so they are looked up once per inflated row.
	 */
	private class DiscoverViewHolder {
		private TextView mTvName;
		private ImageView mIvType;
		private FrameLayout mFlTagLayout;
		private ImageView mIvRaw;
		/**
		 * Holds the eight photo views in the order initPhotoImageView adds them; the resizing loop
		 * treats indexes 0–3 and 4–7 as two rows.
		 */
		private ArrayList<ImageView> mIvArr = new ArrayList<ImageView>();
		
		public DiscoverViewHolder(View layoutView) {
			mTvName = (TextView)layoutView.findViewById(R.id.tv_tagName);
			mIvType = (ImageView)layoutView.findViewById(R.id.iv_tagType);
			mFlTagLayout = (FrameLayout)layoutView.findViewById(R.id.fl_tag_layout);
			mIvRaw = (ImageView)layoutView.findViewById(R.id.iv_raw);
			
			initPhotoImageView(layoutView);
		}
		
		public void hideRaw() {
			mIvRaw.setVisibility(View.INVISIBLE);
		}
		
		public FrameLayout getTagLayout() {
			return mFlTagLayout;
		}
		
		public void setTagName(String aName) {
			mTvName.setText(aName);
		}
		
		public void setTagType(int aType) {
			// 2 shows the place icon and 1 the music icon; 0 and any other value show the plain
			// tag icon.
			switch(aType) {
			case 2 :
				mIvType.setBackgroundResource(R.drawable.tag_place);
				break;
			case 1 :
				mIvType.setBackgroundResource(R.drawable.tag_music);
				break;
			case 0 :
				mIvType.setBackgroundResource(R.drawable.tag_tag);
				break;
			default :
				mIvType.setBackgroundResource(R.drawable.tag_tag);
				break;
			}
		}
		
		public ImageView getPhotoImageView(int pos) {
			ImageView reIvPhoto = null;
			
			// An index past the end returns null; a negative index throws from get.
			if (mIvArr.size() > pos) {
				reIvPhoto = mIvArr.get(pos);
			} 
			
			return reIvPhoto;
		}
		
		private void initPhotoImageView(View layoutView) {
			// The order of these adds sets each view's index, so iv_tag_1 is index 0 and iv_tag_8
			// is index 7.
			mIvArr.add((ImageView)layoutView.findViewById(R.id.iv_tag_1));
			mIvArr.add((ImageView)layoutView.findViewById(R.id.iv_tag_2));
			mIvArr.add((ImageView)layoutView.findViewById(R.id.iv_tag_3));
			mIvArr.add((ImageView)layoutView.findViewById(R.id.iv_tag_4));
			mIvArr.add((ImageView)layoutView.findViewById(R.id.iv_tag_5));
			mIvArr.add((ImageView)layoutView.findViewById(R.id.iv_tag_6));
			mIvArr.add((ImageView)layoutView.findViewById(R.id.iv_tag_7));
			mIvArr.add((ImageView)layoutView.findViewById(R.id.iv_tag_8));
		}
	}
}
