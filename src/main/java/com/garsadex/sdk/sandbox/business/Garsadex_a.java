package com.garsadex.sdk.sandbox.business;

/**
 * The step after the configs at the sandbox's start: the businesses are registered and hook in.
 */
public final class Garsadex_a {
    private Garsadex_a() {
    }

    public static void Garsadex_b() {
        BusinessManager.init();
    }
}
