/*
 * Stand-in for the SDK core's native library libgarsadexsdk (the natives of SFSecuritySDK, its
 * entries, SFServerSelector, SFOnlineEntry, SFMultiProcessesEntry, ActivityLifeManager and
 * DownloadRequest). stubs/native/garsadexsdk hands each native call to the static method of the
 * same name here, with the calling object first. It speaks the SDP protocol (JSON over HTTP, the
 * endpoints of stubs/gateway/.../SdpEndpoints.java) to the server the app names, keeps each inner
 * SDK's session, auth and online state, tunnel and access rules, and a key-value store in the app's
 * files, and reports results through the private callbacks of the Java objects, from its worker
 * threads, as the library's own threads would. The gateway stand-in speaks plain HTTP, so an
 * https:// address is reached as http://. The tunnel routes the tunnel probe's address to the core,
 * which answers it as the L3VPN stand-in (SvpnService) does, through TunnelProbe: here, while a
 * tunnel is up, a UDP port of this machine is named in the system property miniconnect.tunnel (the
 * name before comes back when no tunnel is up).
 */
package com.garsadex.natives;

import com.garsadex.sdk.atrust.nativeFileDownload.DownloadParams;
import com.garsadex.sdk.atrust.nativeFileDownload.DownloadResponse;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFGetPswStrategyListener;
import com.garsadex.sdk.base.SFResetPasswordListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SdkCore {
	// auth states (SFAuthStatus order), online states (SFOnlineState), tunnel states (SFTunnelStatus)
	static final int AUTH_NONE = 0, AUTH_OK = 1, AUTH_LOGOUTING = 2, AUTH_LOGOUTED = 3;
	static final int TUNNEL_CONNECTING = 0, TUNNEL_CONNECTED = 1, TUNNEL_DISCONNECTED = 2;
	static final int TYPE_UNKNOWN = 0, TYPE_VPN = 1, TYPE_SDP = 2;
	static final int AUTH_TYPE_UNKNOWN = -1, AUTH_TYPE_RAND = 3;
	static final long ERR_CONNECT = 2001;
	private static final String KV_FILE = "garsadex_sdk.properties", KEY_FILE = "garsadex_sdk.key";

	private static final Map<Long, Core> cores = new ConcurrentHashMap<Long, Core>();
	private static final AtomicLong nextId = new AtomicLong(1);
	private static volatile Core current;
	private static final Map<Long, Download> downloads = new ConcurrentHashMap<Long, Download>();
	private static volatile boolean foreground = true;
	private static final String TUNNEL_PROPERTY = "miniconnect.tunnel";
	private static DatagramSocket probe;
	private static String priorTunnel;
	private static boolean probeNamed;

	/** One inner SDK: its server, session, states and store. */
	static final class Core {
		final long ptr;
		final String dataDir;
		final ExecutorService worker;
		Object sdk, authEntry, tunnelEntry, multiEntry;
		volatile String line = "", sid = "", deviceId = "", networkWhitelist = "";
		volatile int authStatus = AUTH_NONE, onlineState = 0, tunnelStatus = TUNNEL_DISCONNECTED, generation;
		volatile boolean autoOnline = true;
		volatile JSONArray resources = new JSONArray();
		final Map<String, String> options = new ConcurrentHashMap<String, String>();
		final Map<String, String> onlineInfo = new ConcurrentHashMap<String, String>();
		final Set<String> uploadAsks = ConcurrentHashMap.newKeySet();
		final Properties kv = new Properties();

		Core(long ptr, String dataDir) {
			this.ptr = ptr;
			this.dataDir = dataDir;
			this.worker = Executors.newSingleThreadExecutor(daemon("garsadexsdk-" + ptr));
			loadKv(this);
		}
	}

	private SdkCore() {
	}

	// ---- SFSecuritySDK ----

	public static long initNative(Object sdk, int sdkType, int flags, String dataDir) {
		Core c = new Core(nextId.getAndIncrement(), dataDir);
		c.sdk = sdk;
		cores.put(c.ptr, c);
		current = c;
		return c.ptr;
	}

	public static void unInitNative(Object sdk, long ptr) {
		Core c = cores.remove(ptr);
		if (c != null) {
			c.generation++;
			c.worker.shutdown();
		}
	}

	public static void setDeviceIdNative(Object sdk, long ptr, String deviceId) {
		core(ptr).deviceId = deviceId == null ? "" : deviceId;
	}

	/** Results of the auth or line selection under way are dropped. */
	public static void cancelNative(Object sdk, long ptr) {
		Core c = cores.get(ptr);
		if (c != null) {
			c.generation++;
		}
	}

	public static void logoutNative(Object sdk, long ptr) {
		final Core c = core(ptr);
		c.worker.execute(new Runnable() {
			public void run() {
				c.authStatus = AUTH_LOGOUTING;
				long code = 0;
				String msg = "";
				try {
					if (!c.sid.isEmpty()) {
						JSONObject r = post(c, c.line + "/sdp/logout", form());
						code = r.optLong("code");
						msg = r.optString("msg");
					}
				} catch (IOException e) {
					code = ERR_CONNECT;
					msg = e.getMessage();
				}
				endSession(c);
				broadcast(c, "logout", "");
				callback(c.sdk, "onLogout", code, msg);
			}
		});
	}

	public static void startSessionAuthNative(Object sdk, long ptr, final String url, final String session) {
		final Core c = core(ptr);
		final int gen = c.generation;
		c.worker.execute(new Runnable() {
			public void run() {
				c.line = base(url);
				authRequest(c, gen, 4, c.line + "/sdp/auth/session", form("sid", session, "hid", c.deviceId));
			}
		});
	}

	/** The ticket of the last login, kept in the store, logs in again at the same server. */
	public static boolean startAutoTicketNative(Object sdk, long ptr) {
		final Core c = core(ptr);
		final String ticket = c.kv.getProperty("sdp.ticket", ""), url = c.kv.getProperty("sdp.ticket.url", "");
		if (ticket.isEmpty() || url.isEmpty()) {
			return false;
		}
		final int gen = c.generation;
		c.worker.execute(new Runnable() {
			public void run() {
				c.line = url;
				authRequest(c, gen, 2048, url + "/sdp/auth/ticket", form("ticket", ticket, "hid", c.deviceId));
			}
		});
		return true;
	}

	public static String getSessionNative(Object sdk, long ptr) {
		Core c = core(ptr);
		return c.authStatus == AUTH_OK ? c.sid : "";
	}

	public static boolean allowResetPasswordNative(Object sdk, long ptr) {
		return core(ptr).authStatus == AUTH_OK;
	}

	public static void resetPasswordNative(Object sdk, long ptr, final String oldPassword, final String newPassword, final SFResetPasswordListener listener) {
		final Core c = core(ptr);
		c.worker.execute(new Runnable() {
			public void run() {
				try {
					JSONObject r = post(c, c.line + "/sdp/password", form("old_password", oldPassword, "new_password", newPassword));
					if (r.optLong("code") == 0 && listener != null) {
						listener.onPasswordChangedSuccess(SFAuthMode.LoginAuth);
					}
				} catch (IOException e) {
					System.err.println("garsadexsdk: password change failed: " + e);
				}
			}
		});
	}

	public static void getPswStrategyNative(Object sdk, long ptr, final SFGetPswStrategyListener listener) {
		final Core c = core(ptr);
		c.worker.execute(new Runnable() {
			public void run() {
				try {
					JSONObject r = get(c, c.line + "/sdp/password/strategy");
					listener.onGetPswStrategy(r.optString("strategy"), r.optString("message"));
				} catch (IOException e) {
					System.err.println("garsadexsdk: password strategy failed: " + e);
				}
			}
		});
	}

	public static void setOptionNative(Object sdk, long ptr, String key, String value) {
		core(ptr).options.put(key, value == null ? "" : value);
	}

	public static void setWhiteAppListNative(Object sdk, long ptr, String[] apps, String[] signatures) {
		core(ptr).options.put("white_apps", apps == null ? "" : String.join(";", apps));
	}

	/** Addresses (host or host:port, separated by ';' or ',') the tunnel's access rules always let through. */
	public static boolean setNetworkWhitelistNative(Object sdk, long ptr, String whitelist) {
		core(ptr).networkWhitelist = whitelist == null ? "" : whitelist;
		return true;
	}

	public static String getValueForKeyNative(Object sdk, long ptr, String key) {
		return core(ptr).kv.getProperty(key, "");
	}

	public static void setValueForKeyNative(Object sdk, long ptr, String key, String value) {
		Core c = core(ptr);
		c.kv.setProperty(key, value == null ? "" : value);
		saveKv(c);
	}

	public static boolean needProcessNative(Object sdk, long ptr, String rand) {
		return core(ptr).uploadAsks.contains(rand);
	}

	/** Sends the zipped logs the server asked for, with start, progress and end events. */
	public static void uploadLogNative(Object sdk, long ptr, final String logKey, final String zipPath) {
		final Core c = core(ptr);
		c.worker.execute(new Runnable() {
			public void run() {
				callback(c.sdk, "onUploadLogEvent", 1, logKey, 0, 0, "", "");
				try {
					byte[] data = readFile(new File(zipPath));
					HttpURLConnection h = open(c, c.line + "/sdp/log/upload?key=" + URLEncoder.encode(logKey, "UTF-8"));
					h.setDoOutput(true);
					h.setFixedLengthStreamingMode(data.length);
					h.setRequestProperty("Content-Type", "application/zip");
					OutputStream out = h.getOutputStream();
					int chunk = Math.max(1, data.length / 4);
					for (int off = 0; off < data.length; off += chunk) {
						int n = Math.min(chunk, data.length - off);
						out.write(data, off, n);
						callback(c.sdk, "onUploadLogEvent", 2, logKey, off + n, data.length, "", "");
					}
					out.close();
					JSONObject r = reply(h);
					if (r.optLong("code") == 0) {
						c.uploadAsks.remove(logKey);
						callback(c.sdk, "onUploadLogEvent", 3, logKey, 0, 0, "", "");
					} else {
						callback(c.sdk, "onUploadLogEvent", 4, logKey, (int) r.optLong("code"), 0, r.optString("msg"), "");
					}
				} catch (IOException e) {
					callback(c.sdk, "onUploadLogEvent", 4, logKey, (int) ERR_CONNECT, 0, String.valueOf(e.getMessage()), "");
				}
			}
		});
	}

	public static void refuseUploadLogNative(Object sdk, long ptr, final String logKey) {
		final Core c = core(ptr);
		c.uploadAsks.remove(logKey);
		c.worker.execute(new Runnable() {
			public void run() {
				try {
					post(c, c.line + "/sdp/log/refuse", form("key", logKey));
				} catch (IOException e) {
					System.err.println("garsadexsdk: refusing the log upload failed: " + e);
				}
			}
		});
	}

	// ---- SFAuthEntry ----

	/** Auth by type (posted to /sdp/auth/primary) or by a login path of the server. */
	public static void startPrimaryAuthNative(Object entry, long ptr, final String url, final int authType, final String authPath,
			final Map<String, String> params, final int authMode) {
		final Core c = core(ptr);
		c.authEntry = entry;
		final int gen = ++c.generation;
		c.worker.execute(new Runnable() {
			public void run() {
				c.line = base(url);
				Map<String, String> fields = new HashMap<String, String>(params);
				fields.put("hid", c.deviceId);
				fields.put("auth_mode", String.valueOf(authMode));
				if (authPath == null) {
					fields.put("auth_type", String.valueOf(authType));
				}
				authRequest(c, gen, authType, c.line + (authPath == null ? "/sdp/auth/primary" : authPath), form(fields));
			}
		});
	}

	public static void doSecondaryAuthNative(Object entry, long ptr, final int authType, final Map<String, String> params) {
		final Core c = core(ptr);
		final int gen = c.generation;
		c.worker.execute(new Runnable() {
			public void run() {
				Map<String, String> fields = new HashMap<String, String>(params);
				fields.put("auth_type", String.valueOf(authType));
				authRequest(c, gen, authType, c.line + "/sdp/auth/secondary", form(fields));
			}
		});
	}

	public static void reGetRandCodeNative(final Object entry, long ptr) {
		final Core c = core(ptr);
		c.worker.execute(new Runnable() {
			public void run() {
				try {
					JSONObject r = get(c, c.line + "/sdp/auth/rand_code");
					callback(entry, "onRegetRandCode", r.optLong("code"), r.optString("msg"), image(r));
				} catch (IOException e) {
					callback(entry, "onRegetRandCode", ERR_CONNECT, String.valueOf(e.getMessage()), null);
				}
			}
		});
	}

	public static int getAuthStatusNative(Object entry, long ptr) {
		return core(ptr).authStatus;
	}

	// ---- SFLineEntry ----

	/** Of the server's lines, the first whose probe answers is selected. */
	public static void startSelectLineNative(Object entry, long ptr, final String url) {
		final Core c = core(ptr);
		final int gen = ++c.generation;
		c.worker.execute(new Runnable() {
			public void run() {
				String selected = null;
				long code = ERR_CONNECT;
				String msg = "no line of " + url + " answers";
				try {
					JSONArray lines = get(c, base(url) + "/sdp/lines").getJSONArray("lines");
					for (int i = 0; i < lines.length() && selected == null; i++) {
						if (probe(lines.getString(i) + "/com/line.gif")) {
							selected = lines.getString(i);
						}
					}
				} catch (IOException | JSONException e) {
					msg = String.valueOf(e.getMessage());
				}
				if (gen == c.generation) {
					callback(c.sdk, "onLineResult", selected == null ? code : 0L, selected == null ? msg : "", selected);
				}
			}
		});
	}

	// ---- SFServerSelector ----

	/** Asks the server which kind it is; a server that answers HTTP but not the question is a VPN gateway. */
	public static void probeNative(Object selector, String url, int timeoutSeconds) {
		int type = TYPE_UNKNOWN;
		long code = 0;
		String msg = "";
		try {
			HttpURLConnection h = (HttpURLConnection) new URL(base(url) + "/sdp/server_type").openConnection();
			h.setConnectTimeout(timeoutSeconds * 1000);
			h.setReadTimeout(timeoutSeconds * 1000);
			if (h.getResponseCode() == 404) {
				type = TYPE_VPN;
			} else {
				type = "sdp".equals(reply(h).optString("type")) ? TYPE_SDP : TYPE_VPN;
			}
		} catch (IOException e) {
			code = ERR_CONNECT;
			msg = "server " + url + " can't be reached: " + e.getMessage();
		}
		callback(selector, "onProbeResult", code, msg, type, url);
	}

	// ---- SFTunnelEntry ----

	public static void startTunnelNative(final Object entry, long ptr) {
		final Core c = core(ptr);
		c.tunnelEntry = entry;
		c.worker.execute(new Runnable() {
			public void run() {
				tunnelStatus(c, TUNNEL_CONNECTING);
				try {
					JSONObject r = post(c, c.line + "/sdp/tunnel/start", form());
					if (r.optLong("code") == 0) {
						c.resources = r.optJSONArray("resources") == null ? new JSONArray() : r.optJSONArray("resources");
						c.onlineInfo.put("tunnel.vip", r.optString("vip"));
						tunnelStatus(c, TUNNEL_CONNECTED);
					} else {
						tunnelStatus(c, TUNNEL_DISCONNECTED);
					}
					callback(entry, "onTunnelControlFinish", true, r.optLong("code"), r.optString("msg"));
				} catch (IOException e) {
					tunnelStatus(c, TUNNEL_DISCONNECTED);
					callback(entry, "onTunnelControlFinish", true, ERR_CONNECT, String.valueOf(e.getMessage()));
				}
			}
		});
	}

	public static void stopTunnelNative(final Object entry, long ptr) {
		final Core c = core(ptr);
		c.tunnelEntry = entry;
		c.worker.execute(new Runnable() {
			public void run() {
				long code = 0;
				String msg = "";
				try {
					JSONObject r = post(c, c.line + "/sdp/tunnel/stop", form());
					code = r.optLong("code");
					msg = r.optString("msg");
				} catch (IOException e) {
					code = ERR_CONNECT;
					msg = String.valueOf(e.getMessage());
				}
				closeTunnel(c);
				callback(entry, "onTunnelControlFinish", false, code, msg);
			}
		});
	}

	// ---- SFOnlineEntry ----

	public static void changeOnlineStateNative(Object entry, long ptr, final int state) {
		final Core c = core(ptr);
		c.worker.execute(new Runnable() {
			public void run() {
				try {
					JSONObject r = post(c, c.line + (state == 1 ? "/sdp/online" : "/sdp/offline"), form());
					if (r.optLong("code") == 0) {
						setOnline(c, state);
					}
				} catch (IOException e) {
					System.err.println("garsadexsdk: online state change failed: " + e);
				}
			}
		});
	}

	/** Another process of the app went online: its session, shared in the store, is taken over. */
	public static void changeOnlineStateWithoutRequestNative(Object entry, long ptr, int state) {
		Core c = core(ptr);
		if (state == 1) {
			loadKv(c);
			String sid = c.kv.getProperty("sdp.sid", "");
			if (sid.isEmpty()) {
				return;
			}
			c.sid = sid;
			c.line = c.kv.getProperty("sdp.line", c.line);
			c.authStatus = AUTH_OK;
		}
		setOnline(c, state);
	}

	public static int queryStateNative(Object entry, long ptr) {
		return core(ptr).onlineState;
	}

	public static void setAutoOnlineEnableNative(Object entry, long ptr, boolean enable) {
		core(ptr).autoOnline = enable;
	}

	public static Map<String, String> getOnlineInfoNative(Object entry, long ptr) {
		return new HashMap<String, String>(core(ptr).onlineInfo);
	}

	// ---- SFMultiProcessesEntry ----

	public static void initNative(Object entry, long ptr) {
		core(ptr).multiEntry = entry;
	}

	/** A nonce and its HMAC under this app's key (a file in its data, shared by its processes only). */
	public static String getBroadcastEncodeFlag(Object entry, long ptr) {
		byte[] nonce = new byte[8];
		new SecureRandom().nextBytes(nonce);
		String n = hex(nonce);
		return n + "." + mac(core(ptr), n);
	}

	public static boolean isBroadcastFlag(Object entry, long ptr, String flag) {
		int dot = flag.indexOf('.');
		return dot > 0 && flag.substring(dot + 1).equals(mac(core(ptr), flag.substring(0, dot)));
	}

	/** Topics from the other processes: "logout" ends this process's session too. */
	public static void doMultiProcessesActionNative(Object entry, long ptr, String topic, String content) {
		final Core c = core(ptr);
		if ("logout".equals(topic) && c.authStatus == AUTH_OK) {
			c.worker.execute(new Runnable() {
				public void run() {
					endSession(c);
					callback(c.sdk, "onLogout", 0L, "");
				}
			});
		}
	}

	// ---- ActivityLifeManager ----

	public static void becomeFront(Object cls) {
		foreground = true;
	}

	public static void willBecomeBack(Object cls) {
	}

	public static void becomeBack(Object cls) {
		foreground = false;
	}

	/** Back in the foreground: the online session is checked with the server, which may have ended it meanwhile. */
	public static void didBecomeFront(Object cls) {
		final Core c = current;
		if (c == null || c.onlineState != 1) {
			return;
		}
		c.worker.execute(new Runnable() {
			public void run() {
				try {
					JSONObject r = get(c, c.line + "/sdp/online_state");
					if (!r.optBoolean("online")) {
						endSession(c);
						callback(c.sdk, "onLogout", r.optLong("code"), r.optString("msg"));
					}
				} catch (IOException e) {
					System.err.println("garsadexsdk: online check failed: " + e);
				}
			}
		});
	}

	// ---- DownloadRequest ----

	static final class Download {
		volatile boolean cancelled;
	}

	/**
	 * Fetches params' URL into its file on a thread of its own. While a tunnel is up, its access
	 * rules apply: a refused address fails the download and shows the net-rule toast.
	 */
	public static long download(final Object request, final DownloadParams params, final Object resCallback, final Object progressCallback) {
		final long id = nextId.getAndIncrement();
		final Download d = new Download();
		downloads.put(id, d);
		Thread t = new Thread(new Runnable() {
			public void run() {
				DownloadResponse response = fetchTo(d, params, request.getClass(), progressCallback);
				if (!d.cancelled) {
					staticCallback(request.getClass(), "SdpDownloadFileProxyCallback", response, resCallback);
				}
			}
		}, "garsadexsdk-download-" + id);
		t.setDaemon(true);
		t.start();
		return id;
	}

	public static void cancel(Object request, long ptr) {
		Download d = downloads.get(ptr);
		if (d != null) {
			d.cancelled = true;
		}
	}

	public static void destroy(Object request, long ptr) {
		downloads.remove(ptr);
	}

	private static DownloadResponse fetchTo(Download d, DownloadParams params, Class<?> requestClass, Object progressCallback) {
		String url = params.getDownloadUrl();
		Core c = current;
		try {
			URL u = new URL(base(url));
			int port = u.getPort() > 0 ? u.getPort() : u.getDefaultPort();
			if (c != null && c.tunnelStatus == TUNNEL_CONNECTED && !allowed(c, u.getHost(), port)) {
				JSONObject forbid = new JSONObject().put("forbidAddress", u.getHost()).put("forbidPort", port);
				showNetRuleToast(forbid.toString());
				return new DownloadResponse(false, "access to " + u.getHost() + ":" + port + " is refused by the net rules", url, 403, null, null);
			}
			HttpURLConnection h = (HttpURLConnection) u.openConnection();
			int timeout = params.getTimeout() > 0 ? params.getTimeout() * 1000 : 15000;
			h.setConnectTimeout(timeout);
			h.setReadTimeout(timeout);
			if (c != null && !c.sid.isEmpty() && c.line.startsWith(u.getProtocol() + "://" + u.getAuthority())) {
				h.setRequestProperty("Cookie", "TWFID=" + c.sid);
			}
			if (params.getHeaders() != null) {
				for (Map.Entry<String, String> e : params.getHeaders().entrySet()) {
					h.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			int code = h.getResponseCode();
			if (code != 200) {
				return new DownloadResponse(false, "HTTP " + code, url, code, null, null);
			}
			long total = h.getContentLengthLong(), now = 0;
			InputStream in = h.getInputStream();
			OutputStream out = new FileOutputStream(params.getFilePath());
			byte[] buf = new byte[8192];
			for (int n; !d.cancelled && (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				now += n;
				staticCallback(requestClass, "SdpDownloadFileProxyProgressCallback", now, total < 0 ? now : total, progressCallback);
			}
			out.close();
			in.close();
			HashMap<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> e : h.getHeaderFields().entrySet()) {
				if (e.getKey() != null) {
					headers.put(e.getKey(), e.getValue().get(0));
				}
			}
			return new DownloadResponse(true, null, url, code, params.getFilePath(), headers);
		} catch (IOException | JSONException e) {
			return new DownloadResponse(false, String.valueOf(e.getMessage()), url, -1, null, null);
		}
	}

	/** The library shows the refusal with the SDK's net-rule toast (NetRuleToastManager), as it calls it. */
	private static void showNetRuleToast(String forbidInfo) {
		try {
			Object manager = Class.forName("com.garsadex.sdk.netruletoast.NetRuleToastManager", true, SdkCore.class.getClassLoader())
					.getMethod("getInstance").invoke(null);
			manager.getClass().getMethod("showNetRuleForbidToast", String.class).invoke(manager, forbidInfo);
		} catch (Exception e) {
			System.err.println("garsadexsdk: net-rule toast not shown: " + e);
		}
	}

	/** The line itself, the network whitelist and the tunnel's resources (host or a~b range; ports p;a~b) are reachable. */
	static boolean allowed(Core c, String host, int port) throws JSONException, IOException {
		URL line = new URL(c.line);
		if (host.equals(line.getHost()) && port == (line.getPort() > 0 ? line.getPort() : line.getDefaultPort())) {
			return true;
		}
		for (String w : c.networkWhitelist.split("[;,]")) {
			if (!w.isEmpty() && (w.equals(host) || w.equals(host + ":" + port))) {
				return true;
			}
		}
		for (int i = 0; i < c.resources.length(); i++) {
			JSONObject rc = c.resources.getJSONObject(i);
			if (matches(rc.optString("host"), host, false) && matches(rc.optString("port"), String.valueOf(port), true)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(String rule, String value, boolean numeric) {
		for (String part : rule.split(";")) {
			String[] range = part.split("~");
			if (range.length == 2) {
				long v = numeric ? Long.parseLong(value) : ipv4(value), a = numeric ? Long.parseLong(range[0]) : ipv4(range[0]),
						b = numeric ? Long.parseLong(range[1]) : ipv4(range[1]);
				if (v >= 0 && a >= 0 && v >= a && v <= b) {
					return true;
				}
			} else if (part.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	private static long ipv4(String s) {
		String[] p = s.split("\\.");
		if (p.length != 4) {
			return -1;
		}
		long v = 0;
		for (String x : p) {
			try {
				v = v << 8 | (Integer.parseInt(x) & 255);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return v;
	}

	// ---- auth, online and session ----

	/**
	 * One auth request. The reply is {"code", "msg", "next", "sid", "ticket", "image"}: code != 0
	 * fails, next != 0 asks that step (with the random-code image for 3), else the login is done and
	 * the session goes online, unless automatic online is off.
	 */
	static void authRequest(Core c, int gen, int authType, String url, String body) {
		JSONObject r;
		try {
			r = post(c, url, body);
		} catch (IOException e) {
			if (gen == c.generation) {
				callback(c.sdk, "onAuthResult", 2, authType, ERR_CONNECT, "server can't be reached: " + e.getMessage(), c.line, null);
			}
			return;
		}
		if (gen != c.generation) {
			return;
		}
		if (!r.optString("sid").isEmpty()) {
			c.sid = r.optString("sid");
		}
		long code = r.optLong("code");
		int next = r.optInt("next");
		if (code != 0) {
			callback(c.sdk, "onAuthResult", 2, authType, code, r.optString("msg"), c.line, null);
		} else if (next != 0) {
			callback(c.sdk, "onAuthResult", 1, next, 0L, r.optString("msg"), c.line, image(r));
		} else {
			c.authStatus = AUTH_OK;
			c.kv.setProperty("sdp.sid", c.sid);
			c.kv.setProperty("sdp.line", c.line);
			if (!r.optString("ticket").isEmpty()) {
				c.kv.setProperty("sdp.ticket", r.optString("ticket"));
				c.kv.setProperty("sdp.ticket.url", c.line);
			} else if (authType == 2048) {
				c.kv.remove("sdp.ticket");
			}
			saveKv(c);
			callback(c.sdk, "onAuthResult", 0, authType, 0L, "", c.line, null);
			if (c.autoOnline) {
				goOnline(c);
			}
		}
		if (code != 0 && authType == 2048) {
			c.kv.remove("sdp.ticket");
			saveKv(c);
		}
	}

	static void goOnline(Core c) {
		try {
			JSONObject r = post(c, c.line + "/sdp/online", form());
			if (r.optLong("code") == 0) {
				JSONObject user = r.optJSONObject("userInfo");
				if (user != null) {
					c.onlineInfo.put("data.userInfo.phone", user.optString("phone"));
					c.onlineInfo.put("data.displayName", user.optString("displayName"));
				}
				setOnline(c, 1);
				callback(c.sdk, "onOnlineResult", 0L, "", c.line);
				JSONObject ask = r.optJSONObject("uploadLog");
				if (ask != null) {
					c.uploadAsks.add(ask.optString("key"));
					callback(c.sdk, "onUploadLogEvent", 0, ask.optString("key"), 0, 0, ask.optString("title"), ask.optString("content"));
				}
			} else {
				c.authStatus = AUTH_NONE;
				callback(c.sdk, "onOnlineResult", r.optLong("code"), r.optString("msg"), c.line);
			}
		} catch (IOException e) {
			c.authStatus = AUTH_NONE;
			callback(c.sdk, "onOnlineResult", ERR_CONNECT, String.valueOf(e.getMessage()), c.line);
		}
	}

	static void setOnline(Core c, int state) {
		if (c.onlineState != state) {
			c.onlineState = state;
			callback(c.sdk, "onOnlineStateChanged", state);
		}
	}

	/** The session is over: tunnel closed, offline, logged out, and the shared session dropped. */
	static void endSession(Core c) {
		closeTunnel(c);
		setOnline(c, 0);
		c.authStatus = AUTH_LOGOUTED;
		c.sid = "";
		c.onlineInfo.clear();
		loadKv(c);
		c.kv.remove("sdp.sid");
		saveKv(c);
	}

	static void closeTunnel(Core c) {
		if (c.tunnelStatus != TUNNEL_DISCONNECTED) {
			c.resources = new JSONArray();
			tunnelStatus(c, TUNNEL_DISCONNECTED);
			if (c.tunnelEntry != null) {
				callback(c.tunnelEntry, "onTunnelExit");
			}
		}
	}

	static void tunnelStatus(Core c, int status) {
		c.tunnelStatus = status;
		nameProbe();
		if (c.tunnelEntry != null) {
			callback(c.tunnelEntry, "onTunnelStatus", status);
		}
	}

	private static boolean tunnelUp() {
		for (Core c : cores.values()) {
			if (c.tunnelStatus == TUNNEL_CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/** While a tunnel is up, miniconnect.tunnel names the probe's port. */
	private static synchronized void nameProbe() {
		boolean up = tunnelUp();
		if (up == probeNamed) {
			return;
		}
		try {
			if (up && probe == null) {
				probe = TunnelProbe.open("garsadexsdk-probe", new BooleanSupplier() {
					public boolean getAsBoolean() {
						return tunnelUp();
					}
				});
			}
		} catch (IOException e) {
			System.err.println("garsadexsdk: no tunnel probe: " + e);
			return;
		}
		if (up) {
			priorTunnel = System.getProperty(TUNNEL_PROPERTY);
			System.setProperty(TUNNEL_PROPERTY, "127.0.0.1:" + probe.getLocalPort());
		} else if (priorTunnel == null) {
			System.clearProperty(TUNNEL_PROPERTY);
		} else {
			System.setProperty(TUNNEL_PROPERTY, priorTunnel);
		}
		probeNamed = up;
	}

	/** Tells the app's other processes (through SFMultiProcessesEntry's broadcast). */
	static void broadcast(Core c, String topic, String content) {
		if (c.multiEntry != null) {
			callback(c.multiEntry, "sendMultiProcessesBroadcast", topic, content);
		}
	}

	// ---- store and key ----

	static synchronized void loadKv(Core c) {
		File f = new File(c.dataDir, KV_FILE);
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				c.kv.clear();
				c.kv.load(in);
			} catch (IOException e) {
				System.err.println("garsadexsdk: store not read: " + e);
			}
		}
	}

	static synchronized void saveKv(Core c) {
		try (OutputStream out = new FileOutputStream(new File(c.dataDir, KV_FILE))) {
			c.kv.store(out, "garsadexsdk");
		} catch (IOException e) {
			System.err.println("garsadexsdk: store not written: " + e);
		}
	}

	private static synchronized String mac(Core c, String nonce) {
		try {
			File f = new File(c.dataDir, KEY_FILE);
			if (!f.exists()) {
				byte[] key = new byte[32];
				new SecureRandom().nextBytes(key);
				try (OutputStream out = new FileOutputStream(f)) {
					out.write(key);
				}
			}
			Mac m = Mac.getInstance("HmacSHA256");
			m.init(new SecretKeySpec(readFile(f), "HmacSHA256"));
			return hex(m.doFinal(nonce.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException("broadcast key unavailable", e);
		}
	}

	// ---- HTTP ----

	static String base(String url) {
		String u = url.trim();
		if (u.startsWith("https://")) {
			u = "http://" + u.substring(8);
		} else if (!u.startsWith("http://")) {
			u = "http://" + u;
		}
		return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
	}

	static HttpURLConnection open(Core c, String url) throws IOException {
		HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
		String t = c.options.get("OPTIONS_KEY_AUTH_TIMEOUT");
		int timeout = 1000 * (t == null || t.isEmpty() ? 15 : Integer.parseInt(t));
		h.setConnectTimeout(timeout);
		h.setReadTimeout(timeout);
		if (!c.sid.isEmpty()) {
			h.setRequestProperty("Cookie", "TWFID=" + c.sid);
		}
		return h;
	}

	static JSONObject get(Core c, String url) throws IOException {
		return reply(open(c, url));
	}

	static JSONObject post(Core c, String url, String body) throws IOException {
		HttpURLConnection h = open(c, url);
		h.setDoOutput(true);
		h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = h.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return reply(h);
	}

	static JSONObject reply(HttpURLConnection h) throws IOException {
		int status = h.getResponseCode();
		if (status != 200) {
			throw new IOException("HTTP " + status + " for " + h.getURL().getPath());
		}
		try (InputStream in = h.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
			return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException("unreadable reply from " + h.getURL().getPath(), e);
		}
	}

	static boolean probe(String url) {
		try {
			HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
			h.setConnectTimeout(5000);
			h.setReadTimeout(5000);
			return h.getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	static String form(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return form(m);
	}

	static String form(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (e.getValue() != null) {
					sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	static byte[] image(JSONObject r) {
		String b64 = r.optString("image");
		return b64.isEmpty() ? null : java.util.Base64.getDecoder().decode(b64);
	}

	static byte[] readFile(File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static Core core(long ptr) {
		Core c = cores.get(ptr);
		if (c == null) {
			throw new IllegalStateException("no inner SDK " + ptr);
		}
		return c;
	}

	static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	// The Java objects' private callbacks, called by name as the library does.
	static void callback(Object target, String name, Object... args) {
		invoke(target.getClass(), target, name, args);
	}

	static void staticCallback(Class<?> cls, String name, Object... args) {
		invoke(cls, null, name, args);
	}

	private static void invoke(Class<?> cls, Object target, String name, Object... args) {
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					m.setAccessible(true);
					m.invoke(target, args);
				} catch (Exception e) {
					System.err.println("garsadexsdk: callback " + name + " failed: " + e);
					e.printStackTrace();
				}
				return;
			}
		}
		System.err.println("garsadexsdk: no callback " + name + " on " + cls.getName());
	}
}
