/*
 * Part of the native stand-ins: the answer to the tunnel probe (MiniTunnelOperate), given by the
 * L3VPN proxy (SvpnService) and by the SDK core (SdkCore), each on a UDP port of this machine that
 * it names in the system property miniconnect.tunnel.
 */
package com.garsadex.natives;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

final class TunnelProbe {
	private TunnelProbe() {
	}

	/** A loopback UDP port whose probes a daemon thread answers online while online says so. */
	static DatagramSocket open(String thread, final BooleanSupplier online) throws IOException {
		final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread responder = new Thread(new Runnable() {
			public void run() {
				answer(socket, online);
			}
		}, thread);
		responder.setDaemon(true);
		responder.start();
		return socket;
	}

	// A probe is "SFL3VPN\0", command, flags, data; the answer is "SFL3VPN\0", command, 1 online | 2 offline.
	private static void answer(DatagramSocket socket, BooleanSupplier online) {
		byte[] buf = new byte[1024];
		while (true) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				ByteBuffer ack = ByteBuffer.allocate(16).put(buf, 0, 8).putInt(ByteBuffer.wrap(buf).getInt(8));
				ack.putInt(online.getAsBoolean() ? 1 : 2);
				socket.send(new DatagramPacket(ack.array(), 16, in.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}
}
