package com.garsadex.ssl.service.auth;

/**
 * The natives of libauth_forward that the login needs outside GarsadexAuthForward.
 */
public class AuthNativesManager {

    private AuthNativesManager() {
    }

    public static AuthNativesManager getInstance() {
        return Holder.INSTANCE;
    }

    /** The mobile id in the form the gateway expects. */
    public native String nEncryptoMobileId(String mobileId);

    private static final class Holder {
        static final AuthNativesManager INSTANCE = new AuthNativesManager();
    }
}
