/*
 * Backs a list of photo rows with four Timeline thumbnails per row, and manages their bitmaps as
 * the user scrolls. The host reports the first visible row through setScrollVisibleItem and then
 * calls onScrollChangedPosition; row numbers are multiplied by four to get photo indexes.
 * onScrollChangedPosition asks recoveryImage to fetch missing thumbnails around the visible rows
 * on a worker thread. Results come back through ImageRecoveryHandler, are stored on the Timeline
 * and trigger a redraw, while setScrollVisibleItem now and then drops bitmap references far from
 * the visible rows. getView shows each stored bitmap or a default drawable, and tapping a slot
 * opens a single-photo screen; replacing the list or calling clearAll drops the current handler so
 * late results are ignored.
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
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for all four image slots of every row; each slot's tag carries the
 * Timeline it shows.
 */
public class MyLocationListThumbAdapter extends BaseAdapter implements View.OnClickListener {

    private static final PLog   Log                     = new PLog(MyLocationListThumbAdapter.class.getSimpleName());

    Context                     mContext                = null;
    /**
     * Photo list in display order, held by reference and not copied, so setTimelineList,
     * addTimelineList and clearAll all act on the caller's list object; decoded bitmaps are cached
     * on each Timeline.
     */
    List<Timeline>                mPhotoList               = new ArrayList<Timeline>();
    int                         mCurrentPosition        = 0;
    int                         mHeaderViewCount        = 0;
    /**
     * Created lazily by recoveryImage and set to null whenever the list is replaced or cleared;
     * ImageRecoveryHandler compares itself against this field to discard results meant for an
     * older list.
     */
    ImageRecoveryHandler        mImageRecoveryHandler   = null;
    ImageRecoveryRunable        mImageRecoveryRunable   = null;

    /**
     * Rows above the first visible row included in recovery: onScrollChangedPosition starts at
     * first - (1 + (this - 1)), which is one row for the value 1.
     */
    public static final int     RECOVERY_AREA_BOUNDARY_TOP_INDEX        = 1;
    public static final int     RECOVERY_AREA_BOUNDARY_BOTTOM_INDEX     = 5;

    /**
     * Recycling starts only once the first visible row reaches row 6; the 24-photo floor in
     * recycleBitmap equals six rows of four.
     */
    public static final int     NONE_RECYCLE_TOP_INDEX                  = 6;
    /**
     * setScrollVisibleItem ends the kept window at first visible row + (this - 1), that is five
     * rows below it.
     */
    public static final int     NONE_RECYCLE_BOTTOM_INDEX               = 6;
    /**
     * Recycling runs only when the first visible row is a multiple of this, such as rows 7, 14 and
     * 21; at row 0 the NONE_RECYCLE_TOP_INDEX check stops it first.
     */
    public static final int     RECYCLE_INDEX_TERM                      = 7;

    int mCurrentFirstVisibleItem     = 0;
    int mCurrentVisibleItemCount     = 0;
    /**
     * Row for which recovery last ran; because it starts at 0, onScrollChangedPosition does
     * nothing until the first visible row moves off row 0.
     */
    int mPreCurrentFirstVisibleItem = 0;
    
    boolean mIsScrollFlip   = false;   
    
    public MyLocationListThumbAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the given list by reference. A different list object nulls the handler so decodes
     * still in flight for the old list are dropped; passing the same list keeps the handler.
     */
    public void setTimelineList(List<Timeline> photoList) {
        if (photoList != mPhotoList) {
            mImageRecoveryHandler   = null;
        }
        mPhotoList = photoList;
    }

    public List<Timeline> getTimelineList() {
        return mPhotoList;
    }

    public int getHeaderViewCount() {
        return mHeaderViewCount;
    }

    public int getCurrentFirstVisibleItem() {
        return mCurrentFirstVisibleItem;
    }
    
    public void setCurrentFirstVisibleItem(int currentVisibleItem) {
        mCurrentFirstVisibleItem =  currentVisibleItem;
    }    
    
