/*
 * Hands out image jobs from a pool of SingleImageJob instances, configuring each with the source,
 * caches, requested size and callback before returning it.
 */
package com.garsadex.ssl.miniimageloader;

import android.support.v4.util.Pools;

import com.garsadex.ssl.miniimageloader.cache.DiskCache;
import com.garsadex.ssl.miniimageloader.cache.MemoryLruCache;

public class JobFactory {

    /**
     * Caps how many idle jobs the pool holds; when it is empty, acquire creates a new job instead
     * of failing.
     */
    private final int JOB_POOL_SIZE = 5;

    private final Pools.Pool<SingleImageJob> pool = FactoryPool.build(JOB_POOL_SIZE, new FactoryPool.Factory<SingleImageJob>() {
        @Override
        public SingleImageJob create() {
            return new SingleImageJob();
        }
    });

    public Job obtainJob(String imgUrl, MemoryLruCache memCache,
                                DiskCache diskCache, int reqWidth, int reqHeight, MainThreadCallback callback) {

        SingleImageJob result = pool.acquire();
        // Every job, new or recycled, goes through init before it is returned.
        result.init(imgUrl,memCache,diskCache,reqWidth,reqHeight,callback);
        return result;
    }

    public Job obtainJob(Integer resourceId, MemoryLruCache memCache,
                                DiskCache diskCache, int reqWidth, int reqHeight, MainThreadCallback callback) {

        SingleImageJob result = pool.acquire();
        result.init(resourceId, memCache, diskCache,reqWidth,reqHeight,callback);
        return result;
    }
}
