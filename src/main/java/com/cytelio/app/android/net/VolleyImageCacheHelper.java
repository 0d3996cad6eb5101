/*
 * Keeps decoded bitmaps for Volley's ImageLoader in an in-memory LRU cache whose entries are
 * weighed by their pixel byte count, so eviction starts once the total exceeds the limit.
 */
package com.cytelio.app.android.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class VolleyImageCacheHelper implements ImageLoader.ImageCache {

    public int mMemCacheSize = DEFAULT_MEM_CACHE_SIZE;

    public static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;
    
    public void setCacheSize(int memCacheSize) {
        mMemCacheSize = memCacheSize;
    }
    
    /**
     * Built during construction from mMemCacheSize, which at that point is the 5 MiB (5,242,880
     * byte) default; a later setCacheSize call changes the field but not this cache's limit.
     */
    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(mMemCacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        };
    };
    
    @Override
    public Bitmap getBitmap(String key) {
        if (mMemoryCache != null && mMemoryCache.get(key) != null) {
            return mMemoryCache.get(key);
        }
        
        return null;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, not replaced.
        if (mMemoryCache != null && mMemoryCache.get(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
}
