package com.garsadex.sdk.sandbox.business.share.shortcututils;

/**
 * An OAuth2 authorization request of an H5 app: its client and where the code goes.
 */
public class OAuth2Info {
    public final String clientId;
    public final String redirectUri;
    /** Whether the request is to be marked with the sandboxed app's id. */
    public final boolean enable;

    public OAuth2Info(String clientId, String redirectUri, boolean enable) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.enable = enable;
    }
}
