package com.garsadex.sdk.sandbox.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a mirror class: each static RefObject, RefMethod or RefStaticMethod field of the mirror is
 * bound to the member of the same name in the real class, and stays null where the real class has
 * no such member.
 */
public final class RefClass {

    private RefClass() {
    }

    /**
     * @return the real class, or null when it is absent (the mirror's fields then all stay null)
     */
    public static Class<?> load(Class<?> mirror, String realClassName) {
        Class<?> real;
        try {
            real = Class.forName(realClassName, true, RefClass.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
        for (Field field : mirror.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object ref = null;
                if (field.getType() == RefObject.class) {
                    ref = new RefObject<Object>(real, field);
                } else if (field.getType() == RefMethod.class) {
                    ref = new RefMethod<Object>(real, field);
                } else if (field.getType() == RefStaticMethod.class) {
                    ref = new RefStaticMethod<Object>(real, field);
                }
                if (ref != null) {
                    field.setAccessible(true);
                    field.set(null, ref);
                }
            } catch (Throwable e) {
                // the real class lacks this member: the mirror field stays null
            }
        }
        return real;
    }

    static java.lang.reflect.Method findMethod(Class<?> real, Field mirrorField) throws NoSuchMethodException {
        String name = mirrorField.getName();
        MethodParams params = mirrorField.getAnnotation(MethodParams.class);
        for (Class<?> c = real; c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Method method;
                if (params != null) {
                    method = c.getDeclaredMethod(name, params.value());
                } else {
                    method = null;
                    for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                        if (m.getName().equals(name)) {
                            method = m;
                            break;
                        }
                    }
                    if (method == null) {
                        continue;
                    }
                }
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(real.getName() + "." + name);
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
