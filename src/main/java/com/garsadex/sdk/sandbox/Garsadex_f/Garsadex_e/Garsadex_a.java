package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e;

/**
 * Hooks the package manager service on Honor devices, whose extra checkGetInstalledAppsPermission
 * call guards the installed-app queries.
 */
public class Garsadex_a extends Garsadex_b {
    private static Garsadex_a instance;

    private Garsadex_a() {
    }

    /** @return the stub, its proxy in place */
    public static Garsadex_a Garsadex_i() {
        synchronized (Garsadex_a.class) {
            if (instance == null) {
                instance = new Garsadex_a();
            }
        }
        if (!instance.Garsadex_b()) {
            instance.Garsadex_k();
        }
        return instance;
    }
}
