/*
 * Edits a photo's caption in a text field that suggests at and hash tags, and keeps a
 * remaining-character counter against a 1000-character limit. onCreate reads the photo id, list
 * position and current caption from the launching intent. It also asks AutoCompleteController for
 * the stored tag lists, which come back as messages to AutoCompleteHandler and fill the suggestion
 * adapter. The right title button sends the caption's tags to the controller and the new caption
 * to TimeLineController. PhotoContentModifyHandler then returns the caption and position to the
 * caller with RESULT_OK, or shows an error toast and keeps the screen open.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.eltarix.pudding.adapter.AutoCompleteArrayAdapter;
import com.eltarix.pudding.controller.AutoCompleteController;
import com.eltarix.pudding.controller.TimeLineController;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.util.AutoCompleteTokenizer;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.InputMultiAutoCompleteTextView;
import com.eltarix.pudding.view.TopTitleMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoContentModifyActivity extends BaseActivity implements TopTitleMenu.OnTopTitleAreaClickListener {
    private static final PLog Log = new PLog(PhotoContentModifyActivity.class.getSimpleName());

    /**
     * Request code for callers that start this activity for a result; it is not read inside this
     * class.
     */
    public static final int INTENT_PHOTO_CONTENT_MODIFY_REQUEST = 2001;

    /**
     * Message.what value that makes PhotoContentModifyHandler close the screen and hand the
     * caption back to the caller.
     */
    public static final int HANDLER_PHOTO_CONTENT_SUCCESS = 0;

    /**
     * Message.what value that makes PhotoContentModifyHandler show an error toast and keep the
     * screen open.
     */
    public static final int HANDLER_PHOTO_CONTENT_FAILURE = 1;

    /**
     * 컨텐츠 글수 제한
     */
    public static final int MAX_CAPTION_LENGTH = 1000;

    /**
     * Caption editor; it uses the same tokenizer and adapter that OnListItemClickListener relies
     * on to find the token to replace.
     */
    private InputMultiAutoCompleteTextView mContentView;

    /**
     * Shows the characters left, computed as MAX_CAPTION_LENGTH minus the current length.
     */
    private TextView mContentLengthView;

    // Store AutoComplete Adapter
    AutoCompleteArrayAdapter mAutoCompleteArrayAdapter = null;

    // Auto Complete Handler
    AutoCompleteHandler mAutoCompleteHandler = null;

    // Auto Complete Controller
    AutoCompleteController mAutoCompleteController = null;

    // Auto Complete Tokenizer
    AutoCompleteTokenizer mAutoCompleteTokenizer = null;

    /**
     * Lists shared with the adapter at construction; the adapter's setAtList and setHashList later
     * replace its contents.
     */
    List<String> atList = new ArrayList<String>();
    List<String> hashList = new ArrayList<String>();
    /**
     * Used as sets: keys are the tags from the stored lists, each mapped to an empty string, so
     * INSERT actions add only tags that were not loaded.
     */
    Map mAtHashMap = new HashMap();
    Map mHashHashMap = new HashMap();

    AutoCompleteService mAutoCompleteService = null;

    /**
     * Defaults used when the intent lacks extras: id 0, position 0 and a null caption.
     */
    long mPhotoId = 0;
    int mPosition = 0;
    String mPhotoContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.photo_content_modify_activity);

        mContentView = (InputMultiAutoCompleteTextView) findViewById(R.id.et_content);
        mContentLengthView = (TextView) findViewById(R.id.tv_contentLength);

        String photoContentTitle = getString(R.string.PhotoContentModify);

        // Init Top Title Menu.
        super.setCurrentActivityClass(getClass());
        super.setTopTitleMenu(photoContentTitle, this);

        // The extra keys PHOTO_ID, POSITION and PHOTO_CONTENT must match what the caller puts;
        // PhotoContentModifyHandler sends back PHOTO_CONTENT and POSITION under the same names.
        Intent intent = getIntent();
        if (null != intent) {
            mPhotoId = intent.getLongExtra("PHOTO_ID", 0);
            mPosition = intent.getIntExtra("POSITION", 0);
            mPhotoContent = intent.getStringExtra("PHOTO_CONTENT");
        }

        // 이전 컨텐츠 값 설정
        if (null != mPhotoContent && mPhotoContent.length() > 0) {
            mContentView.setText(mPhotoContent);
            // The cursor goes to the end of the old caption; a 40-character caption makes the
            // counter show 960.
            mContentView.setSelection(mContentView.getText().toString().length());
            mContentLengthView.setText(Integer.toString(MAX_CAPTION_LENGTH - mContentView.getText().toString().length()));
        } else {
            // In this branch the counter is not set and keeps its layout text until the first
            // edit.
            mContentView.setText("");
        }
        // The watcher is added after the initial setText, so filling in the old caption does not
        // run afterTextChanged or show the limit toast.
        mContentView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Updates the counter on every change; once the text reaches 1000 characters a
            // LengthFilter is installed so typing cannot grow it further.
            public void afterTextChanged(Editable editable) {
                final int length = editable.length();
                mContentLengthView.setText(Integer.toString(MAX_CAPTION_LENGTH - length));
                if (length >= MAX_CAPTION_LENGTH) {
                    mContentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CAPTION_LENGTH)});
                    // Text that grew past the limit in one step (such as a paste) is cut back to
                    // 1000 characters. The delete runs this callback again with exactly 1000
                    // characters, and that second call shows the toast. For example, 1005
                    // characters lose the last 5.
                    if (length > MAX_CAPTION_LENGTH) {
                        editable.delete(MAX_CAPTION_LENGTH, length);
                        return;
                    }
                    String showMsg = getString(R.string.auto_text_tag_limit);
                    showMsg = StringUtil.getMsgformat(showMsg, String.valueOf(MAX_CAPTION_LENGTH));
                    MessageUtil.PhotoSNSToastShort(getApplicationContext(), showMsg);
                }
            }
        });

        // Init AutoComplete Hander
        mAutoCompleteHandler = new PhotoContentModifyActivity.AutoCompleteHandler();

        // Init AutoComplete Tokenizer
        mAutoCompleteTokenizer = new AutoCompleteTokenizer();

        // Init Adapter
        mAutoCompleteArrayAdapter = new AutoCompleteArrayAdapter(PhotoContentModifyActivity.this,
                android.R.layout.simple_dropdown_item_1line, mAutoCompleteTokenizer, atList, hashList);

        // Picking a suggestion replaces the token at the cursor instead of relying on the view's
        // default completion.
        OnListItemClickListener onListItemClickListener = new PhotoContentModifyActivity.OnListItemClickListener();
        mAutoCompleteArrayAdapter.setOnListItemClickListener(onListItemClickListener);

        // Set Adapter
        mContentView.setAdapter(mAutoCompleteArrayAdapter);

        // Set Token
        mContentView.setTokenizer(mAutoCompleteTokenizer);

        // Declare Controller
        mAutoCompleteController = new AutoCompleteController(getApplicationContext(), mAutoCompleteHandler);

        // Load Hash And At data
        mAutoCompleteController.loadAtList();
        mAutoCompleteController.loadHashList();
    }

    /**
     * The left title button has no action on this screen.
     */
    @Override
    public void onLeftButtonClick(View v) {

    }

    @Override
    public void onRightButtonClick(View v) {
        // The progress dialog is closed by PhotoContentModifyHandler on both success and failure.
        openProgressDialog();

        String content = mContentView.getText().toString();

        // Insert At & Hash
        if (content != null && content.length() > 0) {
            if (mAutoCompleteController != null) {
                mAutoCompleteController.insertAt(content, true);
                mAutoCompleteController.insertHash(content, true);
            }
        }

        // The caption is sent even when empty, together with the id and position read in onCreate;
        // the outcome comes back to a new PhotoContentModifyHandler.
        TimeLineController timeLineController = new TimeLineController(new PhotoContentModifyHandler());

        timeLineController.modifyPhotoContent(mPhotoId, mPosition, content);
    }

    /**
     * Turns the result of modifyPhotoContent into either finishing with RESULT_OK or an error
     * toast.
     */
    private class PhotoContentModifyHandler extends Handler {
        public PhotoContentModifyHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            try {
                int what = msg.what;

                switch (what) {
                    // msg.obj is the saved caption and msg.arg1 the list position; both go back to
                    // the caller under PHOTO_CONTENT and POSITION.
                    case HANDLER_PHOTO_CONTENT_SUCCESS:
                        PhotoContentModifyActivity.this.closeProgressDialog();

                        Intent intent = new Intent();
                        String photoContent = (String) msg.obj;
                        int position = msg.arg1;
                        intent.putExtra("PHOTO_CONTENT", photoContent);
                        intent.putExtra("POSITION", position);

                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    // On failure the activity stays open, so the user can press the right button
                    // again.
                    case HANDLER_PHOTO_CONTENT_FAILURE:
                        PhotoContentModifyActivity.this.closeProgressDialog();
                        MessageUtil.PhotoSNSToastShort(getApplicationContext(), getString(R.string.service_status_msg));
                    default:
                        break;
                }
            } catch (Throwable e) {
                // Any exception while handling the result is logged rather than thrown.
                Log.e("pudding.to.err", e.getMessage(), e);
            }

        }
    }

    /**
     * Applies the controller's results to the suggestion adapter, in the order the messages
     * arrive.
     */
    private class AutoCompleteHandler extends Handler {
        public void handleMessage(Message message) {
            // Messages that arrive before the adapter exists are dropped.
            if(mAutoCompleteArrayAdapter == null) {
                return;
            }

            try {
                int what = message.what;

                switch (what) {
                    // Replaces the adapter's at suggestions with the stored list and records each
                    // entry in mAtHashMap.
                    case AutoCompleteController.LOAD_AT_LIST_ACTION: // at list
                        List<String> hashlist = (List) message.obj;
                        Log.d("auto", "load hash db list=>" + hashlist);
                        mAutoCompleteArrayAdapter.setAtList(hashlist);
                        for (String hash : hashlist) {
                            mAtHashMap.put(hash, "");
                        }
                        break;
                    // Each returned at tag not present in mAtHashMap is put at the front of the
                    // suggestions; an empty or null list changes nothing.
                    case AutoCompleteController.INSERT_AT_ACTION: // get at
                        List<String> atlist = (List) message.obj;
                        if (atlist == null || atlist.size() == 0) {
                            break;
                        }
                        for (String newAT : atlist) {
                            if (mAtHashMap.get(newAT) == null) {
                                mAutoCompleteArrayAdapter.addAtFirst(newAT);
                            }
                        }
                        break;
                    // Same as the at case, checked against mHashHashMap and added through
                    // addHashFirst.
                    case AutoCompleteController.INSERT_HASH_ACTION: // get hash
                        List<String> newHashList = (List) message.obj;
                        if (newHashList == null || newHashList.size() == 0) {
                            break;
                        }
                        for (String newHash : newHashList) {
                            if (mHashHashMap.get(newHash) == null) {
                                mAutoCompleteArrayAdapter.addHashFirst(newHash);
                            }
                        }
                        break;
                    // Replaces the adapter's hash suggestions with the stored list and records
                    // each entry in mHashHashMap.
                    case AutoCompleteController.LOAD_HASH_LIST_ACTION: // hash
                        List<String> hashlist1 = (List) message.obj;
                        Log.d("auto", "load hash db list=>" + hashlist1);
                        mAutoCompleteArrayAdapter.setHashList(hashlist1);
                        for (String hash : hashlist1) {
                            mHashHashMap.put(hash, "");
                        }
                        break;
                    default:
                        break;
                }

            } catch (Throwable t) {
            }
        }
    }

    /**
     * Replaces the token around the cursor with the chosen suggestion plus a space. The bounds
     * come from the tokenizer the view uses. For example, if it reports 3 and 6 for the text "hi
     * #ca" and "#cat" is chosen, the text becomes "hi #cat ".
     */
    public class OnListItemClickListener implements AutoCompleteArrayAdapter.OnListItemClickListener {
        public void onListItemClick(int selectedPosition, String selectedObject) {
            Log.d("postion", "selectdPosition=>" + selectedPosition);
            Editable editableText = mContentView.getText();
            int tokenStart = mAutoCompleteTokenizer.findTokenStart(editableText, mContentView.getSelectionEnd());
            int tokenEnd = mAutoCompleteTokenizer.findTokenEnd(editableText, mContentView.getSelectionEnd());
            // Editable.replace edits the field's text in place and returns that same Editable,
            // which is only logged here.
            Editable replaceEditable = editableText.replace(tokenStart, tokenEnd, selectedObject + " ");
            Log.d("postion", "replaceEditable=>" + tokenStart + ":" + tokenEnd + ":" + replaceEditable.toString());
        }
    }

}
