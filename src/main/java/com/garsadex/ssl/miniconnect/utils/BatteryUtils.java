package com.garsadex.ssl.miniconnect.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.garsadex.bugreport.logger.Log;

public class BatteryUtils {
    private static final String TAG = "BatteryUtils";

    //请求忽略电池优化 code
    public static final int CODE_IGNORING_BATTERY_OPTIMIZATIONS = 257;

    /**
     * Returns true if this app is ignoring battery optimizations, false otherwise.
     * Always returns true on SDK versions below 23.
     *
     * @param context
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    public static boolean isIgnoreBatteryOptimizations(Context context) {
        // Battery optimization exemption only exists from API 23, so older devices are reported as
        // already exempt and callers never ask for it.
        if (Build.VERSION.SDK_INT < 23) {
            //  when api level below 23
            Log.warn2(TAG, "Api level before 8.0, don't ignoring battery optimizations."
                    , "");
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // A missing PowerManager is also treated as exempt instead of failing.
        if (powerManager == null) {
            Log.warn2(TAG, "PowerManager not found, don't ignoring battery optimizations."
                    , "");
            return true;
        }

        // Only this app's own package is checked.
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }


}
