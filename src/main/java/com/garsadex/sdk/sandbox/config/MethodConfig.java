package com.garsadex.sdk.sandbox.config;

/**
 * A hooked method's entry in a config: the method is hooked, with a value (its mode or flags).
 */
public class MethodConfig {
    private final int value;

    public MethodConfig(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
