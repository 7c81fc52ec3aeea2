/*
 * Supplies a list whose rows each show four photo thumbnails taken from one flat list of Popular
 * items, with row r showing entries 4r to 4r+3. Tapping a thumbnail opens TimeLineSideActivity for
 * that photo. recoveryImageAll sends every item with a URL but no bitmap to an ImageLoader on a
 * background thread. ImageRecoveryHandler receives the results, stores each bitmap on its item and
 * redraws the list. recycleAll drops loaded bitmaps so a later recovery reloads them, and clearAll
 * detaches the handler and the list; an item's loading state (1 loaded, 0 reset, -1 failed) links
 * these steps.
 */
package com.eltarix.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineSideActivity;
import com.eltarix.pudding.data.Image;
import com.eltarix.pudding.data.Popular;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the click listener of every thumbnail, and each thumbnail's tag carries the
 * Popular it shows.
 */
public class PopularListAdapter extends BaseAdapter implements View.OnClickListener {
    
	private final static PLog Log = new PLog(PopularListAdapter.class.getSimpleName()); 
	/**
	 * The setters store the caller's list itself, so later changes made here, including clearAll's
	 * clear, reach the caller's list too.
	 */
	List<Popular> mPopularList = new ArrayList<Popular>();
	private Context mContext;
	int mCurrentPosition = 0;
	int mCurrentFirstVisibleItem = 0;
	int mCurrentVisibleItemCount = 0;
	int mPreCurrentFirstVisibleItem = 0;
	boolean mIsScrollFlip = false;
	
	
    public PopularListAdapter(Context mContext){
        this.mContext = mContext;
    }
    
    // Each row shows up to four photos.
    public int getCount() { 
    	
    	// Rounds up: 10 photos give 10/4 = 2 full rows plus 1 for the remainder of 2, so 3 rows; 8
    	// photos give exactly 2; an empty or null list gives 0.
    	int count = 0;
    	if(mPopularList!=null && mPopularList.size()>0 ){
    		if(mPopularList.size()%4 == 0){
    			count = mPopularList.size()/4;
    		}else{
    			count = (mPopularList.size()/4)+1;
    		}
    		
    	}
    	
        return count; 
    }
    
    /**
     * Indexes the flat photo list, not the row, so the position passed in must be a photo
     * position, as the failure branch of the handler passes it.
     */
    public Object getItem(int position) {         
        return mPopularList!=null?mPopularList.get(position):null; 
    } 

    public long getItemId(int position) { 
        return position; 
    } 
    
    
    
    
    
    /**
     * Same field as getPopularList; both accessor pairs read and write one list.
     */
    public List<Popular> getmPopularList() {
		return mPopularList;
	}

	public void setmPopularList(List<Popular> mPopularList) {
		this.mPopularList = mPopularList;
	}
    
    

