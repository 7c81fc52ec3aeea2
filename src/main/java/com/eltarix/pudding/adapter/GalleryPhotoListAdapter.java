/*
 * Backs a three-column photo grid in which each list row shows up to three consecutive photos from
 * mPhotoList. getView maps a row to its three photo indices, binds each cell's click and
 * long-click handlers, restores checkbox state from GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP,
 * and passes one batch of load requests per row to the shared ImageLoaderBitmap. Clicks toggle
 * selection, allow at most four selected photos, and report each toggle to the observer Handler.
 * Inflated rows are tracked through weak references so that memory pressure can recycle the oldest
 * ones before getView retries.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.eltarix.gallery.data.ImageLoader;
import com.eltarix.gallery.data.ImageLoaderBitmap;
import com.eltarix.gallery.data.MediaItem;
import com.eltarix.gallery.data.PhotoToLoad;
import com.eltarix.gallery.manager.GalleryPhotoManager;
import com.eltarix.gallery.thread.ImageAsyncLoader;
import com.eltarix.gallery.utils.RecycleUtils;
import com.eltarix.gallery.view.SquareImageView;
import com.eltarix.pudding.GalleryAlbumActivity;
import com.eltarix.pudding.R;
import com.eltarix.pudding.view.ui.GalleryPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryPhotoListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, ImageAsyncLoader.OnLoadImageComplete{
    
    public interface OnGetViewListener {
		public void onGetview(int position);
	}
	/**
	 * Static, so it is shared by every instance: the single-mode flag of the most recently
	 * constructed adapter applies to all of them.
	 */
	private static boolean						mIsSingleMode			= false;

    private static final int COLUMN = 3;
    private ArrayList<MediaItem> mPhotoList = new ArrayList<MediaItem>();
    private LayoutInflater vi;
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
    private Context mContext;
    public int mCurrentViewPosition = 0;
	public boolean mFling = false;
	private HashMap<Integer, Boolean> mCheckMap = new HashMap<Integer, Boolean>();
	/**
	 * Maps a photo id to the checkbox checked for it in onClick, so that removeCheck can later
	 * uncheck it from outside the grid.
	 */
	private HashMap<Long, CheckBox> mCheckBoxMap = new HashMap<Long, CheckBox>();
	private OnGetViewListener mOnGetViewListener;
	
	private int mViewWidthSize = 0;
	private int imageViewWidth = 0;
	private GalleryPhotoManager mGalleryPhotoManager;
	private ImageLoader imageLoader;
	private ImageLoaderBitmap imageLoaderBitmap;
	private Bitmap mEmptyBitmap;
	
	private Vibrator mVibrator;
	private static final long VIBRATE_TIME = 50L;
	
	private Handler mObserverHandler;
	
	public GalleryPhotoListAdapter(Context aContext, GalleryPhotoManager aGalleryPhotoManager, ImageLoaderBitmap aImageLoaderBitmap, boolean aSingleMode) {
		
		WindowManager wm = (WindowManager)aContext.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    // Screen width less 20 pixels, split into three columns; for example, a 1080-pixel display
	    // gives (1080 - 20) / 3 = 353.
	    mViewWidthSize = (display.getWidth() - 20) / 3;
		
		mContext = aContext;
		
		mGalleryPhotoManager = aGalleryPhotoManager;
		
		WindowManager wm1 = (WindowManager)aContext.getSystemService(Context.WINDOW_SERVICE);
	    Display display1 = wm1.getDefaultDisplay();
	   
	    // Full screen width divided evenly by COLUMN; for example, 1080 / 3 = 360.
	    imageViewWidth = display1.getWidth() / COLUMN;
		imageLoader=new ImageLoader(aContext.getApplicationContext(), mGalleryPhotoManager);
		imageLoaderBitmap = aImageLoaderBitmap;
		Drawable tempDrawable = mContext.getResources().getDrawable(R.drawable.ic_launcher);
		
		// Placeholder shown while the list is flinging
		mEmptyBitmap = Bitmap.createBitmap(95, 95, Bitmap.Config.RGB_565);
    	Canvas canvas = new Canvas(mEmptyBitmap);
    	canvas.drawColor(-12303292); //Color.DKGRAY
    	tempDrawable.setBounds(0, 0, 95, 95);
		
		vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		mIsSingleMode = aSingleMode;
	}	
	
	public void setOnGetViewListener(OnGetViewListener aOnGetViewListener) {
		mOnGetViewListener = aOnGetViewListener;
	}
	
	public void setImageList(ArrayList<MediaItem> aPhotoList) {
	    Log.d("HONG", "setImageList");
		// Stores the caller's list by reference and does not refresh the grid, so
		// notifyDataSetChanged must follow for the change to appear.
		mPhotoList = aPhotoList;
	}
	
	public boolean deleteSelected(int sIndex){
		return true;
	}

	// Number of rows, each row holding COLUMN photos
	public int getCount() {
	    int result = 0;
	    
	    // Rounds up to whole rows; for example, 7 photos give 7 / 3 = 2 with remainder 1, so 3
	    // rows.
	    if(mPhotoList.size() > 2){
	    	result = mPhotoList.size() / COLUMN;
	    	
	    	if(mPhotoList.size() % COLUMN > 0){
	    		result = result + 1;
	    	}
	    } else {

	    	// A list of fewer than three photos, including an empty one, still reports a single
	    	// row.
	    	result = 1;
	    }
	    
	    return result;
	}

	public MediaItem getItem(int position) {
	    
		// Indexes the photo list directly, so position here is a photo index, unlike the row
		// position that getView receives.
		return mPhotoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	 @Override
	    public void notifyDataSetChanged() {
	            Log.d("HONG", "notifyDataSetChanged");
	            
	            super.notifyDataSetChanged();
	    }

	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		  
		    GalleryViewHolder holder;
		    
		        if(convertView == null){
                    convertView = vi.inflate(R.layout.photo_list_item, null);
                    
                    holder = new GalleryViewHolder();
                    holder.mIvFirPhoto = (SquareImageView)convertView.findViewById(R.id.iv_FirstphotoView);
                    holder.mIvSecPhoto = (SquareImageView)convertView.findViewById(R.id.iv_SecondphotoView);
                    holder.mIvThiPhoto = (SquareImageView)convertView.findViewById(R.id.iv_ThirdphotoView);
                    holder.mCbFirChek = (CheckBox)convertView.findViewById(R.id.cb_FirstCheckBox);
                    holder.mCbSecChek = (CheckBox)convertView.findViewById(R.id.cb_SecondCheckBox);
                    holder.mCbThiChek = (CheckBox)convertView.findViewById(R.id.cb_ThirdCheckBox);
                    convertView.setTag(holder);
		        } else {
		        	holder = (GalleryViewHolder)convertView.getTag();
		        }
		        
		        // Row position to first photo index; for example, row 2 covers photos 6, 7 and 8.
		        int pos = position * COLUMN;
		        ArrayList<PhotoToLoad> arr = new ArrayList<PhotoToLoad>();
		        for(int i = pos; i < pos+COLUMN; i++){
		        	if(i >= mPhotoList.size()){
		        		// Cells past the end of the list are blanked, unchecked and made
		        		// unclickable so that a reused row keeps nothing from its previous
		        		// binding.
		        		holder.getImageView(i-pos).setImageBitmap(null);
		        		holder.getCheckBox(i - pos).setChecked(false);
		        		holder.getImageView(i - pos).setOnClickListener(null);
    		        	holder.getImageView(i -pos).setOnLongClickListener(null);
		        		// The blank cell still gets a request with id -1 and an empty path, so the
		        		// loader always receives one entry per column.
		        		PhotoToLoad p = new PhotoToLoad(Long.valueOf(-1), holder.getImageView(i - pos), i, "", "-1");
						arr.add(p);
		        		
		        	} else {
		        		holder.getImageView(i - pos).setPosition(i);
		        		holder.getImageView(i - pos).setOnClickListener(this);
		        		holder.getImageView(i -pos).setOnLongClickListener(this);
		        		
			            MediaItem item = mPhotoList.get(i);
			            
			            // The checkbox carries the id of the photo it currently shows; removeCheck
			            // compares against this tag to skip checkboxes that were rebound to
			            // another photo.
			            holder.getCheckBox(i-pos).setTag(item.getId());
			            
			            // In single mode the checkboxes are never updated, so selection shows only
			            // through the observer messages.
			            if(!mIsSingleMode){
				            //Set check
				            boolean checkFlag = true;
				            
				            // Checked state is rebuilt on every bind by scanning the selection
				            // map's values for a matching id, because reused rows keep their last
				            // check state.
				            for(Map.Entry<Long, MediaItem> entry:GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.entrySet()){	
				            	MediaItem selectedItem = entry.getValue();
				            	if(item.getId() == selectedItem.getId()){
				            		checkFlag = false;
				            		holder.getCheckBox(i-pos).setChecked(true);
				            		break;
				            	}
				            }
				            if(checkFlag){
				            	holder.getCheckBox(i-pos).setChecked(false);
				            }
			            }
			            
			            long id = item.getId();
			            // While mFling is set, cells show the placeholder and no load request is
			            // queued, so the cells fill in only when the row is bound again after the
			            // fling stops.
			            if (mFling) {
			            	holder.getImageView(i - pos).setImageBitmap(mEmptyBitmap);
						} else {
							SquareImageView iv = holder.getImageView(i - pos);
							PhotoToLoad p = new PhotoToLoad(Long.valueOf(id), iv, i, item.getPath(), String.valueOf(i - pos));
							arr.add(p);
							iv.setTag(p);
						}
		        }
	        }

	        // All load requests for the row go to the loader together, once the loop has bound
	        // every column.
	        imageLoaderBitmap.DisplayImageNew(arr);
	    } catch (OutOfMemoryError e) {
	    	 
	        // Recovery is attempted only while more views are tracked than the parent currently
	        // shows; otherwise the error is rethrown instead of being retried without end.
	        if (mRecycleList.size() > parent.getChildCount()) {
	        	
	        		Log.e("", e.toString());
	        		
	                recycleHalf();
	                System.gc();
	                // The retry re-enters getView with the same arguments, so it may recycle again
	                // before it either succeeds or rethrows.
	                return getView(position, convertView, parent);
	        } else {
	        	
	        		throw e;
	        }
	    }

		// Every successful bind appends a weak reference, so a reused row view can appear in the
		// list more than once.
		mRecycleList.add(new WeakReference<View>(convertView));
	    return convertView;
	}
	
	private class GalleryViewHolder{
		SquareImageView mIvFirPhoto;
		SquareImageView mIvSecPhoto;
		SquareImageView mIvThiPhoto;
		CheckBox mCbFirChek;
		CheckBox mCbSecChek;
		CheckBox mCbThiChek;
		
		/**
		 * Maps a column index of 0 to 2 to its image view; any other value returns null.
		 */
		public SquareImageView getImageView(int aKey){
			SquareImageView reSquareImageView = null;
			
			switch(aKey){
				case 0:
					reSquareImageView = mIvFirPhoto;
					break;
				case 1:
					reSquareImageView = mIvSecPhoto;
					break;
				case 2:
					reSquareImageView = mIvThiPhoto;
					break;
			}
			
			return reSquareImageView;
		}
		
		public CheckBox getCheckBox(int aKey){
			CheckBox checkbox = null;
			
			switch(aKey){
				case 0:
					checkbox = mCbFirChek;
					break;
				case 1:
					checkbox = mCbSecChek;
					break;
				case 2:
					checkbox = mCbThiChek;
					break;
			}
			
			return checkbox;
		}
	}

	@Override
	public void onLoadImageComplete(Bitmap bitmap, int pos) {
		
		// pos is the photo index carried by the load request, and the bitmap is handed to the
		// manager under that photo's id.
		MediaItem item = mPhotoList.get(pos);
		mGalleryPhotoManager.saveBitmap(bitmap, item.getId());
	}
	
	public void recycle() {
        RecycleUtils.recursiveRecycle(mRecycleList);
    }
	
	public void recycleHalf() {
	        // Despite the method name, only the oldest quarter is recycled; for example, 20
	        // tracked views recycle and drop the first 5.
	        int halfSize = mRecycleList.size() / 4;
	        List<WeakReference<View>> recycleHalfList = mRecycleList
	                .subList(0, halfSize);
	        // The sublist is a view backed by mRecycleList, so it is recycled before any removal;
	        // removing first would invalidate it.
	        RecycleUtils.recursiveRecycle(recycleHalfList);
	        for (int i = 0; i < halfSize; i++) {
	                mRecycleList.remove(0);
	        }
	}
	
	public void setSelectObserver(Handler handler) {
		mObserverHandler = handler;
	}

	@Override
	public void onClick(View v) {
		int pos = 0;
		
		// The matching checkbox is a sibling of the clicked image inside the row layout.
		ViewGroup vg = (ViewGroup)v.getParent();
		CheckBox checkBox;
		
		switch(v.getId()){
			case R.id.iv_FirstphotoView:
				checkBox = (CheckBox) vg.findViewById(R.id.cb_FirstCheckBox);
				break;
			case R.id.iv_SecondphotoView:
				checkBox = (CheckBox) vg.findViewById(R.id.cb_SecondCheckBox);
				break;
			case R.id.iv_ThirdphotoView:
				checkBox = (CheckBox) vg.findViewById(R.id.cb_ThirdCheckBox);
				break;
			default :
				// Unknown view ids fall back to the first column's checkbox.
				checkBox = (CheckBox) vg.findViewById(R.id.cb_FirstCheckBox);
				break;
		}
		
		SquareImageView siv = (SquareImageView)v;
		pos = siv.getPosition();
		MediaItem item = mPhotoList.get(pos);
		
		// Only reads the shared selection map; the observer receives what 0 with the photo index
		// in arg1 to deselect, or what 1 to select.
		if (GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.containsKey(item.getId())) {
			if(!mIsSingleMode){
				checkBox.setChecked(false);
				item.setCheckItem(false);
			}
			
			if (mObserverHandler != null) {
				mObserverHandler.obtainMessage(0, pos, 0).sendToTarget();
			}
		} else {
			// Selection is capped at four photos; a click on an unselected photo once four are
			// selected does nothing.
			if(GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() < 4) {
				Log.d("HONG", "onClick pos = " + pos);
				if(!mIsSingleMode){
					checkBox.setChecked(true);
					mCheckBoxMap.put(item.getId(), checkBox);
					item.setCheckItem(true);
				}
				
				if(mObserverHandler != null){
					mObserverHandler.obtainMessage(1, pos, 0).sendToTarget();
				}
			}
		} 
	}
	
	public void removeCheck(long aId){
		if(mCheckBoxMap.containsKey(aId)){
			CheckBox checkBox = mCheckBoxMap.get(aId);
			// The stored checkbox may since have been rebound to a different photo, so it is
			// unchecked only if its tag still matches; the map entry is dropped either way.
			if (Long.valueOf(aId).equals(checkBox.getTag())) {
				checkBox.setChecked(false);
			}
			mCheckBoxMap.remove(Long.valueOf(aId));
		}
	}
	
	public void setInitCheckedList(long aKeyId, int aPositionVal){
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		SquareImageView siv = (SquareImageView)v;
		int pos = siv.getPosition();
		MediaItem item = mPhotoList.get(pos);
		
		Drawable d = siv.getDrawable();
		
		// The popup opens only when the cell holds a bitmap drawable, either the placeholder or a
		// loaded image.
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			
			GalleryPopup gp =  new GalleryPopup(mContext, b, item);
			
            gp.setTitle(item.getName());
            gp.getWindow().getAttributes().windowAnimations = R.style.AnimationGalleryPopup;
            gp.show();
            mVibrator.vibrate(VIBRATE_TIME);
		}
		
		// Returning false leaves the long press unconsumed, so the view also performs its click
		// when released, which toggles selection as well.
		return false;
	}
	
	
}
