/*
 * Shows tag or music suggestion words in a list, filters them by the typed prefix, and deletes
 * entries from the list and, on a background thread, through SearchAutoCompleteService. The
 * current mode picks one of two working lists, and getCount, getItem, getView and onClick all read
 * that list. The first filtering pass copies the working list into a snapshot field. From then on
 * the filter reads the snapshot, publishResults puts the matches into the working list, and the
 * add and set methods write to the snapshot. Each row keeps its position as a view tag, so a text
 * click goes to the listener and a delete click calls remove.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.pudding.R;
import com.eltarix.pudding.db.SearchAutoCompleteService;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAddapter 클래스를 상속받아서 추천검색단어, 해시테그 단어를 보여주는 목록을 만들때 주로 사용할 Adapter 클래스
 * ArrayAddapter 클래스를 상속받고 Filter 기능을 구현하여 AutoCompleteTextView 와 연동해서 사용함
 *
 */
public class SearchAutoCompleteArrayAdapter extends ArrayAdapter implements
		View.OnClickListener {

	// 태그 적용모드 (출력 시 앞에 # 를 붙임)
	public static final int AUTO_TAG_MODE = 1;
	// 음악 적용모드
	public static final int AUTO_MUSIC_MODE = 2;

	// 자동완성에서 출력할 수 있는 단어 리스트 (태그 모드)
	List<String> mAutoDataList = new ArrayList<String>();
	// 자동완성에서 출력할 수 있는 단어 리스트 (음악 모드)
	List<String> mAutoHashDataList = new ArrayList<String>();

	/**
	 * Used to inflate rows in getView and to create the SearchAutoCompleteService used for
	 * background deletes.
	 */
	Context mContext;

	/**
	 * While this is null, clicks on a row's text do nothing.
	 */
	OnListItemClickListener mOnListItemClickListener = null;

	// 목록 접근 시 사용하는 동기화 객체
	Object mLock = new Object();

	// 자동완성모드값 설정 (음악(AUTO_MUSIC_MODE), 태그(AUTO_TAG_MODE)를 처리할 떄 동작방식이 조금씩 다르므로 미리 정의한다.)
	int mCurrentAutoMode = AUTO_TAG_MODE;

	/**
	 * Created on the first getFilter call and reused afterwards.
	 */
	AutoCompleteArrayFilter mFilter;

	/**
	 * Null until the first tag-mode filtering pass. After that it holds the full tag list, while
	 * mAutoDataList holds only the current matches.
	 */
	List<String> mOriginalValues;
	/**
	 * The music-mode counterpart of mOriginalValues, filled on the first music-mode filtering
	 * pass.
	 */
	List<String> mHashOriginalValues;


	/**
	 * 자동완성모드를 지정하는 생성자
	 * @param context
	 * @param resource
	 * @param autoMode
	 * @param list
	 * @param aListView
     */
	public SearchAutoCompleteArrayAdapter(Context context, int resource,
								   int autoMode, List list, ListView aListView) {
		// Only the list for the given mode is stored; the other keeps its empty default. This is
		// the only constructor that stores a ListView for remove to refresh.
		super(context, resource);
		mContext = context;
		this.mCurrentAutoMode = autoMode;
		if (mCurrentAutoMode == AUTO_TAG_MODE) {
			mAutoDataList = list;
		} else {
			mAutoHashDataList = list;
		}
		mListView = aListView;
	}

	/**
	 * Stays null with the other two constructors, so remove then skips the visibility toggle.
	 */
	private ListView mListView;
	/**
	 * @param context
	 * @param resource
	 * @param list
     */
	public SearchAutoCompleteArrayAdapter(Context context, int resource,
										  List list) {
		// The mode stays AUTO_TAG_MODE, so only this list is read until setCurrentAutoMode is
		// called.
		super(context, resource);
		mAutoDataList = list;
		mContext = context;
	}

	/**
	 * Adapter 생성자(태그, 음악 목록을 모두 설정하는 생성자. )
	 *
	 * @param context
	 * @param resource
	 * @param list
	 * @param hashList
	 */
	public SearchAutoCompleteArrayAdapter(Context context, int resource,
			List list, List hashList) {
		super(context, resource);
		mAutoDataList = list;
		mContext = context;
		// With a null hashList, the music list stays the empty list created at field
		// initialisation.
		if (hashList != null) {
			mAutoHashDataList = hashList;
		}
	}

	public int getCurrentAutoMode() {
		return mCurrentAutoMode;
	}

	/**
	 * Switches which list every read uses. Rows are not refiltered or redrawn until the next
	 * filter pass or notify call.
	 */
	public void setCurrentAutoMode(int aCurrentAutoMode) {
		this.mCurrentAutoMode = aCurrentAutoMode;
	}

	/**
	 * 태그 List get
	 */
	public List<String> getTagList() {
		// After filtering, the working list holds only matches, so the snapshot is returned as the
		// full list. An empty snapshot falls back to the working list.
		if (mOriginalValues != null && mOriginalValues.size() != 0 ) {
			return mOriginalValues;
		} else {
			return mAutoDataList;
		}
	}

	/**
	 * 음악 List get
	 */
	public List<String> getHashList() {
		if (mHashOriginalValues != null && mHashOriginalValues.size() != 0 ) {
			return mHashOriginalValues;
		} else {
			return mAutoHashDataList;
		}
	}

	public void setTagList(List<String> aList) {
		// The old list is cleared before it is replaced, unless it is aList itself, so anyone still
		// holding a different old list sees it empty.
		// When a snapshot exists, both fields end up pointing to the same aList instance.
		if (mOriginalValues != null) {
			if (mOriginalValues != aList) {
				mOriginalValues.clear();
			}
			mOriginalValues = aList;
		}
		if (mAutoDataList != aList) {
			mAutoDataList.clear();
		}
		mAutoDataList = aList;
		Log.d("auto", "----------");
		notifyDataSetChanged();
	}

	public void setHashList(List<String> aList) {
		// Unlike setTagList, once a snapshot exists only the snapshot is replaced. The visible
		// matches stay as they are until the next filtering pass.
		if (mHashOriginalValues != null) {
			synchronized (mLock) {
				if (mHashOriginalValues != aList) {
					mHashOriginalValues.clear();
				}
				mHashOriginalValues = aList;
			}
		} else {
			if (mAutoHashDataList != aList) {
				mAutoHashDataList.clear();
			}
			mAutoHashDataList = aList;
		}
		notifyDataSetChanged();
	}

	public void addTagFirst(Object object) {
		// Once a snapshot exists, new words go only to it and appear after the next filtering
		// pass. Before that, they go straight into the visible list.
		if (mOriginalValues != null) {
			synchronized (mLock) {
				mOriginalValues.add(0, (String) object);
			}
		} else {
			mAutoDataList.add(0, (String) object);
		}
		notifyDataSetChanged();
	}

	public void addHashFirst(Object object) {
		if (mHashOriginalValues != null) {
			synchronized (mLock) {
				mHashOriginalValues.add(0, (String) object);
			}
		} else {
			mAutoHashDataList.add(0, (String) object);
		}
		notifyDataSetChanged();
	}

	public void addTag(Object object) {
		if (mOriginalValues != null) {
			synchronized (mLock) {
				mOriginalValues.add((String) object);
			}
		} else {
			mAutoDataList.add((String) object);
		}
		notifyDataSetChanged();
	}
	public void addHash(Object object) {
		if (mHashOriginalValues != null) {
			synchronized (mLock) {
				mHashOriginalValues.add((String) object);
			}
		} else {
			synchronized (mLock) {
				mAutoHashDataList.add((String) object);
			}

		}
		notifyDataSetChanged();
	}
	public interface OnListItemClickListener {
		void onListItemClick(int clickedPosition, String text);
	}

	public void setOnListItemClickListener(
			OnListItemClickListener aOnListItemClickListener) {
		mOnListItemClickListener = aOnListItemClickListener;
	}

	@Override
	public Object getItem(int position) {
		// Any mode other than AUTO_MUSIC_MODE reads the tag list. A position outside the list
		// throws from List.get.
		if (mCurrentAutoMode == AUTO_MUSIC_MODE) {
			synchronized (mLock) {
				return mAutoHashDataList.get(position);
			}
		} else {
			synchronized (mLock) {
				return mAutoDataList.get(position);
			}
		}
	}

	/**
	 * Caches the row's views in its tag so recycled rows skip findViewById.
	 */
	static private class ViewHolder {
		TextView autoText;
		ImageButton deleteButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Listeners and the holder are attached only when a row is first inflated. Recycled rows
		// only get new text and position tags.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.auto_complete_list, null);
			holder = new ViewHolder();
			holder.autoText = (TextView) convertView
					.findViewById(R.id.tv_autoText);
			holder.autoText.setOnClickListener(this);

			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.iv_autoDelete);
			holder.deleteButton.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String searchText = (String) getItem(position);
		if (searchText != null) {
			// For example, the stored word "cafe" is shown as "#cafe" in tag mode. The list keeps
			// the bare word.
			if (mCurrentAutoMode == AUTO_TAG_MODE) {
				searchText = "#" + searchText;
			}
			holder.autoText.setText(searchText);

			// onClick reads these tags back to find which list entry was tapped.
			holder.autoText.setTag(position);
			holder.deleteButton.setTag(position);
		}
		Log.d("TAG", "position = " + position);

		return convertView;
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null working list counts as zero rows.
		if (mCurrentAutoMode == AUTO_MUSIC_MODE) {
			if (mAutoHashDataList != null) {
				count = mAutoHashDataList.size();
			}

		} else {
			if (mAutoDataList != null) {
				count = mAutoDataList.size();
			}
		}
		return count;
	}
	public void remove(final int position, View childView) {
		if (mCurrentAutoMode == AUTO_MUSIC_MODE) {
			// Returns early on an empty list. A non-empty list with an out-of-range position
			// throws from List.get.
			if (mAutoHashDataList == null || mAutoHashDataList.size() == 0) {
				return;
			}
			final String p = mAutoHashDataList.get(position);
			synchronized (mLock) {
				remove(getItem(position));
				mAutoHashDataList.remove(position);
			}

			// Removes every snapshot entry equal to the deleted word, so the word does not come
			// back on the next filtering pass.
			if (mHashOriginalValues != null) {
				for (int i = 0; i < mHashOriginalValues.size(); i++) {
					if (p.equals(mHashOriginalValues.get(i))) {
						synchronized (mLock) {
							mHashOriginalValues.remove(i);
						}
					}
				}
			}
			// The stored word is deleted off the UI thread. Any Throwable is caught and ignored,
			// so the list change stands even if the delete fails.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SearchAutoCompleteService autoCompleteService = new SearchAutoCompleteService(mContext);
					try {
						autoCompleteService.deleteMusic(p);
					} catch (Throwable throwable) {

					}
				}
			}).start();
		} else {
			if (mAutoDataList == null || mAutoDataList.size() == 0) {
				return;
			}
			final String p = mAutoDataList.get(position);
			synchronized (mLock) {
				remove(getItem(position));
				mAutoDataList.remove(position);
			}
			if (mOriginalValues != null) {
				for (int i = 0; i < mOriginalValues.size(); i++) {
					if (p.equals(mOriginalValues.get(i))) {
						synchronized (mLock) {
							mOriginalValues.remove(i);
						}
					}
				}
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					SearchAutoCompleteService autoCompleteService = new SearchAutoCompleteService(mContext);
					try {
						autoCompleteService.deleteTag(p);
					} catch (Throwable throwable) {

					}
				}
			}).start();
		}
		// 목록을 다시 그리도록 보이기 상태를 전환
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// Relies on getView having set an Integer position tag on both the text view and the
		// delete button.
		int position = (Integer) v.getTag();
		String text;
		if (mCurrentAutoMode == AUTO_MUSIC_MODE) {
			text = mAutoHashDataList.get(position);
		} else {
			text = mAutoDataList.get(position);
		}
		// The delete button removes the row. The text view passes the position and the stored word
		// (without "#") to the listener.
		if (v.getId() == R.id.iv_autoDelete) {
			View view = (View) v.getParent();
			remove(position, view);
		} else if (v.getId() == R.id.tv_autoText) {

			if (mOnListItemClickListener != null)
				mOnListItemClickListener.onListItemClick(position, text);
		}
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new AutoCompleteArrayFilter();
		}
		return mFilter;
	}

	public class AutoCompleteArrayFilter extends Filter {

		/**
		 * Android runs this on a worker thread, which is why the snapshot is read and copied under
		 * mLock.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mCurrentAutoMode == AUTO_MUSIC_MODE) {
				// The lazy copy means the snapshot is the working list as it was on the first
				// call, including anything added through the working list before then.
				if (mHashOriginalValues == null) {
					synchronized (mLock) {
						mHashOriginalValues = new ArrayList<String>(
								mAutoHashDataList);
					}
				}
				synchronized (mLock) {
					ArrayList<String> list = new ArrayList<String>(
							mHashOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				if (mOriginalValues == null) {
					synchronized (mLock) {
						mOriginalValues = new ArrayList<String>(mAutoDataList);
					}
				}
				synchronized (mLock) {
					ArrayList<String> list = new ArrayList<String>(
							mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			}
			// A null prefix shows nothing. An empty prefix returns a copy of the whole snapshot.
			// Either way this replaces the copy made above.
			if (prefix == null) {
				results.values = new ArrayList<String>();
				results.count = 0;
			} else if (prefix.length() == 0) {

				synchronized (mLock) {
					if (mCurrentAutoMode == AUTO_MUSIC_MODE) {
						ArrayList<String> list = new ArrayList<String>(
								mHashOriginalValues);
						results.values = list;
						results.count = list.size();
					} else {
						ArrayList<String> list = new ArrayList<String>(
								mOriginalValues);
						results.values = list;
						results.count = list.size();
					}
				}
			} else {
				// Matching is case-insensitive because both prefix and values are lowercased.
				String prefixString = prefix.toString().toLowerCase();

				List<String> values = null;

				if (mCurrentAutoMode == AUTO_MUSIC_MODE) {
					values = mHashOriginalValues;
				} else {
					values = mOriginalValues;
				}
				final int count = values.size();

				final ArrayList<String> newValues = new ArrayList<String>(count);

				// 전체 문자열 또는 공백으로 나눈 단어 중 하나가 접두어로 시작하면 포함
				for (int i = 0; i < count; i++) {
					final String value = values.get(i);
					final String valueText = value.toString().toLowerCase();

					// For example, the prefix "ro" and the value "Hard Rock" fail the whole-string
					// test. The split gives "hard" and "rock", and "rock" matches, so the value is
					// added once because of the break.
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					} else {
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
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

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Runs on the UI thread and replaces the working list with the new result list, so
			// getCount and getItem show only the matches.
			if (mCurrentAutoMode == AUTO_MUSIC_MODE) {
				mAutoHashDataList = (List) results.values;

				if (mAutoHashDataList != null
						&& mAutoHashDataList.size() > 0) {
					for (int i = 0; i < mAutoHashDataList.size(); i++) {
						String temp = mAutoHashDataList.get(i);
					}
				}
			} else {

				mAutoDataList = (List) results.values;

				if (mAutoDataList != null && mAutoDataList.size() > 0) {
					for (int i = 0; i < mAutoDataList.size(); i++) {
						String temp = mAutoDataList.get(i);
					}
				}
			}
			Log.d("HONG", results.count + "");
			// Invalidation is sent on every result, and on a non-empty result a change
			// notification goes first.
			if (results.count > 0) {
				notifyDataSetChanged();
				notifyDataSetInvalidated();
			} else {
				notifyDataSetInvalidated();
			}

		}
	}
}
