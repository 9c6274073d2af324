package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

/**
 * Hooks MIUI's clipboard service, the system clipboard with MIUI's clip history calls.
 */
public class Garsadex_b extends Garsadex_a {
    private static Garsadex_b instance;

    private Garsadex_b() {
    }

    /** @return the stub, its proxy in place */
    public static Garsadex_b Garsadex_j() {
        synchronized (Garsadex_b.class) {
            if (instance == null) {
                instance = new Garsadex_b();
            }
        }
        if (!instance.Garsadex_b()) {
            instance.Garsadex_k();
        }
        return instance;
    }
}
