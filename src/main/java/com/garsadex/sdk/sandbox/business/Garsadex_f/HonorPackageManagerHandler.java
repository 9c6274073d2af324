/*
 * Serves calls named checkGetInstalledAppsPermission on the Honor stub by logging the method name
 * and answering with 0. Unlike the other handlers, isEnabled is fixed to true instead of
 * consulting the share_restriction config.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_f;

import java.lang.reflect.Method;

class HonorPackageManagerHandler extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {

    private static final String TAG = "PackageManagerBusinessProxy";

    final PackageManagerBusinessProxy proxy;

    HonorPackageManagerHandler(PackageManagerBusinessProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Object onCall(Object o, Method method, Object... objects) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "Honor HwPackageManager invoke method:" + method.getName());
        // The original method is never invoked, so every intercepted call gets the Integer 0.
        return 0;
    }

    @Override
    public String getMethodName() {
        return "checkGetInstalledAppsPermission";
    }
}
