package com.garsadex.ssl.l3vpn.service;

/**
 * Whether the session is online when the tunnel service starts or updates. LOGIN_STATE_LAST
 * means unchanged. TunnelService gets the number as an intent extra and libsvpnservice as an
 * argument.
 */
public enum LoginState {
    LOGIN_STATE_ONLINE(0),
    LOGIN_STATE_OFFLINE(1),
    LOGIN_STATE_LAST(2);

    private final int value;

    LoginState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
