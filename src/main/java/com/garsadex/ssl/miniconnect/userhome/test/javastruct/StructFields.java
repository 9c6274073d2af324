package com.garsadex.ssl.miniconnect.userhome.test.javastruct;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The @StructField fields of a @StructClass, in their order; shared by StructPacker and StructUnpacker.
 */
final class StructFields {

    private StructFields() {
    }

    static List<Field> of(Object pojo) throws StructException {
        Class<?> cls = pojo.getClass();
        if (!cls.isAnnotationPresent(StructClass.class)) {
            throw new StructException(cls.getName() + " is not a @StructClass");
        }
        List<Field> fields = new ArrayList<>();
        for (Field field : cls.getDeclaredFields()) {
            if (field.isAnnotationPresent(StructField.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getAnnotation(StructField.class).order() - b.getAnnotation(StructField.class).order();
            }
        });
        return fields;
    }

    /** The field whose value gives this array field's length, or null when the array's size is fixed. */
    static Field lengthField(Object pojo, Field arrayField) throws StructException {
        ArrayLengthMarker marker = arrayField.getAnnotation(ArrayLengthMarker.class);
        if (marker == null) {
            return null;
        }
        try {
            Field field = pojo.getClass().getDeclaredField(marker.fieldName());
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new StructException("no length field " + marker.fieldName(), e);
        }
    }
}
