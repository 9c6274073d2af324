package com.garsadex.sdk.sandbox.business.Garsadex_h;

import java.lang.reflect.Method;

/**
 * Handles addToDisplayAsUser, registered only on API 30 and later. It attaches the watermark
 * before calling through unchanged.
 */
class AddToDisplayAsUserHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final WaterMarkBusiness outer;

    AddToDisplayAsUserHook(WaterMarkBusiness outer) {
        this.outer = outer;
    }

    @Override
    public boolean Garsadex_b() {
        return outer.waterMarkConfig.isMethodEnable(Garsadex_a());
    }

    @Override
    public String Garsadex_a() {
        return "addToDisplayAsUser";
    }

    @Override
    public Object Garsadex_b(Object receiver, Method method, Object... args) {
        outer.hookWatermark(args);
        return super.Garsadex_b(receiver, method, args);
    }
}
