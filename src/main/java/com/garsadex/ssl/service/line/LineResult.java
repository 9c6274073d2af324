package com.garsadex.ssl.service.line;

/**
 * The line that line selection picked: selectUrl as the gateway names it, vpnAddress the same
 * line with its host resolved to an IPv4 address (scheme://a.b.c.d:port).
 */
public class LineResult {
    public String selectUrl;
    public String vpnAddress;
}
