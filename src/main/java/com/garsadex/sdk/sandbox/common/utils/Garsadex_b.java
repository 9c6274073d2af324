package com.garsadex.sdk.sandbox.common.utils;

import android.os.Build;

/**
 * Release checks for the hooked calls.
 */
public final class Garsadex_b {
    private Garsadex_b() {
    }

    /** @return whether getContentProvider takes the calling package before the name (args[2]) */
    public static boolean Garsadex_a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** @return whether an Intent carries ClipData */
    public static boolean Garsadex_c() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** @return whether the start calls take the calling package before the intent (args[2]) */
    public static boolean Garsadex_d() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** @return whether hidden APIs are restricted (Android P on) */
    public static boolean Garsadex_e() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
