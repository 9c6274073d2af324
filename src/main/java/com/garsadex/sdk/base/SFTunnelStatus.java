package com.garsadex.sdk.base;

/**
 * State of the SDP tunnel, reported by onTunnelStatusChanged.
 */
public enum SFTunnelStatus {
    TUNNEL_STATUS_CONNECTING,
    TUNNEL_STATUS_CONNECTED,
    TUNNEL_STATUS_DISCONNECTED
}