    public int getCurrentVisibleItemCount() {
        return mCurrentVisibleItemCount;
    }

    public void setCurrentVisibleItemCount(int currentVisibleItemCount) {
        mCurrentVisibleItemCount =  currentVisibleItemCount;
    }
    
    public void setScrollFlipState(boolean bol) {
        mIsScrollFlip = bol;
    }
    
    /**
     * Takes row positions, not photo indexes. With 100 photos and first row 14, the kept window is
     * photos 52 to 76 ((14-1)*4 and (14+5)*4, capped at 100). Since 14 % 7 == 0, recycleBitmap(52,
     * 76) clears photos 24 to 51, and its tail pass clears nothing because 76 is not below 100 -
     * 24.
     */
    public void setScrollVisibleItem(int firstVisibleItem, int visibleItemCount) {
        mCurrentFirstVisibleItem    = firstVisibleItem;
        mCurrentVisibleItemCount    = visibleItemCount;  

        // image recycle
        if (mCurrentFirstVisibleItem >= NONE_RECYCLE_TOP_INDEX) {
            int endIndex    = getCount() - NONE_RECYCLE_BOTTOM_INDEX;

            // One row above the first visible row, turned into a photo index by multiplying by
            // four; Math.max keeps it non-negative.
            int beforeStartIndex    = Math.max(0, mCurrentFirstVisibleItem - 1);
            beforeStartIndex        = Math.max(beforeStartIndex * 4, 0);
            int afterEndIndex       = mCurrentFirstVisibleItem + (NONE_RECYCLE_BOTTOM_INDEX - 1);
            afterEndIndex           = afterEndIndex * 4;
            // Capped at the photo count so the tail pass of recycleBitmap starts inside the list.
            afterEndIndex           = Math.min(afterEndIndex, getTagListTotalCount());
            
            // recycle only every RECYCLE_INDEX_TERM rows
            if (mCurrentFirstVisibleItem % RECYCLE_INDEX_TERM == 0) {
                Log.d("recycle", mCurrentFirstVisibleItem + "===========" + beforeStartIndex + "~" + afterEndIndex);

                recycleBitmap(beforeStartIndex, afterEndIndex);
            }
        }
    }  
    
    /**
     * Runs recovery at most once per first visible row and returns quietly when the row equals the
     * last one handled. With first row 10 and 100 photos, the range is (10-1)*4 = 36 up to
     * (10+5+1)*4 = 64: one row above, then six rows starting at the first visible one.
     */
    public void onScrollChangedPosition() {
        Log.d("mCurrentFirstVisibleItem:" + mCurrentFirstVisibleItem + "mPreCurrentFirstVisibleItem:"
                + mPreCurrentFirstVisibleItem);

        if(mCurrentFirstVisibleItem!=mPreCurrentFirstVisibleItem){
            // Recorded before the work starts, so repeated calls for the same row do not start
            // another download thread.
            mPreCurrentFirstVisibleItem =   mCurrentFirstVisibleItem;
            
            int totalTagListCount      = getTagListTotalCount();
            int startIndex  = Math.max(0, mCurrentFirstVisibleItem - (1 + (RECOVERY_AREA_BOUNDARY_TOP_INDEX - 1)));

            int endIndex    = mCurrentFirstVisibleItem + 5;
            startIndex  = Math.max(startIndex * 4, 0);
            endIndex    = Math.min((endIndex + 1) * 4, totalTagListCount);
            Log.d("recovery", "mCurrentFirstVisibleItem=>" + mCurrentFirstVisibleItem+":startIndex=>"+startIndex+":endIndex=>"+endIndex);
                    
            recoveryImage(startIndex, endIndex);
        }
    }
    
