package com.garsadex.ssl.miniconnect.userhome.test.javastruct;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fills a @StructClass object's fields in their order from bytes laid out as StructPacker writes
 * them. A byte array takes the length its @ArrayLengthMarker field holds, else its present length.
 */
public class StructUnpacker {
    private final DataInputStream mInput;
    private final ByteOrder mOrder;

    public StructUnpacker(byte[] data, ByteOrder order) {
        this(new ByteArrayInputStream(data), order);
    }

    public StructUnpacker(InputStream input, ByteOrder order) {
        mInput = new DataInputStream(input);
        mOrder = order;
    }

    public void unpack(Object pojo) throws StructException {
        try {
            read(pojo);
        } catch (IOException | IllegalAccessException e) {
            throw new StructException(e);
        }
    }

    private void read(Object pojo) throws StructException, IOException, IllegalAccessException {
        for (Field field : StructFields.of(pojo)) {
            Class<?> type = field.getType();
            if (type == byte[].class) {
                Field lengthField = StructFields.lengthField(pojo, field);
                byte[] present = (byte[]) field.get(pojo);
                int length = lengthField != null ? ((Number) lengthField.get(pojo)).intValue()
                        : (present == null ? 0 : present.length);
                byte[] value = new byte[length];
                mInput.readFully(value);
                field.set(pojo, value);
            } else if (type == byte.class) {
                field.setByte(pojo, mInput.readByte());
            } else if (type == boolean.class) {
                field.setBoolean(pojo, mInput.readByte() != 0);
            } else if (type == short.class) {
                field.setShort(pojo, bytes(2).getShort());
            } else if (type == char.class) {
                field.setChar(pojo, (char) bytes(2).getShort());
            } else if (type == int.class) {
                field.setInt(pojo, bytes(4).getInt());
            } else if (type == long.class) {
                field.setLong(pojo, bytes(8).getLong());
            } else if (field.get(pojo) != null && type.isAnnotationPresent(StructClass.class)) {
                read(field.get(pojo));
            } else {
                throw new StructException("can't unpack field " + field.getName() + " of " + type);
            }
        }
    }

    private ByteBuffer bytes(int size) throws IOException {
        byte[] b = new byte[size];
        mInput.readFully(b);
        return ByteBuffer.wrap(b).order(mOrder);
    }
}
