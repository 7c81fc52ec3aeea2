/*
 * Access-ordered, size-bounded cache of ImageCacheService.ImageData by id. put adds the byte
 * length of mData to a running total and then evicts least recently accessed entries until the
 * total is at or under the limit, which the constructor sets to a third of the VM's maximum heap.
 */
package com.eltarix.gallery.data;

import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    private static final String TAG = "MemoryCache";
    public Map<Long, ImageCacheService.ImageData> cache=Collections.synchronizedMap(
            new LinkedHashMap<Long, ImageCacheService.ImageData>(10, 1.5f, true));//Last argument true for LRU ordering
    private long size=0;//current allocated size
    private long limit=2000000;//max memory in bytes

    public MemoryCache(){
    	// For example a 64 MB heap limit gives 67108864 / 3 = 22369621 bytes, about 21.3 MB; the
    	// initial 2000000 is always overwritten here.
    	setLimit(Runtime.getRuntime().maxMemory()/3);
    }

    public void setLimit(long new_limit){
        limit=new_limit;
        Log.i(TAG, "MemoryCache will use up to "+limit/1024./1024.+"MB");
    }

    public ImageCacheService.ImageData get(Long id){
        try{
            if(!cache.containsKey(id))
                return null;
            return cache.get(id);
        }catch(NullPointerException ex){
            return null;
        }
    }

    public void put(Long id, ImageCacheService.ImageData byteData){
        try{
            // Replacing an id first subtracts the old entry's size, so the total counts each id
            // once.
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
            // Example with limit 100: entries A (60 bytes, oldest) and B (50), then putting C (30)
            // makes 140; A is removed, 80 fits, and eviction stops.
            Iterator<Map.Entry<Long, ImageCacheService.ImageData>> iter=cache.entrySet().iterator();//least recently accessed item will be the first one iterated  
            while(iter.hasNext()){
                Map.Entry<Long, ImageCacheService.ImageData> entry=iter.next();
                size -= getSizeInBytes(entry.getValue());
                iter.remove();
                if(size<=limit)
                    break;
            }
            Log.i(TAG, "Clean cache. New size "+cache.size());
        }
    }

    public void clear() {
        cache.clear();
        size=0;
    }

    long getSizeInBytes(ImageCacheService.ImageData byteData) {
        if(byteData == null)
            return 0;
        return byteData.mData.length;
    } 
    

}
