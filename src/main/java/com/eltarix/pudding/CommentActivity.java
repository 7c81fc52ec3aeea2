/*
 * Shows the comments of one photo and lets the user post, retry and delete comments, with
 * @-mention suggestions while typing. onCreate reads the photo id, owner id, mode, timeline
 * comment JSON and count from the launching intent, fills the list adapter, and wires the buttons.
 * Writes, deletes and paging go through UserCommentController, whose results come back as messages
 * to CommentHandler on the main thread. A new comment is shown at once with write state 1, then
 * set to 2 on success or -1 on failure, and a failed row can be resent by its action click.
 * AutoCompleteController reports mention lists to AutoCompleteHandler, which fills the dropdown
 * adapter. On Back, mTimeLineCommentList is turned back into JSON and sent with the count to the
 * screen named in FROM_ACTIVITY.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.adapter.AutoCompleteArrayAdapter;
import com.eltarix.pudding.adapter.UserCommentListAdapter;
import com.eltarix.pudding.controller.AutoCompleteController;
import com.eltarix.pudding.controller.UserCommentController;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.User;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.util.AutoCompleteTokenizer;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * setTopTitleMenu, setCurrentActivityClass and closeProgressDialog are not defined here and come
 * from BaseActivity.
 */
public class CommentActivity extends BaseActivity {
	private static final PLog Log = new PLog("CommentActivity");
	
	/**
	 * Values of the COMMENT_MODE extra; WRITE pre-fills any reply name and opens the keyboard in
	 * showSoftKeyboard, and VIEW does neither.
	 */
	public static final String COMMENT_MODE_VIEW = "VIEW";
	public static final String COMMENT_MODE_WRITE = "WRITE";
	
    ListView mCommentListView = null;
    UserCommentListAdapter mUserCommentListAdapter = null;
    List<Comment> mCommentList = null;
    UserCommentController mUserCommentController = null;
    Button mCommentVerify = null;
    RelativeLayout mCommentInputArea = null;
	MultiAutoCompleteTextView mCommentText = null;
    Handler mCommentHandler;
    /**
     * Owner of the photo and the photo itself; each is 0 when the intent carries no such extra.
     */
    long mCommentUserId = 0;
    long mCommentPhotoId = 0;
    String mCommentMode = COMMENT_MODE_VIEW;
    /**
     * Once the text reaches this many characters, afterTextChanged installs a LengthFilter of the
     * same size and shows a toast.
     */
    public static final int MAX_COMMENT_LENGTH = 200;
    /**
     * Raw comment JSON passed in by the timeline screen; showUserComment parses it into
     * mTimeLineCommentList.
     */
    String mCommentJson = "";
    String mCommentJsonResult;
    /**
     * Starts from the COMMENT_COUNT extra, goes up on each write success and down on each delete
     * click, and is returned on Back.
     */
    int mCommentCount = 0;
    String mFromActivity;
    /**
     * Is -1 when CURRENT_POSITION is absent, and in that case Back returns no result to any
     * timeline screen.
     */
    int mCurrentPosition;
    String mUserId = "";
    /**
     * Mirror of the comments for the calling timeline: seeded from the JSON, appended on each
     * write success, pruned on delete, and serialized on Back.
     */
    List<Comment> mTimeLineCommentList = null;
    
    InputMethodManager mInputMethodManager = null;
    
    AutoCompleteArrayAdapter mAutoCompleteArrayAdapter = null;
    AutoCompleteHandler mAutoCompleteHandler = null; 
    AutoCompleteController mAutoCompleteController = null;
	AutoCompleteTokenizer mAutoCompleteTokenizer = null;
    
	List<String> atList = new ArrayList<String>();
	String atFilePath = PuddingSettings.CACHE_ROOT_DIR + "/atList.at";
	
	/**
	 * Used as a set of names already in the suggestion list; the values are always empty strings
	 * and only key presence is checked.
	 */
	Map mAtHashMap = new HashMap();
	
	AutoCompleteService mAutoCompleteService = null;
    //recomment 변수
    String mReplyTo;
    long mReplyToId;
    ImageView mReplyBtn = null;
    /**
     * True while the text length is at or over MAX_COMMENT_LENGTH, which stops the reply button
     * from opening the mention search.
     */
    boolean isOverWriteComment = false;
    /**
     * Set when a write fails with exception code 412.
     */
    boolean mIsContinuousCommentLimit = false;
	/**
	 * Send lock: set when a comment is submitted and cleared 1.5 seconds after the write succeeds
	 * or fails, so the verify button ignores clicks meanwhile.
	 */
	boolean mIsCommentWriting = false;
	long mCurrentClickTime = 0;
	
	boolean mIsMoreViewExist = false;
	
