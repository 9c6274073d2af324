package com.garsadex.ssl.l3vpn.service;

/**
 * One L3VPN resource as libsvpnservice reads it: an inclusive IPv4 range, a protocol (-1 all,
 * 0 TCP, 1 UDP, 2 ICMP) and an inclusive port range.
 */
public class ResType {
    public String hostFrom;
    public String hostTo;
    public int protocol;
    public String portStart;
    public String portEnd;

    public ResType(String hostFrom, String hostTo, int protocol, String portStart, String portEnd) {
        this.hostFrom = hostFrom;
        this.hostTo = hostTo;
        this.protocol = protocol;
        this.portStart = portStart;
        this.portEnd = portEnd;
    }
}
