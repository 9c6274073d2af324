package com.garsadex.sdk.sandbox.common;

import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.ProxyStub;

/**
 * A sandbox business: Garsadex_a() registers its hooks once, Garsadex_b() follows each policy
 * update.
 */
public abstract class BaseBusiness {

    public abstract void Garsadex_a();

    public void Garsadex_b() {
    }

    /** @return whether the stub's proxy is in place of the system object */
    public boolean Garsadex_a(ProxyStub stub) {
        return stub != null && stub.Garsadex_k();
    }
}