	/**
	 * Number of comments in the last page received, after any extra probe item is dropped.
	 */
	int mAddListItem = 0;
	int mCurrentListSize = 0;
	
    /**
     * Inflated once by setMoreView and added as the list header, so the ListView position of each
     * comment is its adapter position plus one.
     */
    LinearLayout mMoreView = null;
	LinearLayout mDummyMoreView = null;
	
	/**
	 * Children of mMoreView: the area stays hidden until a page reports older comments, and the
	 * progress bar and text swap while a page loads.
	 */
	ProgressBar mMoreViewProgressBar = null;
	RelativeLayout mMoreViewArea = null;
	TextView mMoreTextView = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.user_comment_activity);
        setCurrentActivityClass(getClass());

        setTopTitleMenu();

        mAutoCompleteService = new AutoCompleteService(getApplicationContext());
        
        mCommentListView = (ListView) findViewById(R.id.lv_userCommentList);
        
        mCommentInputArea = (RelativeLayout) findViewById(R.id.rl_commentInput);
        mCommentText = (MultiAutoCompleteTextView) findViewById(R.id.et_commentInput);
        
        ViewGroup.LayoutParams lparam =mCommentText.getLayoutParams();
        int width = lparam.width;
        int height = lparam.height;
        Log.d("cWidth", "pre width=>"+width);
        // The declared layout width of the input is passed through
        // getAdjustPixelFromPhysicalPixel, and at 140 only that adjusted width is written back.
        width = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.width);
        height = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), lparam.height);
        
        Log.d("cWidth", "post width=>"+width);
        
        lparam.width = width;

        mCommentText.setLayoutParams(lparam);
        
        mCommentVerify = (Button) findViewById(R.id.btn_commentVerify);
		mReplyBtn = (ImageView) findViewById(R.id.bt_atReplyTag);
        // Opens the mention search screen in @ mode, but not once the comment has reached its
        // length limit.
        mReplyBtn.setOnClickListener(new Button.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		if(!isOverWriteComment) {
        			appendAutoMode(AutoCompleteArrayAdapter.AUTO_AT_MODE);
        		}
			}
		});
		
        // 뷰 모드와 라이트 모드로 구분
        Intent intent = getIntent();
        // Missing extras fall back to null strings, -1 for the position and 0 for ids and count.
        if(intent != null) {
            mFromActivity = intent.getStringExtra("FROM_ACTIVITY");
        	mCommentMode = intent.getStringExtra("COMMENT_MODE");
        	mCurrentPosition = intent.getIntExtra("CURRENT_POSITION", -1);
        	mReplyTo = intent.getStringExtra("REPLY_TO");
            mCommentUserId = intent.getLongExtra("COMMENT_USER_ID", 0);
            mCommentPhotoId = intent.getLongExtra("COMMENT_PHOTO_ID", 0);
            mCommentJson = intent.getStringExtra("COMMENT_JSON"); // 넘어온 json
            mCommentCount = intent.getIntExtra("COMMENT_COUNT", 0); // 넘어온 comment count 
        }
        
        // Defaults a missing or empty mode to VIEW so the equals check in showSoftKeyboard never
        // runs on null.
        if(mCommentMode == null || mCommentMode.length() == 0) {
        	mCommentMode = COMMENT_MODE_VIEW; 
        }
        mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // mCommentUserId 는 현재 사진의 소유자
        PuddingPreference.getUserToken();
        // The stored user id is parsed with Long.parseLong, so it must be a numeric string here;
        // the adapter gets the viewer, photo and owner ids.
        mUserId = PuddingPreference.getUserId();
        mUserCommentListAdapter = new UserCommentListAdapter(this, Long.parseLong(mUserId), mCommentPhotoId, mCommentUserId);
        // The header is added before setAdapter because ListView on older platform levels refuses
        // addHeaderView once an adapter is set.
        setMoreView();
	    mCommentListView.addHeaderView(mMoreView); 
        mCommentListView.setAdapter(mUserCommentListAdapter);
        
        
        // 핸들러 설정
        mCommentHandler = new CommentHandler();
        
        // The controller posts every list, write, delete and image result to mCommentHandler, so
        // it must exist before showUserComment and the click handlers use it.
        mUserCommentController = new UserCommentController(mCommentHandler);
        
        // 타임라인 댓글을 보여주고 쓰기 모드면 키보드를 띄운다
        showUserComment();
        
        // 텍스트가 변화가 되면 .......
        mCommentText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// For example, pasting text that makes 205 characters installs the 200-character
				// filter and shows the toast; dropping below 200 clears isOverWriteComment but
				// leaves the filter in place.
				int length = arg0.length();
				if(length >= MAX_COMMENT_LENGTH ) {
					isOverWriteComment = true;
					mCommentText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_COMMENT_LENGTH) });
					MessageUtil.PhotoSNSToastShort(getApplicationContext(), getString(R.string.comment_write_limit));
				}
				else {
					isOverWriteComment = false;					
				}
			}
		});

        // Records when the screen was set up.
        mCurrentClickTime = System.currentTimeMillis();
        // 버튼 이벤트에 대한 페이지 처리
        mCommentVerify.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// While a write is pending, a click is ignored and the typed text is kept.
            	if (mIsCommentWriting) {
					return;
				}
            	
                String text = mCommentText.getText().toString();
                // 정상적으로 되었으면 처리
                if (text != null && text.trim().length() != 0) {
                	if(mIsCommentWriting == true) {
                		return;
                	}
                	// The lock is taken before the optimistic row is added, and only
                	// CommentHandler's timers release it.
                	mIsCommentWriting = true;
                	
                	int lastCommentPosition= mUserCommentListAdapter.getLastCommentPosition();
                	
                	// 새로운 comment를 write 리스트에 추가
                	Comment newComment = new Comment();
                	User user = new User();
                	user.setId(Long.parseLong(mUserId));
                	user.setUsername(PuddingPreference.getUserName());
                	user.setProfile_picture(PuddingPreference.getProfilePicture());
	                newComment.setUser(user);
	                newComment.setComment(text);
	                // The creation time is stored in seconds, not milliseconds.
	                newComment.setCreated_time(System.currentTimeMillis()/1000);
	                // State 1 marks a row as sending; CommentHandler later sets it to 2 on success
	                // or -1 on failure.
	                newComment.setCommentWriteState(1);
	                mUserCommentListAdapter.addComment(newComment);
	                mUserCommentListAdapter.notifyDataSetChanged();
	                
	                // The row position after the append is passed to the controller so the result
	                // message can update this same row.
	                int newCommentListPosition = mUserCommentListAdapter.getLastCommentPosition();
	                mCommentListView.setSelection(newCommentListPosition);
	                
	                // 만들어진 새로운 comment 를 쓰기
	                mUserCommentController.writeComment(mCommentPhotoId, newComment, newCommentListPosition, UserCommentController.COMMENT_WRITE_NEW);
                    // The field is cleared and the sent text is scanned for @ and # tokens; new @
                    // tokens return as INSERT_AT_ACTION to AutoCompleteHandler.
                    mCommentText.setText("");
                    mAutoCompleteController.insertAt(text,true);
                    mAutoCompleteController.insertHash(text,true);
                }
            }
		});
        
        // The action click depends on the row's write state: -1 resends the row, 1 is ignored
        // because it is still sending, and any other state deletes it.
        mUserCommentListAdapter.setOnCommentActionClickListener(new UserCommentListAdapter.OnCommentActionClickListener() {
			@Override
			public void commentAction(int position, int commentAction) {
				Comment comment = (Comment)mUserCommentListAdapter.getItem(position);
				if(comment.getCommentWriteState() == -1 ) {
					// 쓰기 실패한 comment 를 다시 쓰기
					comment.setCommentWriteState(1);
					mUserCommentListAdapter.setComment(position, comment);
					mUserCommentListAdapter.notifyDataSetChanged();
                    mUserCommentController.writeComment(mCommentPhotoId, comment, position, UserCommentController.COMMENT_WRITE_RETRY);
				}
				else if ( comment.getCommentWriteState() != 1) {
                	// 지우기 
                	comment.setCommentWriteState(1);
                	mUserCommentListAdapter.setComment(position, comment);
                	// The row and its timeline mirror entry are removed before the server is
                	// asked, so COMMENT_DELETE_SUCCESS needs no list change.
                	mUserCommentListAdapter.removeComment(position);
                	mUserCommentListAdapter.notifyDataSetChanged();
                	mCommentCount--;
                	if(mTimeLineCommentList != null) {
                		for(int i = 0; i < mTimeLineCommentList.size(); i++) {
                			// Ids are compared as strings, and only the first match is removed.
                			if(String.valueOf(mTimeLineCommentList.get(i).getId()).equals(String.valueOf(comment.getId()))) {
                				mTimeLineCommentList.remove(i);
                				break;
                			}
                		}
                	}
                	
                	mUserCommentController.deleteComment(mCommentPhotoId, comment.getId(), position);
                }
			}
		});
        /* auto complete */
        mAutoCompleteHandler = new AutoCompleteHandler();
        // The dropdown adapter wraps atList, so later setAtList and addAtFirst calls on the
        // adapter change what the tokenizer offers.
        mAutoCompleteArrayAdapter = new AutoCompleteArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, atList);
        
        OnListItemClickListener onListItemClickListener = new OnListItemClickListener();
        mAutoCompleteArrayAdapter.setOnListItemClickListener(onListItemClickListener);
        
        mCommentText.setAdapter(mAutoCompleteArrayAdapter);
        
        mAutoCompleteTokenizer = new AutoCompleteTokenizer();
        mCommentText.setTokenizer(mAutoCompleteTokenizer);
        
        
        // Created after showUserComment, so the LOAD_BASIC_LIST_TYPE reply can read names from the
        // mTimeLineCommentList that call already filled.
        mAutoCompleteController = new AutoCompleteController(getApplicationContext(), mAutoCompleteHandler);
        mAutoCompleteController.loadAtList();
    }
    
    /**
     * Starts the mention or hashtag search screen with the current suggestion names; the picked
     * text comes back through onActivityResult under RESULT_AUTO_COMPLETE.
     */
    private void appendAutoMode(int autoMode) {
    	Intent intent = new Intent(this, AutoCompleteSearchActivity.class);
        intent.putExtra("AUTO_MODE", autoMode);
        intent.putExtra("AUTO_FROM", "COMMENT");
        if(mAutoCompleteArrayAdapter != null) {
            intent.putStringArrayListExtra("AUTO_LIST", (ArrayList<String>)mAutoCompleteArrayAdapter.getAtList());
        }
        startActivityForResult(intent, PuddingSettings.RESULT_AUTO_COMPLETE);
    }
    
    /**
     * Puts each comment author's name not yet in mAtHashMap at the front of the suggestions and
     * records it, then passes each comment's text to the controller to scan for tokens.
     */
    private void addAtListFromCommentList(List<Comment> commentList) {
    	if(commentList != null && commentList.size() > 0) {
    		for(Comment comment : commentList) {
				User user = comment.getUser();
				if(user != null && user.getUsername() != null) {
					if(mAtHashMap.get(user.getUsername()) == null) {
						mAutoCompleteArrayAdapter.addAtFirst(user.getUsername());
						mAtHashMap.put(user.getUsername(), "");
					}
				}
				String comment2 = comment.getComment();
				mAutoCompleteController.insertAt(comment2,false);
				mAutoCompleteController.insertHash(comment2,false);
			}
    	}
    }
    
    private void showSoftKeyboard() {
        if(mCommentMode.equals(COMMENT_MODE_WRITE)) {
        	if(mReplyTo != null && mReplyTo.trim().length() > 0) {
        		mCommentText.setText("@"+mReplyTo+" ");
        	}
            mCommentText.requestFocus();
            mCommentText.setSelection(mCommentText.getText().toString().length());
            // 키보드를 항상 보이도록 설정
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            // Always-scroll transcript mode keeps the newest rows in view as comments are added
            // while the keyboard is up.
            mCommentListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            
        }
    }

    /**
     * Parses the timeline JSON and hands the controller a separate list, so the controller's
     * changes do not touch mTimeLineCommentList, which must stay intact for Back.
     */
    private void showUserComment() {
        if(mUserCommentController != null) {
        	try {
	        	mTimeLineCommentList = JsonDataParser.getUserCommentListFromTimeline(mCommentJson);
	        	if(mTimeLineCommentList != null && mTimeLineCommentList.size() > 0) {
	        		// 원본 리스트를 복사해서 넘긴다
	        		List<Comment> commentCopyList = new ArrayList<Comment>(mTimeLineCommentList);
	        		Collections.copy(commentCopyList,mTimeLineCommentList);
	        		mUserCommentController.showTimelineCommentList(commentCopyList, mCommentCount);
	        	}
	        	if(mUserCommentListAdapter.getCommentList() != null && mUserCommentListAdapter.getCommentList().size() > 0){
	        		// With the header at position 0, a list of n timeline comments selects
	        		// position n, which is the last comment.
	        		mCommentListView.setSelection(mTimeLineCommentList.size());
	        	}
	        	
	        	// If parsing or selection throws, the catch skips this call and the keyboard is
	        	// not opened.
	        	showSoftKeyboard();
        	}
        	catch(Exception e ) {
        		
        	}
        }
    }
    private void setDummyMoreView() {
    	if(mDummyMoreView == null) {
	        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	mDummyMoreView = (LinearLayout) mInflater.inflate(R.layout.list_more_view_dummy_footer, null, false);
    	}
    }

    /**
     * Inflates the header once; its area stays GONE until CommentHandler receives a page longer
     * than LIST_COUNT_PER_PAGE.
     */
    private void setMoreView() {
    	if(mMoreView == null) {
	        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	mMoreView = (LinearLayout) mInflater.inflate(R.layout.list_more_view_footer, null, false);
	    	
			mMoreViewArea = (RelativeLayout)mMoreView.findViewById(R.id.rl_moreViweFooterArea);
			mMoreViewProgressBar = (ProgressBar)mMoreView.findViewById(R.id.pb_moreViewProgress);
			mMoreViewArea.setVisibility(View.GONE);
			
			mMoreTextView = (TextView)mMoreView.findViewById(R.id.tv_listMoreViewText);
    	}
    }

    /**
     * Disables header clicks while a page loads, so a second request is not sent;
     * hideMoreViewProgressBar turns them back on.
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
    
    // 입력창의 사용 가능 여부를 설정함 
    private void setUseableEditText(boolean useable) {
        mCommentText.setEnabled(useable);
        mCommentText.setFocusable(useable);
        mCommentText.setFocusableInTouchMode(useable);
        mCommentText.requestFocus();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.d("onConfigurationChanged", "onConfigurationChanged");
    	if(mUserCommentListAdapter != null) {
    		mUserCommentListAdapter.notifyDataSetChanged();
    	}
    	
    	// Only ko, ja and zh with country CN keep their own language setting; any other locale,
    	// including zh in other countries, is stored as en.
    	String currentlanguage = newConfig.locale.getLanguage();
    	
    	Log.d("onConfigurationChanged", currentlanguage);
    	if( currentlanguage.equals("ko")) {
        	PuddingSettings.setCurrentLanguage(currentlanguage);
    	}
    	else if( currentlanguage.equals("ja")) {
        	PuddingSettings.setCurrentLanguage(currentlanguage);
    	}
    	else if( currentlanguage.equals("zh") && getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("cn")) {
        	PuddingSettings.setCurrentLanguage(currentlanguage);
    	}
    	else {
    		PuddingSettings.setCurrentLanguage("en");
    	}
      super.onConfigurationChanged(newConfig);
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
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens, so it holds only the "top" item.
        menu.clear();

        // To the top
    	menu.add(0, PuddingSettings.OPTION_MENU_TOP, 0, getString(R.string.option_menu_top)).setIcon(R.drawable.optionm_top);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        
        case PuddingSettings.OPTION_MENU_TOP:
            if(mCommentListView != null) {
            	// Position 1 is the first comment, because the header occupies position 0.
            	mCommentListView.setSelection(1);
            }
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

	// context menu: recomment write, profile view
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The comment text view carries its adapter position as an Integer tag; that position
		// becomes each item's id so onContextItemSelected can find the comment.
		if (v.getId() == R.id.tv_userComment) {
				int position = (Integer) v.getTag();
				
				Comment comment = (Comment) mUserCommentListAdapter.getItem(position);
				if(comment == null || comment.getUser() == null) {
					return;
				}
				menu.setHeaderTitle( comment.getCommentSelectedUsername()+ "");
				
				// Group 2 is "reply", group 3 is "view profile"; onContextItemSelected branches on
				// these group ids.
				menu.add(2, position, 0, getApplicationContext().getString(R.string.context_recomment_write));
				menu.add(3, position, 1, getApplicationContext().getString(R.string.context_profile_view));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int groupId = item.getGroupId();
			
			int position = item.getItemId();
			Comment comment = (Comment) mUserCommentListAdapter.getItem(position);
			
			if(comment == null) {
				return true;
			}
			
			if(groupId == 2) {
				String commentTextStr = mCommentText.getText().toString();
				// Appends the mention to what is already typed, for example "hi" with name "abc"
				// becomes "hi@abc ", and moves the cursor to the end.
				mCommentText.setText(commentTextStr+"@"+comment.getCommentSelectedUsername()+" ");
				mCommentText.requestFocus();
				mCommentText.setSelection(mCommentText.getText().toString().length());
			}
			else if(groupId == 3) {
				// 프로필 뷰
				Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
				// The profile screen is opened by user name rather than by id.
				intent.putExtra("SEARCH_FROM", "name");
				intent.putExtra("USER_NAME", comment.getCommentSelectedUsername());
				startActivity(intent);
			}
		return super.onContextItemSelected(item);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends a result only when CURRENT_POSITION was given and FROM_ACTIVITY is non-empty;
        // an unknown FROM_ACTIVITY name falls back to TimeLineActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// 있는 경우만 처리 하도록 
    		if(mCurrentPosition >= 0) {
    			Class className = TimeLineActivity.class;
    			if(mFromActivity != null && mFromActivity.length() > 0) {
	    			if(mFromActivity.equals( "TimeLineActivity")) {
	                	className = TimeLineActivity.class;
	                }
	                else if(mFromActivity.equals( "TimeLineSideActivity")){
	                	className = TimeLineSideActivity.class;
	                }
	                else if(mFromActivity.equals( "MyLocationActivity")){
	                	className = MyLocationActivity.class;
	                }
	                
	                if(mUserCommentListAdapter != null) {
	                	// The adapter's resources are released before leaving; recycleAll runs
	                	// before the JSON is built from mTimeLineCommentList, which is a separate
	                	// list.
	                	mUserCommentListAdapter.recycleAll();
	                	
	                	String mCommentJsonForTimelineView = "";
						// get user comment list to json
	                	List<Comment> commentList =  mTimeLineCommentList;
						
						try {
							mCommentJsonForTimelineView = "";
							
							if(commentList != null && commentList.size() > 0) {
								// An empty or missing comment list is sent as an empty JSON
								// string.
								mCommentJsonForTimelineView = JsonDataParser.getCommentJson(commentList);
								Log.d("json", "mCommentJsonForTimelineView=>"+mCommentJsonForTimelineView);
							}
		        			Intent intent = new Intent(getApplicationContext(), className);
		        			intent.putExtra("COMMENT_PHOTO_ID", mCommentPhotoId);
		        		    intent.putExtra("CURRENT_POSITION", mCurrentPosition);
		        		    intent.putExtra("COMMENT_RESULT_JSON", mCommentJsonForTimelineView);
		        		    intent.putExtra("COMMENT_COUNT", mCommentCount);
		        		    // CLEAR_TOP returns to an existing instance of the target screen;
		        		    // SINGLE_TOP for the side timeline delivers the intent to that
		        		    // instance through onNewIntent instead of recreating it.
		        		    if (className.getSimpleName().equals("TimeLineSideActivity")) {
		                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        		    }
		        			
		                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                    startActivity(intent);
						}
						catch(Exception e) {
							
						}
	                	
	                }
    			}
    		}
        }
        
        // The default handling still runs, so Back also closes this screen.
        return super.onKeyDown(keyCode, event);
    }
    
	public void hideSoftKeyboard() {
		if(mInputMethodManager != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

    // 댓글 목록, 쓰기, 프로필 이미지 결과 메시지를 처리한다
	public class CommentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; every branch reads msg.obj, arg1 and arg2 as set by
            // UserCommentController for that message type.
            if (mUserCommentListAdapter == null) {
                return;
            }
            try {
            	int what = msg.what;
            	mCurrentListSize = mUserCommentListAdapter.getCount();
            	
            	int position;
                switch (what) {
	                case PuddingSettings.DATA_UPDATE_SUCCESS:
	                	closeProgressDialog();
	                	hideMoreViewProgressBar();
	                	mCommentList = (List<Comment>) msg.obj;

	                	if(mCommentList != null && mCommentList.size() != 0) {
		                	int listCount = mCommentList.size();
		                	// 더보기 여부 확인용으로 하나 더 받은 항목은 제거
		                	if(listCount > UserCommentController.LIST_COUNT_PER_PAGE) {
		                    	mCommentList.remove(listCount-1);
		                    	mAddListItem = listCount - 1;
		                    	mMoreViewArea.setVisibility(View.VISIBLE);
		                    	
		                    	mMoreView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showMoreViewProgressBar();
										
	        			                // A first comment id of 0 means nothing is loaded yet, so
	        			                // a full list is fetched; otherwise an older page is
	        			                // requested relative to the second comment's id.
	        			                if(mUserCommentListAdapter.getFirstCommentId() == 0) {
	        			                	mUserCommentController.updateCommentList(mCommentPhotoId);
	        			                }
	        			                else {
	        			                	// 데이터 더보기 
	        			                	mUserCommentController.updateCommentListMoreView(mCommentPhotoId, mUserCommentListAdapter.getSecondCommentId());
	        			                }
									}
								});
		                    }
		                	else {
		                    	mMoreViewArea.setVisibility(View.GONE);
		                	}
		                	
		                	mAddListItem = mCommentList.size();
		                	int listType = msg.arg1;
		                
		                	// A default page replaces the list and scrolls to the newest comment;
		                	// a "more" page is put on top and its authors are added to the
		                	// suggestions.
		                	if(listType == UserCommentController.COMMENT_DEFAULT_TYPE) {
	                			mUserCommentListAdapter.setCommentList(mCommentList);
			                	mUserCommentListAdapter.notifyDataSetChanged();
			                	if(mUserCommentListAdapter != null){
			                		mCommentListView.setSelection(mUserCommentListAdapter.getLastCommentPosition());
			                	}
		                	}
		                	else if(listType == UserCommentController.COMMENT_MORE_TYPE) {
			                	mUserCommentListAdapter.addCommentListToTop(mCommentList);
			                	addAtListFromCommentList(mCommentList);
			                	mUserCommentListAdapter.notifyDataSetChanged();
			                	mIsMoreViewExist = false;
		                	}
	                	}
	                	break;
	                case PuddingSettings.COMMENT_WRITE_SUCCESS:
	        			Comment writeComment = (Comment)msg.obj;
	        			position = msg.arg1;
	        			int commentWriteMode = msg.arg2;

	        			if(writeComment != null) {
	        				// State 2 marks the row as written; a new comment is replaced in
	        				// place, while a retried one is taken from its old position and
	        				// appended at the end.
	        				writeComment.setCommentWriteState(2);
	        				if(commentWriteMode == UserCommentController.COMMENT_WRITE_NEW) {
	        					mUserCommentListAdapter.setComment(position, writeComment);
	        				}
	        				else if(commentWriteMode == UserCommentController.COMMENT_WRITE_RETRY) {
	        					mUserCommentListAdapter.removeComment(position);
	        					mUserCommentListAdapter.addComment(writeComment);
	        				}
	        				mUserCommentListAdapter.notifyDataSetChanged();
			    			// 코멘트 에 대한 카운트 추가 처리
	        				mCommentCount++;
	        				if(mTimeLineCommentList == null) {
	        					mTimeLineCommentList = new ArrayList<Comment>();
	        				}
	        				mTimeLineCommentList.add(writeComment);
	        				
	        				// 잠시 후 다시 쓰기가 가능하도록 설정
			            	CountDownTimer mCountDown = new CountDownTimer(1500, 1500) {
		            			public void onFinish() {
		            				mIsCommentWriting=false;
		            				cancel();
		            			}
		            			public void onTick(long millisUntilFinished) {
		            			}
		            		};
		        			mCountDown.start();
	        			}
	                	break;
	                case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS:
	                	Bitmap bitmap = (Bitmap)msg.obj;
	                	position = msg.arg1;
	                	
	                	Comment comment = (Comment)mUserCommentListAdapter.getItem(position);
	                	if( comment != null ) {
	                		comment.setProfileThumBitmap(bitmap);
	                	}
	                    mUserCommentListAdapter.notifyDataSetChanged();
	                    break;
	                case PuddingSettings.COMMENT_WRITE_FAIL:
		            	// Failures also release the send lock after 1.5 seconds, so the user can
		            	// send again.
		            	CountDownTimer mCountDownFail = new CountDownTimer(1500, 1500) {
		        			public void onFinish() {
		        				mIsCommentWriting=false;
		        				cancel();
		        			}
		        			public void onTick(long millisUntilFinished) {
		        			}
		        		};
		    			mCountDownFail.start();

	                	PuddingNetException pne = (PuddingNetException)msg.obj;
	                	position = msg.arg1;
            			// "errors": {"message": "BLOCK_COMMENT_ERROR", "code": 433}
            			if(pne != null && pne.getMetaCode() != null && pne.getMetaCode().equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_433))) {
            				MessageUtil.AlertShowYes(CommentActivity.this, getString(R.string.err_profile_no_search_title), getString(R.string.err_comment_block), new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog,	int which) {
    								// 지우기 
    								mUserCommentListAdapter.removeComment(mUserCommentListAdapter.getLastCommentPosition());
    								mUserCommentListAdapter.notifyDataSetChanged();
    								dialog.dismiss();
    							}
    						});
            			}
                		if(pne != null ) {
	                		String exCode = pne.getCode();
	                		// For code 412 a toast is shown, the last row is dropped, and the
	                		// break skips marking any row as failed.
	                		if(exCode != null && exCode.equals("412")) {
                				mIsContinuousCommentLimit = true;
                			
		                		MessageUtil.PhotoSNSToastShort(getApplicationContext(), getResources().getString(R.string.comment_user_write_over));
		                		mUserCommentListAdapter.removeComment(mUserCommentListAdapter.getLastCommentPosition());
		                		mUserCommentListAdapter.notifyDataSetChanged();
		                		break;
	                		}
                		}
                		// 에러 상태로 변환 처리
                		Comment writeErrorComment = (Comment)mUserCommentListAdapter.getItem(position);
                		writeErrorComment.setCommentWriteState(-1);
                		mUserCommentListAdapter.setComment(position, writeErrorComment);
                		mUserCommentListAdapter.notifyDataSetChanged();
	                	break;
	                case PuddingSettings.COMMENT_DELETE_FAIL:
	                	// The row was already removed when the delete was requested, so a delete
	                	// failure makes no list change.
	                	PuddingNetException obj = (PuddingNetException)msg.obj;
	                	position = msg.arg1;
	            		break;
	                case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_FAIL:
	                	closeProgressDialog();
	                	PuddingNetException obj2 = (PuddingNetException)msg.obj;
	                	position = msg.arg1;
            			break;
	                case PuddingSettings.DATA_UPDATE_FAIL:
	    	        	closeProgressDialog();
	    	        	hideMoreViewProgressBar();
	    	        	break;
	                case PuddingSettings.COMMENT_DELETE_SUCCESS:
	                	position = msg.arg1;
	                	break;
	            	default:
		            	closeProgressDialog();
		            	hideMoreViewProgressBar();
	        			break;
                }
            } catch (Throwable ex) {
                // Any error, such as a stale position or a cast failure, is logged and the message
                // is dropped.
                Log.e("pudding.to.err", ex.getMessage(), ex);
            }
        }
    }

	/**
	 * Replaces the token around the cursor with the chosen name plus a space, using the same
	 * tokenizer the field uses.
	 */
	public class OnListItemClickListener implements AutoCompleteArrayAdapter.OnListItemClickListener {
		@Override
		public void onListItemClick(int position, String clickString) {
			Editable editable=mCommentText.getText();
			int start = mAutoCompleteTokenizer.findTokenStart(editable, mCommentText.getSelectionEnd());
			int end = mAutoCompleteTokenizer.findTokenEnd(editable, mCommentText.getSelectionEnd());
			editable.replace(start, end, clickString+" ");
		}
	}

	/**
	 * Applies mention lists from AutoCompleteController to the dropdown adapter; any exception
	 * ends the handling silently.
	 */
	private class AutoCompleteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (mAutoCompleteArrayAdapter == null) {
                return;
            }
            try {
                int what = msg.what;
                int listType = msg.arg1;
                List<String> list = null;
                switch (what) {
                	// Replaces the suggestions and marks each name as known; for the basic list
                	// type, names are also taken from the timeline comments.
                	case AutoCompleteController.LOAD_AT_LIST_ACTION:
                    	list = (List<String>)msg.obj;
        		    	mAutoCompleteArrayAdapter.setAtList(list);
    					for(String token :list){
	        				mAtHashMap.put(token, "");
    					}
	        			if(listType == AutoCompleteController.LOAD_BASIC_LIST_TYPE) {
				    		addAtListFromCommentList(mTimeLineCommentList);
	        			}
		    			break;
					// New tokens not yet in mAtHashMap go to the front of the suggestions; they
					// are not added to the map here.
					case AutoCompleteController.INSERT_AT_ACTION:
						list = (List<String>)msg.obj;
						if(list != null && list.size() != 0) {
							for(String token :list){
		        				if(mAtHashMap.get(token) == null) {
		        					mAutoCompleteArrayAdapter.addAtFirst(token);
		        				}
							}
						}
						break;
				case AutoCompleteController.INSERT_HASH_ACTION:
					list = (List<String>)msg.obj;
					break;
				default:
					break;
				}
            } catch (Throwable e) {
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reply from the search screen with data is used; otherwise just the
		// default handling runs.
		if(resultCode == RESULT_OK && requestCode == PuddingSettings.RESULT_AUTO_COMPLETE && data != null) {
			int mode = data.getIntExtra("AUTO_MODE", AutoCompleteArrayAdapter.AUTO_AT_MODE);
			String autoText = data.getStringExtra("AUTO_TEXT");
			
			if(mode == AutoCompleteArrayAdapter.AUTO_AT_MODE) {
				List<String> autoList = data.getStringArrayListExtra("AUTO_LIST");
				// An empty list from the search screen clears the known-name map before the
				// controller reloads from the returned list.
				if(autoList == null || autoList.size() == 0) {
					// task1 => at map clear
					if(mAtHashMap != null) {
						mAtHashMap.clear();
					}
					autoList = new ArrayList<String>();
				}
				// task2 => auto Controller Load
				for(int i=0; i< autoList.size(); i++) {
					String temp = autoList.get(i);
					Log.d("autoText", "--"+temp);
				}
				mAutoCompleteController.loadAtList(autoList);
				// The picked text is appended to the current text, for example "hi " with "@abc"
				// gives "hi @abc", and the cursor then moves to the end.
				autoText = mCommentText.getText() + autoText;
			}
			else {
				List<String> autoList = data.getStringArrayListExtra("AUTO_LIST");
				if(autoList == null || autoList.size() == 0) {
					autoList = new ArrayList<String>();
				}
				// In hashtag mode the returned list is loaded as hashtags, and the map of known
				// names is left unchanged.
				mAutoCompleteController.loadHashList(autoList);
				autoText = mCommentText.getText() + autoText;
			}
			mCommentText.setText(autoText);
			mCommentText.requestFocus();
            mCommentText.setSelection(mCommentText.getText().toString().length());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
