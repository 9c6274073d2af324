package com.garsadex.sdk.base;

/**
 * Server type the SDK works against. The int value is persisted and broadcast between processes.
 */
public enum SFSDKType {
    SDK_TYPE_UNKNOWN(0),
    SDK_TYPE_VPN(1),
    SDK_TYPE_SDP(2);

    private final int value;

    SFSDKType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * SDK_TYPE_UNKNOWN for a value that no type has.
     */
    public static SFSDKType valueOf(int value) {
        for (SFSDKType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return SDK_TYPE_UNKNOWN;
    }
}
