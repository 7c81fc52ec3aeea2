/*
 * Shows one upload item as a thumbnail plus either a progress frame or a retry frame, chosen from
 * the item's upload mode. setUploadData binds a FileData, inflating the layout if needed and
 * starting a background thumbnail decode; setProgressbar and setUploadMode then apply updates only
 * when their key matches the bound item. Terminal modes call clearView, which removes the layout
 * and unbinds the item until the next setUploadData re-inflates it. Retry and cancel taps are
 * forwarded as messages 1 and 2 to the handler given to setCallbackHandler.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltarix.pudding.R;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.UploadMode;

import java.io.FileInputStream;

public class UploadStatusView extends FrameLayout {
	private View statusView;
	private Bitmap uploadBitmap;
	private ImageView uploadImageView;
	private ProgressBar uploadProgressBar;
	private TextView uploadTextView;
	private View uploadRetryFrame;
	private View uploadStatusFrame;
	
	private FileData mUploadData;
	private String uploadStringFormat = "사진 올리는 중 입니다 ... %d";
	private Handler mCallbackHandler;
	/**
	 * Incremented for every thumbnail load; results carrying an older value are dropped.
	 */
	private int loadGeneration;
	
	/**
	 * The messages carry nothing beyond their what value: 1 means retry, 2 means cancel; taps are
	 * ignored while no callback handler is set.
	 */
	private View.OnClickListener clicklistener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_upload_retry:
				if (mCallbackHandler != null) {
					mCallbackHandler.sendEmptyMessage(1);
				}
				break;
			case R.id.btn_upload_cancel:
				if (mCallbackHandler != null) {
					mCallbackHandler.sendEmptyMessage(2);
				}				
				break;
			}
		}
	};
	
	/**
	 * Built without a Looper, so it delivers on the thread that created this view; the decode
	 * thread in loadThumbnailImage reaches the view only through it.
	 */
	private Handler loadImageHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// A newer load started after this one, e.g. the bound item changed and generation went
			// from 3 to 4 while decode 3 was running, so this bitmap must not replace the current
			// thumbnail.
			if (msg.arg1 != loadGeneration) {
				return false;
			}
			if (uploadBitmap != null) {
				if (uploadBitmap.isRecycled()) {
					uploadBitmap.recycle();
				}
			}
			uploadBitmap = (Bitmap) msg.obj;
			msg.obj = null;

			if (uploadImageView != null) {
				uploadImageView.setImageBitmap(null);
				uploadImageView.setImageBitmap(uploadBitmap);
			}			
			return false;
		}
	});
	
	public UploadStatusView(Context context) {
		super(context);
		uploadStringFormat = getResources().getString(R.string.uploadService_status_upload) + "%d";
		loadXmlView();
	}

	public UploadStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadXmlView();
	}
	
	public boolean isSameData(long key) {
		return mUploadData != null && mUploadData.getFileKey() == key;
	}
	
	public FileData getUploadData() {
		return mUploadData;
	}
	
	public void setUploadData(FileData fileData) {
		loadXmlView();
		
		// Rebinding the same item only redraws, keeping the current progress and thumbnail.
		if (mUploadData != null && mUploadData.equals(fileData)) {
			postInvalidate();
			return;
		}
		
		mUploadData = fileData;
		
		// fileData must not be null here because getMode is called on it. MODE_COMPLETE removes
		// the layout and skips the thumbnail load.
		if (mUploadData.getMode() == UploadMode.MODE_READY ||
			mUploadData.getMode() == UploadMode.MODE_UPLOAD ) {
			
			if (uploadRetryFrame != null) {
				uploadRetryFrame.setVisibility(View.GONE);				
				uploadStatusFrame.setVisibility(View.VISIBLE);
			}
		} else if (mUploadData.getMode() == UploadMode.MODE_COMPLETE) {
			clearView();
			return;
		} else {
			if (uploadRetryFrame != null) {
				uploadRetryFrame.setVisibility(View.VISIBLE);				
				uploadStatusFrame.setVisibility(View.GONE);
			}
		}
		
		// Reached for ready, upload and every other non-complete mode: progress restarts at 0 and
		// a new thumbnail decode is queued.
		uploadProgressBar.setProgress(0);
		loadThumbnailImage();
		postInvalidate();
	}
	
	public void setProgressbar(long key, int progress) {
		// Updates for a different key, or arriving after clearView unbound the item, are ignored.
		if (mUploadData == null || mUploadData.getFileKey() != key) {
			return;
		}
		uploadProgressBar.setProgress(progress);
	}
	
	public void setUploadMode(long key, int uploadMode) {
		if (mUploadData == null || mUploadData.getFileKey() != key) {
			return;
		}
		
		// The mode is stored first; for the terminal modes clearView then drops the item, and
		// modes not listed below only change the stored value.
		mUploadData.setMode(uploadMode);		
		if (uploadMode == UploadMode.MODE_DELETE ||
			uploadMode == UploadMode.MODE_CANCEL ||
			uploadMode == UploadMode.MODE_COMPLETE ||
			uploadMode == UploadMode.MODE_COMPLETE_REQ) {
			
			clearView();			
		} else if (uploadMode == UploadMode.MODE_READY) {
			if (uploadRetryFrame != null) {
				uploadRetryFrame.setVisibility(View.GONE);				
				uploadStatusFrame.setVisibility(View.VISIBLE);				
				uploadProgressBar.setProgress(0);
			}			
		} else if (uploadMode == UploadMode.MODE_UPLOAD) {
			if (uploadRetryFrame != null) {
				uploadRetryFrame.setVisibility(View.GONE);				
				uploadStatusFrame.setVisibility(View.VISIBLE);
				// MODE_UPLOAD restores the stored progress, while MODE_READY restarts at 0.
				uploadProgressBar.setProgress(mUploadData.getProgress());
			}			
		} else if (uploadMode == UploadMode.MODE_ERROR) {
			if (uploadRetryFrame != null) {
				uploadRetryFrame.setVisibility(View.VISIBLE);				
				uploadStatusFrame.setVisibility(View.GONE);
			}
		} 
	}
	
	public void setCallbackHandler(Handler handler) {
		mCallbackHandler = handler;
	}
	
	public void clearView() {
		// Child references are nulled together with statusView, which is why the code elsewhere
		// tests uploadRetryFrame for null and loadXmlView rebuilds everything when statusView is
		// null.
		if (statusView != null) {
			statusView.clearFocus();
			((ViewGroup)statusView).removeAllViews();
        	removeView(statusView);		
        	uploadProgressBar = null;
        	uploadImageView = null;
        	uploadRetryFrame = null;
        	uploadStatusFrame = null;
		}
		statusView = null;
    	// With the item unbound, later progress or mode updates for its key are ignored until
    	// setUploadData binds an item again.
    	mUploadData = null;
    	if (uploadBitmap != null) {
    		if (uploadBitmap.isRecycled()) {
    			uploadBitmap.recycle();
    		}
    	}
    	invalidate();
	}
	
	private void loadXmlView() {						
		if (statusView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			statusView = li.inflate(R.layout.upload_status_view, null);
			addView(statusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			
			// The layout must contain both buttons, because the findViewById results are used
			// without a null check.
			statusView.findViewById(R.id.btn_upload_retry).setOnClickListener(clicklistener);
			statusView.findViewById(R.id.btn_upload_cancel).setOnClickListener(clicklistener);
			
			uploadProgressBar = (ProgressBar) statusView.findViewById(R.id.uploadProgress);
			uploadImageView = (ImageView) statusView.findViewById(R.id.thumbnailImage);
			uploadRetryFrame = statusView.findViewById(R.id.retry_status_view);
			uploadStatusFrame = statusView.findViewById(R.id.progress_status_view);
		}		
	}
	
	//-----------------------------------------------
	// Image load...
	//-----------------------------------------------
	
	public void loadThumbnailImage() {		
		// The item and generation are captured on the calling thread, so the worker reads neither
		// field and a later call can tell this result apart from its own.
		final FileData data = mUploadData;
		final int generation = ++loadGeneration;
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				final Bitmap bitmap = getStatusbarImage(data);
				loadImageHandler.obtainMessage(1, generation, 0, bitmap).sendToTarget();
			}
		}).start();
	}
	
	private Bitmap getStatusbarImage(FileData data) {
		Bitmap bmp = null;
		
		FileInputStream is = null;
		try {
		    is = new FileInputStream(data.getPath());
		    
		    BitmapFactory.Options opt = new BitmapFactory.Options();
		    // Math.max(14, 2) is always 14; a sample size above 1 makes the decoder return a
		    // subsampled image instead of full resolution, keeping the thumbnail small in memory.
		    opt.inSampleSize = Math.max(14, 2);
		    bmp = BitmapFactory.decodeStream(is, null, opt);
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    try {
		        if (is != null) is.close();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		
		return bmp;
	}	
		
}
