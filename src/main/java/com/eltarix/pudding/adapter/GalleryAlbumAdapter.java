package com.eltarix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltarix.pudding.R;
import com.eltarix.gallery.data.MediaFolder;
import com.eltarix.pudding.db.MediaQuery;
import com.eltarix.pudding.image.ImageAsyncLoader;

import java.util.List;

/**
 * gallery 화면 album 표시를 위한 adapter class
 */
public class GalleryAlbumAdapter extends BaseAdapter
{
	private Context 		mContext = null;
	private List<MediaFolder>  mAlbumList = null;
	private ImageAsyncLoader	mImageLoader = null;
	
	/**
	 * Constructor
	 * @param aContext
	 */
	public GalleryAlbumAdapter(Context aContext)
	{
		this.mContext = aContext;
		this.mImageLoader = new ImageAsyncLoader(aContext);
		
		fillAlbumData();
	}
	
	/**
	 * refresh album data
	 */	
	public void RefreshData()
	{
		fillAlbumData();
	}
	
	/**
	 * Must be the last call: it sets mContext and mImageLoader to null, and fillAlbumData and
	 * getView both use them.
	 */
	public void Clear()
	{
		if (this.mAlbumList != null)
		{
			this.mAlbumList.clear();
			this.mAlbumList = null;
		}
		this.mContext = null;
		this.mImageLoader.clearCache();
		this.mImageLoader.release();
		this.mImageLoader = null;
	}
		
	/**
	 * private function
	 */	
	private void fillAlbumData()
	{
		if (this.mAlbumList != null)
		{
			this.mAlbumList.clear();
			this.mAlbumList = null;
		}		

		// A null result from MediaQuery leaves zero rows, since getCount and getItem check for
		// null.
		this.mAlbumList = MediaQuery.getMediaFolderList(this.mContext);
		this.notifyDataSetChanged();
	}
	
	/**
	 * override function 
	 */
	@Override
	public int getCount() 
	{
		return (this.mAlbumList != null) ? this.mAlbumList.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return (this.mAlbumList != null) ? this.mAlbumList.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewWrapper vWrapper;
		if (v == null)
		{
			LayoutInflater li = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.gallery_album_list, null);
			vWrapper = new ViewWrapper(v);
			v.setTag(vWrapper);
		}
		else
			vWrapper = (ViewWrapper)v.getTag();
		
		// A null folder entry skips binding, so a recycled row keeps the previous folder's title
		// and thumbnail.
		MediaFolder data = this.mAlbumList.get(position);
		if (data != null)
		{
			vWrapper.getAlbumTitleView().setText(data.getName());
			String url = "local://" + data.getImageId();
			// The folder's rotation replaces any earlier tag on the thumbnail view and is set
			// before the download starts for that view.
			vWrapper.getThumbnailView().setTag(data.getRotate());
			this.mImageLoader.download(url, vWrapper.getThumbnailView());
		}
		
		return v;
	}
		
	
	/**
	 * Looks up each child view on first use and keeps it, so a recycled row searches its layout at
	 * most once per view.
	 */
	private static class ViewWrapper
	{
		ImageView thumbNail = null;
		TextView albumTitle = null;
		View base;	
		
		ViewWrapper(View base)
		{
			this.base = base;
		}
		
		ImageView getThumbnailView()
		{
			if (this.thumbNail == null)
				this.thumbNail = (ImageView)base.findViewById(R.id.album_image);
			return this.thumbNail;
		}		
		
		TextView getAlbumTitleView()
		{
			if (this.albumTitle == null)
				this.albumTitle = (TextView)this.base.findViewById(R.id.album_title);
			return this.albumTitle;
		}
	}
	
}
