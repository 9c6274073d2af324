package com.garsadex.ssl.l3vpn.service;

/**
 * State of the L3VPN tunnel. libsvpnservice reports these numbers through
 * VpnServiceManager.dispatchVpnStatusChangedEvent, so they must stay as they are.
 */
public enum VpnStatus {
    VPN_STATUS_NONE(0),
    VPN_STATUS_INIT(1),
    VPN_STATUS_CONNECTED(2),
    VPN_STATUS_RECONNECTING(3),
    VPN_STATUS_DISCONNECTED(4),
    VPN_STATUS_EXIT(5);

    private final int value;

    VpnStatus(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * An unknown number gives VPN_STATUS_NONE.
     */
    public static VpnStatus ValueOf(int value) {
        for (VpnStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return VPN_STATUS_NONE;
    }
}
