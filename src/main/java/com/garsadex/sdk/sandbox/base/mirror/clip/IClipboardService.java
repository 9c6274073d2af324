package com.garsadex.sdk.sandbox.base.mirror.clip;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;

/**
 * The vendor clipboard service, android.sec.clipboard.IClipboardService.
 */
public final class IClipboardService {
    private IClipboardService() {
    }

    public static final class IClipboardServiceA {
        public static Class<?> TYPE = RefClass.load(IClipboardServiceA.class, "android.sec.clipboard.IClipboardService");

        public static RefMethod<Object> addClip;
    }
}
