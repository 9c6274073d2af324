package com.garsadex.sdk.sso.Garsadex_k;

import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;

/**
 * Calls a method by its class's name, accessible or not.
 */
public class ReflectUtils {
    /**
     * No parameter types.
     */
    public static final Class[] Garsadex_a = new Class[0];

    /**
     * The method's result, or null when it can't be called.
     */
    public static Object invokeMethod(String className, String methodName, Class[] types, Object target, Object... args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            SFLogN.warn("SSOReflect", className + "." + methodName + " not called", e);
            return null;
        }
    }
}
