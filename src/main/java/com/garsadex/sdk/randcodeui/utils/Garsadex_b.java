package com.garsadex.sdk.randcodeui.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions by the screen's display metrics.
 */
public class Garsadex_b {
    /**
     * dp in pixels.
     */
    public static float Garsadex_a(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * sp in pixels.
     */
    public static float Garsadex_c(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
