package com.garsadex.sdk.base;

/**
 * Auth step types. The int value is what the native side and the server exchange.
 */
public enum SFAuthType {
    AUTH_TYPE_UNKNOWN(-1),
    AUTH_TYPE_PASSWORD(1),
    AUTH_TYPE_CERTIFICATE(2),
    AUTH_TYPE_RAND(3),
    AUTH_TYPE_SESSION(4),
    AUTH_TYPE_PRIMARY_SMS_PRE(5),
    AUTH_TYPE_FORGET_PWD_PRE(6);

    private final int value;

    SFAuthType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * AUTH_TYPE_UNKNOWN for a value that no type has.
     */
    public static SFAuthType valueOf(int value) {
        for (SFAuthType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return AUTH_TYPE_UNKNOWN;
    }
}
