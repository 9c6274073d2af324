package com.garsadex.sdk.sandbox.business.Garsadex_c;

import java.util.ArrayList;
import java.util.List;

/**
 * The file business: content provider, media scan and intent sender redirection through the
 * activity manager, and the storage volumes without the removable ones.
 */
public final class Garsadex_b extends com.garsadex.sdk.sandbox.common.Garsadex_a {
    private static Garsadex_b instance;
    private final List<com.garsadex.sdk.sandbox.common.Garsadex_a> parts = new ArrayList<com.garsadex.sdk.sandbox.common.Garsadex_a>();

    private Garsadex_b() {
        parts.add(new ContentProviderProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.Garsadex_a.Garsadex_h()));
        parts.add(new StorageVolumeProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_f.Garsadex_a.Garsadex_h()));
    }

    public static Garsadex_b Garsadex_c() {
        synchronized (Garsadex_b.class) {
            if (instance == null) {
                instance = new Garsadex_b();
            }
        }
        return instance;
    }

    @Override
    public void Garsadex_a() {
        // downloads are redirected to the sandbox's provider, whose broadcasts reach the app relayed
        com.garsadex.sdk.sandbox.common.network.NetworkMonitor.getInstance().start(com.garsadex.sdk.sandbox.SandboxManager.getContext());
        for (com.garsadex.sdk.sandbox.common.Garsadex_a part : parts) {
            part.Garsadex_a();
        }
    }

    @Override
    public void Garsadex_b() {
        for (com.garsadex.sdk.sandbox.common.Garsadex_a part : parts) {
            part.Garsadex_b();
        }
    }
}
