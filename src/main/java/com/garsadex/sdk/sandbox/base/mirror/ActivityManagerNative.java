package com.garsadex.sdk.sandbox.base.mirror;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefStaticMethod;

/**
 * android.app.ActivityManagerNative
 */
public final class ActivityManagerNative {
    public static Class<?> TYPE = RefClass.load(ActivityManagerNative.class, "android.app.ActivityManagerNative");

    private ActivityManagerNative() {
    }

    public static RefStaticMethod<Object> getDefault;
}
