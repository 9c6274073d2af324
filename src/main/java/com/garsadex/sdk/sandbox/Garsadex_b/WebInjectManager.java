package com.garsadex.sdk.sandbox.Garsadex_b;

/**
 * The sandbox's web injection: it keeps the SDK's side handed in at the sandbox's start. No web
 * injection business is built into this app, so there is none to register.
 */
public final class WebInjectManager {
    private static final WebInjectManager INSTANCE = new WebInjectManager();
    private com.garsadex.sdk.Internal.SdkWebInjection sdkSide;

    private WebInjectManager() {
    }

    public static WebInjectManager getInstance() {
        return INSTANCE;
    }

    public void setSdkSide(com.garsadex.sdk.Internal.SdkWebInjection sdkSide) {
        this.sdkSide = sdkSide;
    }

    /** @return the web injection business, or null when there is none */
    public com.garsadex.sdk.sandbox.common.BaseBusiness getBusiness() {
        return null;
    }
}
