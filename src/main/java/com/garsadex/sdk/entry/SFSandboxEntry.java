package com.garsadex.sdk.entry;

import com.garsadex.sdk.utils.SFLogN;

/**
 * The inner SDK's sandbox entry: the sandbox's config and policy (JSON) are handed to it. The
 * sandbox applies them.
 */
public class SFSandboxEntry {
    private static final String TAG = "SFSandboxEntry";

    public boolean updateConfig(String config) {
        SFLogN.info(TAG, "updateConfig, length: " + (config == null ? 0 : config.length()));
        return config != null;
    }

    public boolean updatePolicy(String policy) {
        SFLogN.info(TAG, "updatePolicy, length: " + (policy == null ? 0 : policy.length()));
        return policy != null;
    }
}
