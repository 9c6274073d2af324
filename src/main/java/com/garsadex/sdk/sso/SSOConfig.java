package com.garsadex.sdk.sso;

import java.util.concurrent.ConcurrentHashMap;

/**
 * SSO settings the server gives: "record_url" (the recording server) and "rand_code" (the code
 * of the recording).
 */
public class SSOConfig {
    private static final ConcurrentHashMap<String, String> VALUES = new ConcurrentHashMap<>();

    public static String getString(String key) {
        return VALUES.get(key);
    }

    /**
     * A null value removes the key.
     */
    public static void setString(String key, String value) {
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
    }
}
