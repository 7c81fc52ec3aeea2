/*
 * Shows the signed-in user's profile for editing (nickname, real name, bio and picture) and
 * submits the changes. onCreate asks ProfileController for the profile, and ProfileHandler fills
 * the fields and keeps the original nickname in beforeNickNameText. A changed nickname is checked
 * for availability through ProfileSettingController, on focus change or on save, and the reply
 * goes to ProfileSettingHandler. The mConfirm flag tells that handler whether the check came from
 * the save button: only then does an available reply go on to submit. A picked photo returns
 * through onActivityResult and is shrunk into a temporary JPEG, whose path mSavePath is sent with
 * the submit; SetProfileSettingHandler deletes that file and finishes the screen on success.
 */
package com.eltarix.pudding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarix.pudding.controller.ProfileController;
import com.eltarix.pudding.controller.ProfileSettingController;
import com.eltarix.pudding.data.Profile;
import com.eltarix.pudding.data.ProfileSetting;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.CameraUtil;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.view.TransparentDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class EditProfileActivity extends BaseActivity implements TopTitleMenu.OnTopTitleAreaClickListener {
	private static final PLog Log = new PLog("EditProfileActivity");


	/**
	 * Result of the latest nickname availability check; its response is compared against the
	 * strings "yes" and "no".
	 */
	ProfileSetting mProfileSetting = null;
	ProfileSettingController mProfileSettingController = null;
	
	ImageView mProfileIv = null;
	ImageView mNameAbleIv = null;
	ImageView mNameUnableIv = null;
	ImageView mFakeNameAbleIv = null;
	EditText mNickNameEt =null;	
	EditText mNameEt =null;
	
	ProfileController mProfileController = null;
	Profile mProfile = null;
	EditText mIntroduceMe = null;
	TextView mIntroduceMeTv = null;
	TextView mYouTv = null;
	
	LinearLayout mEditProfilePicture = null;
	
	
	/**
	 * Temporary JPEG written from the picked photo; it stays null until a photo is picked, and the
	 * submit calls pass it either way.
	 */
	String mActionFrom = null;	
	String mSavePath = null;
	/**
	 * Set only by onRightButtonClick when the nickname differs from the original, so that an
	 * availability reply also submits or toasts; the "yes", "no" and failure replies reset it.
	 */
	boolean mConfirm = false;
	
	PuddingNetException pne = null;
	/**
	 * Username loaded from the server; while it is null, neither the focus check nor the save
	 * button does anything.
	 */
	String beforeNickNameText = null;
	/**
	 * Nickname captured when the check was requested; ProfileSettingHandler compares it, not the
	 * current field text, with beforeNickNameText.
	 */
	String savedNickNameText = null;
	private File mSelectedPicFile = null;
	/**
	 * Temporary JPEG kept so that onDestroy or a successful submit can delete it.
	 */
	private File mCropPicFile = null;	
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	
	private Bitmap mBmFile = null;
	private BitmapFactory.Options mOptions = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		setContentView(R.layout.editprofile_activity);
		
		mNameAbleIv = (ImageView) findViewById(R.id.iv_nameAble);
		mNameUnableIv = (ImageView) findViewById(R.id.iv_nameUnAble);
		mNickNameEt = (EditText) findViewById(R.id.et_nickName);
		mNameEt = (EditText) findViewById(R.id.et_name);

		mNameAbleIv.setVisibility(View.INVISIBLE);
		mIntroduceMe = (EditText) findViewById(R.id.et_introduceMe);
		mProfileIv = (ImageView) findViewById(R.id.iv_profile);

		mEditProfilePicture = (LinearLayout) findViewById(R.id.ll_editProfilePicture);
		mYouTv = (TextView) findViewById(R.id.tv_you);

		mFakeNameAbleIv = (ImageView) findViewById(R.id.iv_fakeName);
		
		mIntroduceMe.addTextChangedListener(textWatcherInput);
		mNickNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

		try{
			mNickNameEt.addTextChangedListener(textWatcherInput1);
		} catch (Exception e){
			if(beforeNickNameText != null){
				mNickNameEt.setText(beforeNickNameText);
			}
		}
		// Returning true consumes the long press, so the field's own long-press text handling does
		// not start.
		mNickNameEt.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				return true;
			}
		});
		
		mNickNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mNickNameEt.setLongClickable(true);
				} else {
					mNickNameEt.setLongClickable(false);
				}
				// drop clipboard text that is not a valid nickname
				ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				if(clipboardManager.getText() != null) {
					if(checkNickNameValid(clipboardManager.getText().toString()) == false){
						clipboardManager.setText("");
					}
				}
				// Runs on both gaining and losing focus, so a changed name is checked as soon as
				// focus moves in or out of the field; mConfirm stays false, so the reply only
				// updates the icons.
				if(mNickNameEt.length() >= 1){
					savedNickNameText = mNickNameEt.getText().toString();
					if(beforeNickNameText != null){
						if(beforeNickNameText.equals(savedNickNameText)){
							mNameUnableIv.setVisibility(View.GONE);
							mNameAbleIv.setVisibility(View.GONE);
							mFakeNameAbleIv.setVisibility(View.GONE);
							mYouTv.setVisibility(View.VISIBLE);
						}else{
							mProfileSettingController = new ProfileSettingController(new ProfileSettingHandler());							
							mProfileSettingController.ProfileSetting(savedNickNameText);
						}
					}
				} else {
					mNameUnableIv.setVisibility(View.GONE);
					mNameAbleIv.setVisibility(View.GONE);
					mFakeNameAbleIv.setVisibility(View.GONE);
					mYouTv.setVisibility(View.GONE);
				}
			}
		});
	
				
		mEditProfilePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_YES_NO_MESSAGE);
			}
		});
		
		// The dialog stays open until ProfileHandler closes it, which happens after the picture
		// decodes when the profile has one.
		openProgressDialogUnlimit();
		mProfileController = new ProfileController(new ProfileHandler());
		mProfileController.getProfile();

		// bitmap options: the picked crop is 1280x1280, so half size is already the 640x640 upload
		mOptions = new BitmapFactory.Options();
		// Halves each dimension on decode, e.g. a 1280x960 photo loads as 640x480 before
		// onActivityResult scales it to a square.
		mOptions.inSampleSize = 2;
		
		super.setCurrentActivityClass(getClass());
		super.setTopTitleMenu(this);
		super.onCreate(savedInstanceState);					
	}
	

	@Override
	protected void onResume() {
		mIntroduceMe.requestFocus();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Covers leaving the screen without a successful submit; a successful submit has already
		// deleted the file.
		if (mCropPicFile != null && mCropPicFile.exists()) {
			mCropPicFile.delete();
		}
		// bitmap recycle
		if (mBmFile != null && mBmFile.isRecycled() == false) {
			mBmFile.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Valid means 1 to 15 characters, each an ASCII letter, digit or underscore.
	 */
	private boolean checkNickNameValid(String nickName){
		boolean matchesPattern = Pattern.matches("^[a-zA-Z0-9_]*$", nickName);
		Log.e("checkNickNameValid", matchesPattern + " " + nickName);
		
		if(nickName.length() > 0 && matchesPattern == true && nickName.length() < 16){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Nickname watcher: the 15-character filter caps the length, and this trims invalid text.
	 */
	TextWatcher textWatcherInput1 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			Log.i("onTextChanged", "onTextChanged "+ s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			Log.i("onTextChanged", "beforeTextChanged " + s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
			int length = s.length();
			// Deleting a character edits s, which runs this watcher again, so trimming repeats
			// until the text is valid or empty; e.g. typing "-" into "abc" to make "a-bc" trims it
			// to "a-b", then "a-", then "a". Empty text is invalid but has nothing left to delete.
			if(checkNickNameValid(mNickNameEt.getText().toString()) == false){
				if(length > 0){
					s.delete(length - 1, length);
					MessageUtil.PhotoSNSToastShort(getApplicationContext(), getString(R.string.setting_nick_vaild));
				}
			}
		}
	};
	
	TextWatcher textWatcherInput = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			Log.i("onTextChanged", "onTextChanged "+ s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			Log.i("onTextChanged", "beforeTextChanged " + s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
			int lengthBio = s.length();
			// The 160-character filter is installed only once the bio reaches 160, and a paste past
			// 160 is cut back to it. From then on, each edit at that length shows the toast again.
			if (lengthBio >= PuddingSettings.MAX_BIO_LENGTH) {
				mIntroduceMe.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PuddingSettings.MAX_BIO_LENGTH)});
				if (lengthBio > PuddingSettings.MAX_BIO_LENGTH) {
					// The delete runs this watcher again at exactly the maximum length, and that
					// second pass shows the toast.
					s.delete(PuddingSettings.MAX_BIO_LENGTH, lengthBio);
					return;
				}
				MessageUtil.PhotoSNSToastShort(getApplicationContext(), getString(R.string.introduce_write_limit));
			}
			Log.i("onTextChanged", "afterTextChanged " + s.toString());
		}
	};

	/**
	 * what 1 opens the progress dialog and any other value closes it; returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	protected Handler openDlgHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				openProgressDialogUnlimit();
			} else {
				closeProgressDialog();
			}
			return false;
		}
	});


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DIALOG_YES_NO_MESSAGE:
			// Item 0 opens the picker in camera mode and item 1 in gallery mode; both ask for one
			// photo under the same request code, so onActivityResult treats them alike.
			final CharSequence[] items = { getBaseContext().getString(R.string.setting_take_photo), getBaseContext().getString(R.string.setting_select_photo) };
			
			dlg = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.setting_select_mode))
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int item) {
							if (item == 0) {
								Intent ti = new Intent(
										EditProfileActivity.this,
										PhotoPickerActivity.class);
								ti.putExtra(
										"EXTRA_PICK_TYPE",
										"camera");
								ti.putExtra(
										"EXTRA_SINGLE_PHOTO",
										true);

								startActivityForResult(ti, PuddingSettings.RESULT_PHOTO_PICKER);

							} else if (item == 1) {
								Intent ti = new Intent(
										EditProfileActivity.this,
										PhotoPickerActivity.class);
								ti.putExtra(
										"EXTRA_PICK_TYPE",
										"photo");
								ti.putExtra(
										"EXTRA_SINGLE_PHOTO",
										true);
								startActivityForResult(ti, PuddingSettings.RESULT_PHOTO_PICKER);
							}

						}
					}).create();
			break;
		case DLG_PROGRESS: // progress dialog
			dlg = dlgProgress();
			break;
		default:
			break;
		}

		return dlg;

	}

	
	/**
	 * Builds the loading dialog once and returns the same instance on later requests.
	 */
	private Dialog dlgProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new TransparentDialog(this,R.layout.custom_loading);
		}
		return mProgressDialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DLG_PROGRESS: // progress dialog
			// A managed dialog is only created once, so it is shown here on each request rather
			// than in onCreateDialog.
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PuddingSettings.RESULT_PHOTO_PICKER) {

			// A cancelled picker can return null data; in that case no dialog was opened here, so
			// nothing needs closing.
			if (data != null) {

				openProgressDialogUnlimit();
				
				String path = data.getStringExtra("EXTRA_IMAGE_PATH");
				
				mSelectedPicFile = new File(path);
				Log.d("mSelectedPicFilesize= "+mSelectedPicFile.length());
				if (mSelectedPicFile.exists()) {
					mBmFile = BitmapFactory.decodeFile(path, mOptions);
					if (mBmFile == null) {
						closeProgressDialog();
						return;
					}
					Log.d("mSelectedPicFile"+mBmFile.getHeight()+" "+mBmFile.getWidth());

					// createScaledBitmap may return the source itself when the size already
					// matches, so the source is recycled only when a new bitmap came back.
					Bitmap original = mBmFile;
					mBmFile = Bitmap.createScaledBitmap(original, PuddingSettings.IMAGE_PROFILE_ORG, PuddingSettings.IMAGE_PROFILE_ORG, true);
					if (original != mBmFile) {
						original.recycle();
					}
					
					// The file name is fixed, so each pick overwrites the previous temporary
					// image.
					mSavePath = CameraUtil.getTempJpegPath();
					mSavePath = mSavePath+"/pudding_profile_image.jpg";
				
					
					// save temp file
					if (writeFile(mSavePath,90,mBmFile) == true) {
						Log.d("mBmFile"+mBmFile.getHeight()+" "+mBmFile.getWidth());
						// The view keeps the scaled bitmap, while mBmFile is pointed at a fresh
						// decode of the saved file, so the recycle below frees only that copy and
						// not the image on screen.
						mProfileIv.setImageBitmap(mBmFile);
						closeProgressDialog();
						mCropPicFile = new File(mSavePath);
						Log.d("mCropPicFilesize= "+mCropPicFile.length());
						mBmFile = BitmapFactory.decodeFile(mSavePath);
						Log.d("mChangePicFile"+mBmFile.getHeight()+" "+mBmFile.getWidth());
					} else {
						mProfileIv.setImageBitmap(mBmFile);
						// Clearing the field keeps the displayed bitmap from being recycled below
						// or in onDestroy.
						mBmFile = null;
						closeProgressDialog();
					}
					// bitmap recycle
					if (mBmFile != null && mBmFile.isRecycled() == false) {
						mBmFile.recycle();
					}
				}
			}
		} else {
			closeProgressDialog();
		}

	}
	
	public class ProfileHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case PuddingSettings.DATA_UPDATE_SUCCESS: // profile data update success
				Log.d("ProfileHandler ==> DATA_UPDATE_SUCCESS");
				Object obj = msg.obj;
				// The nickname is set before beforeNickNameText, so the nickname watcher runs on
				// the loaded text while no original is recorded yet.
				mProfile = (Profile) obj;
				if(mProfile != null){
					Log.d("mProfile.getActivity_counts():"+ mProfile.getActivity_counts());
					if(mProfile.getUsername() != null){
						mNickNameEt.setText(String.valueOf(mProfile.getUsername()));
						beforeNickNameText = mProfile.getUsername();
					}
					// The literal string "null" is treated the same as a missing value, leaving
					// the field empty.
					if(mProfile.getRealname() != null && !"null".equals(mProfile.getRealname())){
						mNameEt.setText(mProfile.getRealname());	
					} else{
						mNameEt.setText("");
					}
					if(mProfile.getBio() != null && !"null".equals(mProfile.getBio())){
						mIntroduceMe.setText(mProfile.getBio());
					} else {
						mIntroduceMe.setText("");
					}
					// With a picture, the dialog stays open until the
					// IMAGE_PROFILE_DECODING_PHOTO_SUCCESS message closes it.
					if(mProfile.getProfile_picture() == null){
						closeProgressDialog();
					}
				} else{
					closeProgressDialog();
				}
				break;
			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS: // profile image decoding success
				Log.d("ProfileHandler==> IMAGE_PROFILE_DECODING_PHOTO_SUCCESS");
				Bitmap bitmap = (Bitmap)msg.obj;
				int id = msg.arg1;
					
				mProfileIv.setImageBitmap(bitmap);
				closeProgressDialog();
				break;
			case PuddingSettings.DATA_UPDATE_FAIL: // profile data update fail
				Log.d("ProfileHandler==> DATA_UPDATE_FAIL");
				if(msg.obj != null){
				pne = (PuddingNetException) msg.obj;
				PuddingUtil.applyPuddingNetException(getApplicationContext(),
						PuddingSettings.DATA_UPDATE_FAIL, pne);
				}
				closeProgressDialog();
				break;

			default:
				Log.d("ProfileHandler==> default");
				closeProgressDialog();
				// Any message that is not recognised still closes both progress indicators, so the
				// screen is not left blocked.
				hideMainProgressBar();
				break;
			}
		}
		
	}
	
	public class ProfileSettingHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case PuddingSettings.PROFILE_NICKNAME_SUCCESS: // nickname check success
				Object obj = msg.obj;
				mProfileSetting = (ProfileSetting) obj;
				Log.d("PROFILE_NICKNAME_SUCCESS");
			
				if(mProfileSetting != null){
					// "yes" means the name is taken; it still counts as usable when it equals the
					// user's own original nickname, which gets the "you" marker.
					if("yes".equals(mProfileSetting.getResponse())){
						Log.d(mProfileSetting.getResponse());
						if(beforeNickNameText != null){
							if(savedNickNameText.equals(beforeNickNameText)){								
								mNameUnableIv.setVisibility(View.GONE);
								mNameAbleIv.setVisibility(View.GONE);
								mFakeNameAbleIv.setVisibility(View.GONE);
								mYouTv.setVisibility(View.VISIBLE);
							}else{								
								mNameAbleIv.setVisibility(View.GONE);	
								mFakeNameAbleIv.setVisibility(View.GONE);
								mNameUnableIv.setVisibility(View.VISIBLE);	
								mYouTv.setVisibility(View.GONE);
							}
							if(mConfirm){
								MessageUtil.PhotoSNSToastShort(getApplicationContext(), getString(R.string.setting_nick_already_taken));
							}
							mConfirm = false;
						}						
					}else if("no".equals(mProfileSetting.getResponse())){
						Log.d(mProfileSetting.getResponse());
						mNameUnableIv.setVisibility(View.GONE);
						mNameAbleIv.setVisibility(View.VISIBLE);
						mYouTv.setVisibility(View.GONE);						
						if(mConfirm){
							openProgressDialogUnlimit();
							mProfileSettingController = new ProfileSettingController(new SetProfileSettingHandler());							
							mProfileSettingController.SetProfileSetting(mSavePath, "profile_picture", mNickNameEt.getText().toString(), 
									mNameEt.getText().toString(), mIntroduceMe.getText().toString());							
						}
						mConfirm = false;
					}
				}
				break;
			
			case PuddingSettings.PROFILE_NICKNAME_FAIL: // nickname check fail
				mConfirm = false;
				Log.d("PROFILE_NICKNAME_FAIL");
				pne = (PuddingNetException) msg.obj;
				PuddingUtil.applyPuddingNetException(getApplicationContext(),
						PuddingSettings.PROFILE_NICKNAME_FAIL, pne);
				break;
			default:
				mConfirm = false;
				break;
			}
		}
		
	}
	
	public class SetProfileSettingHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case PuddingSettings.PROFILE_MODIFY_SUCCESS: // profile modify success
				Log.d("PROFILE_MODIFY_SUCCESS");	
				// The upload is done, so the temporary JPEG is no longer needed.
				if (mCropPicFile != null && mCropPicFile.exists()) {
					mCropPicFile.delete();
				}
				// Raises the shared flag that tells other screens a profile change was saved.
				PuddingSettings.isSetting = true;
				closeProgressDialog();
				finish();
				break;

			case PuddingSettings.PROFILE_MODIFY_FAIL: // profile modify fail
				Log.d("PROFILE_MODIFY_FAIL");	
				pne = (PuddingNetException) msg.obj;
				PuddingUtil.applyPuddingNetException(getApplicationContext(),
						PuddingSettings.PROFILE_MODIFY_FAIL, pne);
				closeProgressDialog();
				break;
			
			default:
				closeProgressDialog();
				Log.d("SetProfileSettingHandler==>default");
				break;
			}
		}
		
	}
	
	/**
	 * Writes the bitmap as a JPEG at the given quality (0 to 100); the finally block closes the
	 * stream even if compress throws. It returns false only when opening or closing the file
	 * throws an IOException, and the result of compress is not checked.
	 */
	public static boolean  writeFile(String _imagePath, int quality, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(_imagePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            return true;
            
        } catch (IOException e) {
            e.printStackTrace();
            return false;            
        }
        
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    	return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLeftButtonClick(View view) {
		
	}

	@Override
	public void onRightButtonClick(View view) {
		// An empty nickname only shows a toast; a nickname identical to the original is submitted
		// at once; a changed one is first checked for availability, and the submit then happens in
		// ProfileSettingHandler when the reply is "no".
		if(mNickNameEt.length() >= 1){
			savedNickNameText = mNickNameEt.getText().toString();
			if(beforeNickNameText != null){
				if(beforeNickNameText.equals(savedNickNameText)){
					openProgressDialogUnlimit();					
					mNameUnableIv.setVisibility(View.GONE);
					mNameAbleIv.setVisibility(View.GONE);
					mFakeNameAbleIv.setVisibility(View.GONE);
					mYouTv.setVisibility(View.VISIBLE);
					mProfileSettingController = new ProfileSettingController(new SetProfileSettingHandler());							
					mProfileSettingController.SetProfileSetting(mSavePath, "profile_picture", mNickNameEt.getText().toString(), 
							mNameEt.getText().toString(), mIntroduceMe.getText().toString());							
				}else {
					mConfirm = true;						
					mProfileSettingController = new ProfileSettingController(new ProfileSettingHandler());							
					mProfileSettingController.ProfileSetting(mNickNameEt.getText().toString());
				}
			}
		}
		else {
			MessageUtil.PhotoSNSToastShort(getApplicationContext(), getString(R.string.setting_enter_user_name));
		}
	}
	
}
