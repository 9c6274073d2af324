package com.garsadex.sdk.sandbox.business.Garsadex_h;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The watermark in the overlay of a window's root view that is no FrameLayout.
 */
public class WaterMarkDrawable extends Drawable {
    private final WaterMarkProvider provider;
    private final View view;

    public WaterMarkDrawable(WaterMarkProvider provider, View view) {
        this.provider = provider;
        this.view = view;
    }

    @Override
    public void draw(Canvas canvas) {
        if (provider != null) {
            provider.draw(canvas, view.getWidth(), view.getHeight());
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
