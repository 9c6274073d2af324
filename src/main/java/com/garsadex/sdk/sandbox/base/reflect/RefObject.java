package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.reflect.Field;

/**
 * A field of a hidden class.
 */
public class RefObject<T> {
    private final Field field;

    RefObject(Class<?> real, Field mirrorField) throws NoSuchFieldException {
        Field found = null;
        for (Class<?> c = real; c != null && found == null; c = c.getSuperclass()) {
            try {
                found = c.getDeclaredField(mirrorField.getName());
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        if (found == null) {
            throw new NoSuchFieldException(real.getName() + "." + mirrorField.getName());
        }
        found.setAccessible(true);
        field = found;
    }

    @SuppressWarnings("unchecked")
    public T get(Object receiver) {
        try {
            return (T) field.get(receiver);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set(Object receiver, T value) {
        try {
            field.set(receiver, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
