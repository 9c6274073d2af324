/*
 * A RelativeLayout whose height is forced to its width times the RatioView ratio attribute; the
 * width is taken from the parent's spec unchanged.
 */
package com.garsadex.ssl.miniconnect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garsadex.ssl.miniconnect.R;

/**
 * RelativeLayout支持长宽比，仅支持以宽度为基准
 */

public class RatioRelativeLayout extends RelativeLayout {

    private float mRatio = 0;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.RatioView);
        // index 1: ratio
        mRatio = a.getFloat(1, 0);
        a.recycle();
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recording the spec sizes first lets getMeasuredWidth return the available width; an
        // UNSPECIFIED width yields 0 here.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        if (mRatio != 0) {
            // Example: width 400 and ratio 0.5 give an exact height of 200; with ratio 0 the
            // parent's height spec is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (childWidthSize * mRatio), MeasureSpec.EXACTLY);
        }
        // The superclass then measures the children and replaces the dimensions set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
