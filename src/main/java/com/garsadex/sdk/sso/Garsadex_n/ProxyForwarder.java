package com.garsadex.sdk.sso.Garsadex_n;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hands a proxied call on to the real object, throwing what it throws.
 */
public class ProxyForwarder {
    public static Object forward(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
