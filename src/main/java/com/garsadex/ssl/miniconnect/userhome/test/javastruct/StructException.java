package com.garsadex.ssl.miniconnect.userhome.test.javastruct;

/**
 * <P>
 * This class represents an <strong>Exception</strong> that can be
 * thrown while packing or unpacking a POJO to or from byte array.
 * </p>
 * 
 * @see {@link JavaStruct}
 * @see {@link StructPacker}
 * @see {@link StructUnpacker}
 */
public class StructException extends Exception {

	public StructException() {
		super();
	}

	public StructException(String message) {
		super(message);
	}

	public StructException(Throwable cause) {
		super(cause);
	}

	/**
	 * Keeps the cause, so callers that log the exception, as getUdpMessage does, see the
	 * underlying error.
	 */
	public StructException(String message, Throwable cause) {
		super(message, cause);
	}
}
