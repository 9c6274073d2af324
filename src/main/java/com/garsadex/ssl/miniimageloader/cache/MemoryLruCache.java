/*
 * Contract for an in-memory bitmap cache keyed by string, with trimming and clearing.
 */
package com.garsadex.ssl.miniimageloader.cache;

import android.graphics.Bitmap;

public interface MemoryLruCache {
    void put(String key, Bitmap b);
    Bitmap get(String key);
    void trimMemory(int level);
    void clearMemory();
}
