package com.garsadex.sdk.sandbox.common.Garsadex_h;

import android.content.Context;

import com.garsadex.sdk.sandbox.SandboxManager;

/**
 * File isolation checks.
 */
public final class FileIsolateUtils {
    private FileIsolateUtils() {
    }

    /** @return whether the app's files are isolated (the sandbox's start config) */
    public static boolean isFileIsolated(Context context) {
        return context != null && SandboxManager.getInstance().getFileIsolationEnableStatus();
    }
}
