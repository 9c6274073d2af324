/*
 * Declares the contract for a pooled image-loading task. init configures it with a source, either
 * a resource id or an image URL, along with memory and disk caches, a requested size and a
 * main-thread callback. run then delegates to runWrapped, and cancel stops the task.
 */
package com.garsadex.ssl.miniimageloader;

import android.graphics.Bitmap;

import com.garsadex.ssl.miniimageloader.cache.DiskCache;
import com.garsadex.ssl.miniimageloader.cache.MemoryLruCache;

public abstract class Job implements Runnable {

    /**
     * Starts running the job.
     */
    @Override
    public void run() {
        runWrapped();
    }

    /**
     * Actually runs this job.
     */
    protected abstract void runWrapped();

    /**
     * Cancels this job.
     */
    protected abstract void cancel();


    protected abstract void init(Integer resourceId, MemoryLruCache memCache, DiskCache<Bitmap> diskCache, int reqWidth, int reqHeight, MainThreadCallback callback);

    protected abstract void init(String imgUrl, MemoryLruCache memCache, DiskCache<Bitmap> diskCache, int reqWidth, int reqHeight, MainThreadCallback callback);
}
