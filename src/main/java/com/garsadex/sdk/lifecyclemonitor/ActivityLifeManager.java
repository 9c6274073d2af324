/*
 * Installs a hook on the call named callApplicationOnCreate so that, once an application object
 * exists, the Foreground tracker is registered on it and this singleton is added as its listener.
 * Each foreground or background event is then logged and passed to a native method.
 * setUpActivityLifeCallBack must run first, since it fetches the InstrumentationStub instance that
 * hookApplicationOnCreate adds the hook to. Before the hooked call proceeds, onCall may replace
 * its Application argument on some Samsung devices; afterCall then picks which Application to
 * monitor.
 */
package com.garsadex.sdk.lifecyclemonitor;

import android.app.Application;
import android.os.Build;

import com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_d.InstrumentationStub;
import com.garsadex.sdk.sandbox.common.utils.ReflectHelper;
import com.garsadex.sdk.utils.SFLogN;

import java.util.concurrent.atomic.AtomicBoolean;
import java.lang.reflect.Method;

public class ActivityLifeManager implements Foreground.Listener {
    /**
     * Stays null until setUpActivityLifeCallBack stores the stub; hookApplicationOnCreate does
     * nothing while it is null.
     */
    private InstrumentationStub hookManager;
    /**
     * Lets setUpActivityLifeCallBack add the hook at most once; it is read and written only inside
     * that static synchronized method.
     */
    private boolean hasSetUp = false;
    /**
     * Static and atomic so the argument swap in revertHookedApplicationIfNeed is attempted at most
     * once per process, even if several calls race.
     */
    private static final AtomicBoolean hookReverted = new AtomicBoolean(false);

    /**
     * Implemented in native code; each one is called from the matching Listener callback below.
     */
    public static native void becomeFront();
    public static native void becomeBack();
    public static native void willBecomeBack();
    public static native void didBecomeFront();
    private ActivityLifeManager(){}

    public static final ActivityLifeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization ensures it is created only once.
     */
    private static final class SingletonHolder {
        public static final ActivityLifeManager INSTANCE = new ActivityLifeManager();
    }

    private void hookApplicationOnCreate() {
        InstrumentationStub hook = hookManager;
        if (hook != null) {
            hook.addHook(new ApplicationOnCreateHook(this));
        }
    }

    /**
     * Asks the framework's ActivityThread for the current application through reflection. It
     * returns null when that call yields null or a non-Application object, so callers need a
     * fallback.
     */
    final Application getRealApplication() {
        Object applicationObject = ReflectHelper.invokeStaticMethod("android.app.ActivityThread", "currentApplication", ReflectHelper.PARAM_TYPE_VOID);

        if (applicationObject instanceof Application) {
            return (Application) applicationObject;
        }

        return null;
    }

    /**
     * The hasSetUp flag is set only after the hook is added. Because the method locks on the
     * class, a second caller waits for that and then returns at once.
     */
    public static synchronized void setUpActivityLifeCallBack() {
        if (ActivityLifeManager.getInstance().hasSetUp) {
            return;
        }

        SFLogN.info("ActivityLifeManager", "ActivityLifeManager setUpActivityLifeCallBack");

        // Must come before hookApplicationOnCreate, which reads this field.
        ActivityLifeManager.getInstance().hookManager = InstrumentationStub.getInstance();

        ActivityLifeManager.getInstance().hookApplicationOnCreate();


        ActivityLifeManager.getInstance().hasSetUp = true;
    }

    @Override
    public void onBecameForeground() {
        SFLogN.info("ActivityLifeManager", "onBecameForeground");
        ActivityLifeManager.becomeFront();
    }

    @Override
    public void onDidBecameForeground() {
        SFLogN.info("ActivityLifeManager", "onDidBecameForeground");
        ActivityLifeManager.didBecomeFront();
    }

    @Override
    public void onBecameBackground() {
        SFLogN.info("ActivityLifeManager", "onBecameBackground");
        ActivityLifeManager.becomeBack();
    }

