package com.garsadex.sdk.Internal;

import com.garsadex.sdk.utils.SPUtil;

import java.security.SecureRandom;

/**
 * Holds this installation's session secret: 32 random hex digits made on first use and kept in
 * the SDK's preferences. Sessions handed to the app are encrypted with a key derived from it.
 */
public class SessionSecret {
    private static final String SP_SESSION_SECRET = "SP_SESSION_SECRET";

    private SessionSecret() {
    }

    private static final class InstanceHolder {
        private static final SessionSecret INSTANCE = new SessionSecret();
    }

    public static SessionSecret getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized String getSecret() {
        String secret = (String) SPUtil.get(SP_SESSION_SECRET, "");
        if (secret == null || secret.isEmpty()) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            secret = sb.toString();
            SPUtil.put(SP_SESSION_SECRET, secret);
        }
        return secret;
    }
}
