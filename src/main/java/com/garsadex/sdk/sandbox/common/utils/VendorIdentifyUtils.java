package com.garsadex.sdk.sandbox.common.utils;

import android.os.Build;

/**
 * Device vendor checks.
 */
public final class VendorIdentifyUtils {
    private VendorIdentifyUtils() {
    }

    public static boolean isHonor() {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND);
    }
}
