/*
 * Disk cache that stores nothing: put never calls the writer and get always returns null.
 */
package com.garsadex.ssl.miniimageloader.cache;

import android.graphics.Bitmap;

/**
 * 什么都没有做的磁盘缓存
 */
public class NoDiskCache implements DiskCache<Bitmap> {
    @Override
    public Bitmap get(String key) {
        return null;
    }

    @Override
    public void put(String key, Writer writer) {

    }
}
