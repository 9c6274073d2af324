package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A static method of a hidden class, called without a receiver.
 */
public class RefStaticMethod<T> {
    private final Method method;

    RefStaticMethod(Class<?> real, Field mirrorField) throws NoSuchMethodException {
        method = RefClass.findMethod(real, mirrorField);
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            return (T) method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw RefClass.sneakyThrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
