/*
 * Stand-in for the SSO side of the gateway and its recording server (README, "Stand-ins"): what
 * the SDK's SSO asks (sdk/sso/SSOInfoManager and the record client sso/RecordClient). Replies are
 * JSON. The data file's "sso" gives each user's recorded logins by app package,
 * {"alice": {"com.garsadex.ssl.miniconnect": [{"id": page id, "controls": [..]}]}}, and
 * "ssoRecord" {"user", "randCode", "maxSize", "captures"} opens a recording for that user: it
 * asks for "captures" screens and then ends.
 *   GET  /sdp/sso/info                 (an online session) {"code": 0, "apps": {..}} and, with a
 *                                      recording open for the user, "record": {"url", "randCode"}
 *   GET  /sdp/sso/record?rand=R        the recording's next command: 4098 capture (+ "maxSize"),
 *                                      4097 nothing to do, 4099 the recording is done; a wrong
 *                                      code: 4352 with "code" 2 and "msg"
 *   POST /sdp/sso/record?rand=R        a screen: {"ui": {"id", "size", "controls"}, "image": PNG
 *                                      in Base64} -> {"code": 0}
 *   GET  /sdp/sso/record/verify?rand=R {"code": 0} for the recording's code, else 2
 */
package com.garsadex.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class SsoEndpoints {
	static final int COMMAND_IDLE = 4097, COMMAND_CAPTURE = 4098, COMMAND_END = 4099, COMMAND_ERROR = 4352;

	private final Gateway g;
	private int captures;
	private boolean asked;

	private SsoEndpoints(Gateway g) {
		this.g = g;
	}

	static void register(Gateway gateway) {
		final SsoEndpoints sso = new SsoEndpoints(gateway);
		gateway.handle("/sdp/sso/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				sso.handle(ex);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = Gateway.params(ex);
		Map<String, Object> record = (Map<String, Object>) g.data.get("ssoRecord");
		boolean known = record != null && String.valueOf(record.get("randCode")).equals(p.get("rand"));
		if (path.equals("/sdp/sso/info")) {
			Gateway.Session s = g.session(ex);
			if (s == null || !s.online()) {
				reply(ex, map("code", 2107, "msg", g.message(ex, "session_invalid")));
				return;
			}
			Map<String, Object> all = (Map<String, Object>) g.data.get("sso");
			Object apps = all == null ? null : all.get(s.user);
			Map<String, Object> r = map("code", 0, "apps", apps == null ? map() : apps);
			if (record != null && s.user.equals(record.get("user"))) {
				r.put("record", map("url", g.url() + "/sdp/sso/record", "randCode", record.get("randCode")));
			}
			g.log("SSO info for %s%s", s.user, r.containsKey("record") ? ", recording open" : "");
			reply(ex, r);
		} else if (!known) {
			reply(ex, map("command", COMMAND_ERROR, "code", 2, "msg", "The recording code is invalid"));
		} else if (path.equals("/sdp/sso/record/verify")) {
			reply(ex, map("code", 0));
		} else if (path.equals("/sdp/sso/record") && "POST".equals(ex.getRequestMethod())) {
			JsonObject body = JsonParser.parseString(new String(Gateway.body(ex), "UTF-8")).getAsJsonObject();
			JsonObject ui = body.getAsJsonObject("ui");
			captures++;
			asked = false;
			g.log("SSO record: page %s, %d controls, %d image bytes", ui.get("id").getAsString(),
					ui.getAsJsonArray("controls").size(), Base64.getDecoder().decode(body.get("image").getAsString()).length);
			reply(ex, map("code", 0));
		} else if (path.equals("/sdp/sso/record")) {
			if (captures >= Gateway.num(record.get("captures"), 1)) {
				reply(ex, map("command", COMMAND_END));
			} else if (asked) {
				reply(ex, map("command", COMMAND_IDLE));
			} else {
				asked = true;
				reply(ex, map("command", COMMAND_CAPTURE, "maxSize", Gateway.num(record.get("maxSize"), 720)));
			}
		} else {
			Gateway.reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	private static void reply(HttpExchange ex, Object body) throws IOException {
		Gateway.reply(ex, "application/json", new Gson().toJson(body));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
