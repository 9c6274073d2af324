package com.garsadex.sdk.sandbox.business.Garsadex_d;

/**
 * The recent-list blur business. This app carries no such business, and the policy has no item
 * for it.
 */
public final class Garsadex_a {
    private Garsadex_a() {
    }

    /** @return the business, or null when there is none */
    public static com.garsadex.sdk.sandbox.common.BaseBusiness Garsadex_c() {
        return null;
    }
}
