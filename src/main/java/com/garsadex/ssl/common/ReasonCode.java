package com.garsadex.ssl.common;

/**
 * Why the session state changed. The native library sends these numbers as
 * vpnCallback(7, value()), so they must stay as they are.
 */
public enum ReasonCode {
    STATUS_OTHER(0),
    STATUS_LOGIN_SUCCESS(1),
    STATUS_USER_LOGOUT(2),
    STATUS_VPNINFO_ERROR(3),
    STATUS_TUNNEL_RECONNECTED(4),
    STATUS_SERVICE_SHUTDOWN(5);

    private final int value;

    ReasonCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * An unknown number gives STATUS_OTHER.
     */
    public static ReasonCode valueOf(int value) {
        for (ReasonCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return STATUS_OTHER;
    }
}
