/*
 * Loads and shows a paged list of photos for one tag, taken from the launching intent, with the
 * tag name and photo count above the list. onCreate reads the tag and search type, builds the
 * views and footers, then refreshTagSearch creates a TagController that reports back through
 * TagHandler on the main thread. The handler fills TagListAdapter, swaps list footers depending on
 * whether another page exists, and places decoded thumbnails by offsetting each page-relative
 * position with the counts kept in mCurrentListSize and mAddListItem. The top-title search button
 * and the search field both open TagArtistSearchAcitivity instead of searching in place.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.adapter.AutoCompleteArrayAdapter;
import com.eltarix.pudding.adapter.TagListAdapter;
import com.eltarix.pudding.controller.AutoCompleteController;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.Photo;
import com.eltarix.pudding.data.TagPhotos;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.AutoCompleteTokenizer;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.TopTitleMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, editor-action and top-title listener, so the callbacks below run only for
 * views it registered itself on.
 */
public class TagListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, TextView.OnEditorActionListener,
		TopTitleMenu.OnTopTitleAreaClickListener {

	private final static PLog Log = new PLog("TagListActivity");

	ListView mTagListView = null;
	TagListAdapter mTagListAdapter = null;

	TagPhotos mTagPhotos = null;
	TagController mTagController = null;
	/**
	 * Holds at most 100 characters and is set to "" rather than null before the first load.
	 */
	String mSearchTag = "";
	/**
	 * The music variant only changes the title text here; the type is also handed to the adapter,
	 * the controller and the search screen.
	 */
	int mSearchType = TagController.SEARCH_TYPE_TAG_LIST;
	TextView mTagName = null;
	TextView mTagPhotoCount = null;

	RelativeLayout mSearchArea = null;	
	RelativeLayout mSearchTitleArea = null;	
	EditText mNewSearchTag = null;
	Button mSearchCancle = null;
	InputMethodManager mInputMethodManager = null;

	LinearLayout mTagListArea = null;
	
	TagHandler mTagHandler = null;
	TextView mSearchResultNone = null;
	LinearLayout mDummyFooter = null;
	
	AutoCompleteArrayAdapter mAutoCompleteArrayAdapter = null;
	AutoCompleteHandler mAutoCompleteHandler = null;
	AutoCompleteController mAutoCompleteController = null;
	AutoCompleteTokenizer mAutoCompleteTokenizer = null;
	
	List<String> atList = new ArrayList<String>();
	List<String> hashList = new ArrayList<String>();
	
	/**
	 * Used as a set: keys are tokens from a loaded list, values are always "", so insert messages
	 * skip tokens already present.
	 */
	Map mAtHashMap = new HashMap();
	Map mHashHashMap = new HashMap();        
	
	AutoCompleteService mAutoCompleteService = null;
	
	int mAutoMode = 1;

	/**
	 * When this is "SEARCH" the title menu is set up without a listener, so onRightButtonClick is
	 * not wired for that screen.
	 */
	String mSearchFrom = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.taglist_activity);
		
        mTagName = (TextView) findViewById(R.id.tv_tagName);
        String titleMenuName = getString(R.string.tag_title);
        
        //get Intent
		Intent intent = this.getIntent();
		if(intent != null) {
			// Each extra is read independently; a missing SEARCH_TYPE falls back to the plain tag
			// list.
			String SearchTag = intent.getStringExtra("SEARCH_TAG");
	        mSearchType = intent.getIntExtra("SEARCH_TYPE", TagController.SEARCH_TYPE_TAG_LIST);
	        mSearchFrom =  intent.getStringExtra("SEARCH_FROM");
			// Cuts long tags to 100 characters: a 150-character tag keeps its first 100, and a
			// 100-character tag passes through unchanged by substring(0, 100).
			if(SearchTag != null && SearchTag.length() > 99) {
				mSearchTag = SearchTag.substring(0, 100);	
			} else {
				mSearchTag =   SearchTag;
			}
	        mTagName.setText("#" + mSearchTag);
	        // SEARCH_TYPE_TAG_LIST_MUSIC: music tags
	        if(mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC) {
	        	titleMenuName = getString(R.string.tag_music_title);
	        }
		}
        // Normalized after the label is set, so the controller and later code always get a
        // non-null tag.
        mSearchTag = mSearchTag == null ? "" : mSearchTag;
		//set TopTittleMenu
		super.setCurrentActivityClass(this.getClass());
		if(mSearchFrom != null && mSearchFrom.equals("SEARCH")) {
			super.setTopTitleMenu(titleMenuName, null, false, false);
		} else {
			super.setTopTitleMenu(titleMenuName, this, false, true);
		}
		
		super.setBottomGNB();
		
		mTagListArea = (LinearLayout) findViewById(R.id.ll_tagListArea);
        mTagPhotoCount = (TextView) findViewById(R.id.tv_tagPhotoCount);
        mSearchArea =  (RelativeLayout)findViewById(R.id.rl_searchArea);
        mSearchTitleArea = (RelativeLayout) findViewById(R.id.rl_searchTitleArea);
        mNewSearchTag = (EditText) findViewById(R.id.et_searchTag);
        mSearchCancle = (Button) findViewById(R.id.btn_searchCancle);
        mTagListView = (ListView) this.findViewById(R.id.lv_tagList);
        mSearchResultNone = (TextView) findViewById(R.id.tv_searchResultNone);
        
        mNewSearchTag.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); //auto complete stop
        ViewGroup.LayoutParams lparam = mNewSearchTag.getLayoutParams();
 
        // The declared width and height are rescaled by PuddingUtil and written back;
        // setLayoutParams must be called again for the new size to apply.
        int width = lparam.width;
        int height = lparam.height;
        int width1 = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.width);
        int height1 = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.height);
        lparam.width = width1;
        lparam.height = height1;
        mNewSearchTag.setLayoutParams(lparam);
        mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        mTagListAdapter = new TagListAdapter(this, mSearchType);

        // The dummy footer is added before setAdapter, the order older ListView versions require;
        // it stays as the first footer, which is why the handler treats a footer count above 1 as
        // a leftover page footer.
        setDummyMoreView();
        mTagListView.addFooterView(mDummyMoreView);
        mTagListView.setAdapter(mTagListAdapter);
        
        mNewSearchTag.setOnEditorActionListener(this);
        
        // Created here on the main thread, so its messages are handled there, and it must exist
        // before refreshTagSearch hands it to the controller.
        mTagHandler = new TagHandler();
		refreshTagSearch();
	}
	
	/**
	 * Builds a fresh controller on every call, so the more footer's click always pages through the
	 * latest search; the progress dialog is closed by TagHandler on success, failure or an unknown
	 * message.
	 */
	private void refreshTagSearch() {
		openProgressDialog();
		mTagController = new TagController(mTagHandler, mSearchTag, mSearchType);
		mTagController.update();
		if(mTagListView != null) {
			mTagListView.setSelection(0);
		}
	}
	
	/**
	 * Inflated once and kept; later calls return without touching the view.
	 */
	private void setDummyMoreView() {
    	if(mDummyMoreView == null) {
	        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mDummyMoreView = (LinearLayout) inflater.inflate(R.layout.list_more_view_dummy_footer, null, false);
    	}
	}
	
	/**
	 * Inflated once and reused for every page, so the same footer instance is added and removed as
	 * pages arrive.
	 */
	private void setMoreView() {
    	if(mMoreView == null) {
	        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mMoreView = (LinearLayout) inflater.inflate(R.layout.list_more_view_footer, null, false);
	        mMoreViewProgressBar = (ProgressBar) mMoreView.findViewById(R.id.pb_moreViewProgress);
	        mMoreVewArea = (RelativeLayout) mMoreView.findViewById(R.id.rl_moreViweFooterArea);
	        mMoreTextView = (TextView) mMoreView.findViewById(R.id.tv_listMoreViewText);
    	}
	}
	
	/**
	 * Disabling clicks stops a second updateMore while one page is loading; the text view is only
	 * touched when the progress bar exists because both are looked up together in setMoreView.
	 */
	private void showMoreViewProgressBar() {
		if(mMoreView != null) {
			mMoreView.setClickable(false);
		}
		
		if(mMoreViewProgressBar != null) {
			mMoreTextView.setVisibility(View.GONE);
			mMoreViewProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideMoreViewProgressBar() {
		if(mMoreView != null) {
			mMoreView.setClickable(true);
		}
		
		if(mMoreViewProgressBar != null) {
			mMoreTextView.setVisibility(View.VISIBLE);
			mMoreViewProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
 
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Restores the title row and hides the search row only when it is visible.
	 */
	private void hideSearchArea() {
		if(mSearchArea.getVisibility() == RelativeLayout.VISIBLE) {
			mSearchArea.setVisibility(RelativeLayout.GONE);
		}
		mSearchTitleArea.setVisibility(RelativeLayout.VISIBLE);
	}
	
	/**
	 * Registers the cancel listener each time the row opens, then forces the soft keyboard onto
	 * the field.
	 */
	private void showSearchArea() {
		mSearchTitleArea.setVisibility(RelativeLayout.GONE);
		if(mSearchArea.getVisibility() == RelativeLayout.GONE) {
			mSearchArea.setVisibility(RelativeLayout.VISIBLE);
		}
		mSearchCancle.setOnClickListener(this);
		mNewSearchTag.requestFocus();
		mInputMethodManager.showSoftInput(mNewSearchTag,InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Always sends an empty tag with the current search type, so typed text is not forwarded; this
	 * activity stays beneath the new one.
	 */
	private void goTagSearch() {
		Intent intent = new Intent(getApplicationContext(), TagArtistSearchAcitivity.class);
		intent.putExtra("SEARCH_TAG", "");
		intent.putExtra("SEARCH_TYPE", mSearchType);
		startActivity(intent);
		
	}

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
        case EditorInfo.IME_ACTION_SEARCH:	
        	if(mNewSearchTag.getText().length() == 0) {
        		MessageUtil.AlertShowYes(TagListActivity.this, getString(R.string.tag_search_tag_value_none), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
        	} else {
        		mInputMethodManager.hideSoftInputFromWindow(TagListActivity.this.getCurrentFocus().getWindowToken(),0);
				hideSearchArea();
				goTagSearch();
        	}
			break;
        }
        return false;
        
	}

	@Override
	public void onLeftButtonClick(View button) {
	}

	@Override
	public void onRightButtonClick(View button) {
			// Opens the search screen and records the search event with no extra properties.
			goTagSearch();
			KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.TAG_PAGE_SEARCH_EVENT, null);
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard and search row, then restores the title's right action through
		// BaseActivity.
		int action = v.getId();
		switch(action) {
		case R.id.btn_searchCancle:
			mInputMethodManager.hideSoftInputFromWindow(TagListActivity.this.getCurrentFocus().getWindowToken(),0);
			hideSearchArea();
			showRightAction();
			break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first because this runs before every menu display; without clear the two items
		// would be added again each time.
		menu.clear();
		menu.add(0, Menu.FIRST, Menu.NONE,  getString(R.string.option_menu_refresh)).setIcon(
				R.drawable.optionm_refresh);
		menu.add(0, Menu.FIRST + 1, Menu.NONE, getString(R.string.option_menu_top)).setIcon(
				R.drawable.optionm_top);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// FIRST reloads from the first page through a new controller; FIRST + 1 only scrolls the
		// list back to the top.
		int id = item.getItemId();
 		switch (id) {
		case Menu.FIRST:
			refreshTagSearch();
			break;
		case Menu.FIRST + 1:
			if(mTagListView != null) {
				mTagListView.setSelection(0);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		// Releases the adapter's resources before the default back handling; onDestroy recycles
		// again, so recycleAll may run twice.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mTagListAdapter != null) {
				mTagListAdapter.recycleAll();
			}
		}

		return super.onKeyDown(keyCode, event);
	 }
	
	@Override
	protected void onDestroy() {		
		if(mTagListAdapter != null) {
			mTagListAdapter.recycleAll();
		}
		super.onDestroy();
	}
	 
	 /**
	  * Merges autocomplete lists into the adapter: load messages replace a list and record each
	  * token in its map, insert messages add only tokens not in that map; any error is discarded.
	  */
	 private class AutoCompleteHandler extends Handler {
		 @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(mAutoCompleteArrayAdapter != null) {
				try {
					int workFlag;
					workFlag = msg.what;
					switch(workFlag) {
					case AutoCompleteController.LOAD_AT_LIST_ACTION: // at list loaded
						List<String> list = (List<String>)msg.obj;
						if(list != null && list.size() > 0) {
							Log.d("auto", "load hash db list=>" + list);
							mAutoCompleteArrayAdapter.setAtList(list);
							for(String token : list) {
								mAtHashMap.put(token,"");
							}
						}
						break;
					case AutoCompleteController.INSERT_AT_ACTION: // new at entries
						List<String> newList = (List<String>)msg.obj;
						if(newList != null && newList.size() != 0) {
							for(String token : newList) {
								if(mAtHashMap.get(token) == null) {
									mAutoCompleteArrayAdapter.addAtFirst(token);
								} 
							}
						}
						break;
					case AutoCompleteController.INSERT_HASH_ACTION: // new hash entries
						List<String> newHashList = (List<String>)msg.obj;
						if(newHashList != null && newHashList.size() != 0) {
							for(String token : newHashList) {
								if(mHashHashMap.get(token) == null) {
									mAutoCompleteArrayAdapter.addHashFirst(token);
								} 
							}
						}
						break;
					case AutoCompleteController.LOAD_HASH_LIST_ACTION: // hash list loaded
						List<String> hashlist = (List<String>) msg.obj;
						if(hashlist != null && hashlist.size() > 0) {
							Log.d("auto", "load hash db list=>" + hashlist);
							mAutoCompleteArrayAdapter.setHashList(hashlist);
							for(String token : hashlist) {
								mHashHashMap.put(token,"");
							}
						}
						break;
					}      
				} catch (Throwable e) {
				}
			}
		 } 
	 }
	 
	 /**
	  * Receives controller results; every message is ignored if the adapter is gone, and any
	  * exception is logged rather than rethrown.
	  */
	 public class TagHandler extends Handler {       
	        public void handleMessage(Message msg) {    
	        	if(mTagListAdapter != null) {
		            try{
						int what = msg.what;
						// Snapshot taken before every message, including thumbnail messages, so
						// the offset below uses the list size at that moment.
						mCurrentListSize = mTagListAdapter.getTagListTotalCount();
		                switch(what) {
		                case PuddingSettings.DATA_UPDATE_SUCCESS: // tag photo list loaded
		                	closeProgressDialog();
		                	hideMoreViewProgressBar();
		                	mTagPhotos = (TagPhotos) msg.obj;	                	
		                	// More than one footer means a more or end footer from the previous
		                	// page is still attached; both are removed before this page adds its
		                	// own.
		                	if(mTagListView.getFooterViewsCount() > 1) {
		                		mTagListView.removeFooterView(mMoreView);
		                		mTagListView.removeFooterView(mDummyFooter);
		                	}
		                	
		                	if(mTagPhotos == null) {
		                		mTagListAdapter.setPhotoList(new ArrayList<Photo>());
		                		mTagListAdapter.notifyDataSetChanged();
		                		mSearchResultNone.setVisibility(View.VISIBLE);
		                	} else {

		                		List<Photo> photos = mTagPhotos.getPhotos();
		                        if(photos == null || photos.size() == 0) {
		                        	mTagListAdapter.setPhotoList(new ArrayList<Photo>());
		                        	mTagListAdapter.notifyDataSetChanged();
		                        	mSearchResultNone.setVisibility(View.VISIBLE);
		                        	return;
		                        }
		                        mSearchResultNone.setVisibility(View.GONE);
		                        int listCount = photos.size();
		                        // more than 40 items means another page exists; the extra item is dropped
		                        if(listCount > 40) {
		                        	// E.g. 41 photos arrive: the 41st is dropped, 40 are shown and
		                        	// the more footer is attached.
		                        	photos.remove(listCount-1);
		                        	mAddListItem = listCount - 1;
		                        	setMoreView();
		                    		mTagListView.addFooterView(mMoreView);
		                        	// Replaced on each page; a click locks the footer and asks the
		                        	// controller for photos after the adapter's last photo id.
		                        	mMoreView.setOnClickListener(new View.OnClickListener(){
		                				public void onClick(View v) {
		                					showMoreViewProgressBar();
		                					Log.d("mTagListAdapter.getLastPhotoId()=>" + mTagListAdapter.getLastPhotoId());
		                					mTagController.updateMore(mTagListAdapter.getLastPhotoId());
		                				}
		                			});
		                        } else {
		                        	// When no more pages exist, an end spacer is inflated once and
		                        	// attached in place of the more footer.
		                        	if(mDummyFooter == null) {
		    	                        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	                        mDummyFooter = (LinearLayout) inflater.inflate(R.layout.list_dummy_footer, null, false);
		                        	}
		                        	mTagListView.addFooterView(mDummyFooter);
		                        }
		                       
		                        
		                        // Size of this page after trimming, used later to turn a
		                        // thumbnail's page-relative position into an adapter position.
		                        mAddListItem = photos.size();
		                        int listType = msg.arg1;
		                        // 10: new list, 11: appended page
		                        if(listType == 10) {
		                    		// The total count is shown only for a new list; an appended
		                    		// page leaves the header as it was.
		                    		mTagPhotoCount.setText(mTagPhotos.getPhotos_count() + getString(R.string.tag_photo_count_msg));
		                    		mTagListAdapter.setPhotoList(photos);
		                    		mTagListAdapter.notifyDataSetChanged();
		                        } else if (listType == 11) {
		                        	mTagListAdapter.addTagList(photos);
		                        	mTagListAdapter.notifyDataSetChanged();
		                        	mIsMoreViewExist = false;
		                        }

		                	}  
		                	
		                	break; 
		                case PuddingSettings.DATA_UPDATE_FAIL: // error
		                	closeProgressDialog();
		                	hideMoreViewProgressBar();
		                	PuddingNetException pne = (PuddingNetException) msg.obj;
		                	// Passes the controller's exception to PuddingUtil with 0 as its
		                	// second argument.
		                	PuddingUtil.applyPuddingNetException(getApplicationContext(), 0, pne);		                	
		                	break;
		                // This case is keyed on msg.what. It is unrelated to the list type 11
		                // (TAG_LIST_MORE_TYPE) carried in arg1 by the DATA_UPDATE_SUCCESS case.
		                case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS: // thumbnail ready
		                	Bitmap bitmap = (Bitmap) msg.obj;
		                	int position = msg.arg1;
		                	// Shifts by the items that came before this page: with
		                	// mCurrentListSize 80 and mAddListItem 40, arg1 5 maps to item 45.
		                	position = position + (mCurrentListSize - mAddListItem);
		                	Photo photo = (Photo) mTagListAdapter.getItem(position);
		                	photo.setPhotoThumBitmap(bitmap);
		                	mTagListAdapter.notifyDataSetChanged();
		                	break;
		                default :
		                	// Any other message still closes the dialog and footer progress so the
		                	// screen does not stay locked.
		                	closeProgressDialog();
		                	hideMoreViewProgressBar();
		                	break;
		                }
		            } catch (Throwable t)  {
		            	Log.e("pudding.to.err", t.getMessage(), t);
		            }
	        	}
	        }
	 }  
	 
	 /**
	  * Estimates elements per second from the time between changes of the first visible item: 250
	  * ms per step gives 1 / 250 * 1000 = 4.0; a stop or state change resets the adapter's speed
	  * to 0.
	  */
	 private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		   	private int previousFirstVisibleItem = 0;
		    private long previousEventTime = 0;
		    private double speed = 0;
		    
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	
		    	if(previousFirstVisibleItem != firstVisibleItem) {
		    		long currTime = System.currentTimeMillis();
			    	long timeToScrollOneElement = currTime - previousEventTime;
			    	// The first change after creation measures from 0, so its speed is close to 0;
			    	// equal timestamps give infinity in double arithmetic rather than an
			    	// exception.
			    	speed = ((double) 1 / timeToScrollOneElement) * 1000;
			        previousFirstVisibleItem = firstVisibleItem;
			        previousEventTime = currTime;

			        mTagListAdapter.setScrollSpeed(speed);
			        Log.d("Speed", "Speed: " + speed + " elements/second");
		    	}	    		 
		    }

		    public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("Speed", "Speed: " + 0  + " elements/second");
				mTagListAdapter.setScrollSpeed(0);
		    } 
	 };
	 
	 /**
	  * Reset to false after an appended page is added.
	  */
	 boolean mIsMoreViewExist = false;
	 
	 /**
	  * Count of photos on the most recent page, set on each successful load.
	  */
	 int mAddListItem = 0;
	 
	 /**
	  * Adapter total read at the start of each TagHandler message.
	  */
	 int mCurrentListSize = 0;

	/**
	 * Footer that loads the next page; null until the first page with more than 40 items.
	 */
	LinearLayout mMoreView = null;

	RelativeLayout mMoreVewArea = null;

	/**
	 * Permanent first footer added in onCreate.
	 */
	LinearLayout mDummyMoreView = null;

	ProgressBar mMoreViewProgressBar = null;

	TextView mMoreTextView = null;
}
