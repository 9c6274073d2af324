package com.garsadex.ssl.miniconnect.userhome.test.javastruct;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * <P>
 * Java Struct implements pack/unpack functionality similar to the <code>struct</code> Module in C Programming. The
 * <em>JavaStruct</em> class is the facade for packing and unpacking Java Objects of type {@link StructClass} to byte
 * arrays.
 * 
 * Use the following example code for packing or unpacking a POJO.
 * 
 * <pre>
 * try {
 * 	JavaStruct.pack(pojoObject);
 * 	JavaStruct.unpack(pojoObject, bytesArray);
 * } catch (StructException se) {
 * 
 * }
 * </pre>
 * 
 * </p>
 */
public class JavaStruct {
	
	/**
	 * Pack the <em>pojoObject</em> to a byte[] with <i>BIG_ENDIAN</i> ByteOrder sequence.
	 * 
	 * This is equivalent to calling <strong>pack(<em>pojoObject</em>,ByteOrder.BIG_ENDIAN)</strong>
	 * 
	 * @param pojoObject
	 * @return The byte[] of the <em>pojoObject</em>
	 * @throws StructException
	 */
	public static final byte[] pack(Object pojoObject) throws StructException {
		// pack and unpack without an order argument both use BIG_ENDIAN, so a round trip agrees.
		return pack(pojoObject, ByteOrder.BIG_ENDIAN);
	}
	
	/**
	 * Pack the <em>pojoObject</em> to a byte[] with the given <em>defaultEndian</em> ByteOrder sequence.
	 * 
	 * @param pojoObject
	 * @param defaultEndian
	 * @return The byte[] of the <em>pojoObject</em>
	 * @throws StructException
	 */
	public static final byte[] pack(Object pojoObject, ByteOrder defaultEndian) throws StructException {
		// A new packer is built for each call, so no state is shared between calls.
		return (new StructPacker(defaultEndian).pack(pojoObject));
	}
	
	/**
	 * Returns a packer that writes to the given stream with the given default order.
	 */
	public static StructPacker getPacker(OutputStream output, ByteOrder defaultEndian) {
		return new StructPacker(output, defaultEndian);
	}
	
	/**
	 * Unpack the <em>byte[] data</em> to the <em>pojoObject</em> with <i>BIG_ENDIAN</i> ByteOrder sequence.
	 * 
	 * This is equivalent to calling <strong>unpack(<em>pojoObject</em>, <em>data</em>,ByteOrder.BIG_ENDIAN)</strong>
	 * 
	 * @param pojoObject
	 * @param data
	 * @throws StructException
	 */
	public static final void unpack(Object pojoObject, byte[] data) throws StructException {
		// Fills the given object in place rather than returning a new one.
		unpack(pojoObject, data, ByteOrder.BIG_ENDIAN);
	}
	
	/**
	 * Unpack the <em>byte[] data</em> to the <em>pojoObject</em> with the given <em>defaultEndian</em> ByteOrder
	 * sequence.
	 * 
	 * @param pojoObject
	 * @param data
	 * @param defaultEndian
	 * @throws StructException
	 */
	public static final void unpack(Object pojoObject, byte[] data, ByteOrder defaultEndian) throws StructException {
		// A new unpacker is built over the given array for each call.
		new StructUnpacker(data, defaultEndian).unpack(pojoObject);
	}
	
	public static StructUnpacker getUnpacker(InputStream input, ByteOrder defaultEndian) {
		return new StructUnpacker(input, defaultEndian);
	}
}
