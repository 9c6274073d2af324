package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a;

import android.app.ActivityManager;
import android.os.Build;

import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.ProxyStub;
import com.garsadex.sdk.sandbox.base.mirror.ActivityManagerNative;

/**
 * Hooks the activity manager service (IActivityManager) of the process: its proxy sits in the
 * singleton the framework's calls take it from.
 */
public class ActivityManagerStub extends ProxyStub {
    private static ActivityManagerStub instance;

    private ActivityManagerStub() {
    }

    /** @return the stub, its proxy in place */
    public static ActivityManagerStub getInstance() {
        synchronized (ActivityManagerStub.class) {
            if (instance == null) {
                instance = new ActivityManagerStub();
            }
        }
        if (!instance.isInPlace()) {
            instance.inject();
        }
        return instance;
    }

    private static Object singleton() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return field(ActivityManager.class, "IActivityManagerSingleton").get(null);
        }
        return field(Class.forName("android.app.ActivityManagerNative"), "gDefault").get(null);
    }

    @Override
    protected Object current() throws Exception {
        Object singleton = singleton();
        singleton.getClass().getMethod("get").invoke(singleton);
        return field(Class.forName("android.util.Singleton"), "mInstance").get(singleton);
    }

    @Override
    protected Object fallbackOrigin() {
        return ActivityManagerNative.getDefault.call();
    }

    @Override
    protected void install(Object obj) throws Exception {
        field(Class.forName("android.util.Singleton"), "mInstance").set(singleton(), obj);
    }
}
