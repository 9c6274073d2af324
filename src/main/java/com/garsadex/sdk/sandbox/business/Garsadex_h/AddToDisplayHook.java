/*
 * Intercepts the window session's "addToDisplay" call when the watermark config enables it. It
 * lets WaterMarkBusiness.hookWatermark add a watermark using the call's arguments, then forwards
 * the original call unchanged.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_h;

import java.lang.reflect.Method;

class AddToDisplayHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final WaterMarkBusiness outer;

    AddToDisplayHook(WaterMarkBusiness outer) {
        this.outer = outer;
    }

    @Override
    public boolean isEnabled() {
        return outer.waterMarkConfig.isMethodEnable(getMethodName());
    }

    @Override
    public String getMethodName() {
        return "addToDisplay";
    }

    @Override
    public Object onCall(Object receiver, Method method, Object... args) {
        outer.hookWatermark(args);
        return super.onCall(receiver, method, args);
    }
}
