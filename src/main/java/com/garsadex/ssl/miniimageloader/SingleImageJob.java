package com.garsadex.ssl.miniimageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.ssl.miniimageloader.cache.DiskCache;
import com.garsadex.ssl.miniimageloader.cache.MemoryLruCache;
import com.garsadex.ssl.miniimageloader.net.ImageLoadManager;

/**
 * Loads one image, from a URL or a resource, on a worker thread: memory cache, then disk cache,
 * then the source; the bitmap is cached and handed to the callback on the main thread.
 */
public class SingleImageJob extends Job {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private String mImgUrl;
    private Integer mResourceId;
    private MemoryLruCache mMemCache;
    private DiskCache<Bitmap> mDiskCache;
    private int mReqWidth;
    private int mReqHeight;
    private MainThreadCallback mCallback;
    private volatile boolean mCancelled;

    public SingleImageJob() {
    }

    @Override
    protected void init(Integer resourceId, MemoryLruCache memCache, DiskCache<Bitmap> diskCache,
                        int reqWidth, int reqHeight, MainThreadCallback callback) {
        init(null, resourceId, memCache, diskCache, reqWidth, reqHeight, callback);
    }

    @Override
    protected void init(String imgUrl, MemoryLruCache memCache, DiskCache<Bitmap> diskCache,
                        int reqWidth, int reqHeight, MainThreadCallback callback) {
        init(imgUrl, null, memCache, diskCache, reqWidth, reqHeight, callback);
    }

    private void init(String imgUrl, Integer resourceId, MemoryLruCache memCache, DiskCache<Bitmap> diskCache,
                      int reqWidth, int reqHeight, MainThreadCallback callback) {
        mImgUrl = imgUrl;
        mResourceId = resourceId;
        mMemCache = memCache;
        mDiskCache = diskCache;
        mReqWidth = reqWidth;
        mReqHeight = reqHeight;
        mCallback = callback;
        mCancelled = false;
    }

    @Override
    protected void runWrapped() {
        String key = mImgUrl != null ? mImgUrl : String.valueOf(mResourceId);
        Bitmap bitmap = mMemCache.get(key);
        if (bitmap == null && mDiskCache != null) {
            bitmap = mDiskCache.get(key);
        }
        if (bitmap == null) {
            bitmap = mImgUrl != null
                    ? ImageLoadManager.requestImageFromUrl(mImgUrl, mDiskCache, mReqWidth, mReqHeight)
                    : ImageLoadManager.loadLocalImage(mResourceId, mDiskCache, mReqWidth, mReqHeight);
        }
        if (bitmap != null) {
            mMemCache.put(key, bitmap);
        }
        final Bitmap result = bitmap;
        final MainThreadCallback callback = mCallback;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (mCancelled || callback == null) {
                    return;
                }
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed("load failed: " + key);
                }
            }
        });
    }

    @Override
    protected void cancel() {
        mCancelled = true;
    }
}
