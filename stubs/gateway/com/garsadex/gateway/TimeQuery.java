/*
 * Stand-in for the gateway's time-query service (see Gateway.java): the TCP side of TimeQryService.
 * Handshake: the client's 82-byte ClientHello carries the twfid at offset 44; the answer is a
 * 122-byte ServerHello, ChangeCipherSpec and Finished; then the client's 43-byte ack. After that,
 * each 28-byte client message ("TIMQ", type, stamp, 16-byte session; integers big-endian) gets a
 * 60-byte "ACKQ" header (type, stamp, ack timeout in seconds, session, flux counters, body length)
 * and a UTF-8 body. CONN (4) -> CONNEC (5); UPDATE (1) -> UPDATE (2); QRY (3) -> QUERY (1) with
 * the policy's sessionTimeout, or SHUTDOWN (3) once the session is gone or ordered off, or
 * NEWSESSION (4) carrying the new twfid after Gateway.renew(). QUIT (2) ends the connection.
 */
package com.garsadex.gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

class TimeQuery implements Runnable {
	private final Gateway gateway;
	private final Socket socket;
	private final DataInputStream in;

	TimeQuery(Gateway gateway, Socket socket, InputStream in) {
		this.gateway = gateway;
		this.socket = socket;
		this.in = new DataInputStream(in);
	}

	public void run() {
		try {
			byte[] hello = new byte[82];
			in.readFully(hello);
			String twfid = new String(hello, 44, 16, "ISO-8859-1");
			OutputStream out = socket.getOutputStream();
			out.write(serverHello(hello));
			out.flush();
			in.readFully(new byte[43]);
			gateway.log("time query connected for %s", twfid);
			byte[] msg = new byte[28];
			while (true) {
				in.readFully(msg);
				ByteBuffer b = ByteBuffer.wrap(msg);
				if (b.getInt(0) != 0x54494d51) { // "TIMQ"
					break;
				}
				int type = b.getInt(4), stamp = b.getInt(8);
				String session = new String(msg, 12, 16, "ISO-8859-1");
				if (type == 2) {
					break;
				}
				int ack = answer(type, session);
				Gateway.Session s = gateway.sessions.get(session);
				String sent = ack == 4 ? s.renewTo : session;
				int timeout = Gateway.num(gateway.policy().get("sessionTimeout"), 600);
				out.write(ack(ack, stamp, timeout, sent, ack == 3 ? "shutdown" : ""));
				out.flush();
				if (ack == 3) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		Gateway.closeQuietly(socket);
	}

	private int answer(int type, String session) {
		Gateway.Session s = gateway.sessions.get(session);
		if (s == null || !s.online() || s.shutdown) {
			if (s != null) {
				gateway.sessions.remove(session);
			}
			gateway.log("time query %d for %s: shutdown", type, session);
			return 3;
		}
		if (type == 4) {
			return 5;
		}
		if (type == 1) {
			return 2;
		}
		if (s.renewTo != null) {
			gateway.log("time query for %s: new session %s", session, s.renewTo);
			return 4;
		}
		return 1;
	}

	private static byte[] ack(int type, int stamp, int timeout, String session, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		ByteBuffer b = ByteBuffer.allocate(60 + body.length);
		b.put("ACKQ".getBytes("US-ASCII")).putInt(type).putInt(stamp).putInt(timeout);
		b.put(session.getBytes("ISO-8859-1"), 0, 16);
		b.putInt(0).putInt(0).putLong(0).putLong(0).putInt(body.length).put(body);
		return b.array();
	}

	// ServerHello (79 bytes, echoing the session id), ChangeCipherSpec (6), Finished (37).
	private static byte[] serverHello(byte[] clientHello) {
		ByteBuffer b = ByteBuffer.allocate(122);
		b.put(new byte[] {22, 3, 1, 0, 74, 2, 0, 0, 70, 3, 1});
		b.put(new byte[32]).put((byte) 32).put(clientHello, 44, 32).put(new byte[] {0, 4, 0});
		b.put(new byte[] {20, 3, 1, 0, 1, 1, 22, 3, 1, 0, 32});
		return b.array();
	}
}
