/*
 * Supplies suggestion rows for @-mentions and #-hashtags, keeping one displayed list and one full
 * backup list for each kind. The mode is hash when the constructor mode is AUTO_HASH_MODE or the
 * tokenizer reports AUTO_HASH_MODE, and every count, item, row, click and filter call picks its
 * lists by that same test. The first filter pass snapshots the displayed list into the backup
 * list; after that the filter rebuilds the displayed list from the backup, and additions go to the
 * backup. A tap on a row either reports the entry through OnListItemClickListener or deletes it
 * from both lists and, on a background thread, from AutoCompleteService.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.pudding.R;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.util.AutoCompleteTokenizer;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteArrayAdapter extends ArrayAdapter implements
		View.OnClickListener
{
	/**
	 * Callback for a tap on a row's text, given the row position and the stored string without its
	 * '@' or '#' prefix.
	 */
	public static interface OnListItemClickListener
	{
		void onListItemClick(int index, String selectedItem);
	}

	Context mContext;
	List<String> mFilterList;
	/**
	 * Full @ list, captured from the displayed list on the first filter pass and null until then;
	 * writes to it are guarded by mLock.
	 */
	List<String> mOriginalValues;
	/**
	 * @ entries currently shown; after filtering it holds only the matching subset of
	 * mOriginalValues.
	 */
	List<String> mAutoDataList = new ArrayList<String>();

	/**
	 * Full # list, playing the same role for hashtags as mOriginalValues does for mentions.
	 */
	List<String> mHashOriginalValues;
	List<String> mAutoHashDataList = new ArrayList<String>();

	ListView mListView;

	OnListItemClickListener mOnListItemClickListener = null;
	AutoCompleteArrayFilter mFilter;
	/**
	 * Guards the backup lists, which the filter reads on its worker thread while UI-side add calls
	 * write to them.
	 */
	Object mLock = new Object();

	AutoCompleteTokenizer mTokenizer = null;
	public static final int AUTO_AT_MODE = 1;
	public static final int AUTO_HASH_MODE = 2;
	/**
	 * Fixed at construction; constructors that take no mode keep AUTO_AT_MODE and leave switching
	 * to hash mode to the tokenizer.
	 */
	int mCurrentAutoMode = AUTO_AT_MODE;

	public AutoCompleteArrayAdapter(Context context, int textViewResourceId,
			int autoMode, List objects)
	{
		super(context, textViewResourceId);

		mContext = context;
		mCurrentAutoMode = autoMode;

		if (mCurrentAutoMode == AUTO_AT_MODE)
			mAutoDataList = objects;
		else
			mAutoHashDataList = objects;
	}

	public AutoCompleteArrayAdapter(Context context, int textViewResourceId,
			int autoMode, List objects, ListView listView)
	{
		super(context, textViewResourceId);

		mContext = context;
		mCurrentAutoMode = autoMode;
		mListView = listView;

		if (mCurrentAutoMode == AUTO_AT_MODE)
			mAutoDataList = objects;
		else
			mAutoHashDataList = objects;
	}

	/**
	 * The list becomes the @ data; a null hashTagList keeps the empty default hashtag list.
	 */
	public AutoCompleteArrayAdapter(Context context, int textViewResourceId,
			AutoCompleteTokenizer tokenizer, List objects, List hashTagList)
	{
		super(context, textViewResourceId);
		mAutoDataList = objects;
		mContext = context;

		mTokenizer = tokenizer;

		if (hashTagList != null)
			mAutoHashDataList = hashTagList;
	}

	public AutoCompleteArrayAdapter(Context context, int textViewResourceId,
			List objects)
	{
		super(context, textViewResourceId);
		mAutoDataList = objects;
		mContext = context;
	}

	public AutoCompleteArrayAdapter(Context context, int textViewResourceId,
			List objects, ListView listView)
	{
		super(context, textViewResourceId);
		mAutoDataList = objects;
		mContext = context;
		mListView = listView;
	}

	/**
	 * Returns the full @ list once a filter has captured a non-empty one, because the displayed
	 * list may then be only a filtered subset.
	 */
	public List<String> getAtList()
	{
		if (mOriginalValues != null && mOriginalValues.size() != 0)
			return mOriginalValues;
		else
			return mAutoDataList;
	}

	public List<String> getHashList()
	{
		if (mHashOriginalValues != null && mHashOriginalValues.size() != 0)
			return mHashOriginalValues;
		else
			return mAutoHashDataList;
	}

	/**
	 * Replaces the backup, if one exists, and the displayed @ list, clearing each old list first.
	 */
	public void setAtList(List<String> list)
	{
		if (mOriginalValues != null)
		{
			mOriginalValues.clear();
			mOriginalValues = list;
		}

		mAutoDataList.clear();
		mAutoDataList = list;

		notifyDataSetChanged();
	}

	/**
	 * Hashtag counterpart of setAtList, except the displayed list is replaced only while no backup
	 * exists.
	 */
	public void setHashList(List<String> list)
	{
		if (mHashOriginalValues != null)
		{
			synchronized (mLock)
			{
				mHashOriginalValues.clear();
				mHashOriginalValues = list;
			}
		}
		else
		{
			mAutoHashDataList.clear();
			mAutoHashDataList = list;
		}

		notifyDataSetChanged();
	}

	/**
	 * Once a filter has run, the entry goes into the backup only and appears after the next filter
	 * pass; before that it goes straight into the displayed list at index 0.
	 */
	public void addAtFirst(Object object)
	{
		if (mOriginalValues != null)
		{
			synchronized (mLock)
			{
				mOriginalValues.add(0, (String) object);
			}
		}
		else
		{
			mAutoDataList.add(0, (String) object);
		}
		notifyDataSetChanged();
	}

	public void addHashFirst(Object object)
	{
		if (mHashOriginalValues != null)
		{
			synchronized (mLock)
			{
				mHashOriginalValues.add(0, (String) object);
			}
		}
		else
		{
			mAutoHashDataList.add(0, (String) object);
		}
		notifyDataSetChanged();
	}

	/**
	 * Same routing as addAtFirst, but appends at the end instead of inserting at index 0.
	 */
	public void addAt(Object object)
	{
		if (mOriginalValues != null)
		{
			synchronized (mLock)
			{
				mOriginalValues.add((String) object);
			}
		}
		else
		{
			mAutoDataList.add((String) object);
		}
		notifyDataSetChanged();
	}

	public void addHash(Object object)
	{
		if (mHashOriginalValues != null)
		{
			synchronized (mLock)
			{
				mHashOriginalValues.add((String) object);
			}
		}
		else
		{
			mAutoHashDataList.add((String) object);
		}
		notifyDataSetChanged();
	}

	public void setOnListItemClickListener(OnListItemClickListener listner)
	{
		mOnListItemClickListener = listner;
	}

	/**
	 * Reads from the displayed list of the current mode, so position must be below getCount().
	 */
	@Override public Object getItem(int position)
	{
		if (mCurrentAutoMode == AUTO_HASH_MODE
				|| (mTokenizer != null && mTokenizer.getCurrentAutoMode() == AUTO_HASH_MODE))
		{
			return mAutoHashDataList.get(position);
		}
		else
		{
			return mAutoDataList.get(position);
		}
	}

	@Override public View getView(final int position, View convertView,
			ViewGroup parent)
	{
		View rowView = null;
		ViewHolder holder = null;

		// A new row looks up its views once and stores them in a ViewHolder tag, with this adapter
		// as their click listener; recycled rows reuse that holder.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.auto_complete_list, null);

			holder = new ViewHolder();
			holder.autoText = (TextView) rowView.findViewById(R.id.tv_autoText);
			holder.autoText.setOnClickListener(this);

			holder.deleteButton = (ImageButton) rowView
					.findViewById(R.id.iv_autoDelete);
			holder.deleteButton.setOnClickListener(this);

			rowView.setTag(holder);

		}
		else
		{
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		}

		String autoData = (String) getItem(position);

		if (autoData != null)
		{
			if (mCurrentAutoMode == AUTO_HASH_MODE
					|| (mTokenizer != null && mTokenizer.getCurrentAutoMode() == AUTO_HASH_MODE))
			{
				// The stored string has no prefix; hashtags are shown with '#' and mentions with
				// '@'.
				holder.autoText.setText("#" + autoData);
			}
			else
			{
				holder.autoText.setText("@" + autoData);
			}

			// These position tags let onClick find which row's text or delete button was tapped.
			holder.autoText.setTag(position);
			holder.deleteButton.setTag(position);
		}

		return rowView;
	}

	@Override public int getCount()
	{
		int nCount = 0;
		if (mCurrentAutoMode == AUTO_HASH_MODE
				|| (mTokenizer != null && mTokenizer.getCurrentAutoMode() == AUTO_HASH_MODE))
		{
			if (mAutoHashDataList != null)
			{
				nCount = mAutoHashDataList.size();
			}
		}
		else
		{
			if (mAutoDataList != null)
			{
				nCount = mAutoDataList.size();
			}
		}

		return nCount;
	}

	/**
	 * Deletes one entry from the displayed and backup lists of the current mode, then passes it to
	 * AutoCompleteService on a new thread, ignoring any Throwable. An empty displayed list returns
	 * with no change.
	 */
	public synchronized void remove(int position)
	{
		final String p;

		if (mCurrentAutoMode == AUTO_HASH_MODE
				|| (mTokenizer != null && mTokenizer.getCurrentAutoMode() == AUTO_HASH_MODE))
		{
			if (mAutoHashDataList == null || mAutoHashDataList.size() == 0)
				return;

			p = mAutoHashDataList.get(position);

			// In hash mode the first entry equal to the string at position is removed, which is
			// that same entry unless an equal one comes earlier.
			for (int i = 0; i < mAutoHashDataList.size(); i++)
			{
				String temp = mAutoHashDataList.get(i);
				if (p.equals(temp))
				{
					mAutoHashDataList.remove(i);
					break;
				}
			}

			if (mHashOriginalValues != null)
			{
				for (int i = 0; i < mHashOriginalValues.size(); i++)
				{
					String temp = mHashOriginalValues.get(i);
					if (p.equals(temp))
					{
						mHashOriginalValues.remove(i);
						break;
					}
				}
			}

			new Thread(new Runnable()
				{
					public void run()
					{
						AutoCompleteService mService = new AutoCompleteService(mContext);
						try
						{
							mService.deleteHash(p);
						}
						catch (Throwable e)
						{
						}
					}
				}).start();
		}
		else
		{
			if (mAutoDataList == null || mAutoDataList.size() == 0)
				return;

			p = mAutoDataList.get(position);
			mAutoDataList.remove(position);

			// The backup is searched by value because its indices do not line up with the filtered
			// displayed list.
			if (mOriginalValues != null)
			{
				for (int i = 0; i < mOriginalValues.size(); i++)
				{
					String temp = mOriginalValues.get(i);
					if (p.equals(temp))
					{
						mOriginalValues.remove(i);
						break;
					}
				}
			}

			new Thread(new Runnable()
				{
					public void run()
					{
						AutoCompleteService mService = new AutoCompleteService(mContext);
						try
						{
							mService.deleteAt(p);
						}
						catch (Throwable e)
						{
						}
					}
				}).start();
		}

		notifyDataSetChanged();

		if (mListView != null)
		{
			mListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override public void onClick(View v)
	{
		final String p;

		// Reads the position tag set in getView; p is taken before any removal, so it names the
		// tapped entry.
		int position = (Integer) v.getTag();

		if (mCurrentAutoMode == AUTO_HASH_MODE
				|| (mTokenizer != null && mTokenizer.getCurrentAutoMode() == AUTO_HASH_MODE))
		{
			p = mAutoHashDataList.get(position);
		}
		else
		{
			p = mAutoDataList.get(position);
		}

		if (v.getId() == R.id.iv_autoDelete)
		{
			remove(position);
		}
		else if (v.getId() == R.id.tv_autoText)
		{
			if (mOnListItemClickListener != null)
				mOnListItemClickListener.onListItemClick(position, p);
		}
	}

	private static class ViewHolder
	{
		TextView autoText;
		ImageButton deleteButton;
	}

	/**
	 * One filter instance is created on first request and reused afterwards.
	 */
	@Override public Filter getFilter()
	{
		if (mFilter == null)
		{
			mFilter = new AutoCompleteArrayFilter();
		}

		return mFilter;
	}

	public class AutoCompleteArrayFilter extends Filter
	{

		/**
		 * Runs on the Filter's worker thread. A null prefix yields no results, an empty prefix the
		 * whole backup list, and any other prefix the case-insensitive matches.
		 */
		@Override protected FilterResults performFiltering(CharSequence prefix)
		{
			FilterResults results = new FilterResults();

			if (mCurrentAutoMode == AUTO_HASH_MODE
					|| (mTokenizer != null && mTokenizer.getCurrentAutoMode() == AUTO_HASH_MODE))
			{
				// The first pass copies the displayed list into the backup; later passes keep that
				// backup, so entries filtered out earlier remain available.
				if (mHashOriginalValues == null)
				{
					synchronized (mLock)
					{
						mHashOriginalValues = new ArrayList<String>(
								mAutoHashDataList);
					}
				}

				// Default result; each prefix branch below replaces it.
				synchronized (mLock)
				{
					ArrayList<String> list = new ArrayList<String>(
							mHashOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			}
			else
			{
				if (mOriginalValues == null)
				{
					synchronized (mLock)
					{
						mOriginalValues = new ArrayList<String>(mAutoDataList);
					}
				}

				synchronized (mLock)
				{
					ArrayList<String> list = new ArrayList<String>(
							mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			}

			if (prefix == null)
			{
				ArrayList<String> newValues = new ArrayList<String>();
				results.values = newValues;
				results.count = 0;
			}
			else if (prefix.length() == 0)
			{
				synchronized (mLock)
				{
					if (mCurrentAutoMode == AUTO_HASH_MODE
							|| (mTokenizer != null && mTokenizer
									.getCurrentAutoMode() == AUTO_HASH_MODE))
					{
						ArrayList<String> list = new ArrayList<String>(
								mHashOriginalValues);
						results.values = list;
						results.count = list.size();
					}
					else
					{
						ArrayList<String> list = new ArrayList<String>(
								mOriginalValues);
						results.values = list;
						results.count = list.size();
					}
				}
			}
			else
			{
				// A value matches if it starts with the prefix or any of its space-separated words
				// does. For prefix "ki", "Kim Lee" matches on the whole value and "Lee Kim" on its
				// second word, while "Mike" does not. Matching uses lowercase copies, but results
				// keep the original case.
				String prefixString = prefix.toString().toLowerCase();

				List<String> values;

				if (mCurrentAutoMode == AUTO_HASH_MODE
						|| (mTokenizer != null && mTokenizer
								.getCurrentAutoMode() == AUTO_HASH_MODE))
				{
					values = mHashOriginalValues;
				}
				else
				{
					values = mOriginalValues;
				}

				int count = values.size();

				ArrayList<String> newValues = new ArrayList<String>(count);

				for (int i = 0; i < count; i++)
				{
					String value = values.get(i);
					String valueText = value.toString().toLowerCase();

					if (valueText.startsWith(prefixString))
					{
						newValues.add(value);
					}
					else
					{
						String[] words = valueText.split(" ");
						int wordCount = words.length;

						for (int k = 0; k < wordCount; k++)
						{
							if (words[k].startsWith(prefixString))
							{
								newValues.add(value);
								break;
							}
						}
					}

				}

				results.values = newValues;
				results.count = newValues.size();

			}

			return results;
		}

		/**
		 * Runs on the UI thread and installs the result list as the displayed list of the current
		 * mode.
		 */
		@SuppressWarnings("unchecked")
		@Override protected void publishResults(CharSequence constraint,
				FilterResults results)
		{
			if (mCurrentAutoMode == AUTO_HASH_MODE
					|| (mTokenizer != null && mTokenizer.getCurrentAutoMode() == AUTO_HASH_MODE))
			{
				mAutoHashDataList = (List<String>) results.values;

				if (mAutoHashDataList != null && mAutoHashDataList.size() > 0)
				{
					for (int i = 0; i < mAutoHashDataList.size(); i++)
					{
						String temp = mAutoHashDataList.get(i);
					}
				}
			}
			else
			{
				mAutoDataList = (List<String>) results.values;

				if (mAutoDataList != null && mAutoDataList.size() > 0)
				{
					for (int i = 0; i < mAutoDataList.size(); i++)
					{
						String temp = mAutoDataList.get(i);
					}
				}
			}

			// A non-empty result refreshes the rows; an empty one invalidates the adapter instead.
			if (results.count > 0)
			{
				notifyDataSetChanged();
			}
			else
			{
				notifyDataSetInvalidated();
			}
		}
	}
}
