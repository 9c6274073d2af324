package com.garsadex.sdk.sandbox.Garsadex_b;

/**
 * The sandbox's web injection: it keeps the SDK's side handed in at the sandbox's start. No web
 * injection business is built into this app, so there is none to register.
 */
public final class Garsadex_a {
    private static final Garsadex_a INSTANCE = new Garsadex_a();
    private com.garsadex.sdk.Internal.Garsadex_a sdkSide;

    private Garsadex_a() {
    }

    public static Garsadex_a Garsadex_f() {
        return INSTANCE;
    }

    public void Garsadex_a(com.garsadex.sdk.Internal.Garsadex_a sdkSide) {
        this.sdkSide = sdkSide;
    }

    /** @return the web injection business, or null when there is none */
    public com.garsadex.sdk.sandbox.common.BaseBusiness Garsadex_c() {
        return null;
    }
}