    @Override
    public void onWillBecameBackground() {
        SFLogN.info("ActivityLifeManager", "onWillBecameBackground");
        ActivityLifeManager.willBecomeBack();
    }

    /**
     * Acts only on API level 30 or higher when the manufacturer is samsung, compared without case.
     * For example, API 29 on such a device, or API 31 from another maker, returns at once. It
     * rewrites args[0] in place, so the hooked call's own argument array carries the replacement.
     */
    void revertHookedApplicationIfNeed(Object[] args) {
        if (Build.VERSION.SDK_INT < 30 || !Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            SFLogN.info("ActivityLifeManager", "revertHookedApplicationIfNeed ignore，not samsung");
            return;
        }

        if (!(args[0] instanceof Application)) {
            SFLogN.warn2("ActivityLifeManager", "can not revertHookedApplication", "args[0] is not application, args[0]: " + args[0]);
            return;
        }

        // The flag is set before the class-name check. After the first Application argument gets
        // here, every later call returns, whether or not a swap happened.
        if (!hookReverted.compareAndSet(false, true)) {
            SFLogN.info("ActivityLifeManager", "revertHookedApplicationIfNeed ignore twice");
            return;
        }

        if (((Application) args[0]).getClass().getName().equals("com.garsadex.classloaderhook.HookedApplication")) {
            SFLogN.info("ActivityLifeManager", "revertHookedApplicationIfNeed Application is HookedApplication");
            return;
        }

        SFLogN.info("ActivityLifeManager", "revertHookedApplicationIfNeed, application: " + args[0]);
        try {
            // Only a non-null result replaces the argument. Any exception is logged and leaves
            // args[0] unchanged.
            Object application = ReflectHelper.invokeStaticMethod("com.garsadex.classloaderhook.HookedApplication", "getInstance", ReflectHelper.PARAM_TYPE_VOID);
            if (application != null) {
                args[0] = application;
            }
        } catch (Exception e) {
            SFLogN.warn("ActivityLifeManager", "revertHookedApplicationIfNeed failed.",
                    e);
        }
    }

    // hook 方法 callApplicationOnCreate，监听该结果
    static class ApplicationOnCreateHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
        final ActivityLifeManager manager;

        ApplicationOnCreateHook(final ActivityLifeManager manager) {
            this.manager = manager;
        }

        @Override
        public Object afterCall(Object caller, Method method, Object[] args, Object result) {
            // Prefers the application the framework reports and falls back to the hooked call's
            // first argument. If neither is an Application, nothing is registered.
            Application application = this.manager.getRealApplication();
            if (application == null) {
                SFLogN.info("ActivityLifeManager", "afterCall, getRealApplication is null.");
                if (args[0] instanceof Application) {
                    application = (Application) args[0];
                }
            }
            if (application != null) {
                SFLogN.info("ActivityLifeManager", "afterCall, will init Foreground.");
                // init registers Foreground for this application's activity lifecycle callbacks.
                // addListener ignores the manager if it is already in the list.
                Foreground.init(application);
                Foreground.get().addListener(manager);
            } else {
                SFLogN.info("ActivityLifeManager", "afterCall, hook callApplicationOnCreate compatible error.");
            }
            return super.afterCall(caller, method, args, result);
        }

        @Override
        public Object onCall(Object caller, Method method, Object... args) {
            // Only an Application argument goes on to the possible swap; anything else is logged
            // and the call proceeds unchanged.
            if (args[0] instanceof Application) {
                SFLogN.info("ActivityLifeManager", "hook callApplicationOnCreate call");
                this.manager.revertHookedApplicationIfNeed(args);
            } else {
                SFLogN.info("ActivityLifeManager", "hook callApplicationOnCreate compatible errno");
            }
            return super.onCall(caller, method, args);
        }

        @Override
        public String getMethodName() {
            return "callApplicationOnCreate";
        }
    }
}