    /**
     * Takes photo indexes with the end exclusive; indexes past the list end are skipped. It must
     * run on the UI thread, because the handler is created here with the no-argument Handler
     * constructor, which binds it to the calling thread's Looper, and handleMessage then calls
     * notifyDataSetChanged on that thread.
     */
    public void recoveryImage(int startPosition, int endPosition) {
        if (mPhotoList == null 
                || mPhotoList.size() == 0) {
            return;
        }
        
        if (mImageRecoveryHandler == null) {
            mImageRecoveryHandler   = new ImageRecoveryHandler();
        }
        
        // Only index and URL pairs are handed to the worker, so the background thread never reads
        // or writes the Timeline list; bitmaps are attached later on the handler's thread.
        List<Image> recoveryImageList = new ArrayList<Image>();
        for (int i = startPosition; i < endPosition; i++) {
            if (i >= mPhotoList.size()) {
                continue;
            }
            Timeline photo    = mPhotoList.get(i);
            String imgUrl   = photo.getThumb_url();
            // 이미지가 없는 index만 list 생성
            if ((imgUrl != null && !imgUrl.equals("")) 
                    && photo.getPhotoBitmap() == null) {
                Image image = new Image();
                image.setIndex(i);
                image.setUrl(imgUrl);
                recoveryImageList.add(image);
            }
        }
        
        // 이미지를 다운로드 해야할 index가 있을 경우
        if (recoveryImageList != null 
                && recoveryImageList.size() > 0) {
            // Each call that finds missing images starts a new thread, and the runnable captures
            // whatever handler is current at this moment.
            mImageRecoveryRunable   = new ImageRecoveryRunable(startPosition, endPosition, recoveryImageList);                  
            Thread t = new Thread(mImageRecoveryRunable);
            t.start();
        }
    }
    
    /**
     * Photo indexes below 24 and the last 24 photos are never touched, whatever range is passed.
     * Within those bounds it nulls the Timeline bitmap references before startPosition and from
     * endPosition on, so getView shows the default drawable there and recoveryImage fetches them
     * again when they come back into range.
     */
    public void recycleBitmap(int startPosition, int endPosition) {
        if (startPosition >= 24) {
            for (int i = 24; i < startPosition; i++) {
                Bitmap bit = mPhotoList.get(i).getPhotoBitmap();
                if (bit != null) {
                    if (bit.isRecycled()) {
                        bit.recycle();
                    }
                }
                mPhotoList.get(i).setPhotoBitmap(null);
            }
        }
        
        // The tail bound is recomputed from the current list size on every check of the loop.
        if (endPosition < getTagListTotalCount() - 24) {
            for (int i = endPosition; i < (getTagListTotalCount() - 24); i++) {
                Bitmap bit = mPhotoList.get(i).getPhotoBitmap();
                if (bit != null) {
                    if (bit.isRecycled()) {
                        bit.recycle();
                    }
                }
                mPhotoList.get(i).setPhotoBitmap(null);
            }
        }
    }
    
    
    /**
     * Counts rows, not photos: ceil(size / 4) plus header rows. For 10 photos that is 10 / 4 + 1 =
     * 3 rows; for 8 photos it is exactly 2.
     */
    @Override
    public int getCount() {
        int itemCount = 0;
        if (mPhotoList != null && mPhotoList.size() > 0) {
            // four photos per row
            int count   = 0;
            if (mPhotoList.size() % 4 == 0) {
                count   = mPhotoList.size() / 4;
            } else {
                count   = (mPhotoList.size() / 4) + 1;
            }
            
            itemCount   = getHeaderViewCount() + count;
        } else {
            itemCount    = getHeaderViewCount();
        }
        
        return itemCount;
    }

    /**
     * Indexes photos, not rows; ImageRecoveryHandler relies on this to look up a Timeline by photo
     * index. Returns null for a null or empty list, and an out-of-range index throws.
     */
    @Override
    public Object getItem(int position) {        
        return ((mPhotoList != null && mPhotoList.size() > 0) ? mPhotoList.get(position) : null);
    }

