package com.garsadex.ssl.service.timeqry;

import java.io.UnsupportedEncodingException;

/**
 * Fixed 604-byte reply. The caller fills the array returned by toArray, and the getters read fixed
 * offsets from it.
 */
public class ServerMessage
{
	private byte msg[]=null;

	public ServerMessage()
	{
		msg=new byte[TQProtocol.SERVER_MSG_LENGTH];
	}
	
	// Header
	public boolean checkHead()
	{
		// The reply counts only if it starts with "ACKQ".
		return (msg[0]=='A' && msg[1]=='C' && msg[2]=='K' && msg[3]=='Q');
	}
	
	public int getType()
	{
		return FormatTransfer.hBytesToInt(msg, 4, 4);
	}
	
	public int getSendStamp()
	{
		return FormatTransfer.hBytesToInt(msg, 8, 4);	
	}
	public int getAckTimeout()
	{
		return FormatTransfer.hBytesToInt(msg, 12, 4);	
	}
	public String getSession()
	{
		// Decoded with the platform default charset.
		return new String(msg,16,16);
	}
	
	public int getRtUpFlux()
	{
		return FormatTransfer.hBytesToInt(msg, 32, 4);
	}
	
	public int getRtDownFlux()
	{
		return FormatTransfer.hBytesToInt(msg, 36, 4);	
	}
	
	public long getTotalUpFlux()
	{
		return FormatTransfer.hBytesToLong(msg, 40, 8);		
	}
	
	public long getTotalDownFlux()
	{
		return FormatTransfer.hBytesToLong(msg, 48, 8);		
	}
	
	public int getBroadcaseMsgLength()
	{
		int i=FormatTransfer.hBytesToInt(msg, 56, 4);
		// 604 - 60 = 544, so a text starting at offset 60 ends no later than byte 604.
		int max=TQProtocol.SERVER_MSG_LENGTH-TQProtocol.SERVER_MSG_HEADER_LENGTH;
		// A negative length is treated as no text.
		if(i<0)
		{
			return 0;
		}
		return i>max?max:i;
	}
	
	public String getBroadcastMsg()
	{
		String s=null;
		try
		{
			// Every Java platform must support UTF-8, so the catch is not expected to run and the
			// result is not expected to be null.
			s=new String(msg,60,getBroadcaseMsgLength(),"utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return s;
	}
	
	public byte[] toArray()
	{
		return msg;
	}
}
