/*
 * Sits between the caller and the picker: onCreate starts the picker only on first creation, and
 * after recreation it restores the capture path kept by onSaveInstanceState. A camera capture
 * whose file exists goes to EditPhotoActivity. A gallery pick or an edited image is returned to
 * the caller as EXTRA_IMAGE_PATH with RESULT_OK. Cancelling the editor opens the picker again, and
 * other cancels end the activity.
 */
package com.eltarix.pudding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltarix.pudding.util.CameraUtil;

import java.io.File;

/**
 * Launches the camera or the gallery according to EXTRA_PICK_TYPE and passes the chosen image path
 * back as the result. RESULT_PHOTO_PICKER is the gallery, CameraUtil.REQUEST_CAMERA is read as a
 * camera capture and RESULT_EDIT_PICKER is the editor.
 */
public class PhotoPickerActivity extends Activity {

    /**
     * Target file of the camera capture, read when REQUEST_CAMERA returns.
     */
    private File mCaptureFile = null;
    private Bundle data = null;
    private boolean isRunNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getExtras();
        // A saved state means the picker was already started, so it is not started again; only the
        // capture path is restored.
        if (savedInstanceState == null) {
            runPicker();
        } else {
            String capturePath = savedInstanceState.getString("capture_path");
            if (capturePath != null) {
                mCaptureFile = new File(capturePath);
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the capture path so the camera result can still find the file if the activity is
        // recreated meanwhile.
        if (mCaptureFile != null) {
            outState.putString("capture_path", mCaptureFile.getPath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (data != null) {
            // Clears the launch extras when the activity is destroyed.
            data.clear();
        }
        data = null;
    }

    private void runPicker() {
        if (!isRunNext) {
            if (data != null) {
                // No extras, or no EXTRA_PICK_TYPE, ends the activity at once; a type other than
                // "camera" or "photo" starts nothing.
                if (!data.containsKey("EXTRA_PICK_TYPE")) {
                    finish();
                } else {
                    String type = data.getString("EXTRA_PICK_TYPE");
                    if ("camera".equals(type)) {
                        String name = null;
                        name = CameraUtil.runCamera(this);
                        // The path is kept so that a REQUEST_CAMERA result can check that the
                        // capture file exists.
                        mCaptureFile = new File(name);
                    } else if ("photo".equals(type)) {
                        // Opens the album in single-photo mode; its answer comes back under
                        // RESULT_PHOTO_PICKER.
                        Intent i = new Intent(this, GalleryAlbumActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("EXTRA_SINGLE_PHOTO", true);
                        startActivityForResult(i, PuddingSettings.RESULT_PHOTO_PICKER);
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Leaving the editor without a result restarts the picker, so the user can take or choose
        // another image.
        if (requestCode == PuddingSettings.RESULT_EDIT_PICKER && resultCode == RESULT_CANCELED) {
            isRunNext = false;
            runPicker();
        } else if (data == null) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (requestCode == CameraUtil.REQUEST_CAMERA && resultCode == RESULT_OK) {
                if (mCaptureFile.exists()) {
                    goEditImageActivity(mCaptureFile.getPath());
                }
            }
        } else if (requestCode == CameraUtil.REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (mCaptureFile.exists()) {
                goEditImageActivity(mCaptureFile.getPath());
            }
            if (null != data.getExtras()) {
                data.getExtras().clear();
            }
        } else if (requestCode == PuddingSettings.RESULT_PHOTO_PICKER && resultCode == RESULT_OK) {
            // The gallery path is passed to the caller unchanged, without going through the
            // editor.
            String path = data.getStringExtra("EXTRA_IMAGE_PATH");
            Intent in = new Intent();
            in.putExtra("EXTRA_IMAGE_PATH", path);
            setResult(RESULT_OK, in);
            finish();
            if (null != data.getExtras()) {
                data.getExtras().clear();
            }
        } else if (requestCode == PuddingSettings.RESULT_EDIT_PICKER && resultCode == RESULT_OK) {
            // The edited image's path is passed to the caller, which ends the camera flow.
            String path = data.getStringExtra("EXTRA_IMAGE_PATH");
            Intent in = new Intent();
            in.putExtra("EXTRA_IMAGE_PATH", path);
            setResult(RESULT_OK, in);
            finish();
            if (null != data.getExtras()) {
                data.getExtras().clear();
            }
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Starts the editor for one image; its result returns under RESULT_EDIT_PICKER.
     */
    private void goEditImageActivity(String _pickImagePath) {
        Intent i = new Intent(PhotoPickerActivity.this, EditPhotoActivity.class);
        i.putExtra("EXTRA_EDIT_PHOTO_PATH", _pickImagePath);
        i.putExtra("EXTRA_SINGLE_PHOTO", true);
        startActivityForResult(i, PuddingSettings.RESULT_EDIT_PICKER);
    }
}
