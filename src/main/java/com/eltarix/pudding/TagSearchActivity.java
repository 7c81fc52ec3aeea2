/*
 * Runs a tag search for the term passed in the intent, shows the matches in a list, and offers a
 * search bar for typing a new term. onCreate reads the term and type, wires the views, and starts
 * a TagController whose results come back to TagHandler on the main thread. TagHandler stores them
 * in mTagList, hands them to TagSearchAdapter and shows or hides the no-result label. goTagSearch
 * repeats that query path for a typed term, and item taps read mTagList by position to open
 * TagListActivity. AutoCompleteHandler merges autocomplete lists into mAutoCompleteArrayAdapter
 * and its lookup maps, and does nothing while that adapter is null.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.adapter.AutoCompleteArrayAdapter;
import com.eltarix.pudding.adapter.TagSearchAdapter;
import com.eltarix.pudding.controller.AutoCompleteController;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.Tag;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.AutoCompleteTokenizer;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.TopTitleMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows tags matching the term passed in "SEARCH_TAG". A "SEARCH_TYPE" of
 * SEARCH_TYPE_TAG_LIST_MUSIC runs the music query and any other value runs the plain one. Tapping
 * a result opens TagListActivity with the same tag name and type.
 */
public class TagSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TopTitleMenu.OnTopTitleAreaClickListener {

	/**
	 * Logger tagged with the class's simple name; TagHandler uses it to report errors it catches.
	 */
	private static final PLog Log = new PLog(TagSearchActivity.class.getSimpleName());
	
	ListView mTagSearchView = null;
	TagSearchAdapter mTagSearchAdapter = null;
	/**
	 * Last list delivered by TagHandler; onItemClick indexes it by list position, so it must be
	 * the same list the adapter shows.
	 */
	List<Tag> mTagList = null;
	TagController mTagController = null;
	/**
	 * Replaced in onCreate by the SEARCH_TAG extra; AutoCompleteHandler later reuses it when it
	 * seeds the hash history.
	 */
	String mSearchTag = "";
	/**
	 * Chooses the query: SEARCH_TYPE_TAG_LIST_MUSIC calls updateMusic and any other value calls
	 * update. It is also forwarded to TagListActivity.
	 */
	int mSearchType = TagController.SEARCH_TYPE_TAG_LIST;
	
	//검색영역 
	RelativeLayout mSearchArea = null;
	EditText mNewSearchTag = null;
	Button mSearchCancle = null;
	InputMethodManager mInputMethodManager = null;
	
	//검색결과가 없을때
	TextView mSearchResultNone = null;
	
	//자동완성 검색 
	AutoCompleteArrayAdapter mAutoCompleteArrayAdapter = null;
	AutoCompleteHandler mAutoCompleteHandler = null;
	AutoCompleteController mAutoCompleteController = null;
	AutoCompleteTokenizer mAutoCompleteTokenizer = null;
	List<String> atList = new ArrayList<String>();
	List<String> hashList = new ArrayList<String>();
	/**
	 * Keys are entries and values are empty strings; INSERT_AT_ACTION checks this map so that it
	 * does not add an @ entry twice.
	 */
	Map mAtHashMap = new HashMap();
	/**
	 * Filled with the hash entries loaded from LOAD_HASH_LIST_ACTION.
	 */
	Map mHashHashMap = new HashMap();

