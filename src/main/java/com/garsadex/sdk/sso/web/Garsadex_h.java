package com.garsadex.sdk.sso.web;

/**
 * What SSO does on a page: watch it (Garsadex_b), fill its login in (Garsadex_c) with its web
 * controls (Garsadex_d, JSON).
 */
public class Garsadex_h {
    /**
     * Nothing.
     */
    public static final Garsadex_h Garsadex_a = new Garsadex_h(false, false, null);

    public final boolean Garsadex_b;
    public final boolean Garsadex_c;
    public final String Garsadex_d;

    public Garsadex_h(boolean watch, boolean login, String controls) {
        Garsadex_b = watch;
        Garsadex_c = login;
        Garsadex_d = controls;
    }
}
