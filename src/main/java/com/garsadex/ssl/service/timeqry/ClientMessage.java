package com.garsadex.ssl.service.timeqry;

/**
 * Fixed 28-byte request: the 4-byte header "TIMQ", then type at offset 4, send stamp at 8 and
 * session at 12 to 27.
 */
public class ClientMessage
{
	private byte msg[]=null;
	
	// Length: (4+4+4+16)=28 bytes
	public ClientMessage()
	{
		msg=new byte[TQProtocol.CLIENT_MSG_LENGTH];
		// Header
		msg[0]=(byte)'T';
		msg[1]=(byte)'I';
		msg[2]=(byte)'M';
		msg[3]=(byte)'Q';
	}

	/**
	 * Writes into the one buffer and returns it, so each call overwrites the last. A session
	 * shorter than 16 bytes leaves the earlier session's trailing bytes in place.
	 */
	public byte[] pack(int intType, int intSendStamp,byte[] bSession)
	{
		// Body
		// Type
		byte[] b=FormatTransfer.toHH(intType);
		System.arraycopy(b, 0, msg, 4, b.length);
		// Send stamp
		b=FormatTransfer.toHH(intSendStamp);
		System.arraycopy(b, 0, msg, 8, b.length);
		// Session
		System.arraycopy(bSession, 0, msg, 12, bSession.length>16?16:bSession.length);
		return msg;		
	}
	
	public byte[] toArray()
	{
		return msg;
	}
}
