/*
 * Adds a hook named startActivity that prepares any camera output directory through the shared
 * proxy before passing the call to the base hook. The proxy's isEnabled checks decide whether it
 * is enabled.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_f;

import java.lang.reflect.Method;

class StartActivityHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final ShareCameraBusinessProxy proxy;

    StartActivityHook(final ShareCameraBusinessProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Object onCall(Object proxy, Method method, Object... args) {
        // This call comes first, so the directory exists before the base hook handles the start.
        this.proxy.preHandle(args);
        return super.onCall(proxy, method, args);
    }

    @Override
    public boolean isEnabled() {
        return proxy.isEnabled();
    }

    @Override
    public String getMethodName() {
        return "startActivity";
    }
}
