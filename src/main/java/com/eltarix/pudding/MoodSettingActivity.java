/*
 * Shows a photo next to a horizontal list of moods, lets the user pick one, and hands the pick
 * plus the incoming extras to InputActivity. onCreate sizes the preview, reads the intent extras,
 * and preselects and scrolls to the mood saved in PuddingPreference. Each onResume starts a thread
 * that decodes the image file into mLoadBitmap and then messages loadImageHandler, which dismisses
 * the progress dialog and shows the bitmap. The top-right button calls nextStep, which saves the
 * choice and starts the next screen, waiting for a result only in the one-shot flow.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltarix.pudding.adapter.FeelListAdapter;
import com.eltarix.pudding.data.FeelingData;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.ui.HorizontalListView;

import java.io.FileInputStream;

public class MoodSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final PLog Log = new PLog(MoodSettingActivity.class.getSimpleName());
	private HorizontalListView mFeelList;
	private FeelListAdapter mFeelAdapter;
	
	private String imagePath;
	private long mSelectUploadKey;
	/**
	 * Mood index read from the preference; the adapter is given this value minus one, so the
	 * default of 1 maps to adapter position 0.
	 */
	private int mSelectMoodIndex = 1;
	private String mSelectMoodText;
	private int mSelectFilterId;
	private String mSelectFilterName;
	private Bitmap mLoadBitmap;
	private ImageView mLoadImageView;
	private FrameLayout mLoadImageFrame;
	private Thread mLoadImageThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.mood_setting_activity);
		
		mFeelList = (HorizontalListView) this.findViewById(R.id.feel_list);
		mFeelAdapter = new FeelListAdapter(getApplicationContext(), FeelingData.CREATE_FILTER_LIST(getApplicationContext()));
		
		mFeelList.setOnItemClickListener(this);
		mFeelList.setAdapter(mFeelAdapter);
		
		mLoadImageView = (ImageView) this.findViewById(R.id.loadImage);
		FrameLayout.LayoutParams iparam = (FrameLayout.LayoutParams) mLoadImageView.getLayoutParams();
		
		Log.d("iparam.width1:"+iparam.width+"-iparam.height:"+iparam.height);
		
		// The layout's own width and height go through the adjustment and are written back before
		// the params are reapplied.
		iparam.width = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), iparam.width);
		iparam.height = PuddingUtil.getAdjustPixelFromPhysicalPixel(getApplicationContext(), iparam.height);
		
		iparam.bottomMargin = 0;

		Log.d("iparam.width2:"+iparam.width+"-iparam.height:"+iparam.height);
		
		mLoadImageView.setLayoutParams(iparam);

		// Only a 720x1280 screen gets the extra 80 px bottom margin on the image frame.
		if(PuddingSettings.getDeviceWidth() == 720 && PuddingSettings.getDeviceHeight() == 1280){
			mLoadImageFrame = (FrameLayout)findViewById(R.id.loadImageFrame);
			RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) mLoadImageFrame.getLayoutParams();
			ll.bottomMargin = (int)(80);
			Log.d("rparam.topMargin:"+ll.topMargin+"-rparam.bottomMargin:"+ll.bottomMargin);
			mLoadImageFrame.setLayoutParams(ll);
		}
		
		Bundle data = this.getIntent().getExtras();
		if(data != null){
			imagePath = data.getString("EXTRA_IMAGE_PATH");
			mSelectUploadKey = data.getLong("EXTRA_SELECT_UPLOAD_KEY");
			mSelectFilterId = data.getInt("EXTRA_SELECT_FILTER_ID");
			mSelectFilterName = data.getString("EXTRA_SELECT_FILTER_NAME");
			// Only the key's presence matters here, so any value sent with EXTRA_ONE_SHOT_FLOW
			// turns the flow on.
			if (data.containsKey("EXTRA_ONE_SHOT_FLOW"))
				oneShotFlow = true;
			isPuddingCamera = data.containsKey("EXTRA_FROM_PUDDING_CAMERA");
			// Bundle.getString returns null when the key is absent, so this can replace the empty
			// default with null.
			externalHashTag = data.getString("EXTRA_FROM_APP_TO_PUDDINGTO");
		}
		
		findViewById(R.id.btn_topRightAction).setOnClickListener(clickListener);
		
		mSelectMoodIndex = PuddingPreference.getMoodSelectIndex();
		mSelectMoodText = PuddingPreference.getMoodSelectName();
		
		mFeelAdapter.setDefaultSelectFilterIndex(mSelectMoodIndex-1);
		
		// Scroll the feel list so that the saved mood is visible
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only moods past the third are scrolled to. Each item is taken as 110 px at 320
				// dpi and 85 px otherwise; past the sixth, two extra steps are added. For index 8
				// at 320 dpi, pos is 10, giving a scroll of 1100 px against a range of 110 times
				// (count + 2).
				if(mSelectMoodIndex > 3){
					int i;
					if(getApplicationContext().getResources().getDisplayMetrics().densityDpi == 320){
						i = 110;
					}else{
						i = 85;
					}
					
					int pos = mSelectMoodIndex;
					
					if(mSelectMoodIndex > 6){
						pos = pos + 2;
					}
					
					final int selectpos = pos;
					final int px = i;
					
					// The scroll runs 600 ms after posting rather than at once.
					mFeelList.postDelayed(new Runnable() {
						@Override
						public void run() {
							int maxCount = mFeelAdapter.getCount() + 2;
							mFeelList.scrollH(px * selectpos, px * maxCount);
						}
					}, 600);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mLoadImageThread != null) {
			mLoadImageThread.interrupt();
			mLoadImageThread = null;
		}
		// The progress dialog stays up until loadImageHandler receives the loader's message.
		showDialog(DLG_PROGRESS);
		mLoadImageThread = new Thread(runImageLoader);
		mLoadImageThread.start();
	}
	
	@Override
	protected void onPause() {
		mLoadImageView.setImageBitmap(null);
		
		if(mLoadBitmap != null){
			if(mLoadBitmap.isRecycled()){
				mLoadBitmap.recycle();
			}
		}
		
		super.onPause();
	}
	
	private Runnable runImageLoader = new Runnable() {
		@Override
		public void run() {
			if(imagePath != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Decodes at half the width and height, a quarter of the pixels: a 4000x3000 file
				// becomes 2000x1500.
				opt.inSampleSize = 2;
				
				if(mLoadBitmap != null){
					if(mLoadBitmap.isRecycled()){
						mLoadBitmap.recycle();
					}
				}
				
				mLoadBitmap = null;
				
				FileInputStream is = null;
				try {
					is = new FileInputStream(imagePath);
					// Any failure to open or decode is swallowed and leaves mLoadBitmap null; the
					// message below is still sent, so the dialog is dismissed and no image is
					// shown.
					mLoadBitmap = BitmapFactory.decodeStream(is, null, opt);
				} catch(Exception e) {
				} finally {
					try {
						if(is != null) is.close();
					} catch(Exception e) {
					}
				}
				// onDestroy nulls the handler, so a load that finishes after that posts nothing.
				if(loadImageHandler != null) {
					loadImageHandler.sendEmptyMessage(1);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		loadImageHandler = null;
		super.onDestroy();
	}
	
	/**
	 * The handler is built while the activity is being constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler loadImageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissDialog(DLG_PROGRESS);
			if(mLoadBitmap != null) {
				mLoadImageView.setImageBitmap(mLoadBitmap);
			}
			return false;
		}
	});
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	private boolean oneShotFlow = false;
	private boolean isPuddingCamera = false;
	String externalHashTag = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the one-shot flow starts InputActivity for a result; an OK result there closes this
		// screen and passes OK back to its caller.
		if (requestCode == PuddingSettings.RESULT_SNS_SEND && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void nextStep() {
		mSelectMoodIndex = mFeelAdapter.getSelectFeelIndex();
		mSelectMoodText = PuddingUtil.getEmotionName(getApplicationContext(), mSelectMoodIndex);
		
		Intent i = new Intent(MoodSettingActivity.this, InputActivity.class);
		i.putExtra("EXTRA_SELECT_MYMOOD", mSelectMoodIndex);
		i.putExtra("EXTRA_SELECT_MYMOOD_TEXT", mSelectMoodText);
		i.putExtra("EXTRA_SELECT_UPLOAD_KEY", mSelectUploadKey);
		i.putExtra("EXTRA_SELECT_FILTER_ID", mSelectFilterId);
		i.putExtra("EXTRA_SELECT_FILTER_NAME", mSelectFilterName);
		i.putExtra("EXTRA_IMAGE_PATH", imagePath);
		
		// Saving the pick makes it the preselected, scrolled-to mood the next time onCreate runs.
		PuddingPreference.setMoodSelectIndex(mSelectMoodIndex);
		PuddingPreference.setMoodSelectName(mSelectMoodText);
		
		if(oneShotFlow){
			i.putExtra("EXTRA_ONE_SHOT_FLOW", true);
			if (isPuddingCamera)
				i.putExtra("EXTRA_FROM_PUDDING_CAMERA", "EXTRA_FROM_PUDDING_CAMERA");
			i.putExtra("EXTRA_FROM_APP_TO_PUDDINGTO", externalHashTag);
			startActivityForResult(i, PuddingSettings.RESULT_SNS_SEND);
		}else{
			startActivity(i);
		}
		
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {
			case R.id.btn_topRightAction:
				nextStep();
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The adapter keeps the selected position, and nextStep reads it back with
		// getSelectFeelIndex.
		mFeelAdapter.setSelectFilterIndex(arg1, arg2);
	}
}
