package com.garsadex.sdk.entry;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.business.BusinessManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.utils.SFLogN;

/**
 * The inner SDK's sandbox entry: the sandbox's config and policy (JSON) are handed to it. The
 * sandbox applies them: the first policy starts it (with the config given before, if any), and
 * each policy reaches its businesses.
 */
public class SFSandboxEntry {
    private static final String TAG = "SFSandboxEntry";
    private volatile String config = "{}";

    public boolean updateConfig(String config) {
        SFLogN.info(TAG, "updateConfig, length: " + (config == null ? 0 : config.length()));
        if (config == null) {
            return false;
        }
        this.config = config;
        return true;
    }

    public boolean updatePolicy(String policy) {
        SFLogN.info(TAG, "updatePolicy, length: " + (policy == null ? 0 : policy.length()));
        if (policy == null || !ConfigManager.updatePolicy(policy)) {
            return false;
        }
        SandboxManager sandbox = SandboxManager.getInstance();
        if (!SandboxManager.isSandBoxInited()) {
            sandbox.setEnableSandBox(true);
            sandbox.initSandbox(GarsadexCore.getContext(), config);
        }
        BusinessManager.updateEmmPolicy();
        return true;
    }
}
