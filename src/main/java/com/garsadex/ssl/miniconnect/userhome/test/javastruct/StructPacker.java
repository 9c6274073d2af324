package com.garsadex.ssl.miniconnect.userhome.test.javastruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a @StructClass object's fields in their order, as C lays out a packed struct: integers
 * of their Java size in the given byte order, byte arrays as they are, nested structs in place.
 */
public class StructPacker {
    private final OutputStream mOutput;
    private final ByteOrder mOrder;

    public StructPacker(ByteOrder order) {
        this(new ByteArrayOutputStream(), order);
    }

    public StructPacker(OutputStream output, ByteOrder order) {
        mOutput = output;
        mOrder = order;
    }

    /**
     * Writes the object to the stream; returns the bytes when the packer was made without one.
     */
    public byte[] pack(Object pojo) throws StructException {
        try {
            write(pojo);
        } catch (IOException | IllegalAccessException e) {
            throw new StructException(e);
        }
        return mOutput instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) mOutput).toByteArray() : null;
    }

    private void write(Object pojo) throws StructException, IOException, IllegalAccessException {
        for (Field field : StructFields.of(pojo)) {
            Class<?> type = field.getType();
            Object value = field.get(pojo);
            if (type == byte[].class) {
                mOutput.write(value == null ? new byte[0] : (byte[]) value);
            } else if (type == byte.class || type == boolean.class) {
                mOutput.write(type == byte.class ? (Byte) value : ((Boolean) value ? 1 : 0));
            } else if (type == short.class || type == char.class) {
                mOutput.write(buffer(2).putShort(type == short.class ? (Short) value : (short) (char) (Character) value).array());
            } else if (type == int.class) {
                mOutput.write(buffer(4).putInt((Integer) value).array());
            } else if (type == long.class) {
                mOutput.write(buffer(8).putLong((Long) value).array());
            } else if (value != null && type.isAnnotationPresent(StructClass.class)) {
                write(value);
            } else {
                throw new StructException("can't pack field " + field.getName() + " of " + type);
            }
        }
    }

    private ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(mOrder);
    }
}
