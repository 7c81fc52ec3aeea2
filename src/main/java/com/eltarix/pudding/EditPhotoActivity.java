/*
 * Lets the user rotate, position and crop one image in an ImageEditorView, then either passes the
 * edit geometry to ImageFilterActivity or writes a cropped file itself. onCreate takes the image
 * path from a share intent (ACTION_SEND) or from EXTRA_EDIT_PHOTO_PATH, and refuses shared paths
 * inside the app's own data directory. The editor view is built in onResume and removed in onPause
 * or rebuilt on configuration change, so it exists only while the activity is in the foreground.
 * In single mode, save crops on CropImageThread and loadImageHandler returns the file path as the
 * result; for shared images, a successful filter result navigates to the gallery parent or the
 * timeline.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltarix.pudding.db.MediaQuery;
import com.eltarix.pudding.lib.ImageProcLib;
import com.eltarix.pudding.util.LocationUtil;
import com.eltarix.pudding.view.ImageEditorView;

import java.io.File;
import java.io.IOException;

public class EditPhotoActivity extends BaseActivity
{
	private FrameLayout			mImageFrame;
	private ImageEditorView		editView;

	/**
	 * Rotation in degrees, stepped by setImageRotate through 0, 90, 180 and 270; reset to 0
	 * whenever onResume builds a new editor view.
	 */
	private int					currentRotate				= 0;
	/**
	 * Chooses the profile guide image in onCreate and the in-activity crop on save instead of the
	 * filter screen.
	 */
	private boolean				isSingle					= false;
	private String				mLoadImagePath;

	/**
	 * Set only for ACTION_SEND launches; makes onImageSave wait for the filter screen's result so
	 * onActivityResult can navigate away.
	 */
	private boolean				oneShotFlow					= false;
	private boolean				isPuddingCamera				= false;
	private String				externalHashTag				= "";

	ExifInterface				mExifInterface				= null;

	public static final String	EXTRA_SELECTION_TYPE		= "EXTRA_SELECTION_TYPE";
	public static final String	EXTRA_SINGLE_PHOTO			= "EXTRA_SINGLE_PHOTO";
	public static final String	EXTRA_EDIT_PHOTO_PATH		= "EXTRA_EDIT_PHOTO_PATH";
	public static final String	EXTRA_IMAGE_WIDTH			= "EXTRA_IMAGE_WIDTH";
	public static final String	EXTRA_IMAGE_HEIGHT			= "EXTRA_IMAGE_HEIGHT";
	public static final String	EXTRA_IMAGE_ANGLE			= "EXTRA_IMAGE_ANGLE";
	public static final String	EXTRA_IMAGE_POSITION_X		= "EXTRA_IMAGE_POSITION_X";
	public static final String	EXTRA_IMAGE_POSITION_Y		= "EXTRA_IMAGE_POSITION_Y";
	public static final String	EXTRA_IMAGE_CROP_X			= "EXTRA_IMAGE_CROP_X";
	public static final String	EXTRA_IMAGE_CROP_Y			= "EXTRA_IMAGE_CROP_Y";
	public static final String	EXTRA_ONE_SHOT_FLOW			= "EXTRA_ONE_SHOT_FLOW";
	public static final String	EXTRA_FROM_PUDDING_CAMERA	= "EXTRA_FROM_PUDDING_CAMERA";

	/**
	 * Message code posted by CropImageThread when the cropped file is written.
	 */
	private static final int	LOAD_IMAGE_CROP_FINISH		= 1;

	/**
	 * Dialog id shown by loadCropImage and dismissed by loadImageHandler.
	 */
	private static final int	PROCESS_DIALOG				= 4097;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.edit_photo_activity);
		super.setCurrentActivityClass(this.getClass());

		LocationUtil.setLastLocation(null);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			if(Intent.ACTION_SEND.equals(getIntent().getAction()))
			{
				// The shared stream may arrive as a Uri or as a plain path String; any other type,
				// or no stream at all, ends the activity.
				Object streamExtra = bundle.get(Intent.EXTRA_STREAM);
				
				oneShotFlow = true;
				
				String fromPuddingCameraString = getIntent().getStringExtra(EXTRA_FROM_PUDDING_CAMERA);
				// Any non-empty value marks the image as coming from the pudding camera; the value
				// itself is not used further.
				isPuddingCamera = fromPuddingCameraString != null && !fromPuddingCameraString.equals("");
				if (isPuddingCamera)
					externalHashTag = "#puddingcamera";
				
				// The app-supplied tag is read only when no pudding camera tag was set. A missing
				// extra becomes "", so externalHashTag is never null after this.
				if(externalHashTag == null || externalHashTag.length() == 0)
				{
					externalHashTag = getIntent().getStringExtra("EXTRA_FROM_APP_TO_PUDDINGTO");
					Log.d("externalCamera", "externalHashTag=>"+externalHashTag);
					if(externalHashTag == null)
						externalHashTag = "";
				}	

				if(streamExtra instanceof Uri) {
					Uri streamUri = (Uri) streamExtra;
					Log.d("externalCamera", "streamUri=>"+streamExtra);
					
					String streamUriStr = streamUri.getPath();
					Log.d("externalCamera", "streamUri path=>"+streamUriStr);
					
					// Resolves the content Uri to a filesystem path; a null result is rejected by
					// the check below.
					mLoadImagePath = MediaQuery.getRealPathFromURI(getApplicationContext(), streamUri);
					Log.d("externalCamera", "streamUri mLoadImagePath=>"+mLoadImagePath);
					
				}
				else if(streamExtra instanceof String)
				{
					Log.d("externalCamera", "stream=>"+streamExtra);
					mLoadImagePath = (String)streamExtra;
				}	
				else
				{
					Toast.makeText(getApplicationContext(), "정상적인 Intent 호출이 아닙니다.", Toast.LENGTH_LONG).show();
					finish();
					return;
				}

				// A share intent must not make this activity load the app's own private files, so
				// unresolved paths and paths under the data directory end the activity.
				if(mLoadImagePath == null || isInPrivateDataDir(mLoadImagePath))
				{
					Toast.makeText(getApplicationContext(), "정상적인 Intent 호출이 아닙니다.", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			}	
			else if(bundle.containsKey(EXTRA_EDIT_PHOTO_PATH))
			{
				// In-app launch; isSingle stays false unless EXTRA_SINGLE_PHOTO is present.
				mLoadImagePath = bundle.getString(EXTRA_EDIT_PHOTO_PATH);
				if(bundle.containsKey(EXTRA_SINGLE_PHOTO))
					isSingle = bundle.getBoolean(EXTRA_SINGLE_PHOTO);
			}	
			else
				finish();
		}

		mImageFrame = (FrameLayout) findViewById(R.id.image_frame);

		findViewById(R.id.btn_layout_save).setOnClickListener(viewClickListener);

		ImageView guideImage = (ImageView) findViewById(R.id.crop_guide_image);
		if(isSingle)
		{
			guideImage.setImageResource(R.drawable.profile_picedit_bg);
			// Stretch the guide image on 720x1280 screens
			if(PuddingSettings.getDeviceWidth() == 720 && PuddingSettings.getDeviceHeight() == 1280)
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		 // EXIF data only feeds log output, and every exception is ignored so a read failure
		 // cannot stop the editor from opening.
		 try
		 {
			 mExifInterface = new ExifInterface(mLoadImagePath);
			 Log.d("exif", "filepath=>"+mLoadImagePath);
			 Log.d("exif", "ExifInterface.TAG_DATETIME=>"+mExifInterface.getAttribute(ExifInterface.TAG_DATETIME));
			 Log.d("exif", "Make=>"+mExifInterface.getAttribute(ExifInterface.TAG_MAKE));
			 Log.d("exif", "Model=>"+mExifInterface.getAttribute(ExifInterface.TAG_MODEL));
		 } catch(Exception e) {}
	}

	/**
	 * Compares canonical paths, so symbolic links and ".." segments are resolved before the prefix
	 * test. With dataDir "/data/data/pkg", "/data/data/pkg/files/a.jpg" matches but
	 * "/data/data/pkg2/a.jpg" does not, because the separator is appended. Returns true when
	 * canonicalization fails, so unresolvable paths are refused.
	 */
	private boolean isInPrivateDataDir(String path)
	{
		if(path == null)
			return false;
		try
		{
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		}
		catch(IOException e)
		{
			return true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		// Replaces the editor view with one built for the new configuration, inserted at index 0
		// behind the frame's other children.
		mImageFrame.removeView(editView);
		editView = null;
		editView = new ImageEditorView(EditPhotoActivity.this, mLoadImagePath, isSingle);
		mImageFrame.addView(editView, 0);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A fresh view on each resume pairs with its removal in onPause; the rotation counter is
		// reset to match the new view.
		editView = new ImageEditorView(EditPhotoActivity.this, mLoadImagePath, isSingle);
		mImageFrame.addView(editView, 0);
		currentRotate = 0;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		mImageFrame.removeView(editView);
		editView = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning false keeps the options menu from being shown.
		return false;
	}

	private void setImageRotate()
	{
		// Wraps after a full turn, e.g. 270 + 90 = 360 becomes 0; the view is updated only while
		// it exists.
		currentRotate += 90;
		if (currentRotate == 360)
			currentRotate = 0;

		if (editView != null)
			editView.setImageRotateChange(currentRotate);
	}

	private void onImageSave()
	{
		// Reads the geometry from editView, so it relies on the view built in onResume, which is
		// present while the save button can be clicked.
		if (!isSingle)
		{
			Intent intent = new Intent();
			intent.setClass(EditPhotoActivity.this, ImageFilterActivity.class);
			intent.putExtra(EXTRA_SELECTION_TYPE, "DEVICE_CAPTURE");
			// The view's angle is truncated to an int for the extra.
			intent.putExtra(EXTRA_IMAGE_ANGLE, (int) editView.getAngle());
			intent.putExtra(EXTRA_IMAGE_WIDTH, editView.getImageWidth());
			intent.putExtra(EXTRA_IMAGE_HEIGHT, editView.getImageHeight());
			Point cropPoint = editView.getCropImagePoint();
			intent.putExtra(EXTRA_IMAGE_CROP_X, cropPoint.x);
			intent.putExtra(EXTRA_IMAGE_CROP_Y, cropPoint.y);
			Log.d("CROP", "editor " + EXTRA_IMAGE_CROP_X + "=>" + cropPoint.x + "," + cropPoint.y);
			Point imagePoint = editView.getImagePosition();
			intent.putExtra(EXTRA_IMAGE_POSITION_X, imagePoint.x);
			intent.putExtra(EXTRA_IMAGE_POSITION_Y, imagePoint.y);
			Log.d("CROP", "editor " + EXTRA_IMAGE_POSITION_X + "=>" + imagePoint.x + "," + imagePoint.y);
			intent.putExtra("EXTRA_IMAGE_PATH", mLoadImagePath);
			
			if(this.oneShotFlow)
			{
				intent.putExtra(EXTRA_ONE_SHOT_FLOW, true);
				if(isPuddingCamera)
				{
					// The value is the key name itself; it only needs to be non-empty for the
					// receiver's check.
					intent.putExtra(EditPhotoActivity.EXTRA_FROM_PUDDING_CAMERA, EditPhotoActivity.EXTRA_FROM_PUDDING_CAMERA);
				}
				intent.putExtra("EXTRA_FROM_APP_TO_PUDDINGTO", externalHashTag);
				// Started for a result so onActivityResult can react to RESULT_SNS_SEND once the
				// image has been sent.
				this.startActivityForResult(intent, PuddingSettings.RESULT_SNS_SEND);
			}
			else
				startActivity(intent);
		}
		else
		{
			loadCropImage(mLoadImagePath, (int) editView.getAngle(), editView.getImageWidth(), editView.getImageHeight(), editView.getCropImagePoint(), editView.getImagePosition());
		}
	}

	/**
	 * Worker that crops the image off the main thread using the geometry captured at save time,
	 * then reports back through loadImageHandler.
	 */
	class CropImageThread extends Thread
	{
		private int		angle	= 0;
		private int		width	= 0;
		private int		height	= 0;
		private Point	offsetPoint;
		private Point	imagePoint;
		private String	loadImagePath;

		public CropImageThread(String loadImagePath, int angle, int width, int height, Point point, Point imagePoint)
		{
			this.angle = angle;
			this.width = width;
			this.height = height;
			this.offsetPoint = point;
			this.imagePoint = imagePoint;
			this.loadImagePath = loadImagePath;
		}

		@Override
		public void run()
		{
			// The crop is always written to the same cache file, so each new crop overwrites the
			// last one.
			String imagePath = PuddingSettings.getImageCacheDir();
			imagePath += "/pudding_crop_image.jpg";

			Log.e("CROP", "IMAGE SIZE WIDTH : " + width + " HEIGHT : " + height);
			Log.e("CROP", "IMAGE CROP SIZE  : 1280 HEIGHT : 1280");
			Log.e("CROP", "IMAGE ANGLE  : " + angle);
			Log.e("CROP", "IMAGE CROP POINT X : " + offsetPoint.x + " POINT Y : " + offsetPoint.y);
			Log.e("CROP", "IMAGE SAVE PATH  : " + imagePath);

			// Output size comes from PuddingSettings constants; offsetPoint gives the crop origin
			// within the rotated image.
			ImageProcLib.makeCropImage(loadImagePath, angle, width, height, PuddingSettings.IMAGE_CROP_RESULT_WIDTH, PuddingSettings.IMAGE_CROP_RESULT_HEIGHT, offsetPoint.x, offsetPoint.y, imagePath);
			// Posts the output path to the handler so the dialog and result handling run on the
			// main thread.
			loadImageHandler.obtainMessage(LOAD_IMAGE_CROP_FINISH, imagePath).sendToTarget();
			super.run();
		}
	}

	/**
	 * Created with the activity, so its callback runs on the main thread. It closes the progress
	 * dialog, returns the crop path under "EXTRA_IMAGE_PATH" with RESULT_OK and finishes;
	 * returning false also lets the Handler's own handleMessage run.
	 */
	private Handler	loadImageHandler	= new Handler(new Handler.Callback()
										{

											@Override
											public boolean handleMessage(Message msg)
											{
												String crop_image_path = msg.obj.toString();
												dismissDialog(PROCESS_DIALOG);

												Intent intent = new Intent();
												intent.putExtra("EXTRA_IMAGE_PATH", crop_image_path);
												setResult(RESULT_OK, intent);

												// Closes any activity this one started with request
												// code RESULT_EDIT_PICKER before finishing itself.
												finishActivity(PuddingSettings.RESULT_EDIT_PICKER);
												finish();

												return false;
											}

										});

	private void loadCropImage(String loadImagePath, int angle, int width, int height, Point point, Point imagePoint)
	{
		// The dialog is shown before the thread starts so it exists when the handler dismisses it.
		showDialog(PROCESS_DIALOG);
		new CropImageThread(loadImagePath, angle, width, height, point, imagePoint).start();
	}

	private View.OnClickListener	viewClickListener	= new View.OnClickListener()
												{

													@Override
													public void onClick(View v)
													{
														int viewId = v.getId();

														switch (viewId)
														{
														// The save button is the only view wired to this
														// listener in onCreate.
														case R.id.btn_layout_save:
															onImageSave();
															break;
														}

													}
												};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a successful send from the one-shot flow ends here. CLEAR_TOP with SINGLE_TOP
		// reuses an existing gallery parent or TimeLineActivity and clears the activities above
		// it; any other result falls through to the superclass.
		if(requestCode == PuddingSettings.RESULT_SNS_SEND && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			Class parent = PuddingSettings.getGalleryParent();
			if(parent == null)
			{
				Intent intent = new Intent(this, TimeLineActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(this, parent);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
