package com.garsadex.sdk.sandbox.base.mirror;

import android.app.Instrumentation;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefObject;
import com.garsadex.sdk.sandbox.base.reflect.RefStaticMethod;

/**
 * android.app.ActivityThread
 */
public final class ActivityThread {
    public static Class<?> TYPE = RefClass.load(ActivityThread.class, "android.app.ActivityThread");

    private ActivityThread() {
    }

    public static RefStaticMethod<Object> currentActivityThread;

    public static RefObject<Instrumentation> mInstrumentation;
}
