package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An instance method of a hidden class. Exceptions of the real method reach the caller unwrapped.
 */
public class RefMethod<T> {
    private final Method method;

    RefMethod(Class<?> real, Field mirrorField) throws NoSuchMethodException {
        method = RefClass.findMethod(real, mirrorField);
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw RefClass.sneakyThrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isExist() {
        return method != null;
    }
}
