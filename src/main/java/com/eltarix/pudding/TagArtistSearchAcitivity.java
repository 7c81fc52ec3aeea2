/*
 * Runs a search screen where the user types a tag or artist name, sees suggestions, and runs a
 * network search whose results replace those suggestions in the same ListView. Each keystroke goes
 * to performFiltering, which filters the suggestion adapter. The keyboard search action or a
 * tapped suggestion calls goTagSearch, which saves the query to history and starts a
 * TagController; its reply arrives in TagHandler, which caches the list for the current tab and
 * swaps in TagSearchAdapter. Tab changes rewrite mSearchType and the auto-complete mode, which
 * most methods read, and reuse a tab's cached results when the text is unchanged.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltarix.pudding.adapter.SearchAutoCompleteArrayAdapter;
import com.eltarix.pudding.adapter.TagSearchAdapter;
import com.eltarix.pudding.controller.SearchAutoCompleteController;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.Tag;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.AutoCompleteTokenizer;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.TopTitleMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Search screen with a tag tab (SEARCH_TYPE_TAG_LIST) and an artist tab
 * (SEARCH_TYPE_TAG_LIST_MUSIC). The type chooses the controller call, the activity opened on a
 * click and which cached result list is used.
 */
public class TagArtistSearchAcitivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		TextView.OnEditorActionListener, TopTitleMenu.OnTopTitleAreaClickListener {
	/**
	 * Logger for this screen; TagHandler uses it to record any Throwable thrown while applying a
	 * search result.
	 */
	private static final PLog Log = new PLog("TagArtistSearchAcitivity");

	/**
	 * Upper bound on query length; once typed text reaches it, performFiltering installs a
	 * LengthFilter of this size and shows a warning toast.
	 */
	public static final int MAX_SEARCH_LENGTH = 100;

	ListView mTagSearchView = null;
	TagSearchAdapter mTagSearchAdapter = null;
	List<Tag> mTagList = null;
	TagController mTagController = null;
	/**
	 * Query passed in the launching intent under "SEARCH_TAG"; it seeds the last-search text of
	 * the starting tab and may be null when the extra is absent.
	 */
	String mSearchTag = "";
	/**
	 * Currently selected tab, either SEARCH_TYPE_TAG_LIST or SEARCH_TYPE_TAG_LIST_MUSIC; tab
	 * switches overwrite it, and TagHandler reads it when a reply arrives, not when the request
	 * was sent.
	 */
	int mSearchType = TagController.SEARCH_TYPE_TAG_LIST;
	RelativeLayout mSearchArea = null;
	EditText mNewSearchTag = null;
	Button mSearchCancle = null;
	InputMethodManager mInputMethodManager = null;
	TextView mSearchResultNone = null;

	SearchAutoCompleteArrayAdapter mSearchAutoCompleteArrayAdapter = null;
	AutoCompleteHandler mAutoCompleteHandler = null;
	SearchAutoCompleteController mSearchAutoCompleteController = null;
	AutoCompleteTokenizer mAutoCompleteTokenizer = null;
	private RadioGroup mTabRadioGroup;
	private RadioButton mTagButton;
	private RadioButton mArtistButton;

