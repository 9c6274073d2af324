package com.garsadex.sdk.sandbox;

import android.app.ActivityManager;
import android.view.WindowManagerGlobal;

import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.sandbox.business.BusinessManager;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: the SDP gateway stand-in carries the sandbox policy, sent to the SDK after the
 * login, which starts the sandbox. The sandbox's singletons (and the hooks they left in the
 * framework) outlive a test in this JVM, so they are cleared first: each test starts the app anew.
 */
public final class SandboxTestEnv {
    private static final Class<?>[] SINGLETONS = {SandboxManager.class,
            com.garsadex.sdk.sandbox.business.Garsadex_b.ClipBusiness.class,
            com.garsadex.sdk.sandbox.business.Garsadex_e.ScreenCaptureBusiness.class,
            com.garsadex.sdk.sandbox.business.Garsadex_g.ShortCutBusiness.class,
            com.garsadex.sdk.sandbox.business.Garsadex_h.WaterMarkBusiness.class,
            com.garsadex.sdk.sandbox.business.Garsadex_f.ShareBusiness.class,
            com.garsadex.sdk.sandbox.business.Garsadex_c.FileBusiness.class,
            com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub.class,
            com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.ClipboardStub.class,
            com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_d.InstrumentationStub.class,
            com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.PackageManagerStub.class,
            com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_f.StorageManagerStub.class,
            com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_g.WindowSessionStub.class};

    private SandboxTestEnv() {
    }

    /** The policy JSON: ' for ", SELF for the app's package. */
    public static String policy(String json) {
        return json.replace("SELF", RuntimeEnvironment.getApplication().getPackageName()).replace('\'', '"');
    }

    /** A fresh app with the SDK started; the gateway will send this policy after the login. */
    public static void start(String policyJson) throws Exception {
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ((List<?>) ReflectionHelpers.getStaticField(BusinessManager.class, "businesses")).clear();
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowSession", null);
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(ActivityManager.class, "IActivityManagerSingleton"),
                "mInstance", null);
        SdkTestEnv.start();
        SdkTestEnv.gateway.data.put("sandboxPolicy", new Gson().fromJson(policy(policyJson), Map.class));
    }

    /** Logs in; returns once the policy has started the sandbox and its businesses hooked in. */
    public static void login() throws Exception {
        SdkTestEnv.login();
        SdkTestEnv.await(new Callable<Boolean>() {
            public Boolean call() {
                return !((List<?>) ReflectionHelpers.getStaticField(BusinessManager.class, "businesses")).isEmpty();
            }
        });
        Thread.sleep(50);
        SdkTestEnv.await(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    /**
     * A system service that records its calls (name, arguments); each call answers what answer
     * gives (a Callable is called) where its type fits, else nothing.
     */
    public static <T> T service(Class<T> type, final List<Object[]> calls, final Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                calls.add(new Object[]{method.getName(), args});
                Object value = answer instanceof Callable ? ((Callable<?>) answer).call() : answer;
                return value != null && method.getReturnType().isInstance(value) ? value : none(method.getReturnType());
            }
        }));
    }

    /**
     * Calls a method of a (hooked) system service as the framework does; each parameter gets the
     * first value of its type, or nothing.
     */
    public static Object call(Object service, String name, Object... values) throws Throwable {
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = none(types[i]);
                    for (Object value : values) {
                        if (types[i].isInstance(value)) {
                            args[i] = value;
                            break;
                        }
                    }
                }
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object none(Class<?> type) {
        return type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : type == float.class ? (Object) 0f
                : type.isPrimitive() && type != void.class ? (Object) 0 : null;
    }
}
