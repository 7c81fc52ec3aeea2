/*
 * Shows a list of FeelingData rows, each with an image and a name, where the one row at
 * selectedIndex is highlighted with a white title and a selection background. getView paints every
 * row as unselected, then highlights the row at selectedIndex and remembers its views.
 * setSelectFilterIndex moves the highlight directly on those remembered views without rebinding
 * the list.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltarix.pudding.R;
import com.eltarix.pudding.data.FeelingData;

import java.util.ArrayList;

public class FeelListAdapter extends BaseAdapter
{

	private static final String selectColor = "#ffffff";
	private static final String noneColor = "#4e423d";

	private Context mContext;
	private ArrayList<FeelingData> mFeelData;
	private View selectBoxView;
	private TextView selectTitleView;
	private int selectedIndex = 0;

	public FeelListAdapter(Context context, ArrayList<FeelingData> feelData)
	{
		mContext = context;
		mFeelData = feelData;
	}

	/**
	 * Drops the data and the context; afterwards getCount returns 0.
	 */
	public void Clear()
	{
		if (mFeelData != null)
		{
			mFeelData.clear();
			mFeelData = null;
		}

		mContext = null;
	}

	/**
	 * selectedIndex starts at 0, so the first item counts as selected until it is changed.
	 */
	public FeelingData getSelectItem()
	{
		return (FeelingData) getItem(selectedIndex);
	}

	@Override public int getCount()
	{
		return mFeelData != null ? mFeelData.size() : 0;
	}

	@Override public Object getItem(int position)
	{
		return mFeelData != null ? mFeelData.get(position) : null;
	}

	@Override public long getItemId(int position)
	{
		return position;
	}

	@Override public View getView(int position, View convertView,
			ViewGroup parent)
	{
		View row = convertView;
		ViewWrapper wrapper;

		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.mood_setting_list, null);
			wrapper = new ViewWrapper(row);
			row.setTag(wrapper);
		}
		else
		{
			wrapper = (ViewWrapper) row.getTag();
		}

		wrapper.setPosition(position);

		FeelingData feelItem = mFeelData.get(position);

		if (feelItem != null)
		{
			wrapper.getImageView().setImageResource(
					feelItem.getImageResourceId());

			wrapper.getTitleView().setText(feelItem.getFeelName());
			// Recycled rows may still carry an earlier highlight, so each bind first resets the
			// text color and clears the background with resource 0.
			wrapper.getTitleView().setTextColor(Color.parseColor(noneColor));
			
			  wrapper.getSelectView().setBackgroundResource(0); 

			if (selectedIndex == position)
			{
				selectBoxView = wrapper.getSelectView();
				selectTitleView = wrapper.getTitleView();

				selectTitleView.setTextColor(Color.parseColor(selectColor));

				selectBoxView
						.setBackgroundResource(R.drawable.feeling_img1_sel);
			}

		}

		return row;
	}

	/**
	 * Stores the new index and, when v carries a ViewWrapper, un-highlights the last remembered
	 * row before highlighting v's row.
	 */
	public void setSelectFilterIndex(View v, int pos)
	{
		selectedIndex = pos;

		ViewWrapper w = (ViewWrapper) v.getTag();

		if (w != null)
		{
			if (selectBoxView != null)
			{
				selectBoxView.setBackgroundResource(0); 
				selectTitleView.setTextColor(Color.parseColor(noneColor));
			}

			w.getTitleView().setTextColor(Color.parseColor(selectColor));
			w.getSelectView().setBackgroundResource(
					R.drawable.feeling_img1_sel);

			selectBoxView = w.getSelectView();
			selectTitleView = w.getTitleView();

		}
	}

	/**
	 * Only sets the index; rows show the change on their next getView.
	 */
	public void setDefaultSelectFilterIndex(int index)
	{
		selectedIndex = index;
	}

	/**
	 * One-based, so a selected position of 0 returns 1.
	 */
	public int getSelectFeelIndex()
	{
		return selectedIndex + 1;
	}

	/**
	 * Caches a row's child views, finding each one by id on first use.
	 */
	private static class ViewWrapper
	{
		View base;
		ImageView imageView = null;
		TextView titleView = null;
		View selectView = null;

		int position = -1;

		ViewWrapper(View base)
		{
			this.base = base;
		}

		View getSelectView()
		{
			if (selectView == null)
			{
				selectView = base.findViewById(R.id.feel_container);
			}

			return (selectView);
		}

		ImageView getImageView()
		{
			if (imageView == null)
			{
				imageView = (ImageView) base.findViewById(R.id.feel_image);
			}

			return (imageView);
		}

		TextView getTitleView()
		{
			if (titleView == null)
			{
				titleView = (TextView) base.findViewById(R.id.feel_title);
			}

			return (titleView);
		}

		int getPosition()
		{
			return (position);
		}

		void setPosition(int position)
		{
			this.position = position;
		}
	}

}
