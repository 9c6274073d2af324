package com.garsadex.sdk.sandbox.business.Garsadex_c;

import java.util.ArrayList;
import java.util.List;

/**
 * The file business: content provider, media scan and intent sender redirection through the
 * activity manager, and the storage volumes without the removable ones.
 */
public final class FileBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    private static FileBusiness instance;
    private final List<com.garsadex.sdk.sandbox.common.BaseBusiness> parts = new ArrayList<com.garsadex.sdk.sandbox.common.BaseBusiness>();

    private FileBusiness() {
        parts.add(new ContentProviderProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub.getInstance()));
        parts.add(new StorageVolumeProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_f.StorageManagerStub.getInstance()));
    }

    public static FileBusiness getInstance() {
        synchronized (FileBusiness.class) {
            if (instance == null) {
                instance = new FileBusiness();
            }
        }
        return instance;
    }

    @Override
    public void registerHooks() {
        // downloads are redirected to the sandbox's provider, whose broadcasts reach the app relayed
        com.garsadex.sdk.sandbox.common.network.NetworkMonitor.getInstance().start(com.garsadex.sdk.sandbox.SandboxManager.getContext());
        for (com.garsadex.sdk.sandbox.common.BaseBusiness part : parts) {
            part.registerHooks();
        }
    }

    @Override
    public void onPolicyUpdated() {
        for (com.garsadex.sdk.sandbox.common.BaseBusiness part : parts) {
            part.onPolicyUpdated();
        }
    }
}
