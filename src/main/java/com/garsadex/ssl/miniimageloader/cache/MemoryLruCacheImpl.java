/*
 * Keeps decoded bitmaps in memory, keyed by string, evicting the least recently used one once the
 * number of entries passes the limit.
 */
package com.garsadex.ssl.miniimageloader.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * 内存缓存
 */

public class MemoryLruCacheImpl implements MemoryLruCache {
    /**
     * Static, so every instance shares one cache and each constructor call replaces it with an
     * empty one.
     */
    private static LruCache<String, Bitmap> mLruCache;

    /**
     * 构造函数
     * @param maxSize 最多缓存的图片数
     */
    public MemoryLruCacheImpl(int maxSize) {

        mLruCache = new LruCache<String, Bitmap>(maxSize);
    }

    @Override
    public void put(String key, Bitmap b) {
        if (!TextUtils.isEmpty(key)) {
            mLruCache.put(key, b);
        }
    }

    @Override
    public Bitmap get(String key) {
        return mLruCache.get(key);
    }

    @Override
    public void trimMemory(int level) {

    }

    @Override
    public void clearMemory() {

    }
}
