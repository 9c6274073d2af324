/*
 * Adds a hook named startActivityAndWait that calls the shared proxy's preHandle on the raw
 * arguments, then hands the call to the base hook. Its enabled state comes from the proxy.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_f;

import java.lang.reflect.Method;

class StartActivityAndWaitHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final ShareCameraBusinessProxy proxy;

    StartActivityAndWaitHook(final ShareCameraBusinessProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Object onCall(Object proxy, Method method, Object... args) {
        // The onCall parameter named proxy hides the field, so this.proxy is needed to reach the
        // shared business object.
        this.proxy.preHandle(args);
        return super.onCall(proxy, method, args);
    }

    @Override
    public boolean isEnabled() {
        return proxy.isEnabled();
    }

    @Override
    public String getMethodName() {
        return "startActivityAndWait";
    }
}
