/*
 * Frame shown for one picked gallery item. It inflates select_image_view, loads the item's micro
 * thumbnail from MediaStore, rotates it by the item's rotation and places it in the image
 * container. Clicks on the inflated layout are forwarded to an IImageOnClickListener as an
 * ImageOnClickEvent carrying this view, and loadId lets callers match the view to a media id.
 * release clears the image and recycles the thumbnail.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltarix.gallery.data.MediaItem;
import com.eltarix.pudding.R;
import com.eltarix.pudding.event.IImageOnClickListener;
import com.eltarix.pudding.event.ImageOnClickEvent;
import com.eltarix.pudding.util.ImageUtil;

public class SelectImageView extends FrameLayout implements View.OnClickListener {
	
	private ImageView     imageView;
	private Bitmap        loadBitmap;
	private ViewGroup     imageContainer;
	private long          loadId;
	
	private IImageOnClickListener clickListener;
	
	/**
	 * Only this constructor sets loadId and loads an image. The XML constructors leave loadId at 0
	 * and add no ImageView until setImageUrl is called.
	 */
	public SelectImageView(Context context, MediaItem item) {
		super(context);
	
		initView();
		loadId = item.getId();
		setImageUrl(item);	
	}
	
	public SelectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	public SelectImageView(Context context, AttributeSet attrs, int defStyle ){
		super(context, attrs, defStyle);
		
		initView();
	}
	
	/**
	 * The click listener is set on the inflated child, not on this frame, and the child is added
	 * at a fixed 90 by 84 pixel size.
	 */
	private void initView() {
		setClickable(true);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.select_image_view, null);
		v.setOnClickListener(this);
		
		imageContainer = (ViewGroup) v.findViewById(R.id.image_container);
	
		addView(v, new FrameLayout.LayoutParams(90,84));
	}

	public void release() {
		if ( imageView != null ) {
			imageView.setImageBitmap(null);
		}
		imageContainer.removeView(imageView);
			
		if ( loadBitmap != null && !loadBitmap.isRecycled() ) {
			loadBitmap.recycle();
		}
		loadBitmap = null;
	}
	
	public void setImageUrl(MediaItem item) {
		
		// Each call creates and adds a new 65 by 65 ImageView and replaces loadBitmap; loadId is
		// not updated here.
		imageView = new ImageView(getContext());
		
		loadBitmap = miniThumbBitmap(item.getId());
		
		loadBitmap = ImageUtil.rotate(loadBitmap, item.getRotate());
		
		imageView.setImageBitmap(loadBitmap);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageContainer.addView(imageView, new FrameLayout.LayoutParams(65,65));
	}
	
	public Bitmap miniThumbBitmap(long id){
	      
	      Bitmap b = null;
	   
	      try{
	         BitmapFactory.Options opt = new BitmapFactory.Options();
	         
	         // Halves each side of the micro thumbnail. Any failure is printed and null is
	         // returned.
	         opt.inSampleSize = 2;
	         b = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), 
	               id, MediaStore.Images.Thumbnails.MICRO_KIND, opt);
	         
	  
	      }catch(Throwable ex){
	         ex.printStackTrace();
	      }
	      
	      return b;
	      
	}

	public boolean equalsId(long o) {
		return loadId == o;
	}

	public long getLoadId() {
		return loadId;
	}

	public void setOnImageClickListener(IImageOnClickListener l) {
		this.clickListener = l;
	}
	
	@Override
	public void onClick(View v) {
		if ( clickListener != null ) {
			clickListener.onImageClick(new ImageOnClickEvent(this));
		}
	}
	
}
