/*
 * Intercepts the activity manager's broadcast call for the shortcut feature. The method name
 * depends on the SDK level, and the shortcut config decides per name whether the hook runs. In
 * mode 2 it swallows shortcut-install and shortcut-create broadcasts by returning 0 instead of
 * forwarding them.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_g;

import android.content.Intent;
import android.os.Build;

import java.lang.reflect.Method;

class BroadcastIntentHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final ShortCutBusiness outer;

    BroadcastIntentHook(ShortCutBusiness outer) {
        this.outer = outer;
    }

    @Override
    public boolean isEnabled() {
        return outer.config.isMethodEnable(getMethodName());
    }

    @Override
    public String getMethodName() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? "broadcastIntent" : "broadcastIntentWithFeature";
    }

    /**
     * With mode 2 matched, the Intent argument is read. A null Intent or any other
     * action calls through unchanged.
     */
    @Override
    public Object onCall(Object receiver, Method method, Object... args) {
        if (outer.config.isModeMatched(getMethodName(), 2)) {
            // The Intent sits at index 1 before API 30 (R) and at index 2 from R on, matching the
            // method name chosen in getMethodName.
            Intent intent = (Intent) args[Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? 1 : 2];
            String action = intent != null ? intent.getAction() : null;
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(action) || "android.intent.action.CREATE_SHORTCUT".equals(action)) {
                return 0;
            }
        }
        return super.onCall(receiver, method, args);
    }

}