	/**
	 * Builds or reuses a row view, then fills its four slots from the four list entries that
	 * belong to that row; items without a bitmap show the default no-image drawable.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {    

    	Log.d("position:"+position);
    	
    	ViewHolder holder = null; 
    	// Inflation and layout scaling run only for a new row; a recycled view already carries the
    	// scaled params, and scaling them again would convert values that are already converted.
    	if(convertView == null){
    		LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = inflater.inflate(R.layout.popular_list, parent, false);
    		
    		LinearLayout.LayoutParams lparam=null;
    		
    		
    		holder = new ViewHolder();
    		
    		holder.popularPhoto1 = (ImageView)convertView.findViewById(R.id.iv_popularPhoto1); 
    		holder.popularPhoto1.setOnClickListener(this);
    		holder.popularPhoto2 = (ImageView)convertView.findViewById(R.id.iv_popularPhoto2); 
    		holder.popularPhoto2.setOnClickListener(this);
    		holder.popularPhoto3 = (ImageView)convertView.findViewById(R.id.iv_popularPhoto3); 
    		holder.popularPhoto3.setOnClickListener(this);
    		holder.popularPhoto4 = (ImageView)convertView.findViewById(R.id.iv_popularPhoto4); 
    		holder.popularPhoto4.setOnClickListener(this);
    		
    		// Scale the layout sizes and margins to the device's screen.
    		lparam=(LinearLayout.LayoutParams) holder.popularPhoto1.getLayoutParams();
    		// The width and height of the first thumbnail are converted once and then given to all
    		// four, so every slot has the same size.
    		int width =lparam.width;
    		int height =lparam.height;
    		
    		
    		Log.d("1width:"+width);
    		width = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
    		height = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
    		Log.d("2width:"+width);
    		lparam.width=width;
    		lparam.height=height;
    		
    		holder.popularPhoto1.setLayoutParams(lparam);
    		
    		lparam =(LinearLayout.LayoutParams)holder.popularPhoto2.getLayoutParams();
    		lparam.width=width;
    		lparam.height=height;
    		
    		
    		// Each of the other three thumbnails has its own left margin converted, while the
    		// first thumbnail keeps its margin unchanged.
    		Log.d("1leftMargin:"+lparam.leftMargin);
    		lparam.leftMargin = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.leftMargin);
    		Log.d("2leftMargin:"+lparam.leftMargin);
    		
    		holder.popularPhoto2.setLayoutParams(lparam);
    		
    		lparam =(LinearLayout.LayoutParams)holder.popularPhoto3.getLayoutParams();
    		lparam.width=width;
    		lparam.height=height;
    		lparam.leftMargin = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.leftMargin);
    		
    		holder.popularPhoto3.setLayoutParams(lparam);
    		
    		lparam =(LinearLayout.LayoutParams)holder.popularPhoto4.getLayoutParams();
    		lparam.width=width;
    		lparam.height=height;
    		lparam.leftMargin = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.leftMargin);
    		holder.popularPhoto4.setLayoutParams(lparam);
    		
    		
    		
    		// The holder is stored on the row so a reused view can find its four ImageViews
    		// without searching the layout again.
    		convertView.setTag(holder); 
    		
    		
    	
    	}else{
    		holder = (ViewHolder)convertView.getTag();
    	}
    	
    	try{
    	
	    	// A recycled row still shows the photos and tags of its earlier position; clearing
	    	// them leaves the unused slots of a short last row blank, and a null tag makes onClick
	    	// ignore those slots.
	    	holder.popularPhoto1.setImageBitmap(null);
	    	holder.popularPhoto2.setImageBitmap(null);
	    	holder.popularPhoto3.setImageBitmap(null);
	    	holder.popularPhoto4.setImageBitmap(null);
	    	holder.popularPhoto1.setTag(null);
	    	holder.popularPhoto2.setTag(null);
	    	holder.popularPhoto3.setTag(null);
	    	holder.popularPhoto4.setTag(null);
	    	
	    	Popular photo = null;
    		// Row 2 starts at photo 8; with 10 photos etc is 2, so the last row fills slots 1 and
    		// 2 from entries 8 and 9, and slots 3 and 4 stay cleared.
    		int index = position*4;
	    	int etc = mPopularList.size()%4;
	    	Drawable noImage = mContext.getResources().getDrawable(R.drawable.photo_noimage_default);
	    	
	    	// The last row may hold fewer than four photos.
	    	if(position==(getCount()-1)){
	    		
	    		// etc is 0 when the list size is a multiple of four, so the last row is full and
	    		// all four slots are filled, as in the branch for a middle row.
	    		if(etc>0){
	    			
	    			if(etc==1){
	    				photo = mPopularList.get(index);
	    				if(photo.getPhotoBitmap()!=null){
	    					holder.popularPhoto1.setImageBitmap(photo.getPhotoBitmap());
	    				}else{
	    					holder.popularPhoto1.setImageDrawable(noImage);
	    				}
	    				holder.popularPhoto1.setTag(photo);
	    	    		
	    				
	    			}else if(etc==2){
	    				photo = mPopularList.get(index);
	    				if(photo.getPhotoBitmap()!=null){
	    					holder.popularPhoto1.setImageBitmap(photo.getPhotoBitmap());
	    				}else{
	    					holder.popularPhoto1.setImageDrawable(noImage);
	    				}
	    				holder.popularPhoto1.setTag(photo);
	    				
	    				photo = mPopularList.get(index+1);
	    				if(photo.getPhotoBitmap()!=null){
	    					holder.popularPhoto2.setImageBitmap(photo.getPhotoBitmap());
	    				}else{
	    					holder.popularPhoto2.setImageDrawable(noImage);
	    				}
	    				holder.popularPhoto2.setTag(photo);
	    				
	    				
	    			}else if(etc==3){
	    				photo = mPopularList.get(index);
	    				if(photo.getPhotoBitmap()!=null){
	    					holder.popularPhoto1.setImageBitmap(photo.getPhotoBitmap());
	    				}else{
	    					holder.popularPhoto1.setImageDrawable(noImage);
	    				}
	    				holder.popularPhoto1.setTag(photo);
	    				
	    				photo = mPopularList.get(index+1);
	    				if(photo.getPhotoBitmap()!=null){
	    					holder.popularPhoto2.setImageBitmap(photo.getPhotoBitmap());
	    				}else{
	    					holder.popularPhoto2.setImageDrawable(noImage);
	    				}
	    				holder.popularPhoto2.setTag(photo);
	    				
	    				photo = mPopularList.get(index+2);
	    				if(photo.getPhotoBitmap()!=null){
	    					holder.popularPhoto3.setImageBitmap(photo.getPhotoBitmap());
	    				}else{
	    					holder.popularPhoto3.setImageDrawable(noImage);
	    				}
	    				holder.popularPhoto3.setTag(photo);
	    			}
	    			
	    		}else{
	    			
	    			
	    			photo = mPopularList.get(index);
	    			if(photo.getPhotoBitmap()!=null){
	    				holder.popularPhoto1.setImageBitmap(photo.getPhotoBitmap());
	    			}else{
	    				holder.popularPhoto1.setImageDrawable(noImage);
	    			}
	    			holder.popularPhoto1.setTag(photo);
	    			
	    			photo = mPopularList.get(index+1);
	    			if(photo.getPhotoBitmap()!=null){
	    				holder.popularPhoto2.setImageBitmap(photo.getPhotoBitmap());
	    			}else{
	    				holder.popularPhoto2.setImageDrawable(noImage);
	    			}
	    			holder.popularPhoto2.setTag(photo);
	    			
	    			photo = mPopularList.get(index+2);
	    			if(photo.getPhotoBitmap()!=null){
	    				holder.popularPhoto3.setImageBitmap(photo.getPhotoBitmap());
	    			}else{
	    				holder.popularPhoto3.setImageDrawable(noImage);
	    			}
	    			holder.popularPhoto3.setTag(photo);
	    			photo = mPopularList.get(index+3);
	    			if(photo.getPhotoBitmap()!=null){
	    				holder.popularPhoto4.setImageBitmap(photo.getPhotoBitmap());
	    			}else{
	    				holder.popularPhoto4.setImageDrawable(noImage);
	    			}
	    			holder.popularPhoto4.setTag(photo);
	    		}
	    		
	    	}else{
	    		photo = mPopularList.get(index);
	    		if(photo.getPhotoBitmap()!=null){
	    			holder.popularPhoto1.setImageBitmap(photo.getPhotoBitmap());
	    		}else{
	    			holder.popularPhoto1.setImageDrawable(noImage);
	    		}
	    		holder.popularPhoto1.setTag(photo);
	    		
	    		photo = mPopularList.get(index+1);
	    		if(photo.getPhotoBitmap()!=null){
	    			holder.popularPhoto2.setImageBitmap(photo.getPhotoBitmap());
	    		}else{
	    			holder.popularPhoto2.setImageDrawable(noImage);
	    		}
	    		holder.popularPhoto2.setTag(photo);
	    		
	    		photo = mPopularList.get(index+2);
	    		if(photo.getPhotoBitmap()!=null){
	    			holder.popularPhoto3.setImageBitmap(photo.getPhotoBitmap());
	    		}else{
	    			holder.popularPhoto3.setImageDrawable(noImage);
	    		}
	    		holder.popularPhoto3.setTag(photo);
	    		photo = mPopularList.get(index+3);
	    		if(photo.getPhotoBitmap()!=null){
	    			holder.popularPhoto4.setImageBitmap(photo.getPhotoBitmap());
	    		}else{
	    			holder.popularPhoto4.setImageDrawable(noImage);
	    		}
	    		holder.popularPhoto4.setTag(photo);
	    	}
	        
    	}catch(OutOfMemoryError e){
    		System.gc();
    	
        }catch(Throwable ex){
            Log.e("pudding.to.err",ex.getMessage(),ex);
        }

    	return convertView;
    	
    } 
    
    /**
     * Holds the four thumbnail views of one row, kept in the row's tag.
     */
    public static class ViewHolder {
    	ImageView popularPhoto1;
    	ImageView popularPhoto2;
    	ImageView popularPhoto3;
    	ImageView popularPhoto4;
    }