    public int getTagListTotalCount() {
        return ((mPhotoList != null && mPhotoList.size() > 0) ? mPhotoList.size() : 0);
    }
    
    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Id of the last photo in the list, or 0 when the list is null or empty.
     */
    public long getLastPhotoId() {
        long timelineId    = 0;
        if (mPhotoList != null && mPhotoList.size() > 0) {
            Timeline photo    = mPhotoList.get(mPhotoList.size() - 1);
            timelineId    = photo.getId();
        }
        return timelineId;
    }    

    /**
     * Appends to the current list only when it already holds photos; items passed while the list
     * is null or empty are dropped, so the first batch has to arrive through setTimelineList.
     */
    public void addTimelineList(List<Timeline> timelineList) {
        if (mPhotoList != null && mPhotoList.size() > 0) {
            mPhotoList.addAll(timelineList);
        }
    }
    
    /**
     * Row position maps to photos position*4 through position*4+3. All four slots are cleared
     * first so a reused row view never keeps another row's bitmap, and errors are caught so the
     * view is still returned, possibly only partly filled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        // Layout sizes are converted only when a row view is first inflated; a reused view already
        // carries converted sizes, and converting again would scale them a second time.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.tag_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tagPhoto1    = (ImageView) convertView.findViewById(R.id.iv_tagPhoto1);
            viewHolder.tagPhoto1.setOnClickListener(this);
            viewHolder.tagPhoto2    = (ImageView) convertView.findViewById(R.id.iv_tagPhoto2);
            viewHolder.tagPhoto2.setOnClickListener(this);
            viewHolder.tagPhoto3    = (ImageView) convertView.findViewById(R.id.iv_tagPhoto3);
            viewHolder.tagPhoto3.setOnClickListener(this);
            viewHolder.tagPhoto4    = (ImageView) convertView.findViewById(R.id.iv_tagPhoto4);
            viewHolder.tagPhoto4.setOnClickListener(this);
            
            // display dp를 px로 변환
            LinearLayout.LayoutParams lparam    = (LinearLayout.LayoutParams) viewHolder.tagPhoto1.getLayoutParams();
            int width   = lparam.width;
            int height  = lparam.height;
            
            PuddingUtil.getDisplayMetricsDensity(mContext);
            // The first slot's width and height are converted once and applied to all four slots,
            // so they share one size.
            int adjustPixelWidth    = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.width);
            int adjustPixelHeight   = PuddingUtil.getAdjustPixelFromPhysicalPixel(mContext, lparam.height);
            
            lparam.width    = adjustPixelWidth;
            lparam.height   = adjustPixelHeight;            
            viewHolder.tagPhoto1.setLayoutParams(lparam);
            
            lparam  = (LinearLayout.LayoutParams) viewHolder.tagPhoto2.getLayoutParams();
            lparam.width    = adjustPixelWidth;
            lparam.height   = adjustPixelHeight;
            viewHolder.tagPhoto2.setLayoutParams(lparam);
            
            lparam  = (LinearLayout.LayoutParams) viewHolder.tagPhoto3.getLayoutParams();
            lparam.width    = adjustPixelWidth;
            lparam.height   = adjustPixelHeight;
            viewHolder.tagPhoto3.setLayoutParams(lparam);
            
            lparam  = (LinearLayout.LayoutParams) viewHolder.tagPhoto4.getLayoutParams();
            lparam.width    = adjustPixelWidth;
            lparam.height   = adjustPixelHeight;
            viewHolder.tagPhoto4.setLayoutParams(lparam);
            
            // Stores the holder so reused views skip the findViewById lookups.
            convertView.setTag(viewHolder);
            
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {        
            viewHolder.tagPhoto1.setImageBitmap(null);
            viewHolder.tagPhoto2.setImageBitmap(null);
            viewHolder.tagPhoto3.setImageBitmap(null);
            viewHolder.tagPhoto4.setImageBitmap(null);
            
            // With 10 photos, row 2 is the last row, startIndex is 8 and remainder is 2, so photos
            // 8 and 9 fill slots one and two.
            int startIndex  = position * 4;
            int endIndex    = startIndex + 4;
            int remainder   = mPhotoList.size() % 4;
            // Shown in any slot whose Timeline has no bitmap yet, that is, before recovery or
            // after recycling.
            Drawable defaultDrawable    = mContext.getResources().getDrawable(R.drawable.photo_noimage_default);
            
            Timeline photo    = null;
            
            // the last row may hold fewer than four photos
            if (position == (getCount()-1)) {
                // A remainder of 0 means the last row is full and takes the four-slot branch
                // below.
                if (remainder > 0) {
                    if (remainder == 1) {
                        photo    = mPhotoList.get(startIndex);
                        
                        if (photo.getPhotoBitmap() != null) {
                            viewHolder.tagPhoto1.setImageBitmap(photo.getPhotoBitmap());
                        }
                        else {
                            viewHolder.tagPhoto1.setImageDrawable(defaultDrawable);
                        }

                        // Each slot's tag holds its Timeline so onClick can find the photo id.
                        viewHolder.tagPhoto1.setTag(photo);
                    }
                    else if (remainder == 2) {
                        photo    = mPhotoList.get(startIndex);
                        if (photo.getPhotoBitmap() != null) {
                            viewHolder.tagPhoto1.setImageBitmap(photo.getPhotoBitmap());
                        }
                        else {
                            viewHolder.tagPhoto1.setImageDrawable(defaultDrawable);
                        }
                        
                        viewHolder.tagPhoto1.setTag(photo);
                        
                        photo    = mPhotoList.get(startIndex + 1);
                        if (photo.getPhotoBitmap() != null) {
                            viewHolder.tagPhoto2.setImageBitmap(photo.getPhotoBitmap());
                        }
                        else {
                            viewHolder.tagPhoto2.setImageDrawable(defaultDrawable);
                        }

                        viewHolder.tagPhoto2.setTag(photo);
                    }
                    else if (remainder == 3) {
                        photo    = mPhotoList.get(startIndex);
                        if (photo.getPhotoBitmap() != null) {
                            viewHolder.tagPhoto1.setImageBitmap(photo.getPhotoBitmap());
                        }
                        else {
                            viewHolder.tagPhoto1.setImageDrawable(defaultDrawable);
                        }
                        
                        viewHolder.tagPhoto1.setTag(photo);
                        
                        photo    = mPhotoList.get(startIndex + 1);
                        if (photo.getPhotoBitmap() != null) {
                            viewHolder.tagPhoto2.setImageBitmap(photo.getPhotoBitmap());
                        }
                        else {
                            viewHolder.tagPhoto2.setImageDrawable(defaultDrawable);
                        }

                        viewHolder.tagPhoto2.setTag(photo);
                        
                        photo    = mPhotoList.get(startIndex + 2);
                        if (photo.getPhotoBitmap() != null) {
                            viewHolder.tagPhoto3.setImageBitmap(photo.getPhotoBitmap());
                        }
                        else {
                            viewHolder.tagPhoto3.setImageDrawable(defaultDrawable);
                        }

                        viewHolder.tagPhoto3.setTag(photo);
                    }
                } else {
                    photo    = mPhotoList.get(startIndex);
                    if (photo.getPhotoBitmap() != null) {
                        viewHolder.tagPhoto1.setImageBitmap(photo.getPhotoBitmap());
                    }
                    else {
                        viewHolder.tagPhoto1.setImageDrawable(defaultDrawable);
                    }
                    
                    viewHolder.tagPhoto1.setTag(photo);
                    
                    photo    = mPhotoList.get(startIndex + 1);
                    if (photo.getPhotoBitmap() != null) {
                        viewHolder.tagPhoto2.setImageBitmap(photo.getPhotoBitmap());
                    }
                    else {
                        viewHolder.tagPhoto2.setImageDrawable(defaultDrawable);
                    }

                    viewHolder.tagPhoto2.setTag(photo);
                    
                    photo    = mPhotoList.get(startIndex + 2);
                    if (photo.getPhotoBitmap() != null) {
                        viewHolder.tagPhoto3.setImageBitmap(photo.getPhotoBitmap());
                    }
                    else {
                        viewHolder.tagPhoto3.setImageDrawable(defaultDrawable);
                    }

                    viewHolder.tagPhoto3.setTag(photo);
                    
                    photo    = mPhotoList.get(startIndex + 3);
                    if (photo.getPhotoBitmap() != null) {
                        viewHolder.tagPhoto4.setImageBitmap(photo.getPhotoBitmap());
                    }
                    else {
                        viewHolder.tagPhoto4.setImageDrawable(defaultDrawable);
                    }

                    viewHolder.tagPhoto4.setTag(photo);
                }
            } else {                                
                photo    = mPhotoList.get(startIndex);
                if (photo.getPhotoBitmap() != null) {
                    viewHolder.tagPhoto1.setImageBitmap(photo.getPhotoBitmap());
                }
                else {
                    viewHolder.tagPhoto1.setImageDrawable(defaultDrawable);
                }
                
                viewHolder.tagPhoto1.setTag(photo);
                
                photo    = mPhotoList.get(startIndex + 1);
                if (photo.getPhotoBitmap() != null) {
                    viewHolder.tagPhoto2.setImageBitmap(photo.getPhotoBitmap());
                }
                else {
                    viewHolder.tagPhoto2.setImageDrawable(defaultDrawable);
                }

                viewHolder.tagPhoto2.setTag(photo);
                
                photo    = mPhotoList.get(startIndex + 2);
                if (photo.getPhotoBitmap() != null) {
                    viewHolder.tagPhoto3.setImageBitmap(photo.getPhotoBitmap());
                }
                else {
                    viewHolder.tagPhoto3.setImageDrawable(defaultDrawable);
                }

                viewHolder.tagPhoto3.setTag(photo);
                
                photo    = mPhotoList.get(startIndex + 3);
                if (photo.getPhotoBitmap() != null) {
                    viewHolder.tagPhoto4.setImageBitmap(photo.getPhotoBitmap());
                }
                else {
                    viewHolder.tagPhoto4.setImageDrawable(defaultDrawable);
                }

                viewHolder.tagPhoto4.setTag(photo);
            }
                        
        } catch (OutOfMemoryError e) {
            // On out-of-memory a collection is requested, and the row is returned with whatever
            // was set before the error.
            System.gc();
        }
        catch (Throwable ex) {
            Log.e("pudding.to.err", ex.getMessage(), ex);
        }        

        return convertView;
    }

    /**
     * Holds the four image slots of one row view and is stored as that view's tag.
     */
    public static class ViewHolder {
        ImageView   tagPhoto1; 
        ImageView   tagPhoto2; 
        ImageView   tagPhoto3; 
        ImageView   tagPhoto4; 
    }
    
