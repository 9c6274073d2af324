package com.garsadex.sdk.sso.web;

/**
 * What SSO does on a page: watch it (Garsadex_b), fill its login in (Garsadex_c) with its web
 * controls (Garsadex_d, JSON).
 */
public class SSOPageResult {
    /**
     * Nothing.
     */
    public static final SSOPageResult Garsadex_a = new SSOPageResult(false, false, null);

    public final boolean Garsadex_b;
    public final boolean Garsadex_c;
    public final String Garsadex_d;

    public SSOPageResult(boolean watch, boolean login, String controls) {
        Garsadex_b = watch;
        Garsadex_c = login;
        Garsadex_d = controls;
    }
}
