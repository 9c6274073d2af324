package com.garsadex.sdk.Garsadex_c.Garsadex_b;

import android.os.Build;

/**
 * Emulator detection from the build properties.
 */
public class EmulatorDetector {
    private EmulatorDetector() {
    }

    private static final class InstanceHolder {
        private static final EmulatorDetector INSTANCE = new EmulatorDetector();
    }

    public static EmulatorDetector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * True when the build properties are an emulator's (generic images, the goldfish or ranchu
     * hardware, Genymotion).
     */
    public boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
