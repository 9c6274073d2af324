package com.garsadex.atrust.JNIBridge;

/**
 * Device checks.
 */
public final class JniTool {
    private JniTool() {
    }

    /** @return whether the device runs HarmonyOS (its build reports the "harmony" OS brand) */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(null)));
        } catch (Throwable e) {
            return false;
        }
    }
}
