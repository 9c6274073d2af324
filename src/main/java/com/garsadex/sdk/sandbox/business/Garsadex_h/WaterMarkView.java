package com.garsadex.sdk.sandbox.business.Garsadex_h;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * The watermark as the last child of a window's root FrameLayout: it covers the window and lets
 * touches through.
 */
public class WaterMarkView extends View {
    private final WaterMarkProvider provider;

    public WaterMarkView(Context context, WaterMarkProvider provider) {
        super(context);
        this.provider = provider;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (provider != null) {
            provider.draw(canvas, getWidth(), getHeight());
        }
    }
}
