package com.garsadex.ssl.l3vpn.service;

import android.util.Pair;

import java.util.List;

/**
 * What TunnelService needs to open the TUN interface: the virtual IP, routes as inclusive IPv4
 * ranges, DNS servers, MTU, session name, and the apps allowed (whiteList) or kept out
 * (blackList); an empty package name in whiteList stands for none.
 */
public class TunConfig {
    public String virIp;
    public List<Pair<String, String>> routes;
    public List<String> dnsServer;
    public int mtu;
    public String description;
    public LaunchMode launchMode;
    public List<String> whiteList;
    public List<String> blackList;
}
