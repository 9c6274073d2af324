package com.garsadex.ssl.common;

import java.lang.reflect.Field;

/**
 * Finds an enum constant by the number one of its int fields holds.
 */
public class EnumHelperUtil {

    /**
     * The constant of enumClass whose field fieldName equals code, or null when none does or
     * the enum has no such field.
     */
    public static <T extends Enum<T>> T getByIntegerCode(Class<T> enumClass, String fieldName, int code) {
        try {
            Field field = enumClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            for (T constant : enumClass.getEnumConstants()) {
                if (field.getInt(constant) == code) {
                    return constant;
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
        return null;
    }
}
