package com.garsadex.sdk.sandbox.business.Garsadex_f;

import java.lang.reflect.Method;

class StartActivityAndWaitHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final ShareCameraBusinessProxy proxy;

    StartActivityAndWaitHook(final ShareCameraBusinessProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Object Garsadex_b(Object proxy, Method method, Object... args) {
        // preHandle runs first so the capture folder exists before the call is forwarded and
        // waited on.
        this.proxy.preHandle(args);
        return super.Garsadex_b(proxy, method, args);
    }

    @Override
    public boolean Garsadex_b() {
        return proxy.isEnabled();
    }

    @Override
    public String Garsadex_a() {
        return "startActivityAndWait";
    }
}
