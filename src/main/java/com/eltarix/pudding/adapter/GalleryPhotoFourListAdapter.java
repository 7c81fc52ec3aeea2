/*
 * Adapts a flat list of MediaItem photos into list rows that each show four photos with a checkbox
 * on every photo. getCount and getView group mPhotoList into rows of COLUMN + 1, so row r shows
 * photos 4r to 4r+3. getView also syncs each checkbox with the static
 * GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP and sends the row's thumbnail requests to
 * ImageLoaderBitmap, except while mFling is set. A tap on a photo toggles its check and reports it
 * through the Handler given to setSelectObserver. removeCheck lets outside code clear a check
 * later.
 */
package com.eltarix.pudding.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryPhotoFourListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, ImageAsyncLoader.OnLoadImageComplete{
	
	/**
	 * Row math in getCount, getView and onClick uses COLUMN + 1 = 4; COLUMN alone divides the
	 * display width in the constructor.
	 */
	private static final int COLUMN = 3;
	
	/**
	 * 生成縮略圖需要用到的兩個索引
	 */
	private ArrayList<String> thumbsIDList;  
	private ArrayList<String> thumbsDataList;
	
	private String geoData;
	private String imgData; 	
	private Context mContext;	
	private GalleryPhotoManager mGalleryPhotoManager;
	/**오브젝트 담는 array*/
	private ArrayList<MediaItem> mPhotoList = new ArrayList<MediaItem>();
	private ImageAsyncLoader mImageLoader;
	/**
	 * 被標記為需要回收的 View
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private OnGetViewListener mOnGetViewListener;

	/** 用來儲存最近取得的view position */
	public int mCurrentViewPosition = 0;
	public HashMap<Integer, ImageView> mEmptyIvArr = new HashMap<Integer, ImageView>();	
	
	/** 用來判斷是在 scroll(false) 或是 fling(true)*/
	public boolean mFling = false;
	public int mItemRowCountMode = 0;
	
	private Handler mObserverHandler;
	/** 用來記錄 CheckBox */
	private HashMap<Long, CheckBox> mCheckBoxMap = new HashMap<Long, CheckBox>();
	
	private ImageLoaderBitmap imageLoaderBitmap;
	private ImageLoader imageLoader;
	
	/** ImageView負責最外層容器以及調整置換布局大小 */
	private int imageViewWidth = 0;
	private Bitmap mEmptyBitmap;	

	public GalleryPhotoFourListAdapter( Context aContext, GalleryPhotoManager aGalleryPhotoManager, ImageLoaderBitmap aImageLoaderBitmap  ) {
		mContext = aContext;
		mGalleryPhotoManager = aGalleryPhotoManager;
		/** 생성 썸네일 인덱스(ID, DATA) */
		thumbsDataList=new ArrayList<String>();
		thumbsIDList=new ArrayList<String>();
		mImageLoader = new ImageAsyncLoader( mContext, this );	
		/** ImageView負責最外層容器以及調整置換布局大小 */
		WindowManager manager = (WindowManager)aContext.getSystemService(Context.WINDOW_SERVICE);
		// Example: a 1080-pixel-wide display gives 1080 / 3 = 360, the width settingBitmap applies
		// to a slot.
		imageViewWidth = manager.getDefaultDisplay().getWidth() / COLUMN;
		imageLoader = new ImageLoader(aContext.getApplicationContext(),mGalleryPhotoManager);
		imageLoaderBitmap = aImageLoaderBitmap;
		/** 無資料時顯示 */
		mEmptyBitmap = Bitmap.createBitmap(95, 95, Bitmap.Config.RGB_565); 
	    // mEmptyBitmap becomes a 95x95 RGB_565 bitmap filled dark gray by drawing on a Canvas that
	    // wraps it.
	    Canvas aCanvas=new Canvas(mEmptyBitmap);
	    aCanvas.drawColor(Color.DKGRAY);    
	}

	public void setOnGetViewListener(OnGetViewListener aOnGetViewListener) {
		mOnGetViewListener = aOnGetViewListener;
	}

	public void setImageList(ArrayList<MediaItem> aPhotoList) {
		Log.d("HONG","setImageList");
		// Only the reference is swapped; the caller must still call notifyDataSetChanged so the
		// row count and the flat positions used by onClick and onLoadImageComplete match the new
		// list.
		mPhotoList = aPhotoList;
	}

	public boolean deleteSelected(int sIndex) {
		return true;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Rows are ceil(size / 4): 10 photos give 10 / 4 = 2 plus 1 for the remainder of 2, so 3
		// rows.
		if( mPhotoList.size() > COLUMN ){
			count = mPhotoList.size() / ( COLUMN + 1 );
			if( mPhotoList.size() % ( COLUMN + 1 ) > 0 ){
				count++;
			}
		} else {
			// This branch covers 0 to 3 photos, so it always yields one row; an empty list still
			// shows one row of blank slots.
			if( mPhotoList.size() < ( COLUMN + 1 ) ){
				count = 1;
			}
		}
		return count;
	}

	@Override
	public MediaItem getItem(int position) {
		// The position is used directly as an index into the flat photo list; it is not multiplied
		// by four as in getView.
		return mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		Log.d("HONG","notifyDataSetChanged");
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent ) {
		try {
			GalleryViewHolder holder; 
			// A row is inflated once and its eight child views are cached in the holder tag; a
			// recycled convertView reuses them.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.photo_list_item_four, null);
				holder = new GalleryViewHolder();
								
				holder.mIvFirPhoto = (SquareImageView)convertView.findViewById(R.id.iv_FirstphotoView );
				holder.mIvFirPhoto.setDrawingCacheEnabled( false );
				holder.mIvSecPhoto = (SquareImageView)convertView.findViewById(R.id.iv_SecondphotoView );
				holder.mIvSecPhoto.setDrawingCacheEnabled( false );
				holder.mIvThiPhoto = (SquareImageView)convertView.findViewById(R.id.iv_ThirdphotoView );
				holder.mIvThiPhoto.setDrawingCacheEnabled( false );
				holder.mIvFourPhoto = (SquareImageView)convertView.findViewById(R.id.iv_FourthphotoView );
				holder.mIvFourPhoto.setDrawingCacheEnabled( false );
				
				holder.mCbFirChek = (CheckBox)convertView.findViewById(R.id.cb_FirstCheckBox);
				holder.mCbSecChek = (CheckBox)convertView.findViewById(R.id.cb_SecondCheckBox);
				holder.mCbThiChek = (CheckBox)convertView.findViewById(R.id.cb_ThirdCheckBox);
				holder.mCbFourChek = (CheckBox)convertView.findViewById(R.id.cb_FourthCheckBox);
				
				convertView.setTag(holder);
			} else {
				holder = (GalleryViewHolder) convertView.getTag();
			}
			Log.d("HONG","position = " + position);
			// Example: row 2 starts at flat index 8 and fills its slots with photos 8 to 11.
			int pos = position * ( COLUMN + 1 );		
			ArrayList<PhotoToLoad> arr = new ArrayList<PhotoToLoad>();
			for( int i = pos ; i < ( pos + ( COLUMN + 1 ) ) ; i++ ){				
				if( i < mPhotoList.size() ) {
					Log.d("HONG","pos = " + pos);
					// The flat index stored on the view is what onClick reads back to find the
					// tapped MediaItem.
					holder.getImageView(i - pos).setPosition(i);
					holder.getImageView(i - pos).setOnClickListener( this );
					holder.getImageView(i - pos).setOnLongClickListener( this );
					MediaItem item = mPhotoList.get(i);
					// The checkbox tag is the item id, which removeCheck compares before
					// unchecking.
					holder.getCheckBox(i - pos).setTag(item.getId());
					boolean checkFlag = true;
					// A linear scan compares ids against the selection map; an unmatched item is
					// explicitly unchecked below, because a recycled checkbox would otherwise keep
					// the previous photo's state.
					for( Map.Entry<Long, MediaItem> entry : GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.entrySet() ){
						MediaItem selectedItem = entry.getValue();
						if( item.getId() == selectedItem.getId() ){
							checkFlag = false;
							holder.getCheckBox(i - pos).setChecked(true);
							break;
						}
					}
					if( checkFlag ){
						holder.getCheckBox(i - pos).setChecked(false);
					}
					
					// 以MediaItems為基礎
					long id = item.getId();
					// During a fling the slot is cleared and no load is queued; a later getView
					// call without mFling set queues it.
					if( mFling ){
						holder.getImageView(i - pos).setImageBitmap(null);
					} else {
						SquareImageView iv = holder.getImageView(i - pos);
						// Each PhotoToLoad carries the id, target view, flat index, path and key;
						// all of them are handed together to DisplayImageNew after the loop.
						PhotoToLoad p = new PhotoToLoad(id, iv, i, item.getPath(), item.getUniqKey());
						arr.add(p);
						iv.setTag(p);
					}
				} else {
					// Slots past the end of the list, such as slots 10 and 11 of the last row when
					// there are 10 photos, are blanked and lose their listeners, so a tap cannot
					// index past mPhotoList.
					holder.getImageView(i - pos).setImageBitmap(null);
					holder.getCheckBox(i - pos).setChecked(false);
					holder.getImageView(i - pos).setOnClickListener( null );
					holder.getImageView(i - pos).setOnLongClickListener( null );
				}
			}
			/** 讀取影像 */
			imageLoaderBitmap.DisplayImageNew(arr);
		} catch (OutOfMemoryError e) {
			// The view is retried only while more views are tracked than the parent has children:
			// the first quarter is recycled, then gc runs and getView recurses. Otherwise the
			// error is rethrown.
			if( mRecycleList.size() > parent.getChildCount() ){
				// 錯誤攔截記錄用的區段, 找出誰 catch 到 error
				Log.e("", e.toString());
				recycleHalf();
				System.gc();
				return getView(position, convertView, parent);
			} else {
				throw e;
			}
		}
		return convertView;
	}
	
	/**
	 * Notifies the listener of the position, then either sets the slot width to imageViewWidth
	 * when the manager reports the id in its photo array, or records the position in
	 * mCurrentViewPosition. After that it shows either a placeholder or the manager's bitmap,
	 * depending on mFling.
	 */
	private void settingBitmap( MediaItem aItem, ImageView aImageView, int aPos ){
		if (mOnGetViewListener != null) {
			mOnGetViewListener.onGetview(aPos);
		}
		long id = aItem.getId();
		if (mGalleryPhotoManager.isPhotoArray(id)) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) aImageView.getLayoutParams();
			ll.width = imageViewWidth;
			aImageView.setLayoutParams(ll);
		} else {
			mCurrentViewPosition = aPos;
			Log.d("HONG","pos = " + aPos);
		}
		if (mFling) {
			Drawable d = mContext.getResources().getDrawable(R.drawable.ic_launcher);
			// While flinging, a new 95x95 bitmap filled black is shown in place of the photo.
			Bitmap bitmap = Bitmap.createBitmap(95, 95, Bitmap.Config.RGB_565); 
		    Canvas canvas=new Canvas(bitmap);
		    canvas.drawColor(Color.BLACK); 
		    d.setBounds(0, 0, 95, 95);					    
			aImageView.setImageBitmap(bitmap);
		} else {
			// Otherwise the bitmap comes from the manager, keyed by path, position and id.
			Bitmap bitmap = mGalleryPhotoManager.getPhoto(aItem.getPath(),aPos,id);
			aImageView.setImageBitmap(bitmap);
		}
	}	


	/************************************************************
	 * 取得縮圖的ID與路徑
	 * @param thumbsIDs
	 * @param thumbsDatas
	 **********************************************************/
	private void getThumbInfo(ArrayList<String> thumbsIDs,ArrayList<String> thumbsDatas){
		// Queries every external image with no selection and appends the ID and DATA of each row
		// whose DISPLAY_NAME is not null, so the two lists stay aligned index by index.
		Log.d("HONG","getThumbInfo ");
		String [] proj={
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.SIZE
		};
		// The cast means the context given to the constructor must be an Activity, or a
		// ClassCastException is thrown here.
		Activity ac=(Activity)mContext;
		Cursor imageCursor = ac.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
			null, null,null);		
		if( imageCursor != null){
			if(imageCursor.moveToFirst()){				
				int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
				int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int thumbsImageIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				int thumbsSizeCol =imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
				int num = 0;
				do{	
					String thumbsID = imageCursor.getString(thumbsIDCol);
					String thumbsData = imageCursor.getString(thumbsDataCol);
					String thumbsImageID = imageCursor.getString(thumbsImageIDCol);			
					String thumbsSize = imageCursor.getString(thumbsSizeCol);	
					num++;
					if(thumbsImageID != null){
						thumbsIDs.add(thumbsID);
						thumbsDatas.add(thumbsData);
					}
				}while(imageCursor.moveToNext());
			}
		}
		imageCursor.close();
	}
	
	/************************************************************
	 * 取得圖片的路徑
	 * @param ImageData
	 * @param Location
	 * @param thumbID
	 * @return
	 **********************************************************/
	private String getImageInfo(String ImageData,String Location,String thumbID){
		String [] proj={
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.SIZE
		};		
		String imageDataPath=null;
		Activity ac=(Activity)mContext;			
		// Looks up the one row whose _ID equals thumbID and returns its DATA path, or null when no
		// row matches; only thumbID is used.
		Cursor imageCursor = ac.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
			MediaStore.Images.Media._ID+"=?",new String[]{thumbID},null);
		if( imageCursor != null ){
			if(imageCursor.moveToFirst() && imageCursor.getCount()>0){
				int imgData = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
				imageDataPath= imageCursor.getString(imgData);				
			}
		}
		imageCursor.close();
		return imageDataPath;		
	}	

	@Override
	public void onLoadImageComplete(Bitmap bitmap, int pos) {
		// ImageAsyncLoader calls back with a flat index into mPhotoList; the bitmap is stored in
		// the manager under that item's id.
		MediaItem item = mPhotoList.get(pos);
		mGalleryPhotoManager.saveBitmap(bitmap,item.getId());
	}
	/**
	 * 回收記憶體
	 */
	public void recycle() {
		RecycleUtils.recursiveRecycle( mRecycleList );
	}
	
	/**
	 * 回收前四分之一的記憶體
	 */
	public void recycleHalf(){
		// Despite the name, a quarter is recycled: 10 tracked views give 10 / 4 = 2, and fewer
		// than 4 give 0, so nothing changes.
		int halfSize = mRecycleList.size() / 4;
		List<WeakReference<View>> recycleHalfList = mRecycleList.subList( 0, halfSize );
		RecycleUtils.recursiveRecycle( recycleHalfList );
		// The subList is a view backed by mRecycleList, so it is recycled before any removal;
		// removing index 0 halfSize times then drops exactly those entries.
		for( int i = 0; i < halfSize; i++ ){
			mRecycleList.remove(0);
		}
	}

	public void destroy() {
		recycle();
	}

	public interface OnGetViewListener {
		public void onGetview(int position);
	}
	
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// The matching checkbox is searched in the tapped view's parent; an unknown id falls back
		// to the first checkbox.
		ViewGroup vg = (ViewGroup)v.getParent();
		
		CheckBox checkBox;
		switch( v.getId() ){
		case R.id.iv_FirstphotoView:
			checkBox = (CheckBox)vg.findViewById(R.id.cb_FirstCheckBox);
			break;
		case R.id.iv_SecondphotoView:
			checkBox = (CheckBox)vg.findViewById(R.id.cb_SecondCheckBox);
			break;
		case R.id.iv_ThirdphotoView:
			checkBox = (CheckBox)vg.findViewById(R.id.cb_ThirdCheckBox);
			break;
		case R.id.iv_FourthphotoView:
			checkBox = (CheckBox)vg.findViewById(R.id.cb_FourthCheckBox);
			break;
		default:
			checkBox = (CheckBox)vg.findViewById(R.id.cb_FirstCheckBox);
			break;
		}
		
		SquareImageView siv=(SquareImageView)v;
		int pos=siv.getPosition();
		MediaItem item = mPhotoList.get(pos);
		
		// An already selected photo is unchecked and reported as what 0, arg1 = flat position,
		// arg2 = 1; the selection map itself is not changed here.
		if( GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.containsKey(item.getId()) ){
			checkBox.setChecked(false);
			item.setCheckItem(false);
			if( mObserverHandler != null ){
				mObserverHandler
					.obtainMessage( 0, pos, 1 )
					.sendToTarget();
			}
		} else {
			// 決定是否要check 照片
			if( GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() < COLUMN+1 ){
				// A new check is made only while the selection map holds fewer than 4 entries;
				// otherwise the tap does nothing. It is reported as what 1.
				Log.d("HONG","onClick pos = " + pos);
				checkBox.setChecked(true);
				// The checkbox is remembered by item id so that removeCheck can uncheck it later.
				mCheckBoxMap.put(item.getId(), checkBox);
				item.setCheckItem(true);
				if( mObserverHandler != null ){
					mObserverHandler
						.obtainMessage( 1, pos, 1 )
						.sendToTarget();
				}	
			}
		}
	}
	
	/**
	 * 取消勾選
	 * @param aId
	 */
	public void removeCheck( long aId ){
		if( mCheckBoxMap.containsKey(aId) ){
			CheckBox checkBox = mCheckBoxMap.get(aId);
			// getView retags recycled checkboxes with other item ids, so the box is unchecked only
			// if it still shows aId; the map entry is dropped either way.
			if( Long.valueOf(aId).equals(checkBox.getTag()) ){
				checkBox.setChecked(false);
			}
			mCheckBoxMap.remove(aId);
		}
	}
	
	/**
	 * The handler receives what 1 for a selection and what 0 for a deselection, with the flat
	 * photo position in arg1.
	 */
	public void setSelectObserver( Handler handler ){
		mObserverHandler = handler;
	}
	
	/**
	 * Caches a row's four image views and four checkboxes; slot indexes 0 to 3 map to First
	 * through Fourth, and any other index returns null.
	 */
	private class GalleryViewHolder{
		SquareImageView mIvFirPhoto;
		SquareImageView mIvSecPhoto;
		SquareImageView mIvThiPhoto;
		SquareImageView mIvFourPhoto;
		CheckBox mCbFirChek;
		CheckBox mCbSecChek;
		CheckBox mCbThiChek; 
		CheckBox mCbFourChek;
		
		public SquareImageView getImageView(int aKey) {
			SquareImageView reSquareImageView = null;
			switch( aKey ){
			case 0:
				reSquareImageView = mIvFirPhoto;
				break;
			case 1:
				reSquareImageView = mIvSecPhoto;
				break;
			case 2:
				reSquareImageView = mIvThiPhoto;
				break;
			case 3:
				reSquareImageView = mIvFourPhoto;
				break;
			default:
				break;				
			}
			return reSquareImageView;
		}
		public CheckBox getCheckBox(int aKey) {
			CheckBox checkbox = null;
			switch( aKey ){
			case 0:
				checkbox = mCbFirChek;
				break;
			case 1:
				checkbox = mCbSecChek;
				break;
			case 2:
				checkbox = mCbThiChek;
				break;
			case 3:
				checkbox = mCbFourChek;
				break;
			default:
				break;				
			}
			return checkbox;
		}
	}
}
