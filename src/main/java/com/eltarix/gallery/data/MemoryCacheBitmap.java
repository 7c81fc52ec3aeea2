/*
 * Same LRU scheme as MemoryCache, but for Bitmaps: sizes come from row bytes times height, the
 * limit is a quarter of the VM's maximum heap, and clear empties the map entry by entry and resets
 * the running total.
 */
package com.eltarix.gallery.data;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCacheBitmap {
    private static final String TAG = "MemoryCache";
    //Last argument true for LRU ordering
    public Map<Long, Bitmap> cache=
    	Collections.synchronizedMap(new LinkedHashMap<Long, Bitmap>(10, 1.5f, true));
    /**
     * Sum of getSizeInBytes over stored values, kept up to date by put, eviction and clear; null
     * values count 0.
     */
    private long size=0;//current allocated size
    private long limit=2000000;//max memory in bytes

    public MemoryCacheBitmap(){
    	setLimit(Runtime.getRuntime().maxMemory()/4);
    }

    public void setLimit(long new_limit){
        limit=new_limit;
        Log.i(TAG, "MemoryCache will use up to "+limit/1024.+limit/1024.+"MB");
    }

    /**
     * A stored null and a missing id both return null, so callers cannot tell them apart.
     */
    public Bitmap get(Long id){
    	Bitmap b = null;
        try{
            if(!cache.containsKey(id))
                return null;
            b = cache.get(id);
        }catch(NullPointerException ex){
            return null;
        }
        
        return b;
    }

    public void put(Long id, Bitmap byteData){
        try{
            if(cache.containsKey(id))
                size-=getSizeInBytes(cache.get(id));
            cache.put(id, byteData);
            size+=getSizeInBytes(byteData);
            checkSize();
        }catch(Throwable th){
            th.printStackTrace();
        }
    }

    private void checkSize() {
        Log.i(TAG, "cache size="+size+" length="+cache.size());
        if(size > limit){
            // Iteration follows access order, so the first entries are the least recently read or
            // written; removal stops once size is at or below limit.
            Iterator<Map.Entry<Long, Bitmap>> iter=cache.entrySet().iterator();//least recently accessed item will be the first one iterated  
            while(iter.hasNext()){
                Map.Entry<Long, Bitmap> entry=iter.next();
                size -= getSizeInBytes(entry.getValue());
                iter.remove();
                Bitmap v = entry.getValue();
                if(size<=limit)
                    break;
            }
            Log.i(TAG, "Clean cache. New size "+cache.size());
        }
    }

    public void clear() {
    	 Iterator<Map.Entry<Long, Bitmap>> iter=cache.entrySet().iterator();
         while(iter.hasNext()){
             Map.Entry<Long, Bitmap> entry=iter.next();
             iter.remove();
             Bitmap v = entry.getValue();
         }
         size=0;
    }

	long getSizeInBytes(Bitmap byteData) {
        if(byteData == null)
            return 0;
        // getRowBytes is the stride between rows. Example: 321 x 321 in RGB_565 is typically 642 x
        // 321 = 206082 bytes; 100 x 100 in ARGB_8888 is 400 x 100 = 40000.
        return byteData.getRowBytes() * byteData.getHeight();
    } 
    

}
