/*
 * Lets the user pick or type a user name (@ mode) or a tag (# mode) and hands the choice back to
 * the launching screen as an activity result. onCreate reads the mode, the origin and an optional
 * preloaded list from the intent, builds the adapter for that mode and asks AutoCompleteController
 * to load candidates. The controller's replies arrive on AutoCompleteHandler, which fills the
 * adapter and the lookup maps. Each text change reruns the adapter's filter. Every exit (input
 * button, keyboard Done, list tap, Back) finishes with RESULT_OK and an intent holding AUTO_MODE,
 * AUTO_TEXT and the adapter's current list under AUTO_LIST.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.eltarix.pudding.util.AutoCompleteTokenizer;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The raw Map fields and the raw ArrayList casts used when putting lists into result intents are
 * what need these suppressions.
 */
@SuppressWarnings({
		"unchecked", "rawtypes"
})
public class AutoCompleteSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

	private static final PLog Log = new PLog("AutoCompleteSearchActivity");

	// Value of the AUTO_FROM extra: COMMENT caps typed input at 199 characters, and any other
	// origin caps it at 999.
	public static final String AUTO_FROM_CAPTION = "CAPTION";
	public static final String AUTO_FROM_COMMENT = "COMMENT";

	ListView mTagSearchView = null;
	TagSearchAdapter mTagSearchAdapter = null;
	List<Tag> mTagList = null;
	TagController mTagController = null;
	String mSearchTag = "";
	int mSearchType = 1;
	RelativeLayout mSearchArea = null;
	EditText mNewSearchTag = null;
	Button mSearchInput = null;
	InputMethodManager mInputMethodManager = null;
	TextView mSearchResultNone = null;
	AutoCompleteArrayAdapter mAutoCompleteArrayAdapter = null;
	AutoCompleteHandler mAutoCompleteHandler = null;
	AutoCompleteController mAutoCompleteController = null;
	AutoCompleteTokenizer mAutoCompleteTokenizer = null;

	List<String> atList = new ArrayList<String>();
	List<String> hashList = new ArrayList<String>();

	// Keys are the names from the initial load, and every value is an empty string. The map is
	// used only for membership tests, so INSERT_AT_ACTION skips names the adapter already holds
	// from that load.
	Map mAtHashMap = new HashMap();
	Map mHashHashMap = new HashMap();

	AutoCompleteService mAutoCompleteService = null;

    // 1 = user name (@) mode, 2 = tag (#) mode
    int mAutoMode = AutoCompleteArrayAdapter.AUTO_AT_MODE;
    // Stays COMMENT unless the intent carries a non-null AUTO_FROM.
    String mAutoFrom = AUTO_FROM_COMMENT;
    // List received as AUTO_LIST. When it is non-empty, the controller loads from it instead of
    // doing its default load.
    List mAutoList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.autocompletesearch_activity);

		mSearchArea = (RelativeLayout) findViewById(R.id.rl_searchArea);

        mNewSearchTag = (EditText) findViewById(R.id.et_searchTag);
        mNewSearchTag.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mNewSearchTag.setOnEditorActionListener(this);

        ViewGroup.LayoutParams lparam = mNewSearchTag.getLayoutParams();

        int width = lparam.width;
        int height = lparam.height;

        // The layout-declared size is converted through PuddingUtil. The edited params are then
        // set back on the view so the new size takes effect.
        int adjustedWidth = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(),lparam.width);
        int adjustedHeight = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(),lparam.height);

        lparam.width = adjustedWidth;
        lparam.height = adjustedHeight;

        mNewSearchTag.setLayoutParams(lparam);

        mSearchInput = (Button) findViewById(R.id.btn_searchInput);
        mSearchInput.setOnClickListener(this);

		mTagSearchView = (ListView) findViewById(R.id.lv_tagSearch);

		Intent intent = getIntent();

		if (intent != null) {
			// Falls back to @ mode when the intent has no AUTO_MODE extra.
			mAutoMode = intent.getIntExtra("AUTO_MODE",AutoCompleteArrayAdapter.AUTO_AT_MODE);
            String autoFrom = intent.getStringExtra("AUTO_FROM");
            if ( autoFrom != null ) {
                mAutoFrom = autoFrom;
            }

            mAutoList = intent.getStringArrayListExtra("AUTO_LIST");
		}

		String titleMenuName = "";

		if ( mAutoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE ) {
			titleMenuName = getString(R.string.auto_text_username);
			mNewSearchTag.setHint(getString(R.string.auto_text_username_hint));
		}
		else {
			titleMenuName = getString(R.string.auto_text_tag);
			mNewSearchTag.setHint(getString(R.string.auto_text_tag_hint));
		}


		super.setCurrentActivityClass(this.getClass());
		super.setTopTitleMenu(titleMenuName,null);

		// The adapter is given only the list for the current mode. Both lists are still empty here
		// and are filled later by the handler via setAtList or setHashList.
		if ( mAutoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE ) {
			mAutoCompleteArrayAdapter = new AutoCompleteArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,AutoCompleteArrayAdapter.AUTO_AT_MODE,atList,mTagSearchView);
		}
		else {
			mAutoCompleteArrayAdapter = new AutoCompleteArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,AutoCompleteArrayAdapter.AUTO_HASH_MODE,hashList,mTagSearchView);
		}

		mTagSearchView.setAdapter(mAutoCompleteArrayAdapter);

		AutoCompleteSearchActivity.OnListItemClickListener onListItemClickListener = new OnListItemClickListener();
		mAutoCompleteArrayAdapter.setOnListItemClickListener(onListItemClickListener);

		mNewSearchTag.addTextChangedListener(this);
		mNewSearchTag.setOnClickListener(this);

		mAutoCompleteHandler = new AutoCompleteHandler();
		mAutoCompleteController = new AutoCompleteController(getApplicationContext(),mAutoCompleteHandler);

		// Loading is asynchronous: the result comes back to AutoCompleteHandler as
		// LOAD_AT_LIST_ACTION or LOAD_HASH_LIST_ACTION.
		if ( mAutoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE ) {

            if ( mAutoList != null && mAutoList.size() > 0) {
                mAutoCompleteController.loadAtList(mAutoList);
            }
            else {
                mAutoCompleteController.loadAtList();
            }
		}
		else {
            if ( mAutoList != null && mAutoList.size() > 0) {
                mAutoCompleteController.loadHashList(mAutoList);
            }
            else {
                mAutoCompleteController.loadHashList();
            }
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

    // Wraps the typed text in the mode's marker plus a trailing space. In @ mode, empty text
    // returns "@" and "bob" returns "@bob ". In # mode, "cat" returns "#cat ".
    private void goInput() {

        String autoText = mNewSearchTag.getText().toString();

        Intent i = new Intent();

        i.putExtra("AUTO_MODE",mAutoMode);

        if ( mAutoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE ) {

            if ( autoText == null || autoText.length() == 0 ) {
                autoText = "@";
            }
            else {
                autoText = "@" + autoText + " ";
            }

            i.putExtra("AUTO_TEXT",autoText);
            // AUTO_LIST is the same key onCreate reads, so passing this list back on the next
            // launch preloads the adapter without the default load.
            i.putStringArrayListExtra("AUTO_LIST",(ArrayList)mAutoCompleteArrayAdapter.getAtList());
        }
        else {

            if ( autoText == null || autoText.length() == 0 ) {
                autoText = "#";
            }
            else {
                autoText = "#" + autoText + " ";
            }

            i.putExtra("AUTO_TEXT",autoText);
            i.putStringArrayListExtra("AUTO_LIST",(ArrayList)mAutoCompleteArrayAdapter.getHashList());
        }

        setResult(RESULT_OK,i);

        finish();
    }

	@Override
	public void onClick(View v) {
		int action = v.getId();

		switch (action) {
			case R.id.et_searchTag:
				if ( mAutoCompleteArrayAdapter != null ) {

					// Tapping an empty field reruns the adapter's filter with an empty constraint
					// and refreshes the list.
					if ( mNewSearchTag.getText().length() == 0 ) {
						AutoCompleteArrayAdapter.AutoCompleteArrayFilter filter = (AutoCompleteArrayAdapter.AutoCompleteArrayFilter)mAutoCompleteArrayAdapter.getFilter();
						filter.filter("", null);
						mAutoCompleteArrayAdapter.notifyDataSetChanged();
					}
				}
				break;
            case R.id.btn_searchInput:

                goInput();
                break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK as well, with an empty AUTO_TEXT, so the caller still receives
		// the current candidate list. finish runs before super.onBackPressed.
		mNewSearchTag.getText();

        Intent i = new Intent();

        i.putExtra("AUTO_MODE",mAutoMode);

        if ( mAutoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE ) {
            i.putExtra("AUTO_TEXT","");
            i.putStringArrayListExtra("AUTO_LIST",(ArrayList)mAutoCompleteArrayAdapter.getAtList());
        }
        else {
            i.putExtra("AUTO_TEXT","");
            i.putStringArrayListExtra("AUTO_LIST",(ArrayList)mAutoCompleteArrayAdapter.getHashList());
        }

        setResult(RESULT_OK,i);

        finish();

		super.onBackPressed();
	}

	@Override
	public void afterTextChanged(Editable editable) {

		// The cap is installed only once the limit is reached. Example: typing the 199th character
		// of a comment installs LengthFilter(199) and shows the limit toast. A further change at
		// that length shows the toast again.
		int length = editable.length();

		if ( mAutoFrom.equals(AUTO_FROM_COMMENT) ) {
			if ( length >= 199 ) {
				mNewSearchTag.setFilters(new InputFilter[]{new InputFilter.LengthFilter(199)});
				MessageUtil.PhotoSNSToastShort(getApplicationContext(), getString(R.string.comment_write_limit));
			}
		}
		else {
			if ( length >= 999 ) {
				mNewSearchTag.setFilters(new InputFilter[]{new InputFilter.LengthFilter(999)});
				String showMsg = getString(R.string.auto_text_tag_limit);
				showMsg = StringUtil.getMsgformat(showMsg,String.valueOf(1000));
				MessageUtil.PhotoSNSToastShort(getApplicationContext(), showMsg);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// enoughToFilter always returns true, so every text change runs the filter.
		if (enoughToFilter()) {
			performFiltering(mNewSearchTag.getText());
		}

	}

	// Builds the filter constraint from the field. In # mode, any non-empty text that lacks a
	// leading '#' is prefixed with one, so "cat" filters as "#cat". In @ mode the prefix is added
	// only from two characters on: "a" filters as "a" and "ab" as "@ab". When the field itself
	// starts with the marker, that first character is dropped, so "#cat" filters as "cat".
	private void performFiltering(CharSequence text) {

		char curChar;

		if ( mAutoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE ) {
			curChar = '@';
		}
		else {
			curChar = '#';
		}

		if ( mAutoMode == AutoCompleteArrayAdapter.AUTO_HASH_MODE ) {
			if ( mNewSearchTag.getText().length() > 0 &&
                    mNewSearchTag.getText().charAt(0) != curChar ) {
				text = String.valueOf(curChar) + text;
			}
		}
		else {
			if ( mNewSearchTag.getText().length() > 1 &&
                    mNewSearchTag.getText().charAt(0) != curChar ) {
				text = String.valueOf(curChar) + text;
			}
		}

		// An empty field filters with the empty text unchanged.
		if ( mNewSearchTag.getText().length() == 0 ) {
			mAutoCompleteArrayAdapter.getFilter().filter(text);
		}

		if ( mNewSearchTag.getText().length() > 0 ) {
			if (  mNewSearchTag.getText().charAt(0) == curChar ) {
				text = text.subSequence(1,text.length());
			}

			mAutoCompleteArrayAdapter.getFilter().filter(text);
		}
	}

	private boolean enoughToFilter() {
		return true;
	}

	// The keyboard Done action submits the same way the input button does. Returning false leaves
	// the event unconsumed for the editor's own handling.
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:

                goInput();

				break;
			default:
				break;
		}

		return false;
	}

	// Created without a Looper argument in onCreate, so its messages are handled on the UI thread,
	// where adapter updates are made. Messages are ignored while the adapter is null, and any
	// exception thrown inside is swallowed.
	private class AutoCompleteHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			List<String> list = null;

			if ( mAutoCompleteArrayAdapter != null ) {
				try {
					switch (msg.what) {
						// initial user name list loaded
						case AutoCompleteController.LOAD_AT_LIST_ACTION:
							// The initial list replaces the adapter's list, and each name is
							// recorded in mAtHashMap. Filtering with "" then repopulates the view.
							list = (List<String>)msg.obj;

							if ( list != null && list.size() > 0 ) {
								Log.d("auto","load hash db list=>" + list);
								mAutoCompleteArrayAdapter.setAtList(list);

								for ( String token : list ) {
									mAtHashMap.put(token,"");
								}

								AutoCompleteArrayAdapter.AutoCompleteArrayFilter filter = (AutoCompleteArrayAdapter.AutoCompleteArrayFilter)mAutoCompleteArrayAdapter.getFilter();
								filter.filter("", null);
							}
							break;
						// user names to add in front
						case AutoCompleteController.INSERT_AT_ACTION:

							// Each new name goes to the front only if it was absent from the
							// initial load. Names added here are not recorded in mAtHashMap.
							list = (List<String>)msg.obj;

							if ( list!= null && list.size() != 0 ) {
								for ( String token : list ) {

									if ( mAtHashMap.get(token) == null ) {
										mAutoCompleteArrayAdapter.addAtFirst(token);
									}
								}
							}
							break;
						// tags to add in front
						case AutoCompleteController.INSERT_HASH_ACTION:

							// Same rule as INSERT_AT_ACTION, checked against mHashHashMap.
							list = (List<String>)msg.obj;

							if ( list!= null && list.size() != 0 ) {
								for ( String token : list ) {

									if ( mHashHashMap.get(token) == null ) {

										mAutoCompleteArrayAdapter.addHashFirst(token);
									}
								}
							}
							break;
						// initial tag list loaded
						case AutoCompleteController.LOAD_HASH_LIST_ACTION:

							// Mirrors LOAD_AT_LIST_ACTION for tags, recording each one in
							// mHashHashMap.
							list = (List<String>) msg.obj;

							if (list != null && list.size() > 0) {
								Log.d("auto","load hash db list=>" + list);
								mAutoCompleteArrayAdapter.setHashList(list);

								for ( String token : list ) {
									mHashHashMap.put(token,"");
								}

								AutoCompleteArrayAdapter.AutoCompleteArrayFilter filter = (AutoCompleteArrayAdapter.AutoCompleteArrayFilter)mAutoCompleteArrayAdapter.getFilter();
								filter.filter("", null);
							}

							break;
					}

				} catch (Throwable e) {

				}
			}
		}
	}

	// A list tap returns the clicked string wrapped in the marker plus a trailing space. Clicking
	// "bob" in @ mode returns "@bob ", together with the adapter's current list under AUTO_LIST.
	public class OnListItemClickListener implements AutoCompleteArrayAdapter.OnListItemClickListener {

		@Override
		public void onListItemClick(int position ,String clickString) {

            mNewSearchTag.getText();

            Intent i = new Intent();

            i.putExtra("AUTO_MODE",mAutoMode);

            if ( mAutoMode == AutoCompleteArrayAdapter.AUTO_AT_MODE ) {

                i.putExtra("AUTO_TEXT","@" + clickString + " ");
                i.putStringArrayListExtra("AUTO_LIST",(ArrayList)mAutoCompleteArrayAdapter.getAtList());
            }
            else {

                i.putExtra("AUTO_TEXT","#" + clickString + " ");
                i.putStringArrayListExtra("AUTO_LIST",(ArrayList)mAutoCompleteArrayAdapter.getHashList());
            }

            setResult(RESULT_OK,i);

            finish();
		}
	}
}