    /**
     * Replaces the entry at a photo position; the call is skipped when the list is null or empty.
     */
    public void setPopular(int index , Popular popular ){
    	if(mPopularList!=null && mPopularList.size()>0){
    		mPopularList.set(index, popular);    		
    	}
    }
    
    
    public List<Popular> getPopularList() {
		return mPopularList;
	}

	public void setPopularList(List<Popular> mPopularList) {
		this.mPopularList = mPopularList;
	}




	
	/**
	 * The tag is read from the view that was tapped, so a slot left blank in getView (null tag) or
	 * a tag that is not a Popular does nothing. All four thumbnail ids lead to the same call.
	 */
	public void onClick(View view) {
		
		try{
			
        	Object tagObj = view.getTag();
        	Popular photo = null;
        	if(tagObj instanceof Popular){
        		photo = (Popular)tagObj;
        	}
        	
        	if(photo!=null){

				int actionId = view.getId();
				Log.d("actionId:"+actionId);
				
				Log.d("photo.getId():"+photo.getId());
				switch (actionId) {
				
				case R.id.iv_popularPhoto1: {
					this.goSingleTimeLine(photo.getId());
				}
					break;

				case R.id.iv_popularPhoto2: {
					this.goSingleTimeLine(photo.getId());
				}
					break;
					
				case R.id.iv_popularPhoto3: {
					this.goSingleTimeLine(photo.getId());
				}
					break;
					
				case R.id.iv_popularPhoto4: {
					this.goSingleTimeLine(photo.getId());
				}
					break;

				
				default:
					break;
				}        		
        	}

            
	    }catch(Throwable ex){
	     Log.e(ex.getMessage(),ex);
	    }
		
		
	}
	
	
    /**
     * Does nothing for a null or empty id or when PuddingSettings.isPucaPopularPhotoMode() is
     * true. The id must be numeric, since Long.parseLong throws otherwise.
     */
    private void goSingleTimeLine(String photoId){
    	if(photoId!=null && !"".equals(photoId) && !PuddingSettings.isPucaPopularPhotoMode()){
			long lphotoId = Long.parseLong(photoId);
			Intent intent = new Intent(mContext,TimeLineSideActivity.class);
			// Opens the activity in single-photo mode with the numeric id, and passes the Popular
			// string resource as the user name to display.
			intent.putExtra("FROM","SINGLE");
			intent.putExtra("PHOTO_ID", lphotoId);
			intent.putExtra("USER_NAME", mContext.getString(R.string.Popular));
			
			mContext.startActivity(intent);    		
    	}
    } 
    
    
	/**
	 * Set by recoveryImageAll and nulled by clearAll; handleMessage compares itself with this
	 * field to drop results from a handler that has been replaced.
	 */
	ImageRecoveryHandler mImageRecoveryHandler = null;
	ImageRecoveryRunable mImageRecoveryRunable = null;

