package com.garsadex.sdk.sandbox.common.utils;

import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on hidden members.
 */
public final class ReflectHelper {
    private static final String TAG = "ReflectHelper";

    /** The parameter types of a method that takes none. */
    public static final Class<?>[] PARAM_TYPE_VOID = new Class<?>[0];

    private ReflectHelper() {
    }

    /**
     * @return the field of that name declared by the object's class or a superclass, made
     * accessible
     */
    public static Field findField(Object obj, String name) throws NoSuchFieldException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + obj.getClass().getName());
    }

    /**
     * @return what the static method returns, or null when the class or method is absent or the
     * call fails (logged)
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            SandboxLog.warn(TAG, "invokeStaticMethod failed", className + "." + methodName + ": " + e);
            return null;
        }
    }
}
