/*
 * Hosts the filter screen, where one captured or picked photo, or a layout of several picked
 * photos, is shown in a GL preview and gets a filter, frame, rotation and tilt-shift mode before
 * being saved and passed on to mood input. onCreate reads the intent and starts a background
 * thread (CropImageThread or FrameImageThread) that prepares the image; its message to
 * loadImageHandler pushes it into the view and applies the stored settings. Next asks the view to
 * render into a save path, and the view reports back through imageCallbackHandler. addFileUpload
 * then writes EXIF, queues an upload copy by broadcast and moves the saved file.
 * saveCompleteHandler starts MoodInputAcitivity with the result.
 */
package com.eltarix.pudding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltarix.pudding.adapter.FilterListAdapter;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.FilterData;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.SelectImageData;
import com.eltarix.pudding.filter.GLFILTERView;
import com.eltarix.pudding.lib.ImageProcLib;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.CameraUtil;
import com.eltarix.pudding.util.ExifUtils;
import com.eltarix.pudding.util.FileUtil;
import com.eltarix.pudding.util.LocationUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.MissionDialog;
import com.eltarix.pudding.view.ui.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class ImageFilterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * File names appended to a cache directory; onDestroy deletes both temp images.
	 */
	private static final String CROP_IMAGE = "/pudding_crop_image.jpg";
	private static final String LAYOUT_IMAGE = "/pudding_layout_image.jpg";
	private static final PLog Log = new PLog("ImageFilterActivity");

	/**
	 * Highest frame index; setFrame cycles currentFrame through 0..6 and then back to 0.
	 */
	private static final int FRAME_MAX_SEQ = 6;

	private GLFILTERView mView 			= null;
	private ImageButton mIbCancel 	= null;
	private PopupWindow mMiniaturePopupWindow = null;

	private HorizontalListView mFilterList      				= null;
	private FilterListAdapter mFilterAdapter 				= null;

	TextView mImageFrame 											= null;
	private TextView mTvImageRotate 									= null;
	private TextView mTvImageMiniature                    		= null;
	private TextView mTvTitle 												= null;
	private TextView mTvNext 												= null;

	private FrameLayout mGlFrame 										= null;
	private String mOriginalImagePath = null;
	private ArrayList<SelectImageData> loadImageList = null;

	/**
	 * Last layout type from getLayoutType; -1 means none has been drawn yet, so the first draw may
	 * return any of 1..4.
	 */
	private int currentLayoutType    							= -1;
	/**
	 * currentFilter is the list position of the chosen filter, while currentFilterId is the id
	 * that FilterData maps that position to and that the view is given.
	 */
	private int currentFilter 											= 0;
	private int currentFilterId 										= 0;
	private int currentFrame 											= 0;
	private int currentRotate 										= 0;
	private int currentTiltMode                          	= 0;
	/**
	 * Key for the pending upload; onResume replaces it with the current time, and it is sent with
	 * both the addfile and deletefile broadcasts.
	 */
	private long currentSaveFileKey                        	= -1;
	private Location exifLocation 									= null;
	private boolean framebufferNotSuported                  = false;
	/**
	 * Set by onItemClick when the chosen filter is locked; clickNext then shows the mission dialog
	 * instead of saving.
	 */
	private boolean isLockFilterSelected 					= false;
	/**
	 * True when the intent has EXTRA_ONE_SHOT_FLOW; mood input is then started for a result, and
	 * cancel returns RESULT_OK instead of navigating.
	 */
	private boolean oneShotFlow                       			= false;
	private boolean isPuddingCamera                    			= false;

	private MissionDialog dlgWorkArea = null;

	/**
	 * Becomes true once loadImageHandler has pushed an image into the view; onResume only
	 * reapplies settings after that.
	 */
	boolean isCropComplete					= false;

	String externalHashTag					= "";

	private boolean mIsLayoutMode = false;
	private int mCurrentLayoutType = 1;
	/**
	 * Width of the layer-edit display, passed to ImageProcLib.initLayoutImage; replaced by
	 * EXTRA_LAYER_DISPLAY_WIDTH in layout mode.
	 */
	private int mLayerEditDisplayWidth = 456;

	private ImageView mPopupMenuLine 	= null;
	private ImageView mPopupMenuCircle 	= null;
	private ImageView mPopupMeunX 		= null;

	//for EXIF
	ExifInterface mExifInterface 	= null;
	/**
	 * True for DEVICE_CAPTURE input; passed to ExifUtils.addEXIFInfo and on to mood input.
	 */
	private boolean mIsImagePicTypeCamera	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.image_filter_activity);

		// Clears any earlier location before this screen reads EXIF locations of its own.
		LocationUtil.setLastLocation(null);
		//device model
		PuddingDeviceModel.checkModel();

		// The GL view reports finished saves to imageCallbackHandler, which drives the rest of the
		// save flow.
		mView = new GLFILTERView(getApplication());
		mView.setOnPreViewCallback(imageCallbackHandler);

		String titleMenuName = getResources().getString(R.string.ImageFilter);
		super.setCurrentActivityClass(this.getClass());
		
		//title
		mTvTitle = (TextView)findViewById(R.id.layout_message);
		mTvTitle.setText(titleMenuName);

		//-------------------------------------//
		mGlFrame = (FrameLayout)findViewById(R.id.gl_frame);
		LinearLayout.LayoutParams gparam = (LinearLayout.LayoutParams)this.mGlFrame.getLayoutParams();
		Log.d("gparam.width1:"+gparam.width + "-gparam.height:"+gparam.height);
		// The frame's layout size is converted by PuddingUtil before use, and the GL view is added
		// with that same converted size so the two match.
		gparam.width = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), gparam.width);
		gparam.height = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), gparam.height);
		this.mGlFrame.setLayoutParams(gparam);
		Log.d("gparam.width2:"+gparam.width + "-gparam.height:"+gparam.height);

		mGlFrame.addView(mView, new ViewGroup.LayoutParams(gparam.width, gparam.height));

		//-------------------------------------//

		//---------------------------------//
		//  FILTER SELECT setting      //
		//---------------------------------//
		mFilterList = (HorizontalListView)findViewById(R.id.filter_list);
		mFilterAdapter = new FilterListAdapter(this, FilterData.FilterList);

		mFilterList.setAdapter(mFilterAdapter);
		mFilterList.setOnItemClickListener(this);
		//---------------------------------//

		//-------------------------------//
		//       CROP setting             //
		//------------------------------//
		mImageFrame = (TextView) findViewById(R.id.btn_image_frame);
		mImageFrame.setOnClickListener(clickListener);

		mTvImageRotate = (TextView) findViewById(R.id.btn_image_rotate);
		mTvImageRotate.setOnClickListener(clickListener);
		//-------------------------------//

		mIbCancel= (ImageButton) findViewById(R.id.ib_cancel);
		mIbCancel.setOnClickListener(clickListener);
		//-------------------------------//

		//mobile Mode
		View popupMainView = null;
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupMainView = inflater.inflate(R.layout.popup_menu, null, false);

		mMiniaturePopupWindow = new PopupWindow(popupMainView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mMiniaturePopupWindow.setOutsideTouchable(true);
		// An empty background drawable is set alongside outside-touchable; some Android releases
		// only dismiss a popup on an outside touch when it has a background.
		mMiniaturePopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mTvImageMiniature = (TextView) findViewById(R.id.btn_image_miniature);
		mTvImageMiniature.setOnClickListener(clickListener);
		mTvImageMiniature.setText("off");

		mPopupMenuLine = (ImageView) popupMainView.findViewById(R.id.popup_menu_line);
		mPopupMenuLine.setOnClickListener(clickListener);

		mPopupMenuCircle = (ImageView) popupMainView.findViewById(R.id.popup_menu_circle);
		mPopupMenuCircle.setOnClickListener(clickListener);

		mPopupMeunX = (ImageView) popupMainView.findViewById(R.id.popup_menu_x);
		mPopupMeunX.setOnClickListener(clickListener);

		// The extras are expected to carry EXTRA_SELECTION_TYPE; its value picks the
		// single-capture crop path or the picked-list path.
		Bundle data = getIntent().getExtras();
		if(data != null) {
			if(data.containsKey("EXTRA_ONE_SHOT_FLOW")){//if Has one shot flow
				oneShotFlow = true;
			}

			isPuddingCamera = data.containsKey("EXTRA_FROM_PUDDING_CAMERA");

				externalHashTag = data.getString("EXTRA_FROM_APP_TO_PUDDINGTO");
				Log.d("externalHashTag", "ImageFilter=>"+externalHashTag);

			String loadImageType = data.getString("EXTRA_SELECTION_TYPE");
			// Camera capture: the crop geometry from the extras is handed to CropImageThread, and
			// the original file supplies the EXIF data and GPS location.
			if(loadImageType.equals("DEVICE_CAPTURE")) {
				mIsImagePicTypeCamera = true;
				int angle = data.getInt("EXTRA_IMAGE_ANGLE");
				int imgWidth = data.getInt("EXTRA_IMAGE_WIDTH");
				int imgHeight = data.getInt("EXTRA_IMAGE_HEIGHT");
				int cropX = data.getInt("EXTRA_IMAGE_CROP_X");
				int cropY = data.getInt("EXTRA_IMAGE_CROP_Y");
				int posX = data.getInt("EXTRA_IMAGE_POSITION_X");
				int posY = data.getInt("EXTRA_IMAGE_POSITION_Y");
				String path = data.getString("EXTRA_IMAGE_PATH");

				try {
					mOriginalImagePath = path;
					mExifInterface = new ExifInterface(path);
					Log.d("exif", "filepath=>"+path);
					Log.d("exif", "ExifInterface.TAG_DATETIME=>"+mExifInterface.getAttribute(ExifInterface.TAG_DATETIME));
					Log.d("exif", "Make=>"+mExifInterface.getAttribute(ExifInterface.TAG_MAKE));
					Log.d("exif", "Model=>"+mExifInterface.getAttribute(ExifInterface.TAG_MODEL));

				} catch(Exception e) {} 

				this.exifLocation = ExifUtils.getEXIFInfo(path);

				loadCropImage(path, angle, imgWidth, imgHeight, new Point(cropX, cropY), new Point(posX, posY));

			} else if(loadImageType.equals("TYPE_PHOTO_PIC")) {
				// Picked list: more than one image switches to layout mode and hides the frame,
				// rotate and tilt-shift controls, which are only offered for a single image.
				loadImageList = data.getParcelableArrayList("EXTRA_SELECT_PICK_LIST");

				//레이어 
				if(this.loadImageList != null) {
					if(this.loadImageList.size()  > 1) {
						this.mIsLayoutMode = true;

						mImageFrame.setVisibility(View.GONE);
						mTvImageRotate.setVisibility(View.GONE);
						mTvImageMiniature.setVisibility(View.GONE);


						//SHAPE TYPE
						this.mCurrentLayoutType = data.getInt("EXTRA_LAYER_TYPE");
						//레이어 편집에서 넘어온 이미지 가로 사이즈
						this.mLayerEditDisplayWidth = data.getInt("EXTRA_LAYER_DISPLAY_WIDTH");

					} else {
						mImageFrame.setVisibility(View.VISIBLE);
						mTvImageRotate.setVisibility(View.VISIBLE);
						mTvImageMiniature.setVisibility(View.VISIBLE);
					}
					
					

					// Starts the background load before EXIF is read; the dialog it shows stays up
					// until loadImageHandler dismisses it.
					loadFrameImage(loadImageList);

					try {
						// EXIF metadata and the original path come from the first picked image
						// only, while the location comes from the first image in list order that
						// has one.
						mOriginalImagePath = loadImageList.get(0).getPath();
						mExifInterface = new ExifInterface(loadImageList.get(0).getPath());
						Log.d("exif", "layer filepath=>"+loadImageList.get(0).getPath());
						Log.d("exif", "layer ExifInterface.TAG_DATETIME=>"+mExifInterface.getAttribute(ExifInterface.TAG_DATETIME));
						Log.d("exif", "layer Make=>"+mExifInterface.getAttribute(ExifInterface.TAG_MAKE));
						Log.d("exif", "layer Model=>"+mExifInterface.getAttribute(ExifInterface.TAG_MODEL));

					} catch(Exception e) {}
					
					Location loc = null;
					
					// first image that carries a GPS location wins
					for(SelectImageData path : loadImageList){
						loc = ExifUtils.getEXIFInfo(path.getPath());
						if(loc != null){
							exifLocation = loc;
							break;
						}
					}
					
				}
			}
		}
		// Reset before onResume so the first resume sends no deletefile broadcast for a key that
		// was never used.
		currentSaveFileKey = -1;

		this.dlgWorkArea = new MissionDialog(this);
		
		// The view stays off until loadImageHandler turns it on after the image has been pushed.
		this.mView.turnOnScreen(false);

		mTvNext = (TextView) findViewById(R.id.btn_layout_save);
		mTvNext.setOnClickListener(clickListener);

		KissMetrics.getInstance(this.getApplicationContext()).recordEventWithID(
			KissMetrics.SELECTED_FILTER_EVENT, null);

	}

	private void setFilter(int position) {
		// Keeps both the list position and the mapped filter id, since saving and resuming use the
		// id while the upload data uses the position.
		currentFilterId = FilterData.getFilterIdByIndex(position);
		mView.setFilter(currentFilterId);
		currentFilter = position;
	}

	private void setAngle() {
		// Steps through 0, 90, 180, 270 and wraps to 0; for example 270 + 90 = 360 becomes 0.
		currentRotate += 90;
		if(currentRotate == 360) {
			currentRotate = 0;
		}

		this.mView.setAngle(currentRotate);
	}

	private void setFrame() {
		// Increments and wraps past FRAME_MAX_SEQ: from 6 the value becomes 7, which is over 6, so
		// it resets to 0. The button text, the view and PuddingSettings all get the same value.
		this.currentFrame += 1;
		if(FRAME_MAX_SEQ < this.currentFrame){
			this.currentFrame = 0;
			this.mImageFrame.setText(String.valueOf(0));
			this.mView.setFrame(0);
			PuddingSettings.setPhotoFrame(0);
		} else {
			this.mImageFrame.setText(String.valueOf(this.currentFrame));
			this.mView.setFrame(this.currentFrame);
			PuddingSettings.setPhotoFrame(this.currentFrame);
		}
	}

	private void setTiltShiftMode(int _mode) {
	  // Blur mode is reset on every call. Choosing a different mode redraws the tilt-shift, and
	  // choosing the same mode again only refreshes it.
	  mView.currentBlurMode = 0;

		if(currentTiltMode != _mode){
			currentTiltMode = _mode;
			mView.setTiltShiftMode(currentTiltMode);
		  mView.drawTiltShift();
		}else{
			currentTiltMode = _mode;
			mView.setTiltShiftMode(currentTiltMode);
		  mView.refreshTiltShift();
		}
	}
	private void refreshFilterView() {
		mView.requestRender();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();

		// Any image saved on an earlier pass is discarded on return: the file is deleted and, if a
		// key was issued, the service is told to drop that upload. Errors are ignored so resuming
		// still continues.
		try {
			if(mView.getSaveImagePath() != null && !mView.getSaveImagePath().equals("")) {
				File f = new File(mView.getSaveImagePath());
				if(f.exists()) {
					f.delete();
				}

				if(currentSaveFileKey != -1) {
					Intent it = new Intent("com.eltarix.pudding.service.action.deletefile");
					it.putExtra("FILEKEY", currentSaveFileKey);
					sendBroadcast(it);
				}
			}
		} catch(Exception e) {};

		// Each resume starts a new upload key, so a save after returning from mood input is queued
		// separately from the one just dropped.
		currentSaveFileKey = System.currentTimeMillis();

		// Once an image is loaded, the stored filter, frame, angle and tilt-shift values are
		// pushed into the view again and it is re-rendered.
		if(isCropComplete){
			PuddingSettings.setPhotoFrame(this.currentFrame);
	        this.mView.setFilter(this.currentFilterId);
	        this.mView.setFrame(this.currentFrame);
	        this.mView.setAngle(this.currentRotate);
	        this.mView.setTiltShiftMode(this.currentTiltMode);

	        this.refreshFilterView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Temp files are looked up under CameraUtil's temp JPEG path; each cleanup step has
			// its own try so that one failure does not skip the next.
			String savePath = CameraUtil.getTempJpegPath();
			
			File delTmpPath = new File(savePath + CROP_IMAGE);	//파일 삭제용

			if(delTmpPath != null && delTmpPath.exists()) {
		       delTmpPath.delete();
			}
			
				File delTmpPathLayout = new File(savePath + LAYOUT_IMAGE);	//파일 삭제용

				if(delTmpPathLayout != null && delTmpPathLayout.exists()) {
					delTmpPathLayout.delete();
				}
		} catch(Exception e){ };

		// Removes the GL view from the frame once the activity is destroyed.
		mGlFrame.removeAllViews();
		
		try { this.dismissDialog(DLG_PROGRESS); } catch(Exception e) {}
		try { if(dlgWorkArea != null) { dlgWorkArea.dismiss();} } catch (Exception e) {}
	}

	private void loadCropImage(String path, int argDoAngle, int argMargeW, int argMargeH, Point  argCroppingOffsetPoint, Point argPrePareDrawPoint ) {
		// The progress dialog stays up until loadImageHandler handles the thread's message.
		this.showDialog(DLG_PROGRESS);

		CropImageThread cropImageThread = new CropImageThread(path, argDoAngle, argMargeW, argMargeH, argCroppingOffsetPoint, argPrePareDrawPoint);
		cropImageThread.start();
	}
	
	/**
	 * Background job for a single camera capture: it downsamples the file into a temp JPEG, has
	 * ImageProcLib crop it with the given angle and offsets, and then signals loadImageHandler.
	 */
	class CropImageThread extends Thread {
		private int angle = 0;
		private int width 	= 0;
		private int height 	= 0;
		private Point offsetPoint = null;
		private Point imagePoint = null;
		private String loadImagePath = null;

		public CropImageThread(String path, int argDoAngle, int argMargeW, int argMargeH, Point  argCroppingOffsetPoint, Point argPrePareDrawPoint ) {
			super();
			this.angle = argDoAngle;
			this.width = argMargeW;
			this.height = argMargeH;
			this.offsetPoint = argCroppingOffsetPoint;
			this.imagePoint = argPrePareDrawPoint;
			this.loadImagePath = path;

		}

		@Override
		public void run() {
			String savePath = "";
			 	savePath = PuddingSettings.getImageCacheDir();
				savePath += ImageFilterActivity.CROP_IMAGE;
				
				//디버깅 정보처리
				Log.e("CROP", "IMAGE SIZE WIDTH : "+width+" HEIGHT : "+height);
				Log.e("CROP", "IMAGE CROP SIZE  : 1280 HEIGHT : 1280");
				Log.e("CROP", "IMAGE ANGLE  : "+angle);
				Log.e("CROP", "IMAGE CROP POINT X : "+offsetPoint.x+" POINT Y : "+offsetPoint.y);
				Log.e("CROP", "IMAGE POSITION X : "+imagePoint.x*-1+" POINT Y : "+imagePoint.y*-1);
				Log.e("CROP", "IMAGE SAVE PATH  : "+savePath);
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// The bounds-only decode gives outWidth and outHeight without loading pixels, so
				// the sample size can be chosen before the real decode.
				BitmapFactory.decodeFile(loadImagePath, opts);

				int size = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
				// Integer division of the longer side: a 4000 px side gives 4000 / 1280 = 3, and a
				// side under 1280 gives 0, which BitmapFactory treats as 1.
				opts.inSampleSize = size/1280;
				opts.inJustDecodeBounds = false;

				// The downsampled bitmap is written to CROP_TMP_PATH, which makeCropImage reads.
				// If decoding fails, tmp is null, the exception is caught and printed, and the
				// crop step still runs.
				Bitmap tmp =  BitmapFactory.decodeFile(loadImagePath, opts);
				File fileCacheItem = new File(PuddingSettings.CROP_TMP_PATH);
				OutputStream out = null;

				try {
					out = new FileOutputStream(fileCacheItem);
					tmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
					tmp.recycle();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if ( out != null ) {
							out.close();
                        }
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
	            ImageProcLib.makeCropImage(PuddingSettings.CROP_TMP_PATH,
	            		angle,
	            		width,
	            		height,
	            		PuddingSettings.IMAGE_CROP_RESULT_WIDTH,
	            		PuddingSettings.IMAGE_CROP_RESULT_HEIGHT,
	            		offsetPoint.x,
	            		offsetPoint.y,
	            		"");

				
				// The message's path is not read by loadImageHandler, which only uses the message
				// as a signal.
				loadImageHandler.obtainMessage(1, savePath).sendToTarget();
				super.run();

		}
	}

	/**
	 * Background job for picked images: with several images it feeds each decoded one into
	 * ImageProcLib's layout builder; with one it only signals. Either way it ends by messaging
	 * loadImageHandler.
	 */
	class FrameImageThread extends Thread {
		private ArrayList<SelectImageData> loadlist = null;
		private int	layoutType = 1;


		public FrameImageThread(ArrayList<SelectImageData> _loadlist, int _layoutType) {
			super();
			this.loadlist = _loadlist;
			this.layoutType = _layoutType;
		}

		/**
		 * Rotates the list to start at a random index rather than fully shuffling it. For size 2
		 * the start is 0 or 1; otherwise it is 0..size-2. For example, size 4 with start 2 gives
		 * the order 2, 3, 0, 1.
		 */
		private ArrayList<SelectImageData> getShuffleList(ArrayList<SelectImageData> loadlistTmp) {
			int size = loadlistTmp.size();
			ArrayList<SelectImageData> shuffleList = new ArrayList<SelectImageData>();
			Random rnd = new Random( System.currentTimeMillis() );

			int nRandom = 0;
			if(size == 2){
				int n = rnd.nextInt(10);
				nRandom = n % 2;
			}else{
				nRandom = rnd.nextInt(size - 1);
			}

			// rotate the list so that it starts at a random index
			do {

				if(nRandom >= size){
					nRandom = 0;
				}

				SelectImageData tmpSelectImageData = loadlistTmp.get(nRandom);
				shuffleList.add(tmpSelectImageData);
				nRandom++;
			} while(loadlistTmp.size() != shuffleList.size());

			return shuffleList;
		}

		@Override
		public void run() {
			if(loadlist!=null) {
				int layoutSize = loadlist.size();
				if(layoutSize > 1) {
					String savePath = PuddingSettings.getImageCacheDir();
					savePath += ImageFilterActivity.LAYOUT_IMAGE;

					// Must run before any pushLayoutImageArray call. It uses mCurrentLayoutType
					// from the intent, not this thread's layoutType field.
					ImageProcLib.initLayoutImage(layoutSize, mCurrentLayoutType, PuddingSettings.IMAGE_PROCESSING_WIDTH, PuddingSettings.IMAGE_PROCESSING_HEIGHT, mLayerEditDisplayWidth);
						
					Log.d("layoutBitmap", "mCurrentLayoutType=>"+mCurrentLayoutType);
					Log.d("layoutBitmap", "mLayerEditDisplayWidth=>"+mLayerEditDisplayWidth);
					for (SelectImageData selectImageData : loadlist) {
						String imagePath = selectImageData.getPath();
						int rotate =  selectImageData.getRotate();
						int editImageWidth =   selectImageData.getImageWidth();
						int editImageHeight =  selectImageData.getImageHeight();
						int rectWidth =  selectImageData.getRectWidth();
						int rectHeight = selectImageData.getRectHeight();
						int editPositionLeft = selectImageData.getLeftImagePosition();
						int editPositionTop = selectImageData.getTopImagePosition();
						
						int samplingSize =   selectImageData.getSampling();
						
						StringBuffer sb = new StringBuffer();
						
						sb.append("imagePath=>" + imagePath).append(",");
						sb.append("rotate=>" + rotate).append(",");
						sb.append("editImageWidth=>" + editImageWidth).append(",");
						sb.append("editImageHeight=>" + editImageHeight).append(",");
						sb.append("rectWidth=>" + rectWidth ).append(",");
						sb.append("rectHeight=>" + rectHeight).append(",");
						sb.append("editPositionLeft=>" + editPositionLeft ).append(",");
						sb.append("editPositionTop=>" + editPositionTop).append(",");
						sb.append("sampling=>" + samplingSize).append(",");
						
						Log.d("layoutBitmap", sb.toString());

						BitmapFactory.Options opts = new BitmapFactory.Options();
						
						//VALUE SETTING
						if(editImageWidth > rectWidth && editImageHeight > rectHeight){
							int x = editImageWidth / rectWidth;
							int y = editImageHeight / rectHeight;

							int scale = x > y ? y : x;
							opts.inSampleSize = samplingSize / scale;

						} else {
							opts.inSampleSize = samplingSize;
						}
						
						Bitmap tmp =  BitmapFactory.decodeFile(imagePath, opts);
						// A failed decode still pushes an entry, with an empty pixel array and 0x0
						// size, so the number of pushed images matches layoutSize.
						int[] pixels = new int[0];
						int imgWidth = 0;
						int imgHeight = 0;
						if(tmp != null) {
							pixels = new int[tmp.getWidth()*tmp.getHeight()];
							tmp.getPixels(pixels, 0, tmp.getWidth(), 0, 0, tmp.getWidth(), tmp.getHeight());
							imgWidth = tmp.getWidth();
							imgHeight = tmp.getHeight();
							tmp.recycle();
						}
						
						ImageProcLib.pushLayoutImageArray(pixels, rotate, editImageWidth, editImageHeight, rectWidth, rectHeight, editPositionLeft, editPositionTop, imgWidth, imgHeight);
						
					}
					loadImageHandler.obtainMessage(1, savePath).sendToTarget();
					// Drops the reference to the list once every image has been pushed.
					loadlist = null;
				} else {
					// For a single image the SelectImageData itself is sent as the message object,
					// which loadImageHandler ignores.
					loadImageHandler.obtainMessage(1, loadlist.get(0)).sendToTarget();
				}

			}
			super.run();
		}
	}

	/**
	 * Draws 1..4 until the value differs from the previous one, so two calls in a row never return
	 * the same type.
	 */
	private int getLayoutType() {
		int layoutType = -1;
		// pick a random layout type different from the current one
		do {
			layoutType = new Random().nextInt(4) + 1;
		} while(currentLayoutType == layoutType);
		currentLayoutType = layoutType;
		return currentLayoutType;
	}

	private void loadFrameImage(ArrayList<SelectImageData> selectedImageList) {
		if(selectedImageList != null) {
			this.showDialog(DLG_PROGRESS);
			FrameImageThread frameImageThread = new FrameImageThread(selectedImageList, getLayoutType());
			frameImageThread.start();
		}
	}
	
	
	
	/**
	 * Runs on the main thread once a load thread finishes. It pushes the prepared image into the
	 * view, reapplies the stored settings and marks the crop as complete. Errors are swallowed,
	 * but the progress dialog is still dismissed.
	 */
	private Handler loadImageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			try {
				mView.setWithoutFramebuffer(framebufferNotSuported);

				mView.setPushImage();

		        mView.setFilter(currentFilterId);
		        mView.setFrame(currentFrame);
		        mView.setAngle(currentRotate);
		        mView.setTiltShiftMode(currentTiltMode);
		        mView.turnOnScreen(true);
		        isCropComplete = true;
			} catch(Exception e) {}

			try { dismissDialog(DLG_PROGRESS);} catch(Exception e) {}
			return false;
		}
	});

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
        // A filter counts as locked only if the adapter marks it locked and PuddingUtil still
        // requires the mission for "F"; the preview still shows the filter either way.
        if(mFilterAdapter.isLockItem(arg2) && PuddingUtil.isMissionAreaNeed("F")){
			this.isLockFilterSelected = true;

		} else {
			this.isLockFilterSelected = false;
		}

		mFilterAdapter.setSelectFilterIndex(arg1, arg2);
		setFilter(arg2);
		refreshFilterView();
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
				case R.id.btn_layout_save: //다음 버튼
					clickNext();
					break;
				case R.id.btn_image_rotate:
					setAngle();
					break;
				case R.id.btn_image_miniature:
					mMiniaturePopupWindow.showAsDropDown(findViewById(R.id.btn_image_miniature), 0, -3);
					break;
				case R.id.btn_image_frame:
					setFrame();
					break;
				case R.id.ib_cancel: //취소 버튼
					clickCancel();
					break;
				case R.id.popup_menu_line:
					mMiniaturePopupWindow.dismiss();
					mTvImageMiniature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_icon_tiltshift_line, 0, 0, 0);
					mTvImageMiniature.setText("on");
					setTiltShiftMode(1);
					break;
				case R.id.popup_menu_circle:
					mMiniaturePopupWindow.dismiss();
					mTvImageMiniature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_icon_tiltshift_circle, 0, 0, 0);
					mTvImageMiniature.setText("on");
					setTiltShiftMode(2);
					break;
				case R.id.popup_menu_x:
					mMiniaturePopupWindow.dismiss();
					mTvImageMiniature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_icon_tiltshift_x, 0, 0, 0);
					mTvImageMiniature.setText("off");
					setTiltShiftMode(0);
					break;
				default :
					break;
			}
			// Every click, even a dismiss or one with an unknown id, ends in a re-render.
			refreshFilterView();
		}
	};

	/**
	 * A locked filter blocks saving and shows the mission dialog instead.
	 */
	private void clickNext() {
		if(!this.isLockFilterSelected){
	    	this.saveFilterImageAndNextStep();
		} else {
			dlgWorkArea.show();
		}
	}
	
	/**
	 * Asks for confirmation before leaving. On yes, a one-shot flow just returns RESULT_OK;
	 * otherwise the gallery parent, or TimeLineActivity if none is set, is brought to the front
	 * with CLEAR_TOP and SINGLE_TOP.
	 */
	private void clickCancel() {
		new AlertDialog.Builder(ImageFilterActivity.this)
			 .setMessage(getString(R.string.image_filter_cancel))
			 .setTitle(null)
			 .setPositiveButton(R.string.image_filter_yes, new DialogInterface.OnClickListener() {
			 			   @Override
			   			   public void onClick(DialogInterface dialog, int which) {

			 			      KissMetrics.getInstance(ImageFilterActivity.this.getApplicationContext()).recordEventWithID(
								KissMetrics.SELECTED_FILTER_END_EVENT, null);

			 			      if(oneShotFlow){
				 					setResult(RESULT_OK);
				 				} else {
				 					Class parent = PuddingSettings.getGalleryParent();
				 					if(parent  == null) {
					 					Intent homeIntent = new Intent(ImageFilterActivity.this, TimeLineActivity.class);
					 					homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					 					ImageFilterActivity.this.startActivity(homeIntent);
				 					} else {
				 						Intent homeIntent = new Intent(ImageFilterActivity.this, parent);
				 						homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 						ImageFilterActivity.this.startActivity(homeIntent);
				 					}
				 				}

			 			      ImageFilterActivity.this.finish();
			                }
			            })
			 .setNegativeButton(R.string.app_exit_cancel, new DialogInterface.OnClickListener() {
			     @Override
				 public void onClick(DialogInterface dialog, int which) {

			     }
			 })
			 .create()
			 .show();
	}

	/**
	 * The progress dialog shown here is dismissed by imageCallbackHandler when the view reports
	 * the save.
	 */
	public void saveFilterImageAndNextStep() {
		this.showDialog(DLG_PROGRESS);
		new Thread(new Runnable() {
			@Override
			public void run() {
				filterImageSave();
			}
		}).start();
	}

	/**
	 * Setting a save path and requesting a render makes the view write the file; the result
	 * arrives later in imageCallbackHandler, not in the returned path.
	 */
	private String filterImageSave() {
		String savePath = genSaveImagePath();
		this.mView.setSaveImagePath(savePath);
		refreshFilterView();

		return savePath;
	}

	private String genSaveImagePath() {
		String imageSaveFolder = PuddingSettings.getImageCacheDir();
		File file = new File(imageSaveFolder);

		if(!file.exists()){//디렉토리가 없으면 생성
			file.mkdirs();
		}

		FilterData fData = mFilterAdapter.getSelectItem();
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");

		// Builds imageCacheDir/pudto_<filter name>_<yyyyMMdd_HHmmss>.jpg; two saves with the same
		// filter in the same second would get the same name.
		return String.format("%s/pudto_%s_%s.jpg", imageSaveFolder, fData.getFilterName(), format.format(cal.getTime()));

	}

	/**
	 * Final step of a save: hands the upload copy, the upload key, the filter and the original
	 * path to mood input. In the one-shot flow it starts mood input for a result so
	 * onActivityResult can close this screen.
	 */
	private Handler saveCompleteHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(android.os.Message msg) {

			String path = msg.obj.toString();
			FilterData fData = mFilterAdapter.getSelectItem();

			Intent i = new Intent(ImageFilterActivity.this, MoodInputAcitivity.class);
			i.putExtra("EXTRA_IMAGE_PATH", path);
			i.putExtra("EXTRA_SELECT_UPLOAD_KEY", currentSaveFileKey);
			i.putExtra("EXTRA_SELECT_FILTER_ID", fData.getFilterId());
			i.putExtra("EXTRA_SELECT_FILTER_NAME", fData.getFilterName());

			i.putExtra("EXTRA_ORG_IMAGE_PATH", mOriginalImagePath);

			//EXIF
			i.putExtra("EXTRA_IMAGE_PIC_TYPE_CAMERA", mIsImagePicTypeCamera);

			if(oneShotFlow){//one shot flow (for mood input)
				i.putExtra("EXTRA_ONE_SHOT_FLOW", true);
				if(isPuddingCamera){// (for mood input)
					i.putExtra("EXTRA_FROM_PUDDING_CAMERA", "EXTRA_FROM_PUDDING_CAMERA");
				}

				i.putExtra("EXTRA_FROM_APP_TO_PUDDINGTO", externalHashTag);

				startActivityForResult(i, PuddingSettings.RESULT_SNS_SEND);

			} else {
				startActivity(i);
			}
			return false;
		}
	});

	/**
	 * Receives the view's save result. what 1 uploads the separate IMAGE_PATH_640 file and what 2
	 * uploads the saved file itself. Success moves on to saveCompleteHandler; a null result, a
	 * missing file or any other code shows the error toast.
	 */
	private Handler imageCallbackHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			ImageFilterActivity.this.dismissDialog(DLG_PROGRESS);

			if(msg.what == 1) {
				if(msg.obj != null) {
					File imageFile = new File(msg.obj.toString());
					if(imageFile.exists()) {
						String savedImagePath = addFileUpload(imageFile.getPath(), false);
						if(savedImagePath != null) {
							saveCompleteHandler.obtainMessage(1, savedImagePath).sendToTarget();

							return true;
						} else {
							Toast.makeText(getApplicationContext(), "Error in saving image. Try again.", Toast.LENGTH_LONG).show();
							return true;
						}
					}
				}
			} else if(msg.what == 2) {
				if(msg.obj != null) {
					File imageFile = new File(msg.obj.toString());
					if(imageFile.exists()) {
						String savedImagePath = addFileUpload(imageFile.getPath(), true);

						if(savedImagePath != null) {
							saveCompleteHandler.obtainMessage(1, savedImagePath).sendToTarget();
							return true;
						} else {
							Toast.makeText(getApplicationContext(), "Error in saving image. Try again.", Toast.LENGTH_LONG).show();
							return true;
						}
					}
				}
			}

			Toast.makeText(getApplicationContext(), "Error in saving image. Try again.", Toast.LENGTH_LONG).show();
			return false;
		}
	});

	/**
	 * Returns the path of a new UPLOAD*.jpg in the cache directory, or null if either file is
	 * missing or creating or filling the temp file fails. Before that it writes EXIF into the
	 * upload file, queues it with an addfile broadcast and moves the saved file into
	 * PUDDINGTO_DIR.
	 */
	private String addFileUpload(String path, boolean argBase) {
		String reValue = null;

		File f = new File(path);
		if(f.exists()) {

			String uploadPath = PuddingSettings.IMAGE_PATH_640;

			if(argBase) {
				uploadPath = path;
			}

			Log.d("uploadPath", path+":"+uploadPath+":"+argBase);

			File uploadFile = new File(uploadPath);
			if(uploadFile.exists()) {
				
				if(this.exifLocation != null){
					// Both branches make the same call; exifLocation is null in the else branch
					// anyway.
					ExifUtils.addEXIFInfo(this.getApplicationContext(), this.mExifInterface, uploadPath, this.exifLocation, mIsImagePicTypeCamera);
				} else {
					ExifUtils.addEXIFInfo(this.getApplicationContext(), this.mExifInterface, uploadPath, null, mIsImagePicTypeCamera);
				}
				
				FileData data = new FileData();
				data.setFileKey(currentSaveFileKey);
				try {
					File m = File.createTempFile("UPLOAD", ".jpg", new File(PuddingSettings.getImageCacheDir()));
					// With argBase the saved file is copied, so this copy must happen before f is
					// moved further down. Otherwise the 640 file is moved into the temp name.
					if(argBase) {
						FileUtil.copy(path, m.getPath());
					} else {
						uploadFile.renameTo(m);
					}

					data.setDisplayName(m.getName());
					data.setPath(m.getPath());
					// The recorded size is that of the saved file f, not of the temp upload copy.
					data.setSize(f.length());
					data.setUploadData(new PhotoUploadData());
					data.getUploadData().setFilterId(currentFilter);

					Intent it = new Intent("com.eltarix.pudding.service.action.addfile");
					it.putExtra("FILEDATA", data);
					sendBroadcast(it);

					File dir = new File(PuddingSettings.PUDDINGTO_DIR);	//모든 이미지는 puddingto에 저장된다
					dir.mkdirs();

					// Keeps the saved file's name inside PUDDINGTO_DIR; it is added to the gallery
					// only if the filter-photo-save preference is on.
					File finalPath = new File(dir, f.getName());
					f.renameTo(finalPath);
					if(PuddingPreference.isFilterPhotoSave()) {
						CameraUtil.saveGallery(getApplicationContext(), finalPath);
					}

					reValue = m.getPath();

				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return reValue;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Mood input was started for a result only in the one-shot flow; its RESULT_OK is passed
		// on and this screen closes too.
		if(requestCode == PuddingSettings.RESULT_SNS_SEND && resultCode == RESULT_OK) {

			setResult(RESULT_OK);
			finish();

		}
        super.onActivityResult(requestCode, resultCode, data);
	}
}
