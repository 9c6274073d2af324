package com.garsadex.ssl.miniimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garsadex.ssl.miniimageloader.cache.DiskCache;
import com.garsadex.ssl.miniimageloader.cache.MemoryLruCache;
import com.garsadex.ssl.miniimageloader.cache.MemoryLruCacheImpl;
import com.garsadex.ssl.miniimageloader.cache.NoDiskCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread, with a memory cache. A view shows only the
 * image it asked for last, so a recycled list row never gets an older row's image.
 */
public class MiniImageLoader {
    private static final int MEMORY_CACHE_ENTRIES = 32;
    private static volatile MiniImageLoader sInstance;

    private final MemoryLruCache mMemCache = new MemoryLruCacheImpl(MEMORY_CACHE_ENTRIES);
    private final DiskCache<Bitmap> mDiskCache = new NoDiskCache();
    private final JobFactory mJobFactory = new JobFactory();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    private MiniImageLoader() {
    }

    public static MiniImageLoader get(Context context) {
        if (sInstance == null) {
            synchronized (MiniImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new MiniImageLoader();
                }
            }
        }
        return sInstance;
    }

    public void loadImage(int resourceId, ImageView view) {
        view.setTag(resourceId);
        mExecutor.execute(mJobFactory.obtainJob(resourceId, mMemCache, mDiskCache,
                view.getWidth(), view.getHeight(), new ViewCallback(view, resourceId)));
    }

    /**
     * Shows the placeholder at once and the URL's image when it has loaded; an empty URL leaves
     * the placeholder.
     */
    public void loadImage(String url, ImageView view, int placeholder) {
        view.setTag(url);
        view.setImageResource(placeholder);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mExecutor.execute(mJobFactory.obtainJob(url, mMemCache, mDiskCache,
                view.getWidth(), view.getHeight(), new ViewCallback(view, url)));
    }

    private static class ViewCallback implements MainThreadCallback {
        private final ImageView mView;
        private final Object mKey;

        ViewCallback(ImageView view, Object key) {
            mView = view;
            mKey = key;
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            if (mKey.equals(mView.getTag())) {
                mView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onFailed(String msg) {
        }
    }
}
