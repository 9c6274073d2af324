/*
 * Stand-in for the VPN gateway and for the app's download and report servers (README, "Stand-ins").
 * A plain HTTP server on 127.0.0.1, with its users, policy and resources in a data file
 * (gateway.json beside this file, or the path given to main). It opens one listener per line
 * ("lines" in the data file); the first is the gateway's address. TimeQryService's TCP time query
 * shares each line's port: a connection whose first byte is a TLS handshake record (22) is a time
 * query (TimeQuery.java), any other is HTTP. Each step of a login and every code it sends (SMS,
 * random code) is printed with the prefix "[gateway]" and kept in log().
 *
 * Endpoints. Every URL may carry ?dev=..&language=zh_CN|en_US (messages follow the language); the
 * session is the cookie TWFID or MOBILETWFID; POST bodies are k=v&.. forms.
 *   GET  /                     line list: per line <img src="http://127.0.0.1:P/com/line.gif"> and
 *                              win_location("http://127.0.0.1:P"); a client probes the images and
 *                              keeps the line that answers first
 *   GET  /com/line.gif         line probe (a 1x1 GIF)
 *   GET  /por/login_auth.csp   opens a session (Set-Cookie TWFID, MOBILETWFID) -> <Auth> XML
 *   POST /por/login_psw.csp    svpn_name, svpn_password [svpn_rand_code, hid]   -> <Result> XML
 *   POST /por/login_sms.csp    svpn_inputsms, or regen=1 to send a new code     -> <Result>
 *   POST /por/login_radius.csp svpn_inputradius (the challenge's answer)        -> <Result>
 *   POST /por/login_token.csp  svpn_inputtoken (a 6-digit TOTP of the user's seed) -> <Result>
 *   GET  /por/rand_code.csp    a new random code for the session, as a PNG image
 *   POST /por/changepwd.csp    old_password, new_password (forced or asked change) -> <Result>
 *   POST /por/login_ticket.csp ticket [hid]                                     -> <Result>
 *   POST /por/login_code.csp   type, code (third-party login)                   -> <Result>
 *   POST /por/login_twfid.csp  twfid (an online session)                        -> <Result>
 *   GET  /por/conf.csp         <Conf> XML (EMM ticket, lan address, policy)
 *   GET  /por/rclist.csp       <Resource> XML
 *   GET  /por/l3vpn.csp        the session's virtual IP (allocated once): vip=A.B.C.D
 *   GET  /por/logout.csp       ends the session: logout=done
 *   POST /por/timequery.csp?msg=logout&oldsessid=OLD  (cookie: the new session) -> logout=done
 * The app's other servers (the paths of its placeholder URLs; the app's ServerConfig points their
 * hosts here when the system property miniconnect.server names this gateway):
 *   GET  /sslupdate/MiniConnect/update.json   update check JSON (data file "update")
 *   GET  /sslupdate/MiniConnect/<newVersionName>.apk   the APK it offers ("apkFile")
 *   POST /sslupdate/easyapp_report.php        feedback or log upload (raw or multipart body)
 *                                             -> {"result":"success","issue_id":"N"}
 *   GET  /download/product/sslvpn/MiniConnect/AuthAppsInfo.json   the auth-entry list
 * <Result> XML: <Result><Code>0|ErrorCode value</Code><Note>message</Note><NextAuth>type</NextAuth>
 *   <TwfID>id</TwfID> [<PhoneNum/><CountDown/>] [<Challenge/>] [<Policy/>]</Result>; NextAuth is
 *   17 when the login is done, else the step asked next (2 SMS, 6 challenge, 7 token, 18 forced
 *   password change, 22 random code).
 *
 * Adding endpoints: put a class in this folder with a static register(Gateway) that calls
 * gateway.handle("/path", handler) and helpers such as params(), session(), reply(), log(); then add
 * one line calling it to registerAll() below. Tests start a gateway in-process:
 *   Gateway g = new Gateway(Gateway.loadData(null)).start();   ... g.url() ... g.stop();
 */
