/*
 * Stand-in for the SDP side of the gateway (README, "Stand-ins"): what the SDK core's stand-in
 * (stubs/java/.../natives/SdkCore.java) asks. Replies are JSON {"code": 0 | error, "msg": ..}; the
 * session is the TWFID cookie, as on the VPN side, and the users, third-party codes, resources and
 * policy are the data file's. The data file's "serverType" ("sdp" or "vpn", default "vpn") is what
 * the type probe answers.
 *   GET  /sdp/server_type         {"type": "sdp" | "vpn"}
 *   GET  /sdp/lines               {"lines": [line URL, ..]} (a client probes /com/line.gif on each)
 *   POST /sdp/auth/primary        auth_type=1 (password: svpn_name, svpn_password), hid
 *                                 -> {"code", "msg", "sid", "next": 0 done | 3 random code (+ "image"
 *                                 PNG in Base64), "ticket" when the policy enables tickets}
 *   POST /sdp/auth/secondary      auth_type=3, svpn_rand_code (a wrong code: 75500308, and the code is void)
 *   GET  /sdp/auth/rand_code      a new random code {"image"}
 *   POST /sdp/auth/ticket         ticket, hid (a ticket of an earlier SDP login)
 *   POST /sdp/auth/session        sid (a session that is still logged in)
 *   POST /por/login_dingtalk.csp  authType (auth/dingtalk, auth/qywechat, ..), code (third-party login)
 *   POST /sdp/online, /sdp/offline   the logged-in session goes online ({"userInfo"}, and the data
 *                                 file's "sdpLogUploadAsk" {"key", "title", "content"} as "uploadLog":
 *                                 the server asks for the logs) or offline
 *   GET  /sdp/online_state        {"online": true | false}
 *   POST /sdp/logout              ends the session
 *   POST /sdp/tunnel/start, /stop   {"vip", "resources": [{"host", "port"}, ..]} for the online user
 *   GET  /sdp/policy              {"config": the data file's "sandboxConfig", "policy": its "sandboxPolicy"}
 *                                 for the online user
 *   GET  /sdp/password/strategy   {"strategy": pattern, "message": policy text}
 *   POST /sdp/password            old_password, new_password (policy checked)
 *   POST /sdp/log/upload?key=K    the zipped logs; POST /sdp/log/refuse key
 */
