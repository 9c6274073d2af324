package com.garsadex.ssl.miniconnect.userhome.test.javastruct;

import java.io.Serializable;

/**
 * <P>
 * The String data type used by C Programming language.
 * 
 * Standard java does not keep track of the byte size of a string. In C Programming language a <em>CString</em> has
 * fixed length, and contains bytes of ASCII values, terminated with a Null byte.
 * 
 * In this implementation the byte boundaries of the <strong>CString</strong> is preserved.
 * </p>
 */
@StructClass
public class CString implements Serializable {
	
	/**
	 * The <strong>serialVersionUID</strong> field.
	 */
	private static final long serialVersionUID = -3393948411351663341L;
	
	/**
	 * This is the only struct field, so the packed size always equals the buffer length.
	 */
	@StructField(order = 0)
	private byte[] buffer = null;
	
	/**
	 * Constructor for <strong>CString</strong>.
	 * 
	 * @param byteLength
	 */
	public CString(int byteLength) {
		// The buffer starts all zero bytes.
		this.buffer = new byte[byteLength];
	}
	
	/**
	 * Constructor for <strong>CString</strong>.
	 * 
	 * @param str
	 * @param padding
	 * @param bytelength
	 */
	public CString(String str, char padding, int bytelength) {
		// A null string gives a buffer of padding only.
		if (str == null)
			str = "";
		this.buffer = new byte[bytelength];
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (byte) padding;
		// getBytes uses the platform default charset, so the byte count can exceed the character
		// count.
		copyData(str.getBytes(), bytelength);
	}
	
	/**
	 * Constructor for <strong>CString</strong>.
	 * 
	 * @param str
	 * @param bytelength
	 */
	public CString(String str, int bytelength) {
		this.buffer = new byte[bytelength];
		copyData(str.getBytes(), bytelength);
	}
	
	/**
	 * Constructor for <strong>CString</strong>.
	 * 
	 * @param bytes
	 * @param padding
	 * @param bytelength
	 */
	public CString(byte[] bytes, char padding, int bytelength) {
		this.buffer = new byte[bytelength];
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (byte) padding;
		copyData(bytes, bytelength);
	}
	
	/**
	 * Constructor for <strong>CString</strong>.
	 * 
	 * @param bytes
	 * @param bytelength
	 */
	public CString(byte[] bytes, int bytelength) {
		this.buffer = new byte[bytelength];
		copyData(bytes, bytelength);
	}
	
	/**
	 * Copies at most bytesSize bytes, so longer input is truncated. Shorter input leaves the tail
	 * as padding, e.g. "abc" into 5 bytes with '_' gives "abc__".
	 */
	private void copyData(byte[] bytes, int bytesSize) {
		if (bytes.length < bytesSize)
			System.arraycopy(bytes, 0, buffer, 0, bytes.length);
		else
			System.arraycopy(bytes, 0, buffer, 0, bytesSize);
	}
	
	/**
	 * Compares trimmed text, so buffers with different lengths or padding can be equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CString))
			return false;
		CString other = (CString) obj;
		if (other.toString().equals(this.toString()))
			return true;
		else
			return false;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	/**
	 * @param value
	 */
	public void setString(String value) {
		// Writes from index 0 and leaves later bytes as they were, e.g. "xy" over "abcd" gives
		// "xycd".
		copyData(value.getBytes(), buffer.length);
	}
	
	@Override
	public String toString() {
		// trim drops leading and trailing chars up to U+0020, which removes zero padding but also
		// spaces.
		return new String(buffer).trim();
	}
	
	/**
	 * Returns the standard <strong>C String</strong> after removing the padded bytes.
	 * 
	 * @return
	 */
	public String asCString() {
		// Stops at the first zero byte, and without one the whole buffer is used, e.g.
		// {'a','b',0,'c'} gives "ab".
		int bytesSize = buffer.length;
		for (int i = 0; i < buffer.length; ++i) {
			if (buffer[i] == 0) {
				bytesSize = i;
				break;
			}
		}
		return new String(buffer, 0, bytesSize);
	}
	
	/**
	 * @return the buffer
	 */
	public byte[] getBuffer() {
		// Returns the live array, so writes through it change this CString.
		return buffer;
	}
	
	/**
	 * @param buffer
	 *            the buffer to set
	 */
	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}
	
}
