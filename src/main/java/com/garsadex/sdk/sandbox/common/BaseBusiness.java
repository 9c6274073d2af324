package com.garsadex.sdk.sandbox.common;

import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.ProxyStub;

/**
 * A sandbox business: registerHooks() registers its hooks once, onPolicyUpdated() follows each
 * policy update.
 */
public abstract class BaseBusiness {

    public abstract void registerHooks();

    public void onPolicyUpdated() {
    }

    /** @return whether the stub's proxy is in place of the system object */
    public boolean isProxyInPlace(ProxyStub stub) {
        return stub != null && stub.inject();
    }
}