package com.garsadex.gateway;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class SdpEndpoints {
	static final int STEP_RAND = 22, LOGGED_IN = 16, ONLINE = 17;
	static final long RAND_WRONG = 75500308L;

	private final Gateway g;
	private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
	private int nextVip = 0;

	private SdpEndpoints(Gateway g) {
		this.g = g;
	}

	static void register(Gateway gateway) {
		final SdpEndpoints sdp = new SdpEndpoints(gateway);
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				sdp.handle(ex);
			}
		};
		gateway.handle("/sdp/", handler);
		gateway.handle("/por/login_dingtalk.csp", handler);
	}

	@SuppressWarnings("unchecked")
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = Gateway.params(ex);
		Gateway.Session s = g.session(ex);
		if (path.equals("/sdp/server_type")) {
			reply(ex, map("type", g.data.containsKey("serverType") ? g.data.get("serverType") : "vpn"));
		} else if (path.equals("/sdp/lines")) {
			List<String> lines = new ArrayList<String>();
			for (int i = 0; i < g.lineCount(); i++) {
				lines.add(g.url(i));
			}
			reply(ex, map("lines", lines));
		} else if (path.equals("/sdp/auth/primary")) {
			primary(ex, p);
		} else if (path.equals("/sdp/auth/secondary")) {
			if (s == null || s.next != STEP_RAND) {
				error(ex, 2107, "session_invalid");
			} else if (String.valueOf(p.get("svpn_rand_code")).equalsIgnoreCase(s.randCode)) {
				done(ex, s);
			} else {
				g.log("random code refused for %s", s.user);
				s.randCode = null;
				reply(ex, map("code", RAND_WRONG, "msg", g.message(ex, "randcode_wrong")));
			}
		} else if (path.equals("/sdp/auth/rand_code")) {
			if (s == null || s.next != STEP_RAND) {
				error(ex, 2107, "session_invalid");
			} else {
				reply(ex, map("code", 0, "image", newRandCode(s)));
			}
		} else if (path.equals("/sdp/auth/ticket")) {
			String user = tickets.remove(String.valueOf(p.get("ticket")));
			if (user == null) {
				error(ex, 1302, "ticket_wrong");
			} else {
				done(ex, newSession(user));
			}
		} else if (path.equals("/sdp/auth/session")) {
			Gateway.Session old = g.sessions.get(String.valueOf(p.get("sid")));
			if (old == null || old.next < LOGGED_IN) {
				error(ex, 2107, "session_invalid");
			} else {
				done(ex, old);
			}
		} else if (path.equals("/por/login_dingtalk.csp")) {
			String type = String.valueOf(p.get("authType"));
			Map<String, Object> codes = (Map<String, Object>) ((Map<String, Object>) g.data.get("thirdParty"))
					.get(type.substring(type.indexOf('/') + 1));
			String user = codes == null ? null : (String) codes.get(p.get("code"));
			if (user == null) {
				error(ex, 1003, "code_wrong");
			} else {
				done(ex, newSession(user));
			}
		} else if (s == null || s.next < LOGGED_IN) {
			error(ex, 2107, "session_invalid");
		} else {
			loggedIn(ex, path, p, s);
		}
	}

	private void primary(HttpExchange ex, Map<String, String> p) throws IOException {
		if (!"1".equals(p.get("auth_type"))) {
			error(ex, 1001, "auth type " + p.get("auth_type") + " is not offered");
			return;
		}
		String name = String.valueOf(p.get("svpn_name"));
		Map<String, Object> user = g.user(name);
		if (user == null || !user.get("password").equals(p.get("svpn_password"))) {
			g.log("SDP password refused for %s", name);
			error(ex, 1101, "password_wrong");
			return;
		}
		Gateway.Session s = newSession(name);
		g.log("SDP password accepted for %s (hid %s)", name, p.get("hid"));
		if (Boolean.TRUE.equals(user.get("randCode"))) {
			s.next = STEP_RAND;
			reply(ex, map("code", 0, "sid", s.twfid, "next", 3, "image", newRandCode(s)));
		} else {
			done(ex, s);
		}
	}

	@SuppressWarnings("unchecked")
	private void loggedIn(HttpExchange ex, String path, Map<String, String> p, Gateway.Session s) throws IOException {
		Map<String, Object> user = g.user(s.user);
		if (path.equals("/sdp/online")) {
			s.next = ONLINE;
			g.log("%s online (SDP, %s)", s.user, s.twfid);
			Map<String, Object> r = map("code", 0, "userInfo", map("phone", user.containsKey("phone") ? user.get("phone") : "", "displayName", s.user));
			if (g.data.containsKey("sdpLogUploadAsk")) {
				r.put("uploadLog", g.data.get("sdpLogUploadAsk"));
			}
			reply(ex, r);
		} else if (path.equals("/sdp/offline")) {
			s.next = LOGGED_IN;
			reply(ex, map("code", 0));
		} else if (path.equals("/sdp/online_state")) {
			reply(ex, map("code", 0, "online", s.online()));
		} else if (path.equals("/sdp/logout")) {
			g.sessions.remove(s.twfid);
			g.log("%s logged out (SDP, %s)", s.user, s.twfid);
			reply(ex, map("code", 0));
		} else if (path.equals("/sdp/password/strategy")) {
			reply(ex, map("code", 0, "strategy", g.policy().get("passwordPattern"), "message", g.policy().get("passwordPolicy")));
		} else if (path.equals("/sdp/password")) {
			String old = p.get("old_password"), neu = String.valueOf(p.get("new_password"));
			if (!user.get("password").equals(old)) {
				error(ex, 3004, "chpwd_wrong");
			} else if (!neu.matches(String.valueOf(g.policy().get("passwordPattern")))) {
				error(ex, 3005, "chpwd_policy");
			} else {
				user.put("password", neu);
				g.log("password of %s changed (SDP)", s.user);
				reply(ex, map("code", 0));
			}
		} else if (path.equals("/sdp/log/upload")) {
			g.log("logs of %s uploaded (key %s, %d bytes)", s.user, p.get("key"), Gateway.body(ex).length);
			reply(ex, map("code", 0));
		} else if (path.equals("/sdp/log/refuse")) {
			g.log("%s refused the log upload %s", s.user, p.get("key"));
			reply(ex, map("code", 0));
		} else if (!s.online()) {
			error(ex, 2107, "session_invalid");
		} else if (path.equals("/sdp/tunnel/start")) {
			List<Object> rcs = new ArrayList<Object>();
			for (Object rc : (List<Object>) g.data.get("resources")) {
				rcs.add(map("host", ((Map<String, Object>) rc).get("host"), "port", ((Map<String, Object>) rc).get("port")));
			}
			g.log("SDP tunnel of %s up", s.user);
			reply(ex, map("code", 0, "vip", vip(s), "resources", rcs));
		} else if (path.equals("/sdp/tunnel/stop")) {
			g.log("SDP tunnel of %s down", s.user);
			reply(ex, map("code", 0));
		} else if (path.equals("/sdp/policy")) {
			Object config = g.data.get("sandboxConfig"), policy = g.data.get("sandboxPolicy");
			reply(ex, map("config", config == null ? map() : config, "policy", policy == null ? map() : policy));
		} else {
			Gateway.reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	// The login is done: the session is logged in (online comes with /sdp/online).
	private void done(HttpExchange ex, Gateway.Session s) throws IOException {
		s.next = LOGGED_IN;
		s.randCode = null;
		Map<String, Object> r = map("code", 0, "sid", s.twfid, "next", 0);
		if (Boolean.TRUE.equals(g.policy().get("ticketEnable"))) {
			String ticket = g.newId();
			tickets.put(ticket, s.user);
			r.put("ticket", ticket);
		}
		reply(ex, r);
	}

	private Gateway.Session newSession(String user) {
		Gateway.Session s = g.newSession();
		s.user = user;
		return s;
	}

	private String newRandCode(Gateway.Session s) throws IOException {
		s.randCode = g.digits(4);
		g.log("random code for session %s: %s", s.twfid, s.randCode);
		return Base64.getEncoder().encodeToString(AuthEndpoints.image(s.randCode));
	}

	private synchronized String vip(Gateway.Session s) {
		if (s.vip == null) {
			String[] base = String.valueOf(g.policy().get("vipPool")).split("\\.");
			s.vip = base[0] + "." + base[1] + "." + base[2] + "." + (Integer.parseInt(base[3]) + 100 + nextVip++);
		}
		return s.vip;
	}

	private void error(HttpExchange ex, long code, String messageKey) throws IOException {
		reply(ex, map("code", code, "msg", g.message(ex, messageKey)));
	}

	private static void reply(HttpExchange ex, Object body) throws IOException {
		Gateway.reply(ex, "application/json", new Gson().toJson(body));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
