/*
 * Intercepts the window session's "performDrag" call regardless of config. On HarmonyOS it logs
 * and returns null without forwarding the call; elsewhere the call goes through unchanged.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_h;

import com.garsadex.atrust.JNIBridge.JniTool;

import java.lang.reflect.Method;

class PerformDragHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final WaterMarkBusiness outer;

    PerformDragHook(WaterMarkBusiness outer) {
        this.outer = outer;
    }

    @Override
    public boolean isEnabled() {
        // Always on; unlike the other window-session hooks, it does not consult the watermark
        // config.
        return true;
    }

    @Override
    public String getMethodName() {
        return "performDrag";
    }

    @Override
    public Object onCall(Object receiver, Method method, Object... args) {
        if (JniTool.isHarmonyOs()) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "is harmonyos block");
            return null;
        }
        return super.onCall(receiver, method, args);
    }
}
