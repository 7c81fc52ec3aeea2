/*
 * Lists tag search results, one row per Tag, each showing the tag's name and photo count. The mode
 * set through setSearchMode decides whether a name gets a leading # (tag mode) or is shown as is
 * (any other mode), and the whole list is supplied through setTagList.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltarix.pudding.R;
import com.eltarix.pudding.data.Tag;
import com.eltarix.pudding.util.PLog;

import java.util.ArrayList;
import java.util.List;

public class TagSearchAdapter extends BaseAdapter {

	public static final int TAG_SEARCH_MODE = 0;
	public static final int ARTIST_SEARCH_MODE = 1;
	
	private static final PLog Log = new PLog("TagListAdapter");
	Context mContext = null;
	List<Tag> mTagList = new ArrayList<Tag>();

	int mCurrentPosition = 0;

	private int mSearchMode = TAG_SEARCH_MODE;
	
	public TagSearchAdapter(Context aContext) {
		mContext = aContext;
	}

	/**
	 * Takes effect on rows bound after the call.
	 */
	public void setSearchMode(int aSearchMode) {
		mSearchMode = aSearchMode;
	}
	
	
	@Override
	public int getCount() {
		return mTagList != null ? mTagList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only null is checked here, so position must lie inside the list.
		return mTagList != null ? mTagList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Row views are inflated once and reused through the ViewHolder. The count text joins the
	 * photo count and the tag_photo_count_msg string directly, with no space added in code.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup aparent) {

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tag_search, aparent, false);

			holder = new ViewHolder();

			holder.tagName = (TextView) convertView.findViewById(R.id.tv_searchResultTag);
			holder.tagCount = (TextView) convertView.findViewById(R.id.tv_searchResultTagCount);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			Tag tag = mTagList.get(position);
			String SearchText = tag.getName();
			if(mSearchMode == TAG_SEARCH_MODE) {
				SearchText = "#"+SearchText;
			}
			
			holder.tagName.setText(SearchText);

			String tagCountText = mContext.getString(R.string.tag_photo_count_msg);

			holder.tagCount.setText(tag.getPhotos_count() + tagCountText);
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Throwable ex) {
			Log.e("pudding.to.err", ex.getMessage(), ex);
		}

		return convertView;
	}

	public static class ViewHolder {

		TextView tagName;
		TextView tagCount;
	}

	public List<Tag> getTagList() {
		return mTagList;
	}

	/**
	 * Stores the given list reference; a null list makes getCount return 0.
	 */
	public void setTagList(List<Tag> aTagList) {
		mTagList = aTagList;
	}

}
