/*
 * Launches the camera or the gallery and passes the chosen image on to the next editing screen.
 * onCreate runs runPicker on a fresh start; after recreation it instead restores isRunNext and the
 * capture path saved in onSaveInstanceState. runPicker either starts the camera, keeping its
 * target file in mCaptureFile, or opens GalleryAlbumActivity and finishes. onActivityResult sends
 * a captured image or a single picked one to EditPhotoActivity and several to ImageFilterActivity,
 * and it reruns the picker when that step is cancelled.
 */
package com.eltarix.pudding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltarix.pudding.data.SelectImageData;
import com.eltarix.pudding.util.CameraUtil;
import com.eltarix.pudding.util.PLog;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens the camera or the gallery according to "EXTRA_PICK_TYPE". Results are passed on to
 * EditPhotoActivity or ImageFilterActivity. Request codes: CameraUtil.REQUEST_CAMERA is the
 * camera, RESULT_PHOTO_PICKER is a picked list, and RESULT_NEXT_IMAGE is the edit or filter step.
 */
public class TakePickerProxyActivity extends Activity {
	private static final PLog Log = new PLog(
			TakePickerProxyActivity.class.getSimpleName());
	/**
	 * The file the camera writes to. It is saved across recreation because onActivityResult checks
	 * that it exists once the camera returns.
	 */
	private File mCaptureFile = null;
	private Bundle data = null;
	/**
	 * True while an edit or filter step started from here is open; runPicker does nothing while it
	 * is set.
	 */
	private boolean isRunNext = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = getIntent().getExtras();
		// A non-null bundle means the activity was recreated, so the picker is not launched a
		// second time.
		if (savedInstanceState != null) {
			isRunNext = savedInstanceState.getBoolean("isRunNext", false);
			String capturePath = savedInstanceState.getString("captureFilePath");
			if (capturePath != null) {
				mCaptureFile = new File(capturePath);
			}
		} else {
			runPicker();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isRunNext", isRunNext);
		if (mCaptureFile != null) {
			outState.putString("captureFilePath", mCaptureFile.getPath());
		}
	}
	
	@Override
	protected void onDestroy() {
		if (data != null) {
			data.clear();
		}
		data = null;
		super.onDestroy();
	}

	private void runPicker() {
		if(!isRunNext){
			if(data!=null){
				// Missing extras or a missing pick type finish the activity at once; a pick type
				// other than camera or photo does nothing.
				if(!data.containsKey("EXTRA_PICK_TYPE")){
					finish();
				}else{
					String type = data.getString("EXTRA_PICK_TYPE");
	
					if("camera".equals(type)){
						PuddingSettings.setCameraMode(1);
						String path = CameraUtil.runCamera(TakePickerProxyActivity.this);
	                    mCaptureFile = new File(path);
					}else if("photo".equals(type)){
						PuddingSettings.setCameraMode(2);
	                    Intent intent = new Intent(TakePickerProxyActivity.this, GalleryAlbumActivity.class);
	                    // The gallery takes over from here, so this activity finishes instead of
	                    // waiting for a result.
	                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    startActivity(intent);
	                    finish();
	                }
				}	
			}else{
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the edit or filter step clears isRunNext and reopens the same picker, so the
		// user can choose again.
		if (requestCode == PuddingSettings.RESULT_NEXT_IMAGE && resultCode == RESULT_CANCELED)
		{
			isRunNext = false;
			runPicker();
		}else if( data == null )
        {
            // With no result data, a cancel finishes, and a camera OK opens EditPhotoActivity only
            // if the captured file exists. The same camera case is handled again below for when
            // data is returned.
            if ( resultCode == RESULT_CANCELED )
            {
            	finish();
            }
            else if ( requestCode == CameraUtil.REQUEST_CAMERA && resultCode == RESULT_OK )
            {
                if ( mCaptureFile.exists() )
                {
                    Intent i = new Intent(TakePickerProxyActivity.this, EditPhotoActivity.class);
                    i.putExtra("EXTRA_EDIT_PHOTO_PATH",mCaptureFile.getPath());
                    startActivityForResult(i,PuddingSettings.RESULT_NEXT_IMAGE);
                    isRunNext = true;
                }
            }
        }
		else if(requestCode == CameraUtil.REQUEST_CAMERA && resultCode == RESULT_OK )
        {
            if ( mCaptureFile.exists() )
            {
                Intent i = new Intent(TakePickerProxyActivity.this, EditPhotoActivity.class);
                i.putExtra("EXTRA_EDIT_PHOTO_PATH",mCaptureFile.getPath());
                startActivityForResult(i,PuddingSettings.RESULT_NEXT_IMAGE);
                isRunNext = true;
            }
        }
		else if(requestCode == PuddingSettings.RESULT_PHOTO_PICKER && resultCode == RESULT_OK) {
			ArrayList<SelectImageData> selectedMusicItems =   data.getParcelableArrayListExtra("EXTRA_SELECT_PICK_LIST");
			if (selectedMusicItems != null) {
				// One picked image goes straight to EditPhotoActivity; two or more go to
				// ImageFilterActivity with all the result extras plus EXTRA_SELECTION_TYPE
				// TYPE_PHOTO_PIC.
				if (selectedMusicItems.size() == 1) {
					 Intent i = new Intent(TakePickerProxyActivity.this, EditPhotoActivity.class);
	                    i.putExtra("EXTRA_EDIT_PHOTO_PATH",selectedMusicItems.get(0).getPath());
	                    startActivityForResult(i,PuddingSettings.RESULT_NEXT_IMAGE);
				} else {
					Intent intent = new Intent(TakePickerProxyActivity.this, ImageFilterActivity.class);
	                intent.putExtras(data.getExtras());
	                intent.putExtra("EXTRA_SELECTION_TYPE", "TYPE_PHOTO_PIC");
	                startActivityForResult(intent,PuddingSettings.RESULT_NEXT_IMAGE);
				}
				isRunNext = true;
			}	
		}
		else if ( resultCode == RESULT_CANCELED )
        {
			// Any other cancelled result ends the activity.
			finish();
        }
		
	}

	
}
