/*
 * Fetches bitmaps either over HTTP from a URL or from an app resource, downsamples each through
 * BitmapUtil to the requested width and height, and, when a DiskCache is given, hands it the image
 * re-encoded as PNG bytes inside a DiskCacheWriter, keyed by the URL or by the resource id as a
 * string. Read failures are logged and yield null.
 */
package com.garsadex.ssl.miniimageloader.net;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.miniimageloader.BitmapUtil;
import com.garsadex.ssl.miniimageloader.cache.DiskCache;
import com.garsadex.ssl.service.https.HttpRequest;
import com.garsadex.ssl.service.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageLoadManager {
    private static final String TAG = "ImageLoadManager";

    /**
     * 从指定的URL下载图片
     *
     * @param url 图片url
     * @param diskCache 要写入的缓存
     * @param reqWidth 指定的宽度
     * @param reqHeight 指定的长度
     * @return 图片bitmap
     */
    public static Bitmap requestImageFromUrl(String url, DiskCache diskCache, int reqWidth, int reqHeight) {
        // Stays null unless decoding succeeds, so an IOException from the request or the decode
        // makes the method return null.
        Bitmap mBitmap = null;
        BufferedInputStream is = null;
        HttpRequest request = null;
        try {
            request = HttpRequest.get(url);
            is = new BufferedInputStream(request.getInputStream(), 1024 * 8);
            mBitmap = BitmapUtil.getCompressedBitmap(is, reqWidth, reqHeight);
            if (diskCache != null) {
                // 存储到缓存里
                diskCache.put(url, new DiskCacheWriter(bitmap2Bytes(mBitmap, 100))
                );
            }
        } catch (IOException e) {
            Log.error(TAG, "requestImageFromUrl failed", e);
            e.printStackTrace();
        } finally {
            // Runs after success or failure, closing the request first and then the buffered
            // stream, without letting close errors escape.
            IOUtils.closeQuietly(request);
            IOUtils.closeQuietly(is);
        }
        return mBitmap;
    }

    /**
     * 从本地读取图片文件
     *
     * @param resourceId 本地图片资源id
     * @param diskCache 要写入的缓存
     * @param reqWidth 指定的宽度
     * @param reqHeight 指定的长度
     * @return 图片bitmap，失败时为null
     */
    public static Bitmap loadLocalImage(@DrawableRes @NonNull @RawRes Integer resourceId,
                                        DiskCache diskCache, int reqWidth, int reqHeight) {
        InputStream is = null;
        try {
            is = MiniConnectApplication.getContext().getResources().openRawResource(resourceId);
            Bitmap mBitmap = BitmapUtil.getCompressedBitmap(is, reqWidth, reqHeight);
            if (diskCache != null) {
                // The disk key is the resource id in decimal, so id 42 is stored under "42".
                diskCache.put(resourceId.toString(), new DiskCacheWriter(bitmap2Bytes(mBitmap, 100)));
            }
            return mBitmap;
        } catch (IOException e) {
            Log.error(TAG, "getCompressedBitmap failed", e);
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }

        // Reached only when getCompressedBitmap throws an IOException.
        return null;

    }

    /**
     * 将给定的bitmap以PNG格式压缩为字节数组
     *
     * @param bitmap 原始Bitmap
     * @param mOutputFormat 压缩质量
     * @return 压缩后的字节数组，bitmap为null时返回null
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int mOutputFormat) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The second argument goes to compress as quality; PNG is lossless, so any value gives the
        // same bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, mOutputFormat, baos);
        return baos.toByteArray();
    }


    /**
     * Holds bytes encoded before put is called, so the cache only supplies the stream; write
     * reports true whenever no IOException is thrown.
     */
    static class DiskCacheWriter implements DiskCache.Writer {

        byte[] bytesBitmap;

        public DiskCacheWriter(byte[] bytesBitmap) {
            this.bytesBitmap = bytesBitmap;
        }

        @Override
        public boolean write(OutputStream os) throws IOException {
            os.write(bytesBitmap);
            os.flush();
            return true;
        }
    }
}
