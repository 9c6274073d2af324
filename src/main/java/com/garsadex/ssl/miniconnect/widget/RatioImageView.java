/*
 * An ImageView whose measured size keeps a fixed ratio of width divided by height: one side comes
 * from the parent's spec and the other is forced to match. The ratio and base side are read from
 * the RatioView attributes only in the two-argument constructor; a ratio of 0 leaves normal
 * measuring.
 */
package com.garsadex.ssl.miniconnect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garsadex.ssl.miniconnect.R;

/**
 * ImageView完成固定比例缩放功能，并且能够指定是以宽为基准还是以高为基准
 */
public class RatioImageView extends ImageView {

    /**
     * 宽高比
     */
    private float mRatio = 0;

    /**
     * true表示宽为基准。false表示高为基准
     */
    private boolean wdominate = true;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.RatioView);
        // index 1: ratio, index 0: dominant side
        mRatio = a.getFloat(1, 0);
        // The side flag is read only when a ratio is set; a missing value or anything other than
        // h, in any case, keeps width as the base.
        if (mRatio != 0) {
            String mark = a.getString(0);
            if (mark != null) {
                if (mark.equalsIgnoreCase("h")) {
                    wdominate = false;
                }
            }
        }
        a.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio != 0) {
            if (wdominate) {
                int width = MeasureSpec.getSize(widthMeasureSpec);// 宽为基准
                // Example: width 300 and ratio 1.5 give an exact height of 200; the cast drops any
                // fraction.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        (int) (width / mRatio), MeasureSpec.EXACTLY);
            } else {
                int height = MeasureSpec.getSize(heightMeasureSpec);// 高为基准
                // Example: height 200 and ratio 1.5 give an exact width of 300.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        (int) (height * mRatio), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
