package com.garsadex.ssl.miniconnect.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garsadex.bugreport.logger.Log;

/**
 * This app's name and version, and the package info of a downloaded apk.
 */
public class GetAppInfo {
    private static final String TAG = "GetAppInfo";

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * 0 when the version can't be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "getAppVersionCode failed", e);
            return 0;
        }
    }

    /**
     * The apk's package info with its signatures, or null when the file is no readable apk.
     */
    public static PackageInfo getAPKPackageInfo(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
    }
}
