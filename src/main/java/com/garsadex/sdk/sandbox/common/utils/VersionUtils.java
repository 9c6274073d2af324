package com.garsadex.sdk.sandbox.common.utils;

import android.os.Build;

/**
 * Release checks for the hooked calls.
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    /** @return whether getContentProvider takes the calling package before the name (args[2]) */
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** @return whether an Intent carries ClipData */
    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** @return whether the start calls take the calling package before the intent (args[2]) */
    public static boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** @return whether hidden APIs are restricted (Android P on) */
    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
