/*
 * Stand-in for the native library libsvpnservice (the L3VPN proxy behind VpnServiceManager).
 * stubs/native/svpnservice hands each native call to the static method of the same name here. It
 * keeps the proxy state (runtime info, login state, resource list, tunnel fd); starting the proxy
 * asks the gateway named in the runtime info (Host:, Port:) for the session's virtual IP, opens
 * the tunnel with it through VpnServiceManager.openTunnel and reports the status events through
 * dispatchVpnStatusChangedEvent, as the library's proxy thread would. Packets are the TUN
 * device's: none are carried here, but for the tunnel probe: the tunnel routes the probe address
 * (MiniSDKConst's fixed IP) to the proxy, which answers online while the tunnel is up. Here the
 * proxy listens on a UDP port of this machine (TunnelProbe) from the library's load and names it in
 * the system property miniconnect.tunnel, which ServerConfig.tunnelAddress reads.
 */
package com.garsadex.natives;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

public final class SvpnService {
	private static final String MANAGER = "com.garsadex.ssl.l3vpn.service.VpnServiceManager";
	private static final String STATUS = "com.garsadex.ssl.l3vpn.service.VpnStatus";
	private static final String STATE = "com.garsadex.ssl.l3vpn.service.LoginState";
	private static volatile String runtime = "", vip;
	private static volatile int loginState, fd = -1;
	private static volatile boolean running;
	private static volatile List<?> rclist;

	static {
		try {
			DatagramSocket probe = TunnelProbe.open("svpnservice-probe", new BooleanSupplier() {
				public boolean getAsBoolean() {
					return running && fd >= 0;
				}
			});
			System.setProperty("miniconnect.tunnel", "127.0.0.1:" + probe.getLocalPort());
		} catch (IOException e) {
			System.err.println("svpnservice: no tunnel probe: " + e);
		}
	}

	private SvpnService() {
	}

	/** Starts the proxy thread: virtual IP, tunnel, then CONNECTED (or DISCONNECTED 31). */
	public static boolean nativeStartProxy(int mode, int state, String runtimeInfo, String filesDir) {
		runtime = AuthForward.str(runtimeInfo);
		loginState = state;
		if (field("Host").isEmpty()) {
			return false;
		}
		running = true;
		Thread proxy = new Thread(new Runnable() {
			public void run() {
				status("VPN_STATUS_INIT", 0);
				openTunnel();
			}
		}, "svpnservice");
		proxy.setDaemon(true);
		proxy.start();
		return true;
	}

	public static void nativeStopProxy() {
		running = false;
		fd = -1;
		vip = null;
	}

	public static int nativeRestartTun() {
		if (!running) {
			return -1;
		}
		openTunnel();
		return fd >= 0 ? 0 : -1;
	}

	/** A LoginState value: online reports CONNECTED again once the tunnel is up, offline RECONNECTING. */
	public static void nativeUpdateState(int state) {
		loginState = state;
		if (running && fd >= 0) {
			boolean online = Integer.valueOf(state).equals(enumValue(STATE, "LOGIN_STATE_ONLINE"));
			status(online ? "VPN_STATUS_CONNECTED" : "VPN_STATUS_RECONNECTING", 0);
		}
	}

	public static void nativeUpdateRuntimeInfo(String info) {
		runtime = AuthForward.str(info);
	}

	public static int nativeSetRunTimeInfo(String key, String value) {
		runtime = runtime + "\r\n" + key + ":" + value;
		return 0;
	}

	public static void nativeUpdateRclist(List<?> list, String lanIp) {
		rclist = list;
	}

	public static void nativeNetworkChanged(boolean connected) {
		if (running && fd >= 0) {
			status(connected ? "VPN_STATUS_CONNECTED" : "VPN_STATUS_RECONNECTING", 0);
		}
	}

	private static void openTunnel() {
		try {
			Object manager = Class.forName(MANAGER, true, SvpnService.class.getClassLoader()).getMethod("getInstance").invoke(null);
			if (vip == null) {
				vip = virtualIp(String.valueOf(call(manager, "getSession")));
			}
			fd = (Integer) call(manager, "openTunnel", vip);
		} catch (Exception e) {
			System.err.println("svpnservice: no tunnel: " + e);
			fd = -1;
		}
		if (running) {
			status(fd >= 0 ? "VPN_STATUS_CONNECTED" : "VPN_STATUS_DISCONNECTED", fd >= 0 ? 0 : 31);
		}
	}

	private static String virtualIp(String session) throws IOException {
		URL url = new URL("http://" + field("Host") + ":" + field("Port") + "/por/l3vpn.csp");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestProperty("Cookie", "TWFID=" + session + "; MOBILETWFID=" + session);
		InputStream in = c.getInputStream();
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
		in.close();
		if (!reply.startsWith("vip=")) {
			throw new IOException("no virtual IP: " + reply);
		}
		return reply.substring(4);
	}

	// A "Key:value" line of the runtime info.
	private static String field(String key) {
		for (String line : runtime.split("\r\n")) {
			if (line.startsWith(key + ":")) {
				return line.substring(key.length() + 1).trim();
			}
		}
		return "";
	}

	// The intValue() of an enum constant of the Java side, by name.
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object enumValue(String type, String name) {
		try {
			Class c = Class.forName(type, true, SvpnService.class.getClassLoader());
			return c.getMethod("intValue").invoke(Enum.valueOf(c, name));
		} catch (Exception e) {
			return null;
		}
	}

	private static void status(String name, int err) {
		try {
			Object value = enumValue(STATUS, name);
			Object manager = Class.forName(MANAGER, true, SvpnService.class.getClassLoader()).getMethod("getInstance").invoke(null);
			call(manager, "dispatchVpnStatusChangedEvent", value, err);
		} catch (Exception e) {
			System.err.println("svpnservice: status " + name + " not sent: " + e);
		}
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
