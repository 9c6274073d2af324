package com.garsadex.ssl.l3vpn.service;

/**
 * How the tunnel service starts: as a VPN, or isolated. LAUNCH_TYPE_LAST means none.
 * TunnelService gets the number as an intent extra and libsvpnservice as an argument.
 */
public enum LaunchMode {
    NET_TYPE_VPN(0),
    NET_TYPE_ISOLATION(1),
    LAUNCH_TYPE_LAST(2);

    private final int value;

    LaunchMode(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