	// Reloads, on a background thread, every photo whose bitmap is missing.
	public void recoveryImageAll(){
		
		// Scans the whole list each time; an entry is queued only when it has a non-empty URL and
		// no bitmap, and it is tagged with its list position.
		if(mPopularList!=null && mPopularList.size()!=0){
			
			int startPosition = 0;
			int endPosition = mPopularList.size();
			
			Log.d("recoveryImageAll-startPosition:"+startPosition+"-endPosition:"+endPosition);
			
			// A Handler made with no arguments is bound to the Looper of the calling thread, so
			// this method must first run on a thread with a Looper, such as the UI thread, for
			// handleMessage and notifyDataSetChanged to run there.
			if(mImageRecoveryHandler==null ){
				mImageRecoveryHandler = new ImageRecoveryHandler();
			}
				
			List<Image> imageList = new ArrayList<Image>();

			
			for(int i=startPosition ; i<endPosition ; i++){
				
				Popular popular = mPopularList.get(i);
				String imgUrl = popular.getImage_url();
				
				if(imgUrl!=null && !imgUrl.equals("")){
					if(popular.getPhotoBitmap()==null){
						Image image = new Image();
						image.setIndex(i);
						image.setUrl(imgUrl);
						imageList.add(image);
					}
				}
				
			}

		    // No thread is started when no entry needs reloading.
		    if(imageList!=null && imageList.size()>0){
				
				mImageRecoveryRunable = new ImageRecoveryRunable(startPosition, endPosition, imageList);
				Thread mLoadingThread = new Thread(mImageRecoveryRunable);
				mLoadingThread.start();

		    }
		    
		    
		    
		}
	}
	
	
	/**
	 * Runs the ImageLoader off the UI thread; the start and end positions are stored, but only the
	 * image list is passed to the loader.
	 */
	public class ImageRecoveryRunable implements Runnable{
		
