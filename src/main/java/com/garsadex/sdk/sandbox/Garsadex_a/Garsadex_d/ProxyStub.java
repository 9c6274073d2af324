package com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d;

import android.os.IBinder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A stub that puts a dynamic proxy in place of a system object (a service interface) and runs
 * every call to it through its hooks before the original object.
 */
public abstract class ProxyStub extends HookTable implements InvocationHandler {
    private static final String TAG = "ProxyStub";

    /** The system object the proxy stands for. */
    protected volatile Object origin;
    private volatile Object proxy;

    /** @return the object in place now, or null */
    protected abstract Object current() throws Exception;

    /** Puts obj in place of the system object. */
    protected abstract void install(Object obj) throws Exception;

    /** @return the object to wrap when nothing is in place yet */
    protected Object fallbackOrigin() throws Exception {
        return null;
    }

    /** @return whether our proxy is still in place */
    public boolean isInPlace() {
        try {
            return proxy != null && current() == proxy;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Puts the proxy in place, over the object in place now when it was replaced by another one.
     *
     * @return whether the proxy is in place
     */
    public synchronized boolean inject() {
        try {
            Object now = current();
            if (now != null && now == proxy) {
                return true;
            }
            Object base = now != null ? now : fallbackOrigin();
            if (base == null) {
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn(TAG, getClass().getName() + " has nothing to hook");
                return false;
            }
            Object newProxy = Proxy.newProxyInstance(ProxyStub.class.getClassLoader(), interfacesOf(base), this);
            origin = base;
            proxy = newProxy;
            install(newProxy);
            return true;
        } catch (Throwable e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(TAG, getClass().getName() + " inject failed", e);
            return false;
        }
    }

    @Override
    public Object invoke(Object p, Method method, Object[] args) {
        return dispatch(origin, method, args);
    }

    private static Class<?>[] interfacesOf(Object obj) {
        Set<Class<?>> all = new LinkedHashSet<Class<?>>();
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                all.add(i);
            }
        }
        return all.toArray(new Class<?>[0]);
    }

    /** @return the static or instance field of that class, made accessible */
    protected static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** @return the interface of a system service as ServiceManager hands it out, or null */
    protected static Object serviceInterface(String service, String stubClass) throws Exception {
        Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, service);
        if (binder == null) {
            return null;
        }
        return Class.forName(stubClass).getMethod("asInterface", IBinder.class).invoke(null, binder);
    }

    /**
     * Caches, for a system service, a binder whose local interface is iface, so that the service's
     * managers created from now on talk to iface.
     */
    @SuppressWarnings("unchecked")
    protected static void cacheService(String service, final Object iface) throws Exception {
        Class<?> serviceManager = Class.forName("android.os.ServiceManager");
        final IBinder binder = (IBinder) serviceManager.getMethod("getService", String.class).invoke(null, service);
        if (binder == null) {
            return;
        }
        IBinder local = (IBinder) Proxy.newProxyInstance(ProxyStub.class.getClassLoader(), new Class<?>[]{IBinder.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object p, Method method, Object[] args) throws Throwable {
                        if ("queryLocalInterface".equals(method.getName())) {
                            return iface;
                        }
                        return callOrigin(binder, method, args);
                    }
                });
        Field cache = serviceManager.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<String, IBinder>) cache.get(null)).put(service, local);
    }
}
