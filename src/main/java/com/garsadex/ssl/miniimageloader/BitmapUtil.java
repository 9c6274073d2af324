/*
 * Decodes an image stream into a Bitmap, subsampling it when it is larger than a requested size.
 * The stream is read twice, once for bounds only and then for pixels, with mark and reset
 * rewinding between the passes.
 */
package com.garsadex.ssl.miniimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {


    // .mark()方法在 InputStream中保存的范围（可读字节数）
    private static final int MARK_POSITION = 5 * 1024 * 1024;

    /**
     * Takes the larger of the two integer-divided ratios, so the sampled image fits within both
     * limits; e.g. 4000x3000 against 1000x1000 gives max(4, 3) = 4. A limit of zero or less
     * returns 1, and an image smaller than the limits gives 0.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqHeight > 0 && reqWidth > 0) {
            // calculate the biggest sample size
            int widthRatio = options.outWidth / reqWidth;
            int heightRatio = options.outHeight / reqHeight;
            inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    public static Bitmap getCompressedBitmap(InputStream inputStream,int reqWidth,int reqHeight) throws IOException{
        BitmapFactory.Options options = new BitmapFactory.Options();
        int[] sizes = getBitmapSize(inputStream);
        options.outWidth = sizes[0];
        options.outHeight = sizes[1];

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // This also catches 0, which calculateInSampleSize returns for images smaller than the
        // limits.
        if (options.inSampleSize <= 1){
            // 无需压缩
            inputStream.reset();
            return BitmapFactory.decodeStream(inputStream);
        }else {
            return BitmapFactory.decodeStream(inputStream, null, options);
        }
    }

    private static int[] getBitmapSize(InputStream is) throws IOException{
        int[] sizes = new int[2];
        // The stream must support mark and reset; if the bounds pass reads more than MARK_POSITION
        // bytes the mark may be lost and reset can throw IOException.
        is.mark(MARK_POSITION);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.reset();
        sizes[0] = options.outWidth;
        sizes[1] = options.outHeight;
        return sizes;
    }
}
