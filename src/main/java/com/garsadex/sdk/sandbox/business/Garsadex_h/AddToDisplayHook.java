package com.garsadex.sdk.sandbox.business.Garsadex_h;

import java.lang.reflect.Method;

/**
 * Handles addToDisplay when enabled in config. It attaches the watermark, then calls through with
 * the original args.
 */
class AddToDisplayHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final WaterMarkBusiness outer;

    AddToDisplayHook(WaterMarkBusiness outer) {
        this.outer = outer;
    }

    @Override
    public boolean Garsadex_b() {
        return outer.waterMarkConfig.isMethodEnable(Garsadex_a());
    }

    @Override
    public String Garsadex_a() {
        return "addToDisplay";
    }

    @Override
    public Object Garsadex_b(Object receiver, Method method, Object... args) {
        outer.hookWatermark(args);
        return super.Garsadex_b(receiver, method, args);
    }
}
