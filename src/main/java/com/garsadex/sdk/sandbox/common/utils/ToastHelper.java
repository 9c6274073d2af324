/*
 * Shows a toast from any thread by posting it to the sandbox main handler.
 */
package com.garsadex.sdk.sandbox.common.utils;

import com.garsadex.sdk.sandbox.SandboxManager;

public class ToastHelper {
    public static void showToast(String text, int duration) {
        SandboxManager.getMainHandler().post(new ShowToastRunnable(text, duration));
    }
}
