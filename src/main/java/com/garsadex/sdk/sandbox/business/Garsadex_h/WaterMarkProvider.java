package com.garsadex.sdk.sandbox.business.Garsadex_h;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.WaterMarkConfig;

/**
 * The watermark's text (the "water_mark" item's content) and how it is drawn: tilted, faint,
 * repeated over the whole area.
 */
public class WaterMarkProvider {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private volatile String text;

    public WaterMarkProvider(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.argb(40, 128, 128, 128));
        paint.setTextSize(16 * density);
        reloadText();
    }

    /** Takes the text of the current policy. */
    public void reloadText() {
        WaterMarkConfig config = ConfigManager.getConfig("water_mark");
        text = config == null ? null : config.getContent();
    }

    void draw(Canvas canvas, int width, int height) {
        String content = text;
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return;
        }
        float stepX = paint.measureText(content) + 60 * density;
        float stepY = 100 * density;
        canvas.save();
        canvas.rotate(-25, width / 2f, height / 2f);
        for (float y = -height; y < 2 * height; y += stepY) {
            for (float x = -width; x < 2 * width; x += stepX) {
                canvas.drawText(content, x, y, paint);
            }
        }
        canvas.restore();
    }
}