	List<String> atList = new ArrayList();
	List<String> hashList = new ArrayList();
	/**
	 * Used as a set of suggestion tokens already added (key is the token, value is always ""), so
	 * repeated inserts are not added to the adapter twice.
	 */
	Map mAtHashMap = new HashMap();
	Map mHashHashMap = new HashMap();
	AutoCompleteService mAutoCompleteService = null;
	/**
	 * Per-tab cache: the query last searched in each tab and the list it returned. A null list
	 * means the last search for that tab failed.
	 */
	private String mLastTagSearchText = "";
	private String mLastArtistSearchText = "";
	private List<Tag> mLastTagSearchList = new ArrayList<Tag>();
	private List<Tag> mLastArtistSearchList = new ArrayList<Tag>();
	private List mAutoList = null;
	private FrameLayout mMainLayout;
	/**
	 * Cleared by a suggestion tap so that the setText it causes does not make performFiltering
	 * swap the suggestion adapter back in; performFiltering sets it true again.
	 */
	private boolean mAutoItemClickFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tagartist_search_layout);
		mMainLayout = (FrameLayout) findViewById(R.id.fl_tagartist_layout);
		mSearchArea = (RelativeLayout) findViewById(R.id.rl_searchArea);
		mNewSearchTag = (EditText) findViewById(R.id.et_searchTag);
		// Turns off the keyboard's own suggestions; the raw variant changes the input type without
		// replacing the field's key listener.
		mNewSearchTag.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mTagSearchView = (ListView) findViewById(R.id.lv_tagSearch);
		mSearchResultNone = (TextView) findViewById(R.id.tv_searchResultNone);
		String searchStirng = getString(R.string.tag_search_title);
		Intent intent = getIntent();
		if (intent != null) {
			mSearchTag = intent.getStringExtra("SEARCH_TAG");
			mSearchType = intent.getIntExtra("SEARCH_TYPE", TagController.SEARCH_TYPE_TAG_LIST);
			if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
				searchStirng = getString(R.string.tag_search_title);
			}
		}

		super.setCurrentActivityClass(this.getClass());
		super.setBottomGNB();
		mNewSearchTag.setOnEditorActionListener(this);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mTagSearchView.setOnItemClickListener(this);
		mTagSearchAdapter = new TagSearchAdapter(this);

		// Places the cursor at the end of whatever text the field already holds.
		if (mNewSearchTag.getText() != null) {
			mNewSearchTag.setSelection(mNewSearchTag.getText().toString()
					.length());
		}

		mAutoCompleteHandler = new AutoCompleteHandler();
		// Both handlers are created here on the main thread, so controller replies are handled on
		// the UI thread, where views can be touched.
		mSearchAutoCompleteController = new SearchAutoCompleteController(
				getApplicationContext(), mAutoCompleteHandler);

		// Artist search (type 3) uses auto-complete mode 2, tag search uses mode 1
		if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
			mSearchAutoCompleteArrayAdapter = new SearchAutoCompleteArrayAdapter(
					this, android.R.layout.simple_dropdown_item_1line,
					2, atList,
					mTagSearchView);
			mTagSearchAdapter
					.setSearchMode(1);
		} else {
			mSearchAutoCompleteArrayAdapter = new SearchAutoCompleteArrayAdapter(
					this, android.R.layout.simple_dropdown_item_1line,
					1, hashList,
					mTagSearchView);
			mTagSearchAdapter
					.setSearchMode(0);
		}
		// mAutoList is passed to the controller only when it holds entries; otherwise the
		// controller loads the stored list itself.
		if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
			if (mAutoList != null && mAutoList.size() > 0) {
				mSearchAutoCompleteController.loadMusicList(mAutoList);
			} else {
				mSearchAutoCompleteController.loadMusicList();
			}
		} else {
			if (mAutoList != null && mAutoList.size() > 0) {
				mSearchAutoCompleteController.loadTagList(mAutoList);
			} else {
				mSearchAutoCompleteController.loadTagList();
			}
		}
		initCombineTagArtist();
		// Registered only after both adapters exist, because performFiltering uses the suggestion
		// adapter on every text change.
		mNewSearchTag.addTextChangedListener(this);
		OnListItemClickListener onListItemClickListener = new OnListItemClickListener();
		mSearchAutoCompleteArrayAdapter
				.setOnListItemClickListener(onListItemClickListener);
		// The list starts out showing suggestions; TagHandler later replaces this adapter with
		// TagSearchAdapter once results arrive.
		mTagSearchView.setAdapter(mSearchAutoCompleteArrayAdapter);
		mTagSearchView.postInvalidate();
		setCheckBoxText();
	}

	/**
	 * Seeds the starting tab's last-search text and selects that tab's radio button. The check
	 * happens before the change listener is set, so the initial selection does not run
	 * checkTagButton or checkArtistButton.
	 */
	private void initCombineTagArtist() {
		if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
			mLastArtistSearchText = mSearchTag;
		} else {
			mLastTagSearchText = mSearchTag;
		}
		mTabRadioGroup = (RadioGroup) findViewById(R.id.rg_tapParent);
		if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC)
			mTabRadioGroup.check(R.id.rb_artistTab);
		else
			mTabRadioGroup.check(R.id.rb_tagTab);
		mTagButton = (RadioButton) findViewById(R.id.rb_tagTab);
		mArtistButton = (RadioButton) findViewById(R.id.rb_artistTab);
		mTabRadioGroup.setOnCheckedChangeListener(this);
		mTagButton.setOnClickListener(this);
		mArtistButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mNewSearchTag.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only changes visibility when the area is currently visible, so repeated calls do nothing.
	 */
	private void hideSearchArea() {
		if (mSearchArea.getVisibility() == View.VISIBLE) {
			mSearchArea.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-registers the editor listener each time the area is shown, so the keyboard search action
	 * keeps reaching onEditorAction.
	 */
	private void showSearchArea() {
		if (mSearchArea.getVisibility() == View.GONE) {
			mSearchArea.setVisibility(View.VISIBLE);
		}
		mNewSearchTag.setOnEditorActionListener(this);
	}

	/**
	 * Runs a search for the typed text. The text is trimmed for the history insert and the
	 * controller, but stored untrimmed as the last-search text, because the tab handlers compare
	 * it with the raw field contents.
	 */
	private void goTagSearch() {
		String searchTag = mNewSearchTag.getText().toString();
		// Blank or whitespace-only input only shows a toast; the list, progress dialog and caches
		// stay untouched.
		if(searchTag == null || searchTag.trim().equals("")) {
			Toast.makeText(TagArtistSearchAcitivity.this, R.string.search_warning_num, Toast.LENGTH_SHORT).show();
			return;
		}
		mTagSearchView.setVisibility(View.GONE);
		openProgressDialog();
		if (mSearchAutoCompleteController != null) {
			// Auto mode 1 is the tag tab, so the query goes into tag history; any other mode
			// records it as an artist entry.
			if (mSearchAutoCompleteArrayAdapter.getCurrentAutoMode() == 1)
				mSearchAutoCompleteController.insertTag(searchTag.trim(), true);
			else
				mSearchAutoCompleteController.insertMusic(searchTag.trim(), true);
		}
		// The controller always gets SEARCH_TYPE_TAG_SEARCH; the tab only decides between
		// updateMusic and update. Its reply goes to a new TagHandler.
		mTagController = new TagController(new TagHandler(), searchTag.trim(), TagController.SEARCH_TYPE_TAG_SEARCH);
		if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
			mTagController.updateMusic();
		} else {
			mTagController.update();
		}
		// The last-search text is updated before the reply arrives; if the request fails,
		// TagHandler nulls the matching list, so a later tab switch with the same text shows the
		// "no result" label.
		if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST) 
			mLastTagSearchText = searchTag;
		else 
			mLastArtistSearchText = searchTag;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		// The keyboard is hidden before the search starts. Returning false below lets the default
		// editor handling run as well.
		case EditorInfo.IME_ACTION_SEARCH:
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
			goTagSearch();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onLeftButtonClick(View view) {
	}

	/**
	 * Shows the search area and hides the title bar's right action.
	 */
	@Override
	public void onRightButtonClick(View view) {
		showSearchArea();
		hideRightAction();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_artistTab:

			break;
		case R.id.rb_tagTab:

			break;
		}

	}

	/**
	 * The tapped position indexes into the current tab's cached result list, and the name at that
	 * position is passed on as SEARCH_TAG. Artist results open MusicTagListActivity and tag
	 * results open TagListActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long rowId) {
		Intent intent = null;
		String selectedTagName = "";
		if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
			intent = new Intent(this, MusicTagListActivity.class);
			intent.putExtra("SEARCH_TYPE", TagController.SEARCH_TYPE_TAG_LIST_MUSIC);
			selectedTagName = mLastArtistSearchList.get(position).getName();
		} else {
			intent = new Intent(getApplicationContext(), TagListActivity.class);
			selectedTagName = mLastTagSearchList.get(position).getName();
		}
		intent.putExtra("SEARCH_TAG", selectedTagName);
		// This overwrites the value put above. For the artist tab both are
		// SEARCH_TYPE_TAG_LIST_MUSIC.
		intent.putExtra("SEARCH_TYPE", mSearchType);
		intent.putExtra("SEARCH_FROM", "SEARCH");
		startActivity(intent);
	}

	/**
	 * Applies a TagController reply. A list, empty or not, becomes the current tab's cache and the
	 * adapter's data. A failure clears the adapter and nulls the cache. Every branch closes the
	 * progress dialog and shows the list again after goTagSearch hid it.
	 */
	public class TagHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (mTagSearchAdapter == null)
				return;

			try {
				switch (msg.what) {
				case PuddingSettings.DATA_UPDATE_SUCCESS:
					closeProgressDialog();
					mTagList = (List) msg.obj;
					// A null list falls into the else branch and is cached as null, the same as
					// after a failure.
					if (mTagList != null && mTagList.size() > 0) {
						mTagSearchAdapter.setTagList(mTagList);
						if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
							mLastArtistSearchList = mTagList;
							mTagSearchAdapter
									.setSearchMode(1);
						} else {
							mTagSearchAdapter
									.setSearchMode(0);
							mLastTagSearchList = mTagList;
						}
						// The adapter swap is delayed by 100 ms and runs on the main layout's
						// queue, after the list view has been made visible below.
						mMainLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTagSearchAdapter.notifyDataSetChanged();
								mTagSearchView.invalidateViews();
								mTagSearchView
										.setAdapter(mTagSearchAdapter);
							}
						}, 100);
						mSearchResultNone.setVisibility(View.GONE);
					} else {
						mTagSearchAdapter.setTagList(mTagList);
						if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
							mLastArtistSearchList = mTagList;
							mTagSearchAdapter
									.setSearchMode(1);
						} else {
							mTagSearchAdapter
									.setSearchMode(0);
							mLastTagSearchList = mTagList;
						}
						mMainLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTagSearchAdapter.notifyDataSetChanged();
								mTagSearchView.invalidateViews();
								mTagSearchView
										.setAdapter(mTagSearchAdapter);
							}
						}, 100);

						// The "no data" message is built by inserting the current field text into
						// the string resource.
						String resNoneStr = getResources().getString(
								R.string.search_none_data);
						String searchText = mNewSearchTag.getText().toString();
						resNoneStr = StringUtil.getMsgformat(resNoneStr, searchText);
						mSearchResultNone.setText(resNoneStr);
						mSearchResultNone.setVisibility(View.VISIBLE);
					}
					mTagSearchView.setVisibility(View.VISIBLE);
					break;
				case PuddingSettings.DATA_UPDATE_FAIL:
					closeProgressDialog();
					mTagSearchAdapter.setTagList(null);
					mTagSearchView.setAdapter(mTagSearchAdapter);
					// The failure payload is a PuddingNetException, which is passed to PuddingUtil
					// for reporting.
					PuddingNetException pne = (PuddingNetException) msg.obj;
					PuddingUtil.applyPuddingNetException(
							getApplicationContext(), 0, pne);
					if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC)
						mLastArtistSearchList = null;
					else
						mLastTagSearchList = null;
					mTagSearchView.setVisibility(View.VISIBLE);
					break;
				default:
					closeProgressDialog();
					mTagSearchView.setVisibility(View.VISIBLE);
					break;
				}
			} catch (Throwable t) {
				Log.e("pudding.to.err", t.getMessage(), t);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup radiogroup, int id) {
		switch (id) {
		case R.id.rb_tagTab:
			checkTagButton();
			break;
		case R.id.rb_artistTab:
			checkArtistButton();
			break;
		}
	}

	/**
	 * Switches to the tag tab. Empty text shows the tag suggestions, loading them if the adapter
	 * has none yet. Different text starts a new search. The same text reuses the cached results,
	 * or shows the "no result" label when the cache is null or empty.
	 */
	private void checkTagButton() {
		mSearchType = TagController.SEARCH_TYPE_TAG_LIST;
		String searchText = mNewSearchTag.getText().toString();
		// The auto mode must be set before setCheckBoxText, which chooses colours and hint from
		// it.
		mSearchAutoCompleteArrayAdapter
				.setCurrentAutoMode(1);
		setCheckBoxText();
		if (searchText.length() == 0) {
			ArrayList<String> tagList = (ArrayList<String>) mSearchAutoCompleteArrayAdapter
					.getTagList();
			if (tagList != null) {
				if (tagList.size() == 0)
					mSearchAutoCompleteController.loadTagList();
				else {
					mTagSearchView.setAdapter(mSearchAutoCompleteArrayAdapter);
					mSearchAutoCompleteArrayAdapter
							.getFilter().filter("");
					mSearchAutoCompleteArrayAdapter.notifyDataSetChanged();
				}
			}
			// Hiding and then showing the list, then invalidating it, forces it to redraw with the
			// current adapter.
			mTagSearchView.setVisibility(View.GONE);
			mTagSearchView.setVisibility(View.VISIBLE);
			mTagSearchView.invalidate();
		} else {
			if (!searchText.equals(mLastTagSearchText)) {
				goTagSearch();
			} else {
				if (mLastTagSearchList != null) {
					mTagSearchAdapter.setTagList(mLastTagSearchList);
					mTagSearchAdapter.notifyDataSetChanged();
					mSearchResultNone.setVisibility(View.GONE);
					mTagSearchAdapter
							.setSearchMode(0);
					if (mLastTagSearchList.size() == 0) {
						mTagSearchView.setAdapter(mTagSearchAdapter);
						mSearchResultNone.setVisibility(View.VISIBLE);
					}
				} else {
					mSearchResultNone.setVisibility(View.VISIBLE);
				}
			}
			mTagSearchView.setVisibility(View.GONE);
			mTagSearchView.setVisibility(View.VISIBLE);
			mTagSearchView.invalidate();
		}
	}

	/**
	 * Mirrors checkTagButton for the artist tab: auto mode 2, suggestions taken from the adapter's
	 * hash list, artist history reloaded when that list is empty, and search mode 1 on the results
	 * adapter.
	 */
	private void checkArtistButton() {
		mSearchType = TagController.SEARCH_TYPE_TAG_LIST_MUSIC;
		String searchText = mNewSearchTag.getText().toString();
		mSearchAutoCompleteArrayAdapter
				.setCurrentAutoMode(2);
		setCheckBoxText();
		if (searchText.length() == 0) {
			ArrayList<String> tagList = (ArrayList<String>) mSearchAutoCompleteArrayAdapter
					.getHashList();
			if (tagList != null) {
				if (tagList.size() == 0)
					mSearchAutoCompleteController.loadMusicList();
				else {
					mTagSearchView.setAdapter(mSearchAutoCompleteArrayAdapter);
					mSearchAutoCompleteArrayAdapter
							.getFilter().filter("");
					mSearchAutoCompleteArrayAdapter.notifyDataSetChanged();
				}
			}
			mTagSearchView.setVisibility(View.GONE);
			mTagSearchView.setVisibility(View.VISIBLE);
			mTagSearchView.invalidate();
		} else {
			if (!searchText.equals(mLastArtistSearchText)) {
				goTagSearch();
			} else {
				if (mLastArtistSearchList != null) {
					mTagSearchAdapter.setTagList(mLastArtistSearchList);
					mTagSearchAdapter.notifyDataSetChanged();
					mSearchResultNone.setVisibility(View.GONE);
					mTagSearchAdapter
							.setSearchMode(1);
					if (mLastArtistSearchList.size() == 0) {
						mTagSearchView.setAdapter(mTagSearchAdapter);
						mSearchResultNone.setVisibility(View.VISIBLE);
					}
				} else {
					mSearchResultNone.setVisibility(View.VISIBLE);
				}
			}
			mTagSearchView.setVisibility(View.GONE);
			mTagSearchView.setVisibility(View.VISIBLE);
			mTagSearchView.invalidate();
		}
	}

	/**
	 * The selected tab gets white text and a shadow offset of -1, the other gets grey (85,85,85)
	 * text and an offset of +1. The field hint matches the tab. Mode 1 is the tag tab.
	 */
	private void setCheckBoxText() {
		if (mSearchAutoCompleteArrayAdapter.getCurrentAutoMode() == 1) {
			mTagButton.setTextColor(Color.rgb(255, 255, 255));
			mArtistButton.setTextColor(Color.rgb(85, 85, 85));
			mTagButton.setShadowLayer(1.5f, 0, -1,
					(getResources().getColor(R.color.shadow_checked)));
			mArtistButton.setShadowLayer(2.0f, 0, 1,
					(getResources().getColor(R.color.shadow_nomal)));
			mNewSearchTag.setHint(R.string.search_tag_hint);
		} else {
			mArtistButton.setTextColor(Color.rgb(255, 255, 255));
			mTagButton.setTextColor(Color.rgb(85, 85, 85));
			mArtistButton.setShadowLayer(1.5f, 0, -1,
					(getResources().getColor(R.color.shadow_checked)));
			mTagButton.setShadowLayer(2.0f, 0, 1,
					(getResources().getColor(R.color.shadow_nomal)));
			mNewSearchTag.setHint(R.string.search_artist_hint);
		}
	}

	/**
	 * Returns the type the screen was launched with, default SEARCH_TYPE_TAG_LIST, regardless of
	 * later tab switches.
	 */
	private int getOriginallySearchType() {
		int reSearchType = getIntent().getIntExtra(
				"SEARCH_TYPE", TagController.SEARCH_TYPE_TAG_LIST);
		return reSearchType;
	}

	/**
	 * Applies suggestion-history replies. LOAD actions replace one of the adapter's lists and
	 * record every token. INSERT actions add only tokens not seen before. Any exception is
	 * ignored.
	 */
	private class AutoCompleteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (mSearchAutoCompleteArrayAdapter == null) {
				return;
			}
			try {
				switch (msg.what) {
				case SearchAutoCompleteController.LOAD_AT_LIST_ACTION:
					// This local list hides the field of the same name; the field is not changed
					// here.
					List atList = (List) msg.obj;
					if (atList != null && atList.size() > 0) {
						Log.d("auto", "load hash db list=>" + atList);
						mSearchAutoCompleteArrayAdapter.setTagList(atList);
						Iterator iterator = atList.iterator();
						while (iterator.hasNext()) {
							String token = (String) iterator.next();
							mAtHashMap.put(token, "");
						}
						((SearchAutoCompleteArrayAdapter.AutoCompleteArrayFilter) mSearchAutoCompleteArrayAdapter
								.getFilter()).filter("", null);
					}
					// Called even when the loaded list is null or empty, so the adapter still
					// refreshes.
					mSearchAutoCompleteArrayAdapter.notifyDataSetChanged();
					break;
				case SearchAutoCompleteController.INSERT_AT_ACTION:
					atList = (List) msg.obj;
					// An empty insert returns from the handler without notifying the adapter.
					if (atList == null || atList.size() == 0) {
						return;
					}
					Iterator iterator = atList.iterator();
					while (iterator.hasNext()) {
						String token = (String) iterator.next();
						// Example: inserting "rock" twice adds it on the first message only; on
						// the second, mAtHashMap already holds the key and the token is skipped.
						if (mAtHashMap.get(token) == null) {
							mAtHashMap.put(token, "");
							mSearchAutoCompleteArrayAdapter.addTag(token);
						}
					}
					break;
				case SearchAutoCompleteController.INSERT_HASH_ACTION:
					List hashList = (List) msg.obj;
					if (hashList == null || hashList.size() == 0) {
						return;
					}
					for (Iterator iterator2 = hashList.iterator(); iterator2
							.hasNext();) {
						String token = (String) iterator2.next();
						if (mHashHashMap.get(token) == null) {
							mHashHashMap.put(token, "");
							mSearchAutoCompleteArrayAdapter.addHash(token);
						}
					}
					break;
				case SearchAutoCompleteController.LOAD_HASH_LIST_ACTION:
					List hashList2 = (List) msg.obj;
					if (hashList2 != null && hashList2.size() > 0) {
						Log.d("auto", "load hash db list=>" + hashList2);
						mSearchAutoCompleteArrayAdapter.setHashList(hashList2);
						iterator = hashList2.iterator();
						while (iterator.hasNext()) {
							String hash = (String) iterator.next();
							mHashHashMap.put(hash, "");
						}
						((SearchAutoCompleteArrayAdapter.AutoCompleteArrayFilter) mSearchAutoCompleteArrayAdapter
								.getFilter()).filter("", null);
					}
					mSearchAutoCompleteArrayAdapter.notifyDataSetChanged();
					break;
				}
			} catch (Throwable e) {

			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		performFiltering(s);
	}

	/**
	 * Hides the "no result" label on every edit and re-filters the suggestions with the new text.
	 * Empty text always re-attaches the suggestion adapter. Non-empty text re-attaches it only for
	 * typed edits, not for the setText done by a suggestion tap.
	 */
	private void performFiltering(CharSequence text) {
		mSearchResultNone.setVisibility(View.GONE);

		if (mNewSearchTag.getText().length() == 0) {

			mSearchAutoCompleteArrayAdapter.getFilter().filter(text);

		}
		if (mNewSearchTag.getText().length() > 0) {
			mSearchAutoCompleteArrayAdapter.getFilter().filter(text);
			if (mAutoItemClickFlag) {
				mTagSearchView.setAdapter(mSearchAutoCompleteArrayAdapter);
			} else {
				mAutoItemClickFlag = true;
				mSearchAutoCompleteArrayAdapter.notifyDataSetInvalidated();
				mTagSearchView.postInvalidate();
			}
			// At 100 or more characters a length filter caps further input at MAX_SEARCH_LENGTH,
			// and the toast repeats on each edit while the length stays at or above the limit.
			if (mNewSearchTag.getText().length() >= MAX_SEARCH_LENGTH) {
				mNewSearchTag.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_SEARCH_LENGTH)});
				MessageUtil.PhotoSNSToastShort(getApplicationContext(), getString(R.string.search_warning));
			}

		}

		else {
			mTagSearchView.setAdapter(mSearchAutoCompleteArrayAdapter);
		}

	}

	/**
	 * Handles a tapped suggestion by filling the field with it and searching. The flag is cleared
	 * first, because setText fires onTextChanged, and performFiltering must then skip the adapter
	 * swap.
	 */
	public class OnListItemClickListener implements
			SearchAutoCompleteArrayAdapter.OnListItemClickListener {

		@Override
		public void onListItemClick(int position, final String clickString) {
			mAutoItemClickFlag = false;

			// The text update and search run 100 ms later on the field's queue rather than inside
			// the adapter's click callback.
			mNewSearchTag.postDelayed(new Runnable() {

				@Override
				public void run() {
					mNewSearchTag.setText(clickString);
					mNewSearchTag.requestFocus();
					mNewSearchTag.setFocusable(true);
					// Moves the cursor to the end of the inserted text before the search starts.
					mNewSearchTag.setSelection(clickString.length());
					goTagSearch();
				}
			}, 100);

		}
	}
}