    /**
     * All four slots open the same single-photo screen for the Timeline in the slot's tag; a view
     * without a Timeline tag opens nothing, and any exception is logged.
     */
    @Override
    public void onClick(View v) {

        try
        {
            Timeline photo    = null;
            Object obj  = v.getTag();
            if (obj instanceof Timeline) {
                photo    = (Timeline) obj;
            }   
            
            Log.d("photo.getId():"+photo.getId());

            if (photo != null) {
                int viewId = v.getId();
                switch (viewId)
                {
                    case R.id.iv_tagPhoto1:
                        goSingleTimeLine(photo.getId());
                        break;

                    case R.id.iv_tagPhoto2:
                        goSingleTimeLine(photo.getId());
                        break;

                    case R.id.iv_tagPhoto3:
                        goSingleTimeLine(photo.getId());
                        break;
                        
                    case R.id.iv_tagPhoto4:
                        goSingleTimeLine(photo.getId());
                        break;
                }
            }                            
        }
        catch (Throwable ex) {
            Log.e("pudding.to.err", ex.getMessage(), ex);
        }        
    }    

    /**
     * Passes FROM, SUB_FROM, the title string and the photo id as extras. No
     * FLAG_ACTIVITY_NEW_TASK is added, so mContext has to be an Activity context for startActivity
     * to succeed.
     */
    private void goSingleTimeLine(long photoId) {      
        Intent intent   = new Intent(mContext, TimeLineSideActivity.class);
        intent.putExtra("FROM", "SINGLE");
        intent.putExtra("SUB_FROM", 4);
        intent.putExtra("TITLE", mContext.getString(R.string.mylocation_title));
        intent.putExtra("PHOTO_ID", photoId);
        mContext.startActivity(intent);
    }    
        
