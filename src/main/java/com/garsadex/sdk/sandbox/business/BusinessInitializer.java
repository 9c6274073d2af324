package com.garsadex.sdk.sandbox.business;

/**
 * The step after the configs at the sandbox's start: the businesses are registered and hook in.
 */
public final class BusinessInitializer {
    private BusinessInitializer() {
    }

    public static void init() {
        BusinessManager.init();
    }
}
