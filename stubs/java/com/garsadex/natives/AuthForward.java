/*
 * Stand-in for the native library libauth_forward (the login client of GarsadexAuthForward,
 * DeviceIDManger and AuthNativesManager). stubs/native/auth_forward hands each native call to the
 * static method of the same name here. It speaks HTTP to the gateway at the address that
 * nVpnInit names (the stand-in gateway's endpoints: stubs/gateway/.../Gateway.java), keeps the
 * login parameters, session, errors and results, and reports each step through the static
 * callbacks of GarsadexAuthForward (vpnCallback, reloginCallback, vpnRndCodeCallback) from its
 * worker thread, as the library's own thread would.
 */
package com.garsadex.natives;

import com.garsadex.ssl.service.utils.xml.XmlReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class AuthForward {
	private static final String FORWARD = "com.garsadex.ssl.easyapp.GarsadexAuthForward";
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "auth_forward");
			t.setDaemon(true);
			return t;
		}
	});

	private static final Map<String, String> params = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> results = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> authConf = new ConcurrentHashMap<String, String>();
	private static volatile String base, twfid = "", error = "", authMessage = "", hid = "";
	private static volatile int status, errorCode, nextStep;
	private static volatile boolean tcpMode;

	private AuthForward() {
	}

	// ---- GarsadexAuthForward natives ----

	/** ip is the IPv4 address as a number (a.b.c.d = a<<24|b<<16|c<<8|d); the answer comes as vpnCallback(1 | -2). */
	public static int nVpnInit(long ip, int port, int l3vpnFlag, boolean reget) {
		if (ip <= 0 || port <= 0) {
			setError(2002, "invalid address");
			return -1;
		}
		base = "http://" + (ip >>> 24 & 255) + "." + (ip >>> 16 & 255) + "." + (ip >>> 8 & 255) + "." + (ip & 255) + ":" + port;
		tcpMode = l3vpnFlag == 0;
		status = 1;
		WORKER.execute(new Runnable() {
			public void run() {
				try {
					request("/por/login_auth.csp", null, true);
					status = 2;
					callback("vpnCallback", 1, 0);
				} catch (IOException e) {
					status = 0;
					setError(2001, "cannot reach " + base + ": " + e.getMessage());
					callback("vpnCallback", -2, 0);
				}
			}
		});
		return 0;
	}

	public static void nUpdateVpnInfo(long ip, int port) {
		base = "http://" + (ip >>> 24 & 255) + "." + (ip >>> 16 & 255) + "." + (ip >>> 8 & 255) + "." + (ip & 255) + ":" + port;
	}

	public static int nSetLoginParam(String key, String value, boolean reget) {
		if (key == null) {
			return -1;
		}
		params.put(key, value == null ? "" : value);
		return 0;
	}

	public static void nClearAuthProperties() {
		params.clear();
		results.clear();
		setError(0, "");
		nextStep = 0;
	}

	/** Starts the login step type on the worker; its result comes as vpnCallback. */
	public static int nVpnLogin(final int type, boolean reget) {
		if (base == null) {
			setError(2109, "not initialised");
			return -1;
		}
		status = 3;
		WORKER.execute(new Runnable() {
			public void run() {
				login(type, "vpnCallback");
			}
		});
		return 0;
	}

	public static int nVpnRelogin(boolean reget) {
		if (base == null) {
			return -1;
		}
		WORKER.execute(new Runnable() {
			public void run() {
				login(params.containsKey("auth.ticket.key") ? 2048 : 1, "reloginCallback");
			}
		});
		return 0;
	}

	public static int nVpnCancelLogin(boolean reget) {
		if (status != 3) {
			return -1;
		}
		status = 2;
		callback("vpnCallback", 4, nextStep);
		return 0;
	}

	public static int nRegetSmsCode() {
		try {
			Map<String, Object> r = request("/por/login_sms.csp", form("regen", "1"), false);
			keepStepInfo(r);
			return "0".equals(r.get("Code")) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Fetches a new random-code image; it comes back through vpnRndCodeCallback. */
	public static int nVpnGetRndCode(boolean reget) {
		if (base == null || twfid.isEmpty()) {
			return -1;
		}
		WORKER.execute(new Runnable() {
			public void run() {
				try {
					callback("vpnRndCodeCallback", (Object) fetch("/por/rand_code.csp", null));
				} catch (IOException e) {
					callback("vpnRndCodeCallback", (Object) null);
				}
			}
		});
		return 0;
	}

	/** Returns 修改密码成功 on success, else the gateway's message. */
	public static String nChangePassword(String oldPwd, String newPwd) {
		try {
			Map<String, Object> r = request("/por/changepwd.csp", form("old_password", oldPwd, "new_password", newPwd), false);
			return "0".equals(r.get("Code")) ? "修改密码成功" : str(r.get("Note"));
		} catch (IOException e) {
			return e.getMessage();
		}
	}

	/** otherThread: log out on the worker and return at once; else log out before returning. */
	public static int nVpnLogout(boolean otherThread) {
		Runnable logout = new Runnable() {
			public void run() {
				try {
					if (!twfid.isEmpty()) {
						fetch("/por/logout.csp", null);
					}
				} catch (IOException e) {
					// the session ends here anyway
				}
				twfid = "";
				status = 8;
				callback("vpnCallback", 3, 0);
			}
		};
		if (otherThread) {
			WORKER.execute(logout);
		} else {
			logout.run();
		}
		return 0;
	}

	public static int nVpnQuit(boolean reget) {
		nClearAuthProperties();
		twfid = "";
		status = 0;
		return 0;
	}

	public static int nVpnGetLocalStatus() {
		return status;
	}

	public static String nGetTwfid() {
		return twfid;
	}

	public static void nSetTwfid(String id) {
		twfid = id == null ? "" : id;
	}

	public static void nCleanSession() {
		twfid = "";
	}

	/** result.loginAuth.key, result.conf.key, result.rclist.key: the gateway's XML. */
	public static String nGetResultProperty(String key) {
		return str(results.get(key));
	}

	/** auth.ticket.key and auth.ticketEnable.key, from the <Conf> of the last login. */
	public static String nGetTicketInfo(String key) {
		return str(results.get(key));
	}

	public static String nGetLocalRclist(boolean local) {
		return nGetResultProperty("result.rclist.key");
	}

	public static String nGetSmsPhoneNum() {
		return str(results.get("PhoneNum"));
	}

	public static String nGetSmsCountdown() {
		String s = results.get("CountDown");
		return s == null || s.isEmpty() ? "0" : s;
	}

	public static String nGetChallengeMessage() {
		return str(results.get("Challenge"));
	}

	public static String nGetPasswordPolicy() {
		return str(results.get("Policy"));
	}

	public static String nVpnGeterr(boolean reget) {
		return error;
	}

	public static int nVpnGetErrorCode() {
		return errorCode;
	}

	public static void nVpnSetErrorCode(int code, boolean reget) {
		errorCode = code;
	}

	public static void nVpnSeterr(String err, boolean reget) {
		error = str(err);
	}

	public static String nVpnGetAuthMessage() {
		return authMessage;
	}

	public static void nSetTcpMode() {
		tcpMode = true;
	}

	/** TCP mode: the forwarding itself is the device's; the stand-in only reports it started. */
	public static int nStartForward() {
		return tcpMode && status == 5 ? 0 : -1;
	}

	public static String nGetLoginAuthConf(String key) {
		return str(authConf.get(key));
	}

	public static int nSetLoginAuthConf(String key, String value) {
		authConf.put(key, str(value));
		return 0;
	}

	public static String nVpnQueryHardID(boolean reget) {
		return hid;
	}

	public static String nVpnGetVersion(boolean reget) {
		return "stand-in";
	}

	public static String nGetPastAuthEmm() {
		return "";
	}

	public static String getCertSubject(String file, String password) {
		return "";
	}

	// ---- DeviceIDManger / AuthNativesManager natives ----

	public static int storeDeviceId(String macMd5, String mobileId, String model) {
		hid = str(macMd5) + "|" + str(mobileId) + "|" + str(model);
		return 0;
	}

	/** The mobile id as the hex SHA-256 of it (the gateway sees only this form). */
	public static String nEncryptoMobileId(String mobileId) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(str(mobileId).getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// ---- the login steps ----

	// One step: its request, then the result callback (vpnCallback(2, next) or (-1, type); for a
	// relogin reloginCallback(6, 1 ok | 0 refused | 2 network error)).
	private static void login(int type, String callback) {
		boolean relogin = callback.equals("reloginCallback");
		try {
			if (type == 1 || type == 0 || type == 11 || type == 16 || type == 2048) {
				if (twfid.isEmpty() || nextStep == 17 || relogin) {
					request("/por/login_auth.csp", null, true);
				}
			}
			Map<String, Object> r = request(path(type), body(type), false);
			if (!"0".equals(r.get("Code"))) {
				status = 2;
				setError(Integer.parseInt(str(r.get("Code"))), str(r.get("Note")));
				authMessage = error;
				callback(callback, relogin ? 6 : -1, relogin ? 0 : type);
				return;
			}
			keepStepInfo(r);
			setError(0, "");
			if (nextStep == 17) {
				results.put("result.conf.key", fetchText("/por/conf.csp"));
				results.put("result.rclist.key", fetchText("/por/rclist.csp"));
				Object emm = conf("EMM");
				if (emm instanceof Map) {
					results.put("auth.ticketEnable.key", str(((Map<?, ?>) emm).get("TicketEnable")));
					results.put("auth.ticket.key", str(((Map<?, ?>) emm).get("TicketLoginCode")));
				}
				status = 5;
			}
			callback(callback, relogin ? 6 : 2, relogin ? 1 : nextStep);
		} catch (IOException e) {
			status = 2;
			setError(2001, "cannot reach " + base + ": " + e.getMessage());
			callback(callback, relogin ? 6 : -1, relogin ? 2 : type);
		}
	}

	private static String path(int type) {
		switch (type) {
			case 0: return "/por/login_cert.csp";
			case 2: return "/por/login_sms.csp";
			case 6: return "/por/login_radius.csp";
			case 7: return "/por/login_token.csp";
			case 11: return "/por/login_code.csp";
			case 16: return "/por/login_twfid.csp";
			case 18:
			case 20: return "/por/changepwd.csp";
			case 2048: return "/por/login_ticket.csp";
			default: return "/por/login_psw.csp";
		}
	}

	private static String body(int type) throws IOException {
		switch (type) {
			case 2: return form("svpn_inputsms", params.get("Message.Auth.Code"));
			case 6: return form("svpn_inputradius", params.get("Challenge.Auth.Reply"));
			case 7: return form("svpn_inputtoken", params.get("Token.Auth.Code"));
			case 11: return form("type", params.get("CodeAuth.type"), "code", params.get("CodeAuth.info"));
			case 16: return form("twfid", params.get("TwfidAuth.twfid"));
			case 18:
			case 20: return form("old_password", params.get("NamePasswordAuth.password"),
					"new_password", params.get("NamePasswordAuth.password.new"));
			case 2048: return form("ticket", params.get("auth.ticket.key"), "hid", hid);
			default: return form("svpn_name", params.get("NamePasswordAuth.name"),
					"svpn_password", params.get("NamePasswordAuth.password"),
					"svpn_rand_code", params.get("NamePasswordAuth.svpn_rand_code"), "hid", hid);
		}
	}

	private static void keepStepInfo(Map<String, Object> r) {
		for (String k : new String[] {"PhoneNum", "CountDown", "Challenge", "Policy"}) {
			if (r.get(k) != null) {
				results.put(k, str(r.get(k)));
			}
		}
		if (r.get("TwfID") != null) {
			twfid = str(r.get("TwfID"));
		}
		if (r.get("NextAuth") != null) {
			nextStep = Integer.parseInt(str(r.get("NextAuth")));
		}
	}

	private static Object conf(String key) {
		Map<String, Object> xml = XmlReader.parse(results.get("result.conf.key"));
		Object conf = xml == null ? null : xml.get("Conf");
		return conf instanceof Map ? ((Map<?, ?>) conf).get(key) : null;
	}

	// ---- HTTP to the gateway ----

	/** POSTs body (or GETs for null) and returns the reply's root element as a map; newSession keeps the <Auth> reply. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> request(String path, String body, boolean newSession) throws IOException {
		String text = new String(fetch(path, body), "UTF-8");
		Map<String, Object> xml = XmlReader.parse(text);
		if (xml == null) {
			throw new IOException("unreadable reply from " + path);
		}
		Object root = xml.values().iterator().next();
		Map<String, Object> r = root instanceof Map ? (Map<String, Object>) root : new LinkedHashMap<String, Object>();
		if (newSession) {
			results.put("result.loginAuth.key", text);
			twfid = str(r.get("TwfID"));
			nextStep = 0;
		}
		return r;
	}

	private static String fetchText(String path) throws IOException {
		return new String(fetch(path, null), "UTF-8");
	}

	private static byte[] fetch(String path, String body) throws IOException {
		String language = params.containsKey("Auth.Device.language") ? params.get("Auth.Device.language") : "en_US";
		HttpURLConnection c = (HttpURLConnection) new URL(base + path + "?dev=android-phone&language=" + language).openConnection();
		int timeout = 1000 * (params.containsKey("Auth.Connect.timeout") ? Integer.parseInt(params.get("Auth.Connect.timeout")) : 15);
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		if (!twfid.isEmpty()) {
			c.setRequestProperty("Cookie", "TWFID=" + twfid + "; MOBILETWFID=" + twfid);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		if (c.getResponseCode() != 200) {
			throw new IOException("HTTP " + c.getResponseCode() + " for " + path);
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static String form(String... kv) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				sb.append(sb.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static void setError(int code, String message) {
		errorCode = code;
		error = message;
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	// GarsadexAuthForward's private static callbacks, called by name as the library does.
	private static void callback(String name, Object... args) {
		try {
			for (Method m : Class.forName(FORWARD, true, AuthForward.class.getClassLoader()).getDeclaredMethods()) {
				if (m.getName().equals(name)) {
					m.setAccessible(true);
					m.invoke(null, args);
					return;
				}
			}
		} catch (Exception e) {
			System.err.println("auth_forward: callback " + name + " failed: " + e);
		}
	}
}
