package com.garsadex.sdk.sandbox.common;

/**
 * Argument checks.
 */
public final class Garsadex_e {
    private Garsadex_e() {
    }

    public static <T> T Garsadex_a(T value) {
        return Garsadex_a(value, "value must not be null");
    }

    public static <T> T Garsadex_a(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
