package com.garsadex.sdk.sso.Garsadex_i.Garsadex_c;

import android.graphics.drawable.GradientDrawable;

/**
 * A filled rectangle with rounded corners: one radius for all, or one per corner.
 */
public class RoundRectDrawable extends GradientDrawable {
    public RoundRectDrawable(int color, int radius) {
        setColor(color);
        setCornerRadius(radius);
    }

    public RoundRectDrawable(int color, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        setColor(color);
        setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
    }
}
