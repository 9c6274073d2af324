/*
 * Stand-in for the app's download and report servers (see Gateway.java): the update check and
 * the APK it offers (data file "update"), the feedback and log upload (kept in a temporary file
 * until the gateway's JVM ends, one numbered issue each) and the auth-entry list (data file "authApps"). The
 * paths are those of the placeholder URLs in the app; ServerConfig points their hosts here.
 */
package com.garsadex.gateway;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class AppEndpoints {
	private final AtomicInteger issues = new AtomicInteger(1000);

	static void register(final Gateway g) {
		final AppEndpoints a = new AppEndpoints();
		g.handle("/sslupdate/MiniConnect/", new HttpHandler() {
			@SuppressWarnings("unchecked")
			public void handle(HttpExchange ex) throws IOException {
				Map<String, Object> update = new LinkedHashMap<String, Object>((Map<String, Object>) g.data.get("update"));
				String apk = g.url() + "/sslupdate/MiniConnect/" + update.get("newVersionName") + ".apk";
				if (ex.getRequestURI().getPath().endsWith(".apk")) {
					File file = new File(String.valueOf(update.get("apkFile")));
					g.log("APK %s requested (%s)", apk, file);
					Gateway.reply(ex, file.isFile() ? 200 : 404, "application/vnd.android.package-archive",
							file.isFile() ? Gateway.readAll(new java.io.FileInputStream(file)) : new byte[0]);
					return;
				}
				update.remove("apkFile");
				update.put("apkUrl", apk);
				g.log("update check: version %s", update.get("newVersionName"));
				Gateway.reply(ex, "application/json", new Gson().toJson(update));
			}
		});
		g.handle("/sslupdate/easyapp_report.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = Gateway.body(ex);
				String id = String.valueOf(a.issues.incrementAndGet());
				File file = File.createTempFile("gateway-report-" + id + "-", ".bin");
				file.deleteOnExit();
				FileOutputStream out = new FileOutputStream(file);
				out.write(body);
				out.close();
				g.log("report %s: %d bytes (%s) kept in %s", id, body.length,
						ex.getRequestHeaders().getFirst("Content-Type"), file);
				Gateway.reply(ex, "application/json", "{\"result\":\"success\",\"issue_id\":\"" + id + "\"}");
			}
		});
		g.handle("/download/product/sslvpn/MiniConnect/AuthAppsInfo.json", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Gateway.reply(ex, "application/json", new Gson().toJson(g.data.get("authApps")));
			}
		});
	}
}