package com.garsadex.gateway;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Gateway {

	/** A login session, keyed by its 16-character twfid. */
	public static class Session {
		public String twfid;
		public String user;
		/** Step the client must answer next (2, 6, 7, 18, 22), or 17 once online. */
		public int next;
		public String smsCode, randCode, vip;
		public long smsSentAt;
		/** Set by shutdown(): the next time query answers ACK_SHUTDOWN. */
		public volatile boolean shutdown;
		/** Set by renew(): the next time query answers ACK_NEWSESSION with this twfid. */
		public volatile String renewTo;
		public boolean online() { return next == 17; }
	}

	public final Map<String, Object> data;
	public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final List<String> logLines = Collections.synchronizedList(new ArrayList<String>());
	private final List<ServerSocket> lines = new ArrayList<ServerSocket>();
	private final Map<Integer, Integer> lineDelays = new ConcurrentHashMap<Integer, Integer>();
	private final SecureRandom random = new SecureRandom();
	private ExecutorService pool;
	private HttpServer http;
	private volatile boolean running;

	public Gateway(Map<String, Object> data) {
		this.data = data;
	}

	/** The data file at path, or gateway.json beside this class for null. */
	public static Map<String, Object> loadData(String path) throws IOException {
		InputStream in = path == null ? Gateway.class.getResourceAsStream("gateway.json") : new FileInputStream(path);
		try {
			return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(new InputStreamReader(in, "UTF-8"),
					new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
		} finally {
			in.close();
		}
	}

	/** Starts on port (0 = a free one) plus one free port per further line. */
	public Gateway start(int port) throws IOException {
		pool = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		http.setExecutor(pool);
		registerAll();
		http.start();
		running = true;
		int count = Math.max(1, num(data.get("lines"), 1));
		for (int i = 0; i < count; i++) {
			final ServerSocket line = new ServerSocket(i == 0 ? port : 0, 50, InetAddress.getLoopbackAddress());
			lines.add(line);
			pool.execute(new Runnable() {
				public void run() {
					accept(line);
				}
			});
		}
		log("listening on %s", url());
		return this;
	}

	public Gateway start() throws IOException {
		return start(0);
	}

	public void stop() {
		running = false;
		for (ServerSocket line : lines) {
			closeQuietly(line);
		}
		if (http != null) {
			http.stop(0);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
	}

	private void registerAll() {
		AuthEndpoints.register(this);
		AppEndpoints.register(this);
		SdpEndpoints.register(this);
		SsoEndpoints.register(this);
	}

	public void handle(String path, HttpHandler handler) {
		http.createContext(path, handler);
	}

	/** The address of line i (0 = the gateway's own), e.g. http://127.0.0.1:8443. */
	public String url(int line) {
		return "http://127.0.0.1:" + lines.get(line).getLocalPort();
	}

	public String url() {
		return url(0);
	}

	public int port() {
		return lines.get(0).getLocalPort();
	}

	public int lineCount() {
		return lines.size();
	}

	/** Takes line i off the network: its port stops answering. */
	public void lineDown(int line) {
		closeQuietly(lines.get(line));
		log("line %d down", line);
	}

	/** Slows line i down: its probe image answers after millis (0 = at once). */
	public void lineDelay(int line, int millis) {
		lineDelays.put(lines.get(line).getLocalPort(), millis);
		log("line %d answers after %d ms", line, millis);
	}

	/** The delay of the line that a request came in on (by its Host header). */
	public int lineDelay(HttpExchange ex) {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		String port = host.substring(host.lastIndexOf(':') + 1);
		Integer delay = port.matches("\\d+") ? lineDelays.get(Integer.parseInt(port)) : null;
		return delay == null ? 0 : delay;
	}

	public void log(String format, Object... args) {
		String line = args.length == 0 ? format : String.format(format, args);
		logLines.add(line);
		System.out.println("[gateway] " + line);
	}

	public List<String> log() {
		synchronized (logLines) {
			return new ArrayList<String>(logLines);
		}
	}

	/** Ends the user's sessions from the server side: their next time query is told to shut down. */
	public void shutdown(String user) {
		for (Session s : sessions.values()) {
			if (user.equals(s.user)) {
				s.shutdown = true;
				log("shutdown ordered for %s (%s)", user, s.twfid);
			}
		}
	}

	/** Renews the user's sessions: the next time query hands the client a new twfid. */
	public void renew(String user) {
		for (Session s : sessions.values()) {
			if (user.equals(s.user) && s.online()) {
				s.renewTo = newId();
				log("session %s renewed as %s", s.twfid, s.renewTo);
			}
		}
	}

	/** The code that the user's token shows now. */
	public String tokenCode(String user) {
		return AuthEndpoints.totp(AuthEndpoints.str(user(user), "tokenSeed"), System.currentTimeMillis());
	}

	/** The last code (SMS or random code) that the log shows for the text before it, e.g. "SMS to". */
	public String lastCode(String text) {
		String code = null;
		for (String line : log()) {
			if (line.startsWith(text)) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** The users of the data file, by name. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> user(String name) {
		for (Object u : (List<Object>) data.get("users")) {
			if (((Map<String, Object>) u).get("name").equals(name)) {
				return (Map<String, Object>) u;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> policy() {
		return (Map<String, Object>) data.get("policy");
	}

	/** A new session id: 16 hex characters (the time query carries 16 bytes of it). */
	public String newId() {
		return String.format("%016x", random.nextLong());
	}

	public String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	public Session newSession() {
		Session s = new Session();
		s.twfid = newId();
		sessions.put(s.twfid, s);
		return s;
	}

	/** The session named by the request's TWFID or MOBILETWFID cookie, or null. */
	public Session session(HttpExchange ex) {
		String id = cookie(ex, "TWFID");
		Session s = id == null ? null : sessions.get(id);
		if (s == null && (id = cookie(ex, "MOBILETWFID")) != null) {
			s = sessions.get(id);
		}
		return s;
	}

	public static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) {
						return kv[1];
					}
				}
			}
		}
		return null;
	}

	/** Query and form-body parameters (the body is read only for a form). */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && (type == null || type.contains("urlencoded"))) {
			parseForm(new String(body(ex), "UTF-8"), params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	public static byte[] body(HttpExchange ex) throws IOException {
		return readAll(ex.getRequestBody());
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void reply(HttpExchange ex, String type, String body) throws IOException {
		reply(ex, 200, type + "; charset=utf-8", body.getBytes("UTF-8"));
	}

	public static int num(Object value, int fallback) {
		return value instanceof Number ? ((Number) value).intValue() : fallback;
	}

	/** Text in the request's language (zh_CN or en_US, as the data file's messages give it). */
	@SuppressWarnings("unchecked")
	public String message(HttpExchange ex, String key) {
		String q = ex.getRequestURI().getRawQuery();
		boolean zh = q != null && q.contains("language=zh");
		Map<String, Object> m = (Map<String, Object>) ((Map<String, Object>) data.get("messages")).get(key);
		return m == null ? key : (String) m.get(zh ? "zh_CN" : "en_US");
	}

	// Each connection: a first byte of 22 is the time query, anything else is relayed to the HTTP server.
	private void accept(ServerSocket line) {
		while (running && !line.isClosed()) {
			try {
				final Socket client = line.accept();
				pool.execute(new Runnable() {
					public void run() {
						serve(client);
					}
				});
			} catch (IOException e) {
				// the line was closed
			}
		}
	}

	private void serve(Socket client) {
		try {
			PushbackInputStream in = new PushbackInputStream(client.getInputStream(), 1);
			int first = in.read();
			if (first < 0) {
				client.close();
				return;
			}
			in.unread(first);
			if (first == 22) {
				new TimeQuery(this, client, in).run();
				return;
			}
			final Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
			final OutputStream toClient = client.getOutputStream();
			final InputStream fromServer = server.getInputStream();
			pool.execute(new Runnable() {
				public void run() {
					pipe(fromServer, toClient);
				}
			});
			pipe(in, server.getOutputStream());
		} catch (IOException e) {
			closeQuietly(client);
		}
	}

	private static void pipe(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		}
		closeQuietly(in);
		closeQuietly(out);
	}

	static void closeQuietly(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Starts the gateway: main [port [data file]]; port 0 or none takes a free one. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		new Gateway(loadData(args.length > 1 ? args[1] : null)).start(port);
	}
}