		int mStartPosition = 0;
		int mEndPosition = 0;
		List<Image> mImageList = null;
		
		
		public ImageRecoveryRunable(int startPosition , int endPosition , List<Image> imageList){
			mStartPosition = startPosition;
			mEndPosition = endPosition;
			mImageList = imageList;
		}
		
		public void run() {
			
			// The handler is read from the adapter field when the thread runs, so results are sent
			// to the handler that is current at that moment.
			ImageLoader loader = new ImageLoader(mImageRecoveryHandler, mImageList, 4);
			try{
				loader.processImageRecoveryDecode(0,1);
			}catch(Exception e){
				Log.e(e.getMessage(), e);
			}
		
		}
	}
		@SuppressWarnings("unused")
		public class ImageRecoveryHandler extends Handler{
			

			/**
			 * Neither counter is read by the shown code; mRecoveryEndCount only counts finished
			 * results, successful or failed.
			 */
			int mRecoveryCount = 0;
			int mRecoveryEndCount = 0;
			
			
			
			@Override 
		    public void handleMessage(Message msg){
				
		    	
				// Results from a handler that clearAll has dropped no longer match the list.
				if(this != mImageRecoveryHandler || mPopularList==null){
					return;
				}
				int what = msg.what;
				int position = 0;
				
				
				
		    	switch (what){
		    	// photo decoded
		    	case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:
		    		
		    		
		    		mRecoveryEndCount++;
		    		
		    		Bitmap bitmap = (Bitmap)msg.obj;
		    		// arg1 is treated as a position in mPopularList, matching the index each
		    		// queued Image was given.
		    		position = msg.arg1;
		    	
		    		
		    		Log.d("photo decode success postion=>"+position+"--"+bitmap);
		    		
		    		
		    		Popular popular = mPopularList.get(position);
		    		// State 1 marks the bitmap as loaded by this path, which is what recycleAll
		    		// looks for later.
		    		popular.setPhotoLoadingState(1);
		    		popular.setPhotoBitmap(bitmap);
		    		setPopular(position, popular);
		    		
		    		
		    		// Redraws the visible rows so getView picks up the new bitmap in place of the
		    		// no-image drawable.
		    		notifyDataSetChanged();
		    		
		    		break;
		    		
					// photo load failed
					case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:

						mRecoveryEndCount++;
						
						PuddingNetException ex = (PuddingNetException)msg.obj;
						
						position = msg.arg1;
		    		
						Object obj = getItem(position);
						Popular item = ((Popular)obj);
						// State -1 marks a failed load; the bitmap stays null, so the item still
						// shows the no-image drawable.
						item.setPhotoLoadingState(-1);
		    			
						notifyDataSetChanged();
						
						break;
					default:
						break;
		    	}
		    }			
		}
		
		/**
		 * Only items in state 1 are touched: their bitmap is set to null and their state to 0.
		 * Because the URL is kept and the bitmap is now null, a later recoveryImageAll queues
		 * those items again.
		 */
		public void recycleAll(){
			
			if(mPopularList!=null && mPopularList.size()!=0){
				
				Log.d("mPopularList.size():"+mPopularList.size());
				Bitmap popularBitmap;
				for(int i=0 ; i<mPopularList.size() ; i++ ){
					Log.d("mPopularList.get(i)..getPhotoLoadingState():"+mPopularList.get(i).getPhotoLoadingState());
					
					if(mPopularList.get(i).getPhotoLoadingState()==1){
						popularBitmap = mPopularList.get(i).getPhotoBitmap();
						if(popularBitmap!=null){
							Log.d("mPopularList.get(i).getPhotoBitmap().isRecycled():"+mPopularList.get(i).getPhotoBitmap().isRecycled());
							if(popularBitmap.isRecycled())
								popularBitmap.recycle();
						}
						
						mPopularList.get(i).setPhotoBitmap(null);
						mPopularList.get(i).setPhotoLoadingState(0);
					}
				}
				
			}
			
		}
		
		/**
		 * Nulling the handler makes messages still on their way be ignored by the identity check
		 * in handleMessage; after the list is cleared and nulled, getCount returns 0 and the
		 * recovery and recycle methods do nothing.
		 */
		public void clearAll(){
			mImageRecoveryHandler = null;
			mImageRecoveryRunable = null;
			if(mPopularList!=null){
				mPopularList.clear();
			}
			mPopularList = null;
		}
		


	}
