/*
 * Shows the photos for a music tag under an artist header, loading them a page at a time into a
 * ListView through a "more" footer. onCreate reads the tag and search type from the intent, builds
 * the header and a placeholder footer, then calls refreshTagSearch, which creates a TagController
 * that reports back to TagHandler. On success TagHandler fills or extends TagListAdapter and swaps
 * in either a clickable more footer or a plain dummy footer. Clicking the more footer asks the
 * same controller for the page after the adapter's last photo id. Thumbnail-decoding messages are
 * mapped to adapter indexes using mCurrentListSize and mAddListItem, and the adapter's bitmaps are
 * recycled on the back key and in onDestroy.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.eltarix.pudding.adapter.AutoCompleteArrayAdapter;
import com.eltarix.pudding.adapter.TagListAdapter;
import com.eltarix.pudding.controller.AutoCompleteController;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.Photo;
import com.eltarix.pudding.data.TagPhotos;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageDownloader;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.AutoCompleteTokenizer;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.TopTitleMenu.OnTopTitleAreaClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicTagListActivity extends BaseActivity implements OnClickListener, OnScrollListener, OnEditorActionListener, OnTopTitleAreaClickListener {

	private static final PLog Log = new PLog("MusicTagListActivity");

	ListView mTagListView = null;
	TagListAdapter mTagListAdapter = null;
	
	TagPhotos mTagPhotos = null;
	TagController mTagController = null;
	
	String mSearchTag = "";
	/**
	 * Used when the intent carries no SEARCH_TYPE; it selects both the controller query and the
	 * TagListAdapter mode.
	 */
	int mSearchType = TagController.SEARCH_TYPE_TAG_LIST;
	
	RelativeLayout mSearchArea = null;
	RelativeLayout mSearchTitleArea = null;
	EditText mNewSearchTag = null;
	Button mSearchCancle = null;
	InputMethodManager mInputMethodManager = null;
	LinearLayout mTagListArea = null;
	
	TagHandler mTagHandler = null;
	
	TextView mSearchResultNone = null;
	
	//List scroll
	LinearLayout mDummyFooter = null;
	
	//auto complete
	AutoCompleteArrayAdapter mAutoCompleteArrayAdapter = null;
	AutoCompleteHandler mAutoCompleteHandler = null;
	AutoCompleteController mAutoCompleteController = null;
	AutoCompleteTokenizer mAutoCompleteTokenizer = null;
	
	List<String> atList = new ArrayList<String>();
	List<String> hashList = new ArrayList<String>();
	
	/**
	 * Used only as a set: keys are suggestion strings and the values are always empty strings, so
	 * a null get means the string is not yet known.
	 */
	Map mAtHashMap = new HashMap();
	Map mHashHashMap = new HashMap();
	
	AutoCompleteService mAutoCompleteService = null;
	
	/**
	 * Holds the artist photo's collapsed height, so toggleArtistPhoto can restore it after
	 * zooming.
	 */
	int mAutoMode = AutoCompleteArrayAdapter.AUTO_AT_MODE;
	
	LinearLayout mArtistInfoHeaderView = null;
	ImageView mArtistPhoto = null;
	TextView mArtistPhotoCount = null;
	TextView mArtistName = null;
	
	String mSearchFrom = "";
	int mArtistPhotoHeight = 0;
	
	//MoreView
	boolean mIsMoreViewExist = false;
	/**
	 * Number of photos in the most recently loaded page, after any extra "more" marker item has
	 * been dropped; used to translate decode positions.
	 */
	int mAddListItem = 0;
	/**
	 * Adapter total read at the start of each TagHandler message, before that message changes the
	 * list.
	 */
	int mCurrentListSize = 0;
	LinearLayout mMoreView = null;
	RelativeLayout mMoreVewArea = null;
	LinearLayout mDummyMoreView = null;
	ProgressBar mMoreViewProgressBar  = null;
	TextView mMoreTextView = null;
	
	/**
	 * True while the artist photo is shown at the enlarged fixed height.
	 */
	boolean mIsZoom = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.music_taglist_activity);

		mTagListArea = (LinearLayout)findViewById(R.id.ll_tagListArea);
		mSearchArea = (RelativeLayout)findViewById(R.id.rl_searchArea);
		mNewSearchTag = (EditText)findViewById(R.id.et_searchTag);
		mSearchCancle = (Button)findViewById(R.id.btn_searchCancle);
		mTagListView = (ListView)findViewById(R.id.lv_tagList);
		mSearchResultNone = (TextView)findViewById(R.id.tv_searchResultNone);
			
		mNewSearchTag.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		mArtistInfoHeaderView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.artist_info_header, null, false);

		mArtistPhoto  = (ImageView)mArtistInfoHeaderView.findViewById(R.id.iv_artistPhoto);
		mArtistPhotoCount  = (TextView)mArtistInfoHeaderView.findViewById(R.id.tv_photoCount);
		mArtistName = (TextView)mArtistInfoHeaderView.findViewById(R.id.tv_artistName);
		mArtistPhoto.setOnClickListener(this);
		mArtistName.setOnClickListener(this);
		
		//Width, Height Adjustment
		ViewGroup.LayoutParams lparam = mNewSearchTag.getLayoutParams();
		int wbefore = lparam.width;
		int hbefore = lparam.height;
		// The search field's layout width and height go through
		// PuddingUtil.getAdjustPixelFromPhysicalPixel and are written back before the first layout
		// pass.
		int wAdjustLength = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.width);
		int hAdjustLength = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.height); 
		lparam.width = wAdjustLength;
		lparam.height = hAdjustLength;
		mNewSearchTag.setLayoutParams(lparam);
		
		lparam = mArtistPhoto.getLayoutParams();
		wbefore = lparam.width;
		hbefore = lparam.height;
		// Only the photo height is adjusted; the width is FILL_PARENT, and the adjusted height is
		// kept for toggleArtistPhoto.
		hAdjustLength = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.height);
		mArtistPhotoHeight = hAdjustLength;
		FrameLayout.LayoutParams lparamPhoto = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, mArtistPhotoHeight);
		mArtistPhoto.setLayoutParams(lparamPhoto);
		
        Log.d("dheight","---->"+hAdjustLength);
		
        Intent intent = getIntent();
        
        if(intent != null){
        	// getStringExtra returns null for a missing extra, so the tag is normalised to an
        	// empty string below and mSearchFrom is null-checked before use.
        	mSearchTag = intent.getStringExtra("SEARCH_TAG");
        	mSearchType = intent.getIntExtra("SEARCH_TYPE", TagController.SEARCH_TYPE_TAG_LIST);
        	mSearchFrom = intent.getStringExtra("SEARCH_FROM");
        	
        	// Only the music search type replaces the artist-name text with the artist-info
        	// message.
        	if(mSearchType == TagController.SEARCH_TYPE_TAG_LIST_MUSIC){
        		
        		mArtistName.setText(getString(R.string.tag_music_artist_info_msg));
        	}
        }
        
        mSearchTag = (mSearchTag == null)?"":mSearchTag;
        
        super.setCurrentActivityClass(getClass());
        
        //set topTitleArea
        if(mSearchFrom != null && mSearchFrom.equals("SEARCH")){
        	
        	// Opened from search, the title area gets no listener, so onRightButtonClick is never
        	// called; otherwise this activity is the listener and the last flag is true.
        	super.setTopTitleMenu(mSearchTag, null, false, false);
        }
        else{
        	
        	super.setTopTitleMenu(mSearchTag, this, false, true);
        }
        
        //set bottomGnbArea
        super.setBottomGNB();
        
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                
		//Listview pref
        mTagListAdapter = new TagListAdapter(this, mSearchType);
		// The placeholder footer is attached before setAdapter because older ListView versions
		// reject footers added after an adapter is set. From then on the list always has one
		// footer, which is why TagHandler treats a count above one as a leftover more or dummy
		// footer.
		setDummyMoreView();
		mTagListView.addHeaderView(mArtistInfoHeaderView);
		mTagListView.addFooterView(mDummyMoreView);
		mTagListView.setAdapter(mTagListAdapter);
		mTagListView.setOnScrollListener(this);
		
		mNewSearchTag.setOnEditorActionListener(this);
		
		//handler
		mTagHandler = new TagHandler();
		refreshTagSearch();
		
		//KissMetrics 
		KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.MUSIC_TAG_PAGE, null);
	}
		
	/**
	 * Each refresh builds a new TagController for the current tag and type, so later more requests
	 * go to the controller from the latest refresh. The progress dialog opened here is closed by
	 * TagHandler on success, failure or any unknown message.
	 */
	private void refreshTagSearch() {
		
		openProgressDialog();
		mTagController = new TagController(mTagHandler, mSearchTag, mSearchType);
		mTagController.update();
		
		if(mTagListView != null){
			
			// Position 0 is the artist header, so this scrolls to the very top.
			mTagListView.setSelection(0);
		}
	}
	
	private void setDummyMoreView(){
		
		// Inflated once and reused; onCreate adds it as a footer only once.
		if(mDummyMoreView == null){
			
			mDummyMoreView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_more_view_dummy_footer, null, false); 
		}
	}
	
	private void setMoreView(){
		
		// Inflated once and then removed and re-added as a footer for each loaded page, keeping
		// its child views and listener.
		if(mMoreView == null){
			
			mMoreView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_more_view_footer, null, false);
			mMoreViewProgressBar = (ProgressBar)mMoreView.findViewById(R.id.pb_moreViewProgress);
			mMoreVewArea         = (RelativeLayout)mMoreView.findViewById(R.id.rl_moreViweFooterArea);
			mMoreTextView        = (TextView)mMoreView.findViewById(R.id.tv_listMoreViewText);
		}
	}
	
	private void showMoreViewProgressBar(){
		
		if(mMoreView != null){
			
			// Disabling clicks while a page loads stops a second updateMore call for the same last
			// photo id; hideMoreViewProgressBar turns them back on.
			mMoreView.setClickable(false);
		}
		
		if(mMoreViewProgressBar != null){
			
			// The text view is set together with the progress bar in setMoreView, so a non-null
			// progress bar implies a non-null text view.
			mMoreTextView.setVisibility(View.GONE);
			mMoreViewProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideMoreViewProgressBar(){
		
		if(mMoreView != null){
			
			mMoreView.setClickable(true);
		}
		
		if(mMoreViewProgressBar != null){
			
			mMoreTextView.setVisibility(View.VISIBLE);
			mMoreViewProgressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		
		super.onPause();
	}
	
	private void showSearchArea(){
		
		mSearchTitleArea.setVisibility(View.GONE);
		
		if(mSearchArea.getVisibility() == View.GONE){
			mSearchArea.setVisibility(View.VISIBLE);
		}
		
		mSearchCancle.setOnClickListener(this);
		mNewSearchTag.requestFocus();
		
        mInputMethodManager.showSoftInput(mNewSearchTag, InputMethodManager.SHOW_FORCED);
	}
	
	private void goTagSearch(){
		
		// The search screen is always started with an empty SEARCH_TAG; only the search type is
		// carried over.
		Intent intent = new Intent(getApplicationContext(), TagArtistSearchAcitivity.class);
		intent.putExtra("SEARCH_TAG", "");
		intent.putExtra("SEARCH_TYPE", mSearchType);
		startActivity(intent);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		switch (actionId) {
		
		case EditorInfo.IME_ACTION_SEARCH:
			
			// An empty query only shows an alert, and the keyboard stays open.
			if(mNewSearchTag.getText().length() == 0){
				
				MessageUtil.AlertShowYes(this, getString(R.string.tag_search_tag_value_none), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				break;
			}
			
	        mInputMethodManager.hideSoftInputFromWindow(MusicTagListActivity.this.getCurrentFocus().getWindowToken(), 0);
	        
			goTagSearch();
			
	        break;

		default:
			
			break;
		}
	
		// Returning false lets the editor's default handling of the action still run.
		return false;
	}

	@Override
	public void onLeftButtonClick(View view) {
	}
	
	@Override
	public void onRightButtonClick(View view) {
		
		goTagSearch();
		
		//KissMetrics
		KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.MUSIC_TAG_PAGE_SEARCH_EVENT, null);
	}
	
	private void toggleArtistPhoto(){
		
		if(mIsZoom){
			
			mArtistPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FrameLayout.LayoutParams lparamPhoto = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, mArtistPhotoHeight);
			mArtistPhoto.setLayoutParams(lparamPhoto);
			
			mIsZoom = false;
		}
		else{
			
			// The enlarged height depends only on device width: 1080 gives 720 and 600 gives 480.
			// FIT_XY stretches the image to that box, while the collapsed state crops to
			// mArtistPhotoHeight.
			int lheight = 720;
			mArtistPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			
			if(PuddingSettings.getDeviceWidth() >= 720) {
				
				lheight = 720;
			}
			else {
				
				lheight = 480;
			}

			FrameLayout.LayoutParams lparamPhoto = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, lheight);
			mArtistPhoto.setLayoutParams(lparamPhoto);
			
			mIsZoom = true;
		}
	}

	@Override
	public void onClick(View v) {
		
		int action = v.getId();
		
		switch(action){
		case R.id.btn_searchCancle:
	        mInputMethodManager.hideSoftInputFromWindow(MusicTagListActivity.this.getCurrentFocus().getWindowToken(), 0);
	        // showRightAction is inherited from BaseActivity; the keyboard is hidden first, using
	        // the window token of the focused view.
	        showRightAction();
			break;
		case R.id.iv_artistPhoto:
			toggleArtistPhoto();
			break;
		case R.id.tv_artistName:
			
			Intent intent = new Intent(getApplicationContext(), MusicArtistDetailActivity.class);
			// The detail screen receives the same tag string that this list was loaded with.
			intent.putExtra("SEARCH_TAG", mSearchTag);
			startActivity(intent);

			break;
		default:
			break;
		}
	}

	//scroll
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int newScrollState) {
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	//option Menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
	
		// The menu is cleared before each display, so the two items are not added again every time
		// it opens.
		menu.clear();
		menu.add(Menu.NONE, PuddingSettings.OPTION_MENU_REFRESH, Menu.NONE, getString(R.string.option_menu_refresh)).setIcon(R.drawable.optionm_refresh);
		menu.add(Menu.NONE, PuddingSettings.OPTION_MENU_TOP, Menu.NONE, getString(R.string.option_menu_top)).setIcon(R.drawable.optionm_top);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		int id = item.getItemId();
		
		switch(id){
		case PuddingSettings.OPTION_MENU_REFRESH:
			// A refresh starts a new first-page load; its success message replaces the list
			// instead of appending to it.
			refreshTagSearch();
			break;
		case PuddingSettings.OPTION_MENU_TOP:
			
			if(mTagListView != null){
			
				mTagListView.setSelection(0);
			}
				
			break;
		default:
			break;
		}
		
		// Both handled ids still fall through to the base class.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			if(mTagListAdapter != null){
				
				// Bitmaps are recycled before super handles the key and the activity finishes;
				// onDestroy recycles again for exits that do not come through the back key.
				mTagListAdapter.recycleAll();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy(){
		
		if(mTagListAdapter != null){
			
			mTagListAdapter.recycleAll();
		}
		
		super.onDestroy();
	}
	
	private class AutoCompleteHandler extends Handler{
		
		@Override
	    public void handleMessage(Message msg) {
			
			// Suggestions loaded from the local list are recorded in mAtHashMap or mHashHashMap.
			// Server suggestions are put at the front of the adapter only when they are missing
			// from that map, which avoids duplicating entries from the local list. Any failure
			// while handling a message is swallowed.
			if(mAutoCompleteArrayAdapter != null){
				
				try{
					
					switch(msg.what){
					case AutoCompleteController.LOAD_AT_LIST_ACTION:
						
						List<String> atList = (List<String>)msg.obj;
						
						if(atList != null && atList.size() > 0){
							
							Log.d("auto","load hash db list=>"+atList);
							
							mAutoCompleteArrayAdapter.setAtList(atList);
							
							//at
							for(String value:atList){
								
								mAtHashMap.put(value, "");
							}
						}
						
						break;
						
					case AutoCompleteController.INSERT_AT_ACTION:
						
						List<String> atServerList = (List<String>)msg.obj;
						
						if(atServerList != null && atServerList.size() != 0){
						
							for(String value:atServerList){
								
								if(mAtHashMap.get(value) == null){
									
									mAutoCompleteArrayAdapter.addAtFirst(value);
								}
							}
						}
						
						break;
					case AutoCompleteController.INSERT_HASH_ACTION:
						
						List<String> hashServerList = (List<String>)msg.obj;
						
						if(hashServerList != null && hashServerList.size() != 0){
						
							for(String value:hashServerList){
								
								if(mHashHashMap.get(value) == null){
									
									mAutoCompleteArrayAdapter.addHashFirst(value);
								}
							}
						}
						
						break;
					case AutoCompleteController.LOAD_HASH_LIST_ACTION:
						
						List<String> hashList = (List<String>)msg.obj;
						
						if(hashList != null && hashList.size() > 0){
							
							Log.d("auto","load hash db list=>"+hashList);
							
							mAutoCompleteArrayAdapter.setHashList(hashList);
							
							//hash
							for(String value:hashList){
								
								mHashHashMap.put(value, "");
							}
						}
						
						break;
					}
				}
				catch(Throwable t){}
			}
	    }
	}
	
	/**
	 * Created with the no-argument Handler constructor in onCreate, so it runs on the UI thread
	 * and can touch views directly. Every message is ignored once the adapter is null, and any
	 * Throwable is logged instead of being rethrown.
	 */
	public class TagHandler extends Handler{
		
		@Override
	    public void handleMessage(Message msg) {
			
			if(mTagListAdapter != null){
				
				try{
				
					int what = msg.what;
					
					mCurrentListSize = mTagListAdapter.getTagListTotalCount();
					
					switch(what){
					case PuddingSettings.DATA_UPDATE_FAIL:
						
						closeProgressDialog();
						hideMoreViewProgressBar();
						// For a failure message, obj is expected to carry the PuddingNetException.
						PuddingNetException pne = (PuddingNetException) msg.obj;
						PuddingUtil.applyPuddingNetException(getApplicationContext(), 0, pne);
	
						break;
					case PuddingSettings.DATA_UPDATE_SUCCESS:
						
						closeProgressDialog();
						hideMoreViewProgressBar();
						mTagPhotos = (TagPhotos)msg.obj;
						
						String artistPhotoUrl = mTagPhotos.getImage_url();
						
				        if(artistPhotoUrl  != null && artistPhotoUrl.length() > 0){
				        	
				        	// The header image loads asynchronously into mArtistPhoto, with the
				        	// bundled artist-profile drawable passed as the default bitmap.
				        	ImageDownloader imageDownloader = new ImageDownloader(
							getApplicationContext(), 5, BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.music_artist_profile));
							imageDownloader.download(artistPhotoUrl, mArtistPhoto);
				        }
				        
				        //remove more
						if(mTagListView.getFooterViewsCount() > 1){
							
							mTagListView.removeFooterView(mMoreView);
							mTagListView.removeFooterView(mDummyFooter);
						}
				        
						if(mTagPhotos == null){
							
							mTagListAdapter.setPhotoList(new ArrayList<Photo>());
							mTagListAdapter.notifyDataSetChanged();
							
							mSearchResultNone.setVisibility(View.VISIBLE);
							
							break;
						}
						
						List<Photo> photos = mTagPhotos.getPhotos();
					
						if(photos != null && photos.size() != 0){
							
							mSearchResultNone.setVisibility(View.GONE);
							
							//more flag
							int listCount = photos.size();

							// A page longer than LIST_COUNT_PER_PAGE only signals that more data
							// exists. For example, with a page size of 20, 21 photos arrive, the
							// 21st is dropped, 20 are shown and the more footer is attached.
							if(listCount > TagController.LIST_COUNT_PER_PAGE){
								
								photos.remove(listCount-1);
								mAddListItem = listCount-1;
								
								setMoreView();
								
								mTagListView.addFooterView(mMoreView);
								
								// A new listener replaces the previous one on the reused footer.
								// Paging is keyed on the adapter's last photo id rather than an
								// offset.
								mMoreView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										showMoreViewProgressBar();
										
										Log.d("mTagListAdapter.getLastPhotoId()=>"+mTagListAdapter.getLastPhotoId());
										
										mTagController.updateMore(mTagListAdapter.getLastPhotoId());
									}
								});
							}
							else{
								
								// When there is no next page, a plain footer takes the more
								// footer's place and is inflated only once.
								if(mDummyFooter == null){
	        						LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        						mDummyFooter = (LinearLayout) inflater.inflate(R.layout.list_dummy_footer, null, false); 
	        					}
	        					
								mTagListView.addFooterView(mDummyFooter);
							}
							
							mAddListItem = photos.size();
							
							int listType = msg.arg1;
							
							// arg1 chooses the mode: the default type replaces the list and
							// updates the photo-count text, while the more type appends to the
							// existing list.
							if(listType == TagController.TAG_LIST_DEFAULT_TYPE){
								
				            	mArtistPhotoCount.setText(mTagPhotos.getPhotos_count()+getString(R.string.tag_photo_count_msg));
							
								mTagListAdapter.setPhotoList(photos);
					        	
					        	mTagListAdapter.notifyDataSetChanged();
					        	
							}
				            else if(listType == TagController.TAG_LIST_MORE_TYPE){
				        		
				        		mTagListAdapter.addTagList(photos);
				            	mTagListAdapter.notifyDataSetChanged();
				            	
				            	mIsMoreViewExist = false;
				            }
						}
						else{
							
							mTagListAdapter.setPhotoList(new ArrayList<Photo>());
				        	
				        	mTagListAdapter.notifyDataSetChanged();
							
							mSearchResultNone.setVisibility(View.VISIBLE);
						}
						
						break;
					case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:
						
						Bitmap bm = (Bitmap)msg.obj;
						
						int position = msg.arg1;
						
						// Decode positions are relative to the most recently loaded page. For
						// example, if the adapter holds 40 photos and the last page added 20, arg1
						// 5 maps to 5 + 40 - 20 = 25.
						int realPosition = position + mCurrentListSize - mAddListItem;
						
						Photo photo = (Photo)mTagListAdapter.getItem(realPosition);
						// The decoded bitmap is stored on the Photo itself, and the redraw below
						// picks it up.
						photo.setPhotoThumBitmap(bm);
						
						mTagListAdapter.notifyDataSetChanged();
						
						break;
						
					default:
						// Unknown messages still end any loading state, so neither the dialog nor
						// the more spinner is left showing.
						closeProgressDialog();
						hideMoreViewProgressBar();
						break;
					}
				}
				catch(Throwable t){
					Log.e("pudding.to.err",t.getMessage(),t);
				}
			}
		}
	}
}
