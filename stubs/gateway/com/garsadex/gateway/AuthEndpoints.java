/*
 * Stand-in for the gateway's login, configuration and session endpoints (/por/..., listed in
 * Gateway.java). A user of the data file may have a second factor ("second": sms, radius or token),
 * a random code ("randCode": true) and a forced password change ("mustChangePassword": true); they
 * are asked in that order after the password. Tickets are issued with the <Conf> of an online
 * session when the policy's ticketEnable is on.
 */
package com.garsadex.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class AuthEndpoints {
	private final Gateway g;
	/** Issued tickets: ticket -> user. */
	private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
	private int nextVip;

	private AuthEndpoints(Gateway gateway) {
		g = gateway;
	}

	static void register(Gateway gateway) {
		final AuthEndpoints a = new AuthEndpoints(gateway);
		gateway.handle("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				a.index(ex);
			}
		});
		gateway.handle("/por/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				a.por(ex);
			}
		});
	}

	// The line list, and the line probe.
	private void index(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().equals("/com/line.gif")) {
			try {
				Thread.sleep(g.lineDelay(ex));
			} catch (InterruptedException e) {
				return;
			}
			Gateway.reply(ex, 200, "image/gif", new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',',
					0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 1, 0, ';'});
			return;
		}
		if (!ex.getRequestURI().getPath().equals("/")) {
			Gateway.reply(ex, 404, "text/plain", new byte[0]);
			return;
		}
		StringBuilder page = new StringBuilder("<html><script>function win_location(url){window.location=url;}</script><body>\n");
		for (int i = 0; i < g.lineCount(); i++) {
			page.append(String.format("<img src=\"%s/com/line.gif\" onload='win_location(\"%s\")'>\n", g.url(i), g.url(i)));
		}
		Gateway.reply(ex, "text/html", page.append("</body></html>").toString());
	}

	private void por(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = Gateway.params(ex);
		Gateway.Session s = g.session(ex);
		if (path.equals("/por/login_auth.csp")) {
			s = g.newSession();
			ex.getResponseHeaders().add("Set-Cookie", "TWFID=" + s.twfid + "; path=/");
			ex.getResponseHeaders().add("Set-Cookie", "MOBILETWFID=" + s.twfid + "; path=/");
			Gateway.reply(ex, "text/xml", "<Auth><TwfID>" + s.twfid + "</TwfID><DeviceType>"
					+ (p.containsKey("dev") ? p.get("dev") : "android-phone")
					+ "</DeviceType><SSLCipherSuite EC=\"AES128-SHA:RC4-SHA\"/><SSLALGOR>1</SSLALGOR></Auth>");
			return;
		}
		if (path.equals("/por/login_ticket.csp") || path.equals("/por/login_code.csp") || path.equals("/por/login_twfid.csp")) {
			direct(ex, path, p, s);
			return;
		}
		if (path.equals("/por/timequery.csp") && "logout".equals(p.get("msg"))) {
			renewed(ex, p);
			return;
		}
		if (s == null) {
			result(ex, null, 2107, g.message(ex, "session_invalid"), "");
			return;
		}
		if (path.equals("/por/login_psw.csp")) {
			password(ex, p, s);
		} else if (path.equals("/por/login_sms.csp")) {
			if (p.containsKey("regen") && s.next == 2) {
				step(ex, s, 2);
			} else {
				check(ex, s, 2, s.smsCode != null && s.smsCode.equals(p.get("svpn_inputsms")), 1402, "sms_wrong");
			}
		} else if (path.equals("/por/login_radius.csp")) {
			check(ex, s, 6, s.user != null && str(g.user(s.user), "answer").equals(p.get("svpn_inputradius")), 1703, "challenge_wrong");
		} else if (path.equals("/por/login_token.csp")) {
			String seed = s.user == null ? "" : str(g.user(s.user), "tokenSeed");
			long now = System.currentTimeMillis();
			String code = p.get("svpn_inputtoken");
			check(ex, s, 7, totp(seed, now).equals(code) || totp(seed, now - 30000).equals(code), 1702, "token_wrong");
		} else if (path.equals("/por/rand_code.csp")) {
			s.randCode = g.digits(4);
			g.log("random code for session %s: %s", s.twfid, s.randCode);
			Gateway.reply(ex, 200, "image/png", image(s.randCode));
		} else if (path.equals("/por/changepwd.csp")) {
			changePassword(ex, p, s);
		} else if (!s.online()) {
			result(ex, s, 2107, g.message(ex, "session_invalid"), "");
		} else if (path.equals("/por/conf.csp")) {
			Gateway.reply(ex, "text/xml", conf(s));
		} else if (path.equals("/por/rclist.csp")) {
			Gateway.reply(ex, "text/xml", resources());
		} else if (path.equals("/por/l3vpn.csp")) {
			Gateway.reply(ex, "text/plain", "vip=" + vip(s));
		} else if (path.equals("/por/logout.csp")) {
			g.sessions.remove(s.twfid);
			g.log("%s logged out (%s)", s.user, s.twfid);
			Gateway.reply(ex, "text/plain", "logout=done");
		} else {
			Gateway.reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	private void password(HttpExchange ex, Map<String, String> p, Gateway.Session s) throws IOException {
		String name = String.valueOf(p.get("svpn_name"));
		Map<String, Object> user = g.user(name);
		if (user != null && Boolean.TRUE.equals(user.get("randCode"))) {
			String code = p.get("svpn_rand_code");
			if (code == null || code.isEmpty()) {
				s.next = 22;
				result(ex, s, 0, "", "");
				return;
			}
			boolean right = code.equals(s.randCode);
			s.randCode = null;
			if (!right) {
				result(ex, s, 1105, g.message(ex, "randcode_wrong"), "");
				return;
			}
		}
		if (user == null || !user.get("password").equals(p.get("svpn_password"))) {
			g.log("password refused for %s", name);
			result(ex, s, 1101, g.message(ex, "password_wrong"), "");
			return;
		}
		s.user = name;
		g.log("password accepted for %s (hid %s)", name, p.get("hid"));
		String second = str(user, "second");
		step(ex, s, second.equals("sms") ? 2 : second.equals("radius") ? 6 : second.equals("token") ? 7 : afterSecond(user));
	}

	private static int afterSecond(Map<String, Object> user) {
		return Boolean.TRUE.equals(user.get("mustChangePassword")) ? 18 : 17;
	}

	// Answers a second step: right -> the next step, wrong -> the error (the step stays).
	private void check(HttpExchange ex, Gateway.Session s, int step, boolean right, int code, String msg) throws IOException {
		if (s.next != step) {
			result(ex, s, 2102, g.message(ex, "session_invalid"), "");
		} else if (!right) {
			g.log("step %d refused for %s", step, s.user);
			result(ex, s, code, g.message(ex, msg), "");
		} else {
			step(ex, s, afterSecond(g.user(s.user)));
		}
	}

	// Moves the session to step next and tells the client what it needs for it.
	private void step(HttpExchange ex, Gateway.Session s, int next) throws IOException {
		s.next = next;
		Map<String, Object> user = g.user(s.user);
		String extra = "";
		if (next == 2) {
			s.smsCode = g.digits(6);
			s.smsSentAt = System.currentTimeMillis();
			g.log("SMS to %s for %s: code %s", user.get("phone"), s.user, s.smsCode);
			extra = "<PhoneNum>" + user.get("phone") + "</PhoneNum><CountDown>"
					+ Gateway.num(g.policy().get("smsCountdown"), 60) + "</CountDown>";
		} else if (next == 6) {
			extra = "<Challenge>" + esc(str(user, "challenge")) + "</Challenge>";
		} else if (next == 18) {
			extra = "<Policy>" + esc(str(g.policy(), "passwordPolicy")) + "</Policy>";
		} else if (next == 17) {
			g.log("%s online (%s)", s.user, s.twfid);
		}
		result(ex, s, 0, "", extra);
	}

	private void changePassword(HttpExchange ex, Map<String, String> p, Gateway.Session s) throws IOException {
		Map<String, Object> user = s.user == null ? null : g.user(s.user);
		String old = p.get("old_password"), neu = String.valueOf(p.get("new_password"));
		if (user == null || !(s.next == 18 || s.online())) {
			result(ex, s, 3007, g.message(ex, "session_invalid"), "");
		} else if (!user.get("password").equals(old)) {
			result(ex, s, 3004, g.message(ex, "chpwd_wrong"), "");
		} else if (neu.equals(old)) {
			result(ex, s, 3008, g.message(ex, "chpwd_same"), "");
		} else if (!neu.matches(str(g.policy(), "passwordPattern"))) {
			result(ex, s, 3005, g.message(ex, "chpwd_policy"), "<Policy>" + esc(str(g.policy(), "passwordPolicy")) + "</Policy>");
		} else {
			user.put("password", neu);
			user.remove("mustChangePassword");
			g.log("password of %s changed", s.user);
			if (s.next == 18) {
				step(ex, s, 17);
			} else {
				result(ex, s, 0, "", "");
			}
		}
	}

	// Ticket, third-party code and twfid logins: no further step.
	private void direct(HttpExchange ex, String path, Map<String, String> p, Gateway.Session s) throws IOException {
		String user = null;
		if (path.equals("/por/login_ticket.csp")) {
			user = tickets.get(String.valueOf(p.get("ticket")));
			if (user == null) {
				result(ex, s, 1302, g.message(ex, "ticket_wrong"), "");
				return;
			}
		} else if (path.equals("/por/login_code.csp")) {
			// the client's type names the identity provider: AUTH_DING, AUTH_WX, AUTH_ZW_WX or auth/<provider>
			String type = String.valueOf(p.get("type"));
			type = type.equals("AUTH_DING") ? "dingtalk" : type.equals("AUTH_WX") ? "qywechat"
					: type.equals("AUTH_ZW_WX") ? "govqywechat" : type.substring(type.indexOf('/') + 1);
			@SuppressWarnings("unchecked")
			Map<String, Object> codes = (Map<String, Object>) ((Map<String, Object>) g.data.get("thirdParty")).get(type);
			user = codes == null ? null : (String) codes.get(p.get("code"));
			if (user == null) {
				result(ex, s, 1003, g.message(ex, "code_wrong"), "");
				return;
			}
		} else {
			Gateway.Session old = g.sessions.get(String.valueOf(p.get("twfid")));
			if (old == null || !old.online()) {
				result(ex, s, 2107, g.message(ex, "session_invalid"), "");
			} else {
				result(ex, old, 0, "", "");
			}
			return;
		}
		if (s == null) {
			s = g.newSession();
		}
		s.user = user;
		g.log("%s accepted for %s", path, user);
		step(ex, s, 17);
	}

	private void result(HttpExchange ex, Gateway.Session s, int code, String note, String extra) throws IOException {
		Gateway.reply(ex, "text/xml", "<Result><Code>" + code + "</Code><Note>" + esc(note) + "</Note>" + extra
				+ (s == null ? "" : "<NextAuth>" + s.next + "</NextAuth><TwfID>" + s.twfid + "</TwfID>") + "</Result>");
	}

	// The client moves to the session that the time query handed it, and the old id ends.
	private void renewed(HttpExchange ex, Map<String, String> p) throws IOException {
		Gateway.Session old = g.sessions.get(String.valueOf(p.get("oldsessid")));
		String id = Gateway.cookie(ex, "TWFID");
		boolean ok = old != null && id != null && id.equals(old.renewTo);
		if (ok) {
			g.sessions.remove(old.twfid);
			old.twfid = id;
			old.renewTo = null;
			g.sessions.put(id, old);
			g.log("session of %s now %s", old.user, id);
		}
		Gateway.reply(ex, "text/plain", ok ? "logout=done" : "logout=failed");
	}

	private String conf(Gateway.Session s) {
		Map<String, Object> policy = g.policy();
		String ticket = "";
		if (Boolean.TRUE.equals(policy.get("ticketEnable"))) {
			ticket = g.newId();
			tickets.put(ticket, s.user);
			g.log("ticket issued to %s", s.user);
		}
		return "<Conf><SSLCipherSuite L3VPN=\"AES128-SHA\"/><Other svpnlanaddr=\"" + str(policy, "lanAddress")
				+ "\" sddn_enable=\"0\" isPubUser=\"0\" pptp_grpolicy=\"0\"/><RemoteApp session_keeptime=\""
				+ Gateway.num(policy.get("sessionTimeout"), 600) + "\"/><EMM TicketEnable=\""
				+ (ticket.isEmpty() ? 0 : 1) + "\" TicketLoginCode=\"" + ticket + "\"/></Conf>";
	}

	@SuppressWarnings("unchecked")
	private String resources() {
		StringBuilder x = new StringBuilder("<Resource><Rcs>");
		for (Object rc : (List<Object>) g.data.get("resources")) {
			x.append(element("Rc", (Map<String, Object>) rc));
		}
		x.append("</Rcs><RcGroups><Group id=\"1\" name=\"Default\"/></RcGroups>");
		x.append(element("Dns", (Map<String, Object>) g.data.get("dns")));
		return x.append("<Other defaultRcId=\"0\"/></Resource>").toString();
	}

	private synchronized String vip(Gateway.Session s) {
		if (s.vip == null) {
			String[] base = str(g.policy(), "vipPool").split("\\.");
			s.vip = base[0] + "." + base[1] + "." + base[2] + "." + (Integer.parseInt(base[3]) + nextVip++);
			g.log("virtual IP %s for %s", s.vip, s.user);
		}
		return s.vip;
	}

	/** The token code of seed at the given time: a 6-digit TOTP (HMAC-SHA1, 30-second steps). */
	static String totp(String seed, long millis) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(seed.getBytes("UTF-8"), "HmacSHA1"));
			byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 30000).array());
			int o = h[h.length - 1] & 15;
			return String.format("%06d", (ByteBuffer.wrap(h, o, 4).getInt() & 0x7fffffff) % 1000000);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// The digits drawn as seven-segment figures, dark on light.
	static byte[] image(String digits) throws IOException {
		int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
		int[][] rects = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2}, {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};
		BufferedImage img = new BufferedImage(20 * digits.length() + 8, 34, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D gr = img.createGraphics();
		gr.setColor(java.awt.Color.WHITE);
		gr.fillRect(0, 0, img.getWidth(), img.getHeight());
		gr.setColor(java.awt.Color.DARK_GRAY);
		for (int i = 0; i < digits.length(); i++) {
			int bits = segments[digits.charAt(i) - '0'];
			for (int k = 0; k < 7; k++) {
				if ((bits & (1 << k)) != 0) {
					gr.fillRect(6 + 20 * i + rects[k][0], 4 + rects[k][1], rects[k][2], rects[k][3]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String element(String tag, Map<String, Object> attrs) {
		StringBuilder x = new StringBuilder("<").append(tag);
		for (Map.Entry<String, Object> a : attrs.entrySet()) {
			x.append(' ').append(a.getKey()).append("=\"").append(esc(String.valueOf(a.getValue()))).append('"');
		}
		return x.append("/>").toString();
	}

	static String str(Map<String, Object> map, String key) {
		Object v = map == null ? null : map.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