	AutoCompleteService mAutoCompleteService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tagsearch_activity);
		
		//검색영역을 위한 부분 
		mSearchArea = (RelativeLayout)findViewById(R.id.rl_searchArea);
		mNewSearchTag = (EditText)findViewById(R.id.et_searchTag);
		
		// Turns off keyboard suggestions for the search field.
		mNewSearchTag.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		//reset search size
		ViewGroup.LayoutParams lparam = mNewSearchTag.getLayoutParams();
		int width = lparam.width;
		int height = lparam.height;
		// The raw width and height read just above are overwritten with values converted by
		// PuddingUtil.getAdjustPixelFromPhysicalPixel.
		width = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.width);
		height = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.height);
		lparam.width = width;
		lparam.height = height;
		// The params must be set again for the view to lay out at the converted size.
		mNewSearchTag.setLayoutParams(lparam);
		
		mSearchCancle = (Button)findViewById(R.id.btn_searchCancle);
		
		//태그 검색 결과 영역
		mTagSearchView = (ListView)findViewById(R.id.lv_tagSearch);
		
		//검색결과가 없는 경우
		mSearchResultNone = (TextView)findViewById(R.id.tv_searchResultNone);

		//start default setting
		String titleMenuName = getString(R.string.tag_search_title);
		Intent intent = getIntent();
		if (intent != null) {
			//###set custom ###
			mSearchTag = intent.getStringExtra("SEARCH_TAG");
			//-- set type
			mSearchType = intent.getIntExtra("SEARCH_TYPE", TagController.SEARCH_TYPE_TAG_LIST);
			if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
				titleMenuName = getString(R.string.tag_search_title);
			}
		}
		super.setCurrentActivityClass(getClass());
		//end default setting
		super.setTopTitleMenu(titleMenuName, this);

		//### GNB START ###
		super.setBottomGNB();

		/* ###set mainlayout default ### */
		mNewSearchTag.setOnEditorActionListener(this);
		// Prefills the bar with the incoming term; the selection set below puts the cursor after
		// its last character.
		mNewSearchTag.setText(mSearchTag);
		mSearchCancle.setOnClickListener(this);
		mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mTagSearchView.setOnItemClickListener(this);
		
		mTagSearchAdapter = new TagSearchAdapter(this);
		if (mNewSearchTag.getText() != null) {
			mNewSearchTag.setSelection(mNewSearchTag.getText().toString().length());	
		}
		
		mTagSearchView.setAdapter(mTagSearchAdapter);
		
		//start query
		openProgressDialog();
		//add tag controller
		mTagController = new TagController(new TagHandler(), mSearchTag, TagController.SEARCH_TYPE_TAG_SEARCH);
		//update
		if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
			// Both branches run the controller built above with SEARCH_TYPE_TAG_SEARCH;
			// mSearchType only picks updateMusic over update. The progress dialog opened before
			// the call stays up until TagHandler receives a message.
			mTagController.updateMusic();
		}
		else {
			mTagController.update();	
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//검색 영역 숨기기
	private void hideSearchArea() {
		// Visibility is checked first, so repeated calls change nothing.
		if (mSearchArea.getVisibility() == View.VISIBLE) {
			mSearchArea.setVisibility(View.GONE);		
		}
	}
	
	//검색영역 보여주기
	//검색버튼을 눌렀을때 화면 전환된다.
	private void showSearchArea() {
		if (mSearchArea.getVisibility() == View.GONE) {
			mSearchArea.setVisibility(View.VISIBLE);			
		}
		// Sets again the same listeners that onCreate installed.
		mNewSearchTag.setOnEditorActionListener(this);
		mSearchCancle.setOnClickListener(this);
		
	}
	
	//태그 검색
	private void goTagSearch() {
		String searchTag = mNewSearchTag.getText().toString();
		// Blank or whitespace-only input is ignored, so no dialog opens and the old results stay.
		// Otherwise the trimmed term is added to the autocomplete history with a leading '#' when
		// that controller exists, and a new TagController replaces the old one.
		if (searchTag != null && !searchTag.trim().equals("")) {
			openProgressDialog();
			if(mAutoCompleteController!=null){
				mAutoCompleteController.insertHash("#" + searchTag.trim(), true);
			}
			// Each query gets its own TagHandler; the type read in onCreate still chooses between
			// the music query and the plain one.
			mTagController = new TagController(new TagHandler(), searchTag.trim(), TagController.SEARCH_TYPE_TAG_SEARCH);
			if (mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
				mTagController.updateMusic();
			}
			else {
				mTagController.update();	
			}		
		}
	}

	//edittext 이벤트 관리 
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch(actionId) {
        case EditorInfo.IME_ACTION_SEARCH:
        	// Only the keyboard search action is handled: it closes the keyboard using the focused
        	// view's window token and runs goTagSearch. Returning false in every case leaves the
        	// event unconsumed.
        	mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        	//search 수행 
        	goTagSearch();        	
        	break;
        default:
            return false;
        }
        return false;
    }
	
	@Override
	public void onLeftButtonClick(View view) {
	}

	@Override
	public void onRightButtonClick(View view) {
    	// Opens the search bar and hides the right action until cancel restores it.
    	showSearchArea();
    	hideRightAction();
	}

	@Override
	 public void onClick(View v) {
		// Only the cancel button is routed here. It closes the keyboard, hides the bar and
		// restores the right action, which reverses onRightButtonClick.
		int action = v.getId();
		switch(action){
		//검색 이벤트 취소 
		case R.id.btn_searchCancle:
			//search 영역을 숨기자		
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			hideSearchArea();
			showRightAction();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view,
			int position, long id) {
		
		// The position maps straight into mTagList, the list the adapter was last given.
		String selectedTagName = mTagList.get(position).getName();
		
		//start activity
		Intent intent = new Intent(getApplicationContext(), TagListActivity.class);
		intent.putExtra("SEARCH_TAG", selectedTagName);
		// The type is forwarded so that TagListActivity runs the same kind of query.
		intent.putExtra("SEARCH_TYPE", mSearchType);
		startActivity(intent);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// ==== listener region end=====
	
	/* ###BaseActivity override ### */
	@Override
	 public boolean onPrepareOptionsMenu(Menu menu){
			// Returning false keeps the options menu from being shown.
			return false;
	}
	
	/* ###BaseActivity async call back### */
	public class TagHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped while the adapter is null; any Throwable raised while handling
			// one is logged and not rethrown.
			if (mTagSearchAdapter != null) {
				try {
					switch (msg.what) {
					
					case PuddingSettings.DATA_UPDATE_SUCCESS:
						//progress close
						closeProgressDialog();
						//success return
						mTagList = (List<Tag>)msg.obj;
						
						// Both branches give the list to the adapter and refresh it; only the
						// label differs. For example, a result of zero tags makes the no-result
						// label VISIBLE.
						if (mTagList != null && mTagList.size() > 0) {
							mTagSearchAdapter.setTagList(mTagList);
							//notify to adapter!!
							mTagSearchAdapter.notifyDataSetChanged();
							
							//결과 없음 표시를 사라지게 하자
							mSearchResultNone.setVisibility(View.GONE);
						}
						else {
							//정상결과는 있으나 데이터가 없는 경우..
							mTagSearchAdapter.setTagList(mTagList);
							//notify to adapter!!
							mTagSearchAdapter.notifyDataSetChanged();
							//결과 없음 표시를 보여주자
							mSearchResultNone.setVisibility(View.VISIBLE);
						}
						
						break;
					case PuddingSettings.DATA_UPDATE_FAIL:
						closeProgressDialog();
						// On failure msg.obj carries a PuddingNetException, which is passed to
						// PuddingUtil.applyPuddingNetException with code 0; the shown list stays
						// as it was.
						PuddingNetException pne = (PuddingNetException) msg.obj;
						PuddingUtil.applyPuddingNetException(getApplicationContext(), 0, pne);
						break;
					default:
						//progress close
						closeProgressDialog();
						break;
					}

				} catch (Throwable t) {
					Log.e("pudding.to.err", t.getMessage(), t);
				}
			}
		}
	}
	
	private class AutoCompleteHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Does nothing until mAutoCompleteArrayAdapter is set, and swallows any error raised
			// while handling a message.
			if(mAutoCompleteArrayAdapter!=null){
				try {
					switch (msg.what) {
					case AutoCompleteController.INSERT_AT_ACTION:
						List<String> tlAt = (List<String>)msg.obj;
						// Each incoming @ entry is put first in the adapter unless mAtHashMap
						// already holds it; the map itself is not updated here.
						if(tlAt!=null && tlAt.size()!=0){
							for(String at: tlAt){
								if(mAtHashMap.get(at)==null){
									mAutoCompleteArrayAdapter.addAtFirst(at);
								}
							}
						}
						break;
					case AutoCompleteController.INSERT_HASH_ACTION:
						List<String> tl = (List<String>)msg.obj;
						if(tl!=null && tl.size()>0){
							;
						}
						break;
					case AutoCompleteController.LOAD_HASH_LIST_ACTION:
						List<String> tlF = (List<String>)msg.obj;
						// Loaded hash entries replace the adapter's hash list and are recorded in
						// mHashHashMap. Whether or not any entries came back, the current search
						// term is then inserted with a '#' prefix.
						if(tlF!=null && tlF.size()>0){
							Log.d("auto", "load hash db list=>"+tlF);
							mAutoCompleteArrayAdapter.setHashList(tlF);
							for(String hash : tlF){
								mHashHashMap.put(hash,"");
							}
						}
						
						//start add
						if(mAutoCompleteController!=null){
							mAutoCompleteController.insertHash("#" + mSearchTag.trim(), true);
						}
						
						break;
					case AutoCompleteController.LOAD_AT_LIST_ACTION:
						List<String> tlFirst = (List<String>)msg.obj;
						// Loaded @ entries become the adapter's @ list and fill mAtHashMap, which
						// INSERT_AT_ACTION later uses to skip duplicates.
						if(tlFirst!=null && tlFirst.size()>0){
							Log.d("auto", "load hash db list=>"+tlFirst);
							mAutoCompleteArrayAdapter.setAtList(tlFirst);
							for(String at : tlFirst){
								mAtHashMap.put(at,"");
							}
						}
						break;
					default:
						break;
					}
				}
				catch(Throwable t){}
			}
		}
	}
}
