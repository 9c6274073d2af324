package com.garsadex.ssl.service.timeqry;

public class TQProtocol
{
	
	/**
	 * Request type codes for the type field of ClientMessage.
	 */
	static final int MSG_TYPE_UPDATE=1;
	static final int MSG_TYPE_QUIT=2;
	static final int MSG_TYPE_QRY=3;
	static final int MSG_TYPE_CONN=4;
	static final int MSG_TYPE_QRY_EXT=5;
	
	public enum AckMessageType
	{
		ACK_QUERY(1),
		ACK_UPDATE(2),
		ACK_SHUTDOWN(3),
		ACK_NEWSESSION(4),
		ACK_CONNEC(5),
		ACK_QUERY_EXT(6),;

		private int m_value;
		
		private AckMessageType(int value)
		{
			m_value = value;
		}

		public int intValue()
		{
			return m_value;
		}

		/**
		 * Maps a wire value to its constant. Any value outside 1 to 6 throws
		 * IllegalArgumentException instead of returning null.
		 */
		public static AckMessageType valueOf(int value)
		{
			switch (value)
			{
				case 1:
					return ACK_QUERY;
				case 2:
					return ACK_UPDATE;
				case 3:
					return ACK_SHUTDOWN;
				case 4:
					return ACK_NEWSESSION;
				case 5:
					return ACK_CONNEC;
				case 6:
					return ACK_QUERY_EXT;
				default:
					throw new IllegalArgumentException("Invalid AckMessageType. Value is "+value);
			}
		}		
	}
	
	static final int SERVER_MSG_PADDING_LENGTH=32;
	
	static final int SERVER_MSG_DATA_LENGTH=512;

	static final int SERVER_MSG_HEADER_LENGTH=60;
	
	/**
	 * 60 + 32 + 512 = 604 bytes, the size of every ServerMessage buffer.
	 */
	static final int SERVER_MSG_LENGTH=SERVER_MSG_HEADER_LENGTH+SERVER_MSG_PADDING_LENGTH+SERVER_MSG_DATA_LENGTH;
	
	/**
	 * 4 header + 4 type + 4 stamp + 16 session = 28 bytes.
	 */
	public static final int CLIENT_MSG_LENGTH=28;
	
	public TQProtocol ()
	{
		super();
	}
	
	/**
	 * Session id starts at offset 44: 5 record header + 4 handshake header + 2 version + 32 random
	 * + 1 length byte.
	 */
	private static byte[] TIMEQUERY_FIXHEADER_V3 = new byte[]
	{
		22,	// handshake record
    3, 1, // TLS 1.0
    0, 77,	// record len
    1,	// ClientHello
    0, 0, 73, // length of ClientHello
    3, 1, // version
    70, -125, 116, 36, // random_time
    1, 67, 22, 41, 31, -107, 62, -55, 99, -71, -4, -74, 22, 0, -86, 32, 21, -21, 117, 7, 89, 64, -117, -115, 12, -31, 96, 51, // random_data
    32, // length of session id
    // session id, overwritten by fetchHandshakeReqV3
    -79, 101, -10, 127, 90, 109, 44, 84, -46, 113, 105, -105, 114, 88, 101, -61, 64, -102, -118, 15, -51, -127, -40, 46, -37, 123, -113, -9, 27, -63, -128, -58,
    0, 2, // length of cipher suites
    0, 57, // cipher suite 0x0039
    1, // length of compression methods
    0 // no compression
	}; 
	
	/**
	 * Returns the shared static array itself, so writing to it changes every later result.
	 */
	public static byte[] fetchServerFixHeaderV3()
	{
		return SERVER_FIXHEADER_V3;
	}
	
	private static byte[] SERVER_FIXHEADER_V3 = new byte[]
	{
		22,	// handshake record
    3, 1, // version number
    0, 74,	// record len
    2,	// ServerHello
    0, 0, 70, // length of ServerHello 
    3, 1, // version
    69, 51, 63, -42, // random_time
    9, -39, -2, -41, 11, -94, -99, 17, 103, -58, 104, 23, -44, 3, -59, -105, 26, -60, 109, 44, 108, 112, 89, 23, 42, 114, 82, -38, // random data
    32, // length of session id
    -79, 101, -10, 127, 90, 109, 44, 84, -46, 113, 105, -105, 114, 88, 101, -61, 64, -102, -118, 15, -51, -127, -40, 46, -37, 123, -113, -9, 27, -63, -128, -58, // session id
    0, 4, // cipher suite 0x0004
    0, // no compression
    20, 3, 1, 0, 1, 1, // ChangeCipherSpec
    22, 3, 1, 0, 32, // handshake record, len 32
    -115, -122, 76, -48, 73, -7, -122, 56, -19, 51, -64, 58, -81, 80, -79, -61, 30, 15, 59, 61, -56, -29, 61, 36, -20, 103, -57, -73, -73, 102, -32, 127
	};
	
	public static byte[] fetchClientAckV3()
	{
		return CLIENT_ACK_V3;
	}
	
	private static byte[] CLIENT_ACK_V3 = new byte[]
	{
		20,	// ChangeCipherSpec
    3, 1, // version number
    0, 1,	// len 
    1,	// change cipher spec message
    22, // handshake record
    3, 1, // version number
    0, 32, // len
    43, -47, -33, 14, -30, 76, -38, 122, 54, 14, -34, 36, -127, -71, 121, 50, 103, -113, -14, -120, -116, -17, -93, 126, 80, 28, 9, 107, 9, -100, 90, 13
	};
	
	/**
	 * Overwrites the shared template in place and returns it, so concurrent or repeated callers
	 * share one buffer. Data should be at most 32 bytes to stay inside the session id. Past 38
	 * bytes the copy throws, because the array is 82 bytes long.
	 */
	public static byte[] fetchHandshakeReqV3(byte[] data)
	{
		System.arraycopy(data, 0, TIMEQUERY_FIXHEADER_V3, 44, data.length);
		return TIMEQUERY_FIXHEADER_V3;
	}
}
