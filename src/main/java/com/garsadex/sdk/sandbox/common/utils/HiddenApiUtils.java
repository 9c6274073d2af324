package com.garsadex.sdk.sandbox.common.utils;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

/**
 * Lifts the hidden API restriction for the sandbox's reflection.
 */
public final class HiddenApiUtils {
    private HiddenApiUtils() {
    }

    public static boolean exemptAll() {
        try {
            return HiddenApiBypass.addHiddenApiExemptions("L");
        } catch (Throwable e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("HiddenApi", "hidden api exemption failed", e);
            return false;
        }
    }
}