    /**
     * Nulls the bitmap reference of every Timeline in the list, so getView falls back to the
     * default drawable until recovery loads them again.
     */
    public void recycleAll() {
        // 전체 bitmap data recycle
        if (mPhotoList != null) {
            for (int i = 0; i < mPhotoList.size(); i++) {
                Bitmap bit = mPhotoList.get(i).getPhotoBitmap();
                if (bit != null) {
                    if (bit.isRecycled()) {
                        bit.recycle();
                    }
                }
                mPhotoList.get(i).setPhotoBitmap(null);
            }
        }
    }
    
    /**
     * Empties the caller's list in place and drops the runnable and handler; results still
     * arriving at the old handler fail its identity check and are ignored.
     */
    public void clearAll() {
        if (mPhotoList != null) {
            mPhotoList.clear();
        }
        
        mImageRecoveryRunable   = null;
        mImageRecoveryHandler   = null;        
    }

    /**
     * Receives decode results from ImageLoader on the thread that created it; success and failure
     * both count toward mRecoveryEndCount.
     */
    public class ImageRecoveryHandler extends Handler {
        int mRecoveryCount      = 0;
        int mRecoveryEndCount   = 0;

        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;

            switch (msgWhat)
            {
            // 성공
                case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS: {
                    mRecoveryEndCount++;
                    Bitmap decodeBitmap  = (Bitmap) msg.obj;
                    // arg1 is treated as a photo index into the list.
                    int position        = msg.arg1;
                    int endIndex        = msg.arg2;
                    // Drops the result if this handler has been replaced or cleared since the
                    // download started, or if the list no longer reaches this index, so a bitmap
                    // never lands on a photo from a different list.
                    if (this != mImageRecoveryHandler || position >= getTagListTotalCount()) {
                        break;
                    }
                    Timeline photo    = (Timeline)getItem(position);
                    photo.setPhotoBitmap(decodeBitmap);
                    
                    // Redraws the rows so getView picks up the new bitmap.
                    notifyDataSetChanged();
                    break;
                }

                // 실패
                case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL: {
                    // A failed decode is only counted; the photo keeps a null bitmap and can be
                    // requested again on the next row change.
                    mRecoveryEndCount++;
                    PuddingNetException pne = (PuddingNetException) msg.obj;
                    int processCommand      = msg.arg1;
                    int errorcode           = msg.arg2;

                    break;
                }

            }
        }
    }
    
    /**
     * Runs one batch download off the UI thread for the Image list that recoveryImage built.
     */
    public class ImageRecoveryRunable implements Runnable {
        int mStartPosition      = 0;
        int mEndPosition        = 0;
        List<Image> mImageList  = null;
        /**
         * Field initializers run when the runnable is constructed, so this is the handler that was
         * current at that moment, not when run executes.
         */
        ImageRecoveryHandler mHandler   = mImageRecoveryHandler;
        
        public ImageRecoveryRunable(int startPosition, int endPosition, List<Image> imageList) {
            mStartPosition  = startPosition;
            mEndPosition    = endPosition;
            mImageList      = imageList;
        }
        
        @Override
        public void run() {

            // The loader posts each result to the adapter's handler as IMAGE_PHOTO_DECODING_SUCCESS
            // or IMAGE_PHOTO_DECODING_FAIL.
            ImageLoader imgRecoveryLoader = new ImageLoader(mHandler, this.mImageList, 2);
            try {
                imgRecoveryLoader.processImageRecoveryDecode(0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
                    
        }
        
    }
    
}
