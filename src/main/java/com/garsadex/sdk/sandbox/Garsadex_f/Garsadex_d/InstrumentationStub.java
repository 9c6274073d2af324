package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_d;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.UserHandle;

import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.HookTable;
import com.garsadex.sdk.sandbox.base.mirror.ActivityThread;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stands in the main thread's Instrumentation: newActivity, callActivityOnCreate and
 * callApplicationOnCreate run through the registered hooks before the original Instrumentation.
 * The other steps of an activity's and the application's life go to the original (which may be a
 * subclass); the rest runs here on the original's state, which the stub takes over.
 */
public class InstrumentationStub extends Instrumentation {
    private static final String TAG = "InstrumentationStub";
    private static InstrumentationStub instance;

    private final HookTable hooks = new HookTable();
    private volatile Instrumentation base;

    private InstrumentationStub() {
    }

    /**
     * @return the stub, put in place of the main thread's Instrumentation
     */
    public static InstrumentationStub getInstance() {
        synchronized (InstrumentationStub.class) {
            if (instance == null) {
                instance = new InstrumentationStub();
            }
        }
        if (!instance.isInPlace()) {
            instance.inject();
        }
        return instance;
    }

    public void addHook(com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook hook) {
        hooks.addHook(hook);
    }

    /** @return whether the stub is still the main thread's Instrumentation */
    public boolean isInPlace() {
        try {
            Object thread = ActivityThread.currentActivityThread.call();
            return thread != null && ActivityThread.mInstrumentation.get(thread) == this;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Puts the stub back in place over the Instrumentation that holds it now, and takes that one
     * as the original. One that holds the stub and calls it on keeps its place.
     *
     * @return whether the stub is in place or called by the Instrumentation there
     */
    public synchronized boolean inject() {
        try {
            Object thread = ActivityThread.currentActivityThread.call();
            Instrumentation now = ActivityThread.mInstrumentation.get(thread);
            if (now == this) {
                return true;
            }
            if (now == null) {
                return false;
            }
            // taken as the original, it would call the stub back without end
            if (wraps(now)) {
                return true;
            }
            // the state of the original (its thread, contexts and monitors) becomes ours
            for (Field field : Instrumentation.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(this, field.get(now));
                }
            }
            base = now;
            ActivityThread.mInstrumentation.set(thread, this);
            return true;
        } catch (Throwable e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(TAG, "inject instrumentation failed", e);
            return false;
        }
    }

    /** @return whether a field of the given Instrumentation's own classes holds the stub */
    private boolean wraps(Instrumentation instrumentation) throws IllegalAccessException {
        for (Class<?> c = instrumentation.getClass(); c != Instrumentation.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (field.get(instrumentation) == this) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) {
        return (Activity) call("newActivity", new Class<?>[]{ClassLoader.class, String.class, Intent.class},
                cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        call("callActivityOnCreate", new Class<?>[]{Activity.class, Bundle.class}, activity, icicle);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        call("callActivityOnCreate", new Class<?>[]{Activity.class, Bundle.class, PersistableBundle.class},
                activity, icicle, persistentState);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        call("callApplicationOnCreate", new Class<?>[]{Application.class}, app);
    }

    @Override
    public void onCreate(Bundle arguments) {
        base.onCreate(arguments);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        base.finish(resultCode, results);
    }

    @Override
    public boolean onException(Object obj, Throwable e) {
        return base.onException(obj, e);
    }

    @Override
    public Context getContext() {
        return base.getContext();
    }

    @Override
    public Context getTargetContext() {
        return base.getTargetContext();
    }

    @Override
    public void waitForIdleSync() {
        base.waitForIdleSync();
    }

    @Override
    public void runOnMainSync(Runnable runner) {
        base.runOnMainSync(runner);
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        return base.startActivitySync(intent);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        base.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        base.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        base.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        base.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        base.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        base.callActivityOnDestroy(activity);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options) {
        return base.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
            Intent intent, int requestCode, Bundle options) {
        return base.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String resultWho,
            Intent intent, int requestCode, Bundle options, UserHandle user) {
        return base.execStartActivity(who, contextThread, token, resultWho, intent, requestCode, options, user);
    }

    @Override
    public void execStartActivities(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent[] intents, Bundle options) {
        base.execStartActivities(who, contextThread, token, target, intents, options);
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        Method method;
        try {
            method = Instrumentation.class.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        return hooks.dispatch(base, method, args);
    }
}
