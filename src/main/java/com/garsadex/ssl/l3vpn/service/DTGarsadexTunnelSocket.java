package com.garsadex.ssl.l3vpn.service;

import com.garsadex.ssl.miniconnect.userhome.test.MiniTunnelOperate;

/**
 * Probes whether the tunnel carries traffic for the VPN host. The probe itself is
 * MiniTunnelOperate's, which takes an address with a scheme.
 */
public class DTGarsadexTunnelSocket {

    public static boolean detectTunnel(String host) {
        return MiniTunnelOperate.detectTunnel("https://" + host);
    }
}
