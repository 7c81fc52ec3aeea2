/*
 * Caches bitmaps decoded from files in a folder on external storage, keyed by each file's path
 * relative to that folder. Entries hold soft references, so memory pressure may drop a bitmap; get
 * then decodes the file again. decodeFile both decodes and stores.
 */
package com.eltarix.gallery.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

public class BitmapSoftRefrences {
	public static String SDPATH = Environment.getExternalStorageDirectory()+"/MYAPP";
	/**
	 * Keys are held weakly, so an entry can vanish once nothing else strongly holds its key
	 * string, and containsKey may then miss a path decoded earlier.
	 */
	public static  WeakHashMap<String, SoftReference<Bitmap>> mCache = new WeakHashMap<String, SoftReference<Bitmap>>();
	public static String TAG = "BitmapSoftRefrences";
	
	
	public static Bitmap get(String src){
				
		Bitmap result = null;
		if(src == null){
			return null;
			
		}
				
		try{
			if(mCache.containsKey(src)){
				SoftReference<Bitmap> sr = mCache.get(src);
				result = sr.get();
				if(result!=null){
					return result;
				}
				else{
					// Soft reference was cleared, decode again
					result = decodeFile(src);
					return result;
				}
			}
		}catch(Exception e){
			
		}
		
		// Reached on a cache miss or after a swallowed exception; a missing file throws instead of
		// returning null.
		File bitmapFile = new File(SDPATH+"/"+src);
		if(bitmapFile.exists()){
			result = decodeFile(src);
		}
		else{
			throw new RuntimeException("RuntimeException!");
		}
		
		return result;
		
	}
	
	public static Bitmap decodeFile(String src){
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		// Keeps the file's pixel size with no density scaling.
		opt.inScaled = false;
		
		 Bitmap image = BitmapFactory.decodeFile(SDPATH+"/"+src, opt);
		 // Stored even when decoding returned null; a later get then finds an empty reference and
		 // decodes again.
		 mCache.put(src, new SoftReference<Bitmap>(image));
	
		
		return image;
	}
	
	
	public static void clear(){
		mCache.clear();
	
	}
	
	
}
