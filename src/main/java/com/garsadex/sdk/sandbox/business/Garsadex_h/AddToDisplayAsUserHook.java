/*
 * Intercepts the window session's "addToDisplayAsUser" call, which is registered only from API 30.
 * It hands the arguments to WaterMarkBusiness.hookWatermark before forwarding the call unchanged,
 * and the config decides per method name whether it is enabled.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_h;

import java.lang.reflect.Method;

class AddToDisplayAsUserHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final WaterMarkBusiness outer;

    AddToDisplayAsUserHook(WaterMarkBusiness outer) {
        this.outer = outer;
    }

    @Override
    public boolean isEnabled() {
        return outer.waterMarkConfig.isMethodEnable(getMethodName());
    }

    @Override
    public String getMethodName() {
        return "addToDisplayAsUser";
    }

    @Override
    public Object onCall(Object receiver, Method method, Object... args) {
        outer.hookWatermark(args);
        return super.onCall(receiver, method, args);
    }
}
