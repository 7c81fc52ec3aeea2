/*
 * Shows image filters as rows with an image, a title, a lock icon and a selection box, with one
 * row selected at a time. The adapter keeps its own copy of the given list, shows lock icons only
 * when PuddingUtil.isMissionAreaNeed("F") is true, and shows the selection box only on the row at
 * selectedIndex. setSelectFilterIndex moves the selection by toggling the box views directly,
 * using the box remembered from the last bind of the selected row.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltarix.pudding.R;
import com.eltarix.pudding.data.FilterData;
import com.eltarix.pudding.util.PuddingUtil;

import java.util.ArrayList;
import java.util.Collections;

public class FilterListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<FilterData> mFilterData;
	private View selectBoxView;
	private int selectedIndex = 0;

	/**
	 * Copies the list so later changes to the caller's list do not change the rows; a null list
	 * leaves mFilterData null and getCount at 0.
	 */
	public FilterListAdapter(Context context, ArrayList<FilterData> filterData)
	{
		mContext = context;
		if (filterData != null)
		{
			mFilterData = new ArrayList<FilterData>(filterData);
			Collections.copy(mFilterData, filterData);
		}
	}

	public void Clear()
	{
		if (mFilterData != null)
		{
			mFilterData.clear();
			mFilterData = null;
		}

		mContext = null;
	}

	public FilterData getSelectItem()
	{
		return (FilterData) getItem(selectedIndex);
	}

	@Override public int getCount()
	{
		return mFilterData != null ? mFilterData.size() : 0;
	}

	@Override public Object getItem(int position)
	{
		return mFilterData != null ? mFilterData.get(position) : null;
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
			row = inflater.inflate(R.layout.image_filter_list, null);
			wrapper = new ViewWrapper(row);
			row.setTag(wrapper);
		}
		else
		{
			wrapper = (ViewWrapper) row.getTag();
		}

		wrapper.setPosition(position);

		FilterData filterItem = mFilterData.get(position);

		if (filterItem != null)
		{
			wrapper.getFilterImage().setBackgroundResource(
					filterItem.getImageResourceId());
			wrapper.getFilterTitleView().setText(filterItem.getFilterName());

			// When this check is false, every lock icon is hidden regardless of what isLockFilter
			// returns.
			if (PuddingUtil.isMissionAreaNeed("F"))
			{

				if (filterItem.isLockFilter())
				{
					wrapper.getFilterLockIcon().setVisibility(View.VISIBLE);
				}
				else
				{
					wrapper.getFilterLockIcon().setVisibility(View.INVISIBLE);
				}

			}
			else
			{
				wrapper.getFilterLockIcon().setVisibility(View.INVISIBLE);
			}

			// Recycled rows have their box hidden explicitly, so only one box shows at a time.
			if (selectedIndex == position)
			{
				wrapper.getSelectView().setVisibility(View.VISIBLE);
				selectBoxView = wrapper.getSelectView();
			}
			else
			{
				wrapper.getSelectView().setVisibility(View.INVISIBLE);
			}

			// On each bind, the box drawable is set 10 ms later through the image view's post
			// queue rather than during this call.
			final ImageView selectView = (ImageView) wrapper.getSelectView();
			wrapper.getFilterImage().postDelayed(new Runnable()
				{

					@Override public void run()
					{
						selectView.setBackgroundResource(
								R.drawable.filter_select);
					}
				}, 10);
		}

		return row;
	}

	/**
	 * Reads the item directly, so pos must be a valid index into the copied list.
	 */
	public boolean isLockItem(int pos)
	{
		return mFilterData.get(pos).isLockFilter();
	}

	/**
	 * Hides the remembered box and shows v's box; selectBoxView is set only once getView has bound
	 * the selected row, so that bind must happen first.
	 */
	public void setSelectFilterIndex(View v, int pos)
	{
		selectedIndex = pos;

		ViewWrapper w = (ViewWrapper) v.getTag();

		if (w != null)
		{
			selectBoxView.setVisibility(View.INVISIBLE);
			w.getSelectView().setVisibility(View.VISIBLE);
			selectBoxView = w.getSelectView();
		}
	}

	/**
	 * Zero-based, unlike FeelListAdapter.getSelectFeelIndex.
	 */
	public int getSelectFilterIndex()
	{
		return selectedIndex;
	}

	/**
	 * Caches a row's child views, looking each one up by id on first request.
	 */
	private static class ViewWrapper
	{
		View base;
		ImageView filterImage = null;
		TextView filterTitle = null;
		View filterSelectView = null;
		View filterLockIcon = null;
		int position = -1;

		ViewWrapper(View base)
		{
			this.base = base;
		}

		View getSelectView()
		{
			if (filterSelectView == null)
			{
				filterSelectView = base.findViewById(R.id.select_box);
			}

			return (filterSelectView);
		}

		ImageView getFilterImage()
		{
			if (filterImage == null)
			{
				filterImage = (ImageView) base.findViewById(R.id.filter_image);
			}

			return (filterImage);
		}

		TextView getFilterTitleView()
		{
			if (filterTitle == null)
			{
				filterTitle = (TextView) base.findViewById(R.id.filter_title);
			}

			return (filterTitle);
		}

		View getFilterLockIcon()
		{
			if (filterLockIcon == null)
			{
				filterLockIcon = base.findViewById(R.id.lock_image);
			}
			return (filterLockIcon);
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
