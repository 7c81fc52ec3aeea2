/*
 * Lets the user arrange a set of picked images in a grid workspace before filtering them. onCreate
 * reads the image list from the intent, sizes the workspace and fills it with views built for
 * layout type 1. The four format buttons switch the layout through applyLayoutType, and the
 * location button rotates the image order into mChangedLoadImageList. A rotated order is adopted
 * into mLoadImageList only when the layout changes or editing completes. Completing copies each
 * view's frame and bitmap geometry into the list and passes it to ImageFilterActivity, while
 * cancel asks for confirmation and returns to a gallery screen.
 */
package com.eltarix.pudding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltarix.pudding.data.SelectImageData;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.view.ImageGridView;
import com.eltarix.pudding.view.RectImageView;
import com.eltarix.pudding.view.RectImageViewFactory;
import com.eltarix.pudding.view.TransparentDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MultiLayoutEditorActivity extends Activity  implements View.OnClickListener  {
	
	TextView mModifyLocationView = null;
	ImageButton mCancelView = null;
	ImageGridView mlayoutEditorWorkspaceView = null;
	ImageView mLayoutFormatView1 = null;
	ImageView mLayoutFormatView2 = null;
	ImageView mLayoutFormatView3 = null;
	ImageView mLayoutFormatView4 = null;
	TextView mLayoutMessageView = null;
	TextView mLayoutEditCompleteView = null;	
	
	/**
	 * Confirmed image order. The workspace children are built from it unless a rotation is
	 * pending. It is null when the intent carried no list.
	 */
	private ArrayList<SelectImageData> mLoadImageList;
	/**
	 * Rotated copy of mLoadImageList that is shown after a location click. It is emptied once
	 * adopted, so a size above 1 marks a pending rotation.
	 */
	private ArrayList<SelectImageData> mChangedLoadImageList;
	
	String[] imageFilePaths = null;
	/**
	 * How many images from the end of mLoadImageList the next rotation moves to the front. It
	 * cycles 1, 2, ..., size-1, 0 and resets to 1 when a rotation is adopted.
	 */
	int mCurrentPivotIndex = 1;
	
	/**
	 * Replaced in onCreate by the adjusted workspace width and forwarded to ImageFilterActivity.
	 */
	int mLayerEditDisplayWidth = 456;
	
	/**
	 * Selected layout format, 1 to 4, one per format button; it is passed to the view factory and
	 * to the next activity.
	 */
	int mCurrentLayoutType = 1;
	
	/**
	 * Number of loaded images. It picks the icon set in selectLayoutType, where only 2, 3 and 4
	 * have icons.
	 */
	int mLayoutImageSize = 2;
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.multi_layout_editor_activity);
		
		mModifyLocationView = (TextView) findViewById(R.id.tv_modifyLocation);
		mCancelView = (ImageButton) findViewById(R.id.ib_cancel);
		mLayoutFormatView1 = (ImageView) findViewById(R.id.iv_layoutFormat1);
		mLayoutFormatView2 = (ImageView) findViewById(R.id.iv_layoutFormat2);
		mLayoutFormatView3 = (ImageView) findViewById(R.id.iv_layoutFormat3);
		mLayoutFormatView4 = (ImageView) findViewById(R.id.iv_layoutFormat4);
		mlayoutEditorWorkspaceView = (ImageGridView) findViewById(R.id.igv_layoutEditorWorkspace);
		//width 다시 계산.
		ViewGroup.LayoutParams lparam = mlayoutEditorWorkspaceView.getLayoutParams();

		// The declared layout size is converted by the factory and written back, so the workspace
		// and the stored display width agree.
		int width = RectImageViewFactory.getAdjustPixelFromPhysicalPixel(getApplication(), lparam.width);
		int height = RectImageViewFactory.getAdjustPixelFromPhysicalPixel(getApplication(), lparam.height);
		
		lparam.width = width;
		lparam.height = height;
		
		mLayerEditDisplayWidth = width;

		mlayoutEditorWorkspaceView.setLayoutParams(lparam);
		mLayoutMessageView = (TextView) findViewById(R.id.tv_layoutMessage);
		mLayoutEditCompleteView = (TextView) findViewById(R.id.tv_layoutEditComplete);

		mModifyLocationView.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
		mLayoutFormatView1.setOnClickListener(this);
		mLayoutFormatView2.setOnClickListener(this);
		mLayoutFormatView3.setOnClickListener(this);
		mLayoutFormatView4.setOnClickListener(this);
		mLayoutEditCompleteView.setOnClickListener(this);

		mModifyLocationView.setText("  "+mModifyLocationView.getText().toString() + " ");

		Bundle data = getIntent().getExtras();
		if (data != null) {
			mLoadImageList = data.getParcelableArrayList("EXTRA_SELECT_PICK_LIST");
		}

		// With one image or none, the workspace stays empty and the icons keep their layout
		// defaults.
		if (mLoadImageList != null && mLoadImageList.size() > 1) {

			mLayoutImageSize = mLoadImageList.size();

			ArrayList<RectImageView> imageViewList = RectImageViewFactory.createRectImageViewList(getApplicationContext(),
					mCurrentLayoutType, mLoadImageList);
			for (int i=0; i<imageViewList.size(); i++) {
				mlayoutEditorWorkspaceView.addView(imageViewList.get(i));
			}
			selectLayoutType();
		}

		// The dismiss listener stores whether the close button was used, and the guide is shown
		// whenever the stored flag reads false.
		if (!PuddingPreference.IsMultiLayoutGuideShow()) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
			final TransparentDialog mSelectGuidDlg = new TransparentDialog(this, R.layout.multi_layout_guide_dialog, params);
			mSelectGuidDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dialog instanceof TransparentDialog) {
						PuddingPreference.setMultiLayoutGuideShow(((TransparentDialog)dialog).isCloseButtonClick());
					}
				}
			});
			mSelectGuidDlg.show();
		}
		// Recorded on every creation, whether or not any images were loaded.
		KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.SELECTED_LAYOUT_EVENT, null);

	}

	/**
	 * Highlights the icon for mCurrentLayoutType and shows the plain icon on the other three. Each
	 * image count has its own four drawables, and counts outside 2 to 4 leave the icons untouched.
	 */
	private void selectLayoutType() {

		if (mLayoutImageSize == 2) {
			mLayoutFormatView1.setImageResource((mCurrentLayoutType==1)?R.drawable.layout_icon_select_01:R.drawable.layout_icon_01);
			mLayoutFormatView2.setImageResource((mCurrentLayoutType==2)?R.drawable.layout_icon_select_02:R.drawable.layout_icon_02);
			mLayoutFormatView3.setImageResource((mCurrentLayoutType==3)?R.drawable.layout_icon_select_03:R.drawable.layout_icon_03);
			mLayoutFormatView4.setImageResource((mCurrentLayoutType==4)?R.drawable.layout_icon_select_04:R.drawable.layout_icon_04);
		}
		else if (mLayoutImageSize == 3) {
			mLayoutFormatView1.setImageResource((mCurrentLayoutType==1)?R.drawable.layout_icon_select_05:R.drawable.layout_icon_05);
			mLayoutFormatView2.setImageResource((mCurrentLayoutType==2)?R.drawable.layout_icon_select_06:R.drawable.layout_icon_06);
			mLayoutFormatView3.setImageResource((mCurrentLayoutType==3)?R.drawable.layout_icon_select_07:R.drawable.layout_icon_07);
			mLayoutFormatView4.setImageResource((mCurrentLayoutType==4)?R.drawable.layout_icon_select_08:R.drawable.layout_icon_08);
		}
		else if (mLayoutImageSize == 4) {
			mLayoutFormatView1.setImageResource((mCurrentLayoutType==1)?R.drawable.layout_icon_select_09:R.drawable.layout_icon_09);
			mLayoutFormatView2.setImageResource((mCurrentLayoutType==2)?R.drawable.layout_icon_select_10:R.drawable.layout_icon_10);
			mLayoutFormatView3.setImageResource((mCurrentLayoutType==3)?R.drawable.layout_icon_select_11:R.drawable.layout_icon_11);
			mLayoutFormatView4.setImageResource((mCurrentLayoutType==4)?R.drawable.layout_icon_select_12:R.drawable.layout_icon_12);
		}
	}

	/**
	 * Switches to the given layout and rebuilds the workspace; a click on the current layout does
	 * nothing. A pending rotation is adopted first, so the new layout keeps the order the user
	 * saw. The pivot returns to 1 because rotations are counted from the newly adopted order.
	 */
	private void applyLayoutType(final int type) {

		if (mCurrentLayoutType != type) {
			mCurrentLayoutType = type;
			selectLayoutType();
			mCurrentPivotIndex = 1;
			
			if (mChangedLoadImageList != null && mChangedLoadImageList.size() > 1) {
				mLoadImageList.clear();
				mLoadImageList = new ArrayList<SelectImageData>(mChangedLoadImageList);
				// The new list already equals mChangedLoadImageList, so this copy changes nothing.
				// Clearing the changed list afterwards leaves it intact because it is a separate
				// list.
				Collections.copy(mLoadImageList, mChangedLoadImageList);
				mChangedLoadImageList.clear();
			}
			
			if (mlayoutEditorWorkspaceView.getChildCount() > 0) {
				mlayoutEditorWorkspaceView.removeAllViews();
			}
			
			ArrayList<RectImageView> imageViewList = RectImageViewFactory.createRectImageViewList(getApplicationContext(),
					mCurrentLayoutType, mLoadImageList);
			for (int i=0; i<imageViewList.size(); i++) {
				mlayoutEditorWorkspaceView.addView(imageViewList.get(i));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch(id) {
		case R.id.ib_cancel :
			
			goCancel();
			
			break;
			
		case R.id.tv_modifyLocation :
			
			// With fewer than two images there is nothing to rotate and the workspace is left as is.
			if (mLoadImageList == null || mLoadImageList.size() < 2) {
				break;
			}
			// The copy is built from mLoadImageList, so both lists are the same size and
			// Collections.copy cannot throw. mLoadImageList holds at least two entries here.
			mChangedLoadImageList = new ArrayList<SelectImageData>(mLoadImageList);
			Collections.copy(mChangedLoadImageList, mLoadImageList);
			
			int mImageSize = mLoadImageList.size();
			int mH = 0;
			// mK is the index in mLoadImageList of the first image moved to the front, and the
			// loops rotate right by mCurrentPivotIndex. With A,B,C and pivot 1, mK is 2 and the
			// result is C,A,B. Pivot 2 gives B,C,A. Pivot 0 skips the first loop and gives A,B,C.
			int mK = mImageSize - mCurrentPivotIndex;		
			
			for (int i = 0; i < mCurrentPivotIndex; i++) {
				mChangedLoadImageList.set(i, mLoadImageList.get(mK));
				Log.d("i", "--"+i+"<="+mK);
				mK++;
			}
			
			mChangedLoadImageList.set(mCurrentPivotIndex, mLoadImageList.get(mH));
			Log.d("i", "--"+mCurrentPivotIndex+"<="+mH);
		    mH++;
		    
			for (int i = mCurrentPivotIndex+1; i < mImageSize; i++) {
				mChangedLoadImageList.set(i, mLoadImageList.get(mH));
				Log.d("i", "--"+i+"<="+mH);
				mH++;
			}

			// Wraps to 0 after size-1, so repeated clicks cycle through every rotation of the
			// unchanged mLoadImageList and back to the original. With two images the pivot
			// alternates 1, 0.
			mCurrentPivotIndex++;
			mCurrentPivotIndex = (mCurrentPivotIndex > mImageSize - 1)?0:mCurrentPivotIndex;
			
			// The workspace is rebuilt from the rotated list, while mLoadImageList keeps the
			// confirmed order.
			if (mlayoutEditorWorkspaceView.getChildCount() > 0) {
				mlayoutEditorWorkspaceView.removeAllViews();
			}
			
			
			ArrayList<RectImageView> imageViewList = RectImageViewFactory.createRectImageViewList(getApplicationContext(),
					mCurrentLayoutType, mChangedLoadImageList);
			for (int i=0; i<imageViewList.size(); i++) {
				mlayoutEditorWorkspaceView.addView(imageViewList.get(i));
			}

			break;
			
		case R.id.iv_layoutFormat1 :
			
			applyLayoutType(1);
			
			break;
			
		case R.id.iv_layoutFormat2 :
			
			applyLayoutType(2);
			
			break;
			
		case R.id.iv_layoutFormat3 :

			applyLayoutType(3);
			
			break;
			
		case R.id.iv_layoutFormat4 :
			
			applyLayoutType(4);
			
			break;
			
		case R.id.tv_layoutEditComplete :
			
			// Adopts a pending rotation so that mLoadImageList matches the order of the workspace
			// children read below.
			if (mChangedLoadImageList != null && mChangedLoadImageList.size() > 1) {
				mLoadImageList.clear();
				mLoadImageList = new ArrayList<SelectImageData>(mChangedLoadImageList);
				Collections.copy(mLoadImageList, mChangedLoadImageList);
				mChangedLoadImageList.clear();
				mCurrentPivotIndex = 1;
			}
			
			// Child i pairs with list entry i because the workspace was built from this list in
			// order. The view's frame size, the bitmap rectangle's size and its offset, made
			// positive with abs, are stored per image.
			int imageViewCount = mlayoutEditorWorkspaceView.getChildCount();
			
			for (int i=0; i<imageViewCount; i++) {
				View view = mlayoutEditorWorkspaceView.getChildAt(i);
				RectF bitmapRect = ((RectImageView)view).getBitmapRect();
				Log.d("layoutBitmap", "mDisplayWidth And mCurrentType and rotate=>"+mLayerEditDisplayWidth+","+mCurrentLayoutType+","+mLoadImageList.get(i).getRotate()+" : "+mLoadImageList.get(i).getPath()+","+(int)bitmapRect.width()+","+(int)bitmapRect.height()+","+((RectImageView)view).getWidth()+","+((RectImageView)view).getHeight()+","+Math.abs((int)bitmapRect.left)+","+Math.abs((int)bitmapRect.top));
				
				mLoadImageList.get(i).setRectWidth(((RectImageView)view).getWidth());
		    	mLoadImageList.get(i).setRectHeight(((RectImageView)view).getHeight());
		    	mLoadImageList.get(i).setImageWidth((int)bitmapRect.width());
		    	mLoadImageList.get(i).setImageHeight((int)bitmapRect.height());
		    	mLoadImageList.get(i).setLeftImagePosition(Math.abs((int)bitmapRect.left));
		    	mLoadImageList.get(i).setTopImagePosition(Math.abs((int)bitmapRect.top));
		    	// The view tag is cast to Integer and stored as the sampling value.
		    	mLoadImageList.get(i).setSampling((Integer)((RectImageView)view).getTag());
			}
			
			// This activity is not finished, so coming back shows the workspace with the adopted
			// order and pivot 1.
			Intent intent = new Intent(this, ImageFilterActivity.class);
			intent.putExtra("EXTRA_SELECTION_TYPE", "TYPE_PHOTO_PIC");
			intent.putParcelableArrayListExtra("EXTRA_SELECT_PICK_LIST", mLoadImageList);
			intent.putExtra("EXTRA_LAYER_TYPE", mCurrentLayoutType);
			intent.putExtra("EXTRA_LAYER_DISPLAY_WIDTH", mLayerEditDisplayWidth);
			Log.d("layoutBitmap", "mCurrentLayoutType=>"+mCurrentLayoutType);
			Log.d("layoutBitmap", "mDisplayWidth=>"+mLayerEditDisplayWidth);
			
			startActivity(intent);
			
			break;
			
		}
	}
	
	/**
	 * Writes bmp to fileName as a JPEG at quality 100; a null bitmap writes nothing and creates no
	 * file. If compress reports failure, the file is deleted after closing. Exceptions are logged,
	 * and the finally block closes the stream again, ignoring errors from that second close.
	 */
	private static void saveLocalFile(Bitmap bmp, String fileName) {
		FileOutputStream out = null;

		File fvalue = new File(fileName);
		
		if (bmp != null) {
			try{
				out = new FileOutputStream(fvalue);
				boolean result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, new BufferedOutputStream(out));

				synchronized (out) {
					out.flush();
					out.close();
					Log.d("layoutBitmap", "file create ok");
					if (!result) {
						// 저장실패 혹은 파일 변환 실패인데, 혹시라도 파일이 생성되었을 수 있으니 삭제
						if (fvalue.exists()) {
							fvalue.delete();
						}
					}
				}
			}catch(Exception e){
				Log.e("layoutBitmap", e.getMessage(), e);
			}finally{
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}	
	
	/**
	 * Asks for confirmation, and the negative button only dismisses the dialog. Confirming records
	 * the end event and returns to the gallery parent from PuddingSettings, or to TimeLineActivity
	 * when none is set. CLEAR_TOP and SINGLE_TOP reuse an existing instance, and then this
	 * activity finishes.
	 */
	private void goCancel() {

		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.image_filter_cancel))
		.setTitle(null)
		.setPositiveButton(R.string.image_filter_yes, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent it;

				KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.SELECTED_LAYOUT_END_EVENT, null);

				Class galleryParent = PuddingSettings.getGalleryParent();

				if (galleryParent == null) {
					it = new Intent(getApplicationContext(), TimeLineActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(it);
				} else {
					it = new Intent(getApplicationContext(), galleryParent);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(it);
				}

				finish();

			}
		})
		.setNegativeButton(R.string.app_exit_cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}
}
