package com.garsadex.ssl.miniconnect.config;

import java.net.InetSocketAddress;
import java.net.URI;

/**
 * 服务器地址设置
 * The download, update and report servers are named in the code by placeholder hosts (*.example).
 * The system property "miniconnect.server" (for example http://127.0.0.1:8443) stands for all of
 * them: it replaces the scheme, host and port of such a URL. Other URLs, and every URL when the
 * property is not set, stay as they are. The tunnel probe's fixed address, which the tunnel routes
 * to the VPN proxy, is read from "miniconnect.tunnel" (host:port), which the proxy names.
 */
public class ServerConfig {
    public static final String SERVER_PROPERTY = "miniconnect.server";
    public static final String TUNNEL_PROPERTY = "miniconnect.tunnel";

    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        URI uri = URI.create(url);
        if (uri.getHost() == null || !uri.getHost().endsWith(".example")) {
            return url;
        }
        return server.replaceAll("/+$", "") + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public static InetSocketAddress tunnelAddress(String host, int port) {
        String tunnel = System.getProperty(TUNNEL_PROPERTY);
        if (tunnel == null || !tunnel.contains(":")) {
            return new InetSocketAddress(host, port);
        }
        int colon = tunnel.lastIndexOf(':');
        return new InetSocketAddress(tunnel.substring(0, colon), Integer.parseInt(tunnel.substring(colon + 1)));
    }
}
