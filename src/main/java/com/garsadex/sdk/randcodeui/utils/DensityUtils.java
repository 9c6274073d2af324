package com.garsadex.sdk.randcodeui.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions by the screen's display metrics.
 */
public class DensityUtils {
    /**
     * dp in pixels.
     */
    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * sp in pixels.
     */
    public static float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
