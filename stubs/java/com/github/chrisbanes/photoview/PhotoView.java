/*
 * Stand-in for the PhotoView library's image view (com.github.chrisbanes.photoview.PhotoView), which no
 * registry serves. The app only inflates it and loads a picture into it, so it is an ImageView that
 * shows the whole picture centred.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
