/*
 * Stand-in for the network diagnosis engine of the native library libhttps (DiagnoseManager's
 * natives). stubs/native/https/diagnose.c hands startNative and cancelNative to the static methods
 * of the same name here. A run reads the config {lang, diagnose_mode, input_url}, runs on its own
 * thread the modules whose DiagnoseType bits are set, in this order:
 *   0x01 network_env     the connected networks (DiagnoseManager.getNetworkInfo())
 *   0x02 network_access  the address's host resolves and its port takes a TCP connection
 *   0x04 vpn_access      the VPN service at the address answers an HTTP request
 *   0x08 tunnel          the VPN status (VpnServiceManager.getVpnStatus()) is CONNECTED
 *   0x10 resource        the VPN holds L3VPN resources (IPRcManager.getL3vpnResources())
 * and reports through the manager's dispatchDiagnoseStartCallback (the config with "modules" and
 * "start_time"), dispatchDiagnoseModuleResultCallback (module name, {module, result: 0 passed or 1
 * failed, detail, cost in ms}) and dispatchDiagnoseFinishedCallback (the start info with
 * "end_time", "result" and "results" by module), as the library's own thread would. cancelNative
 * closes the connection under way and the run reports nothing more.
 */
package com.garsadex.natives;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public final class Diagnose {
	private static final String[] MODULES = {"network_env", "network_access", "vpn_access", "tunnel", "resource"};
	private static final int TIMEOUT = 5000;
	private static Run current;

	private Diagnose() {
	}

	/** False for a config without modules, or while an earlier run goes on uncancelled. */
	public static synchronized boolean startNative(Object manager, String info) {
		if (current != null && current.isAlive() && !current.cancelled) {
			return false;
		}
		try {
			JSONObject config = new JSONObject(AuthForward.str(info));
			if ((config.optInt("diagnose_mode") & 0x1F) == 0) {
				return false;
			}
			current = new Run(manager, config);
		} catch (JSONException e) {
			return false;
		}
		current.start();
		return true;
	}

	public static synchronized void cancelNative() {
		if (current != null) {
			current.cancelled = true;
			current.close();
		}
	}

	private static final class Run extends Thread {
		private final Object manager;
		private final JSONObject config;
		private volatile boolean cancelled;
		private volatile Closeable open;

		Run(Object manager, JSONObject config) {
			super("diagnose");
			setDaemon(true);
			this.manager = manager;
			this.config = config;
		}

		@Override
		public void run() {
			try {
				int mode = config.optInt("diagnose_mode");
				JSONObject task = new JSONObject(config.toString());
				JSONArray names = new JSONArray();
				for (int i = 0; i < MODULES.length; i++) {
					if ((mode & 1 << i) != 0) {
						names.put(MODULES[i]);
					}
				}
				task.put("modules", names).put("start_time", System.currentTimeMillis());
				dispatch("dispatchDiagnoseStartCallback", task.toString());
				JSONObject results = new JSONObject();
				int failed = 0;
				for (int i = 0; i < MODULES.length; i++) {
					if ((mode & 1 << i) == 0) {
						continue;
					}
					long begin = System.currentTimeMillis();
					JSONObject detail = new JSONObject();
					boolean passed;
					try {
						passed = module(i, detail);
					} catch (Exception e) {
						passed = false;
						detail.put("error", e.toString());
					}
					failed += passed ? 0 : 1;
					JSONObject result = new JSONObject().put("module", MODULES[i]).put("result", passed ? 0 : 1)
							.put("detail", detail).put("cost", System.currentTimeMillis() - begin);
					results.put(MODULES[i], result);
					dispatch("dispatchDiagnoseModuleResultCallback", MODULES[i], result.toString());
				}
				task.put("end_time", System.currentTimeMillis()).put("result", failed == 0 ? 0 : 1).put("results", results);
				dispatch("dispatchDiagnoseFinishedCallback", task.toString());
			} catch (Exception e) {
				System.err.println("diagnose: run ended: " + e);
			}
		}

		private boolean module(int index, JSONObject detail) throws Exception {
			switch (index) {
			case 0:
				JSONArray networks = new JSONArray((String) call(manager.getClass(), null, "getNetworkInfo"));
				detail.put("networks", networks);
				return networks.length() > 0;
			case 1:
			case 2:
				URL url = address();
				if (url == null) {
					detail.put("error", "no address");
					return false;
				}
				return index == 1 ? connect(url, detail) : request(url, detail);
			case 3:
				Object status = call(type("com.garsadex.ssl.l3vpn.service.VpnServiceManager"), "getVpnStatus");
				detail.put("status", status == null ? "" : ((Enum<?>) status).name());
				return status != null && "VPN_STATUS_CONNECTED".equals(((Enum<?>) status).name());
			default:
				List<?> resources = (List<?>) call(type("com.garsadex.ssl.l3vpn.service.IPRcManager"), "getL3vpnResources");
				detail.put("count", resources == null ? 0 : resources.size());
				return resources != null && !resources.isEmpty();
			}
		}

		// The address as LoginActivity reads it: a URL, or a host[:port] taken as http://.
		private URL address() {
			String address = config.optString("input_url").trim();
			if (address.isEmpty() || "null".equals(address)) {
				return null;
			}
			try {
				return new URL(address.contains("://") ? address : "http://" + address);
			} catch (IOException e) {
				return null;
			}
		}

		private boolean connect(URL url, JSONObject detail) throws Exception {
			int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
			detail.put("host", url.getHost()).put("port", port);
			InetAddress ip = InetAddress.getByName(url.getHost());
			detail.put("ip", ip.getHostAddress());
			Socket socket = new Socket();
			open = socket;
			try {
				socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
			} finally {
				socket.close();
			}
			return !cancelled;
		}

		private boolean request(URL url, JSONObject detail) throws Exception {
			detail.put("url", url.toString());
			final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			open = new Closeable() {
				public void close() {
					connection.disconnect();
				}
			};
			try {
				int code = connection.getResponseCode();
				detail.put("http_code", code);
				return code > 0 && !cancelled;
			} finally {
				connection.disconnect();
			}
		}

		void close() {
			Closeable c = open;
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		// DiagnoseManager's private dispatch methods, as the library calls them; none after a cancel.
		private void dispatch(String name, String... args) throws Exception {
			if (cancelled) {
				return;
			}
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			Method m = manager.getClass().getDeclaredMethod(name, types);
			m.setAccessible(true);
			m.invoke(manager, (Object[]) args);
		}
	}

	private static Class<?> type(String name) throws ClassNotFoundException {
		return Class.forName(name, true, Diagnose.class.getClassLoader());
	}

	// A public no-argument method of the type's singleton (getInstance()).
	private static Object call(Class<?> type, String name) throws Exception {
		return call(type, type.getMethod("getInstance").invoke(null), name);
	}

	// A public no-argument method; a static one when target is null.
	private static Object call(Class<?> type, Object target, String name) throws Exception {
		return type.getMethod(name).invoke(target);
	}
}
