package com.garsadex.sdk.sandbox.business;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;
import com.garsadex.sdk.sandbox.config.ClipboardConfig;
import com.garsadex.sdk.sandbox.config.FileOperationConfig;
import com.garsadex.sdk.sandbox.config.WaterMarkConfig;
import com.garsadex.sdk.sandbox.config.ShareConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The EMM policy the SDK receives: a JSON object with one policy per package id (the host app's
 * package, and the other sandboxed apps and H5 apps). The items of the current package's policy
 * are the configs the businesses read; the same config objects are refreshed by every update.
 */
public final class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static final Map<String, com.garsadex.sdk.sandbox.config.BaseConfig> CONFIGS =
            new HashMap<String, com.garsadex.sdk.sandbox.config.BaseConfig>();
    private static JSONObject policies = new JSONObject();
    private static String packageId;

    static {
        put(new ClipboardConfig("clipboard"));
        put(new ShareConfig("share_restriction"));
        put(new FileOperationConfig("file_operation"));
        put(new com.garsadex.sdk.sandbox.config.BaseConfig("capture_screen"));
        put(new com.garsadex.sdk.sandbox.config.BaseConfig("shortcut"));
        put(new WaterMarkConfig("water_mark"));
        put(new ShareConfig("other_app_share_restriction"));
        put(new ClipboardConfig("other_app_clipboard"));
    }

    private ConfigManager() {
    }

    private static void put(com.garsadex.sdk.sandbox.config.BaseConfig config) {
        CONFIGS.put(config.getName(), config);
    }

    /** Applies the current package's policy to the configs. */
    public static synchronized void initConfig() {
        JSONObject policy = policies.optJSONObject(getPackageId());
        com.garsadex.sdk.sandbox.Garsadex_d.PolicyParser.getInstance().parse(policy == null ? "{}" : policy.toString(), true);
        SandboxLog.info(TAG, "initConfig for " + getPackageId() + ": " + CONFIGS.values());
    }

    @SuppressWarnings("unchecked")
    public static <T extends com.garsadex.sdk.sandbox.config.BaseConfig> T getConfig(String name) {
        synchronized (ConfigManager.class) {
            return (T) CONFIGS.get(name);
        }
    }

    /**
     * Takes a new policy; once the sandbox runs, the configs follow it at once.
     *
     * @return false when the policy is not a JSON object
     */
    public static synchronized boolean updatePolicy(String policy) {
        try {
            policies = new JSONObject(policy);
        } catch (JSONException e) {
            SandboxLog.error(TAG, "updatePolicy failed", "policy is no JSON object", e);
            return false;
        }
        if (SandboxManager.isSandBoxInited()) {
            initConfig();
        }
        return true;
    }

    /** Makes another package's policy (an H5 app's) the current one, and tells the businesses. */
    public static void updatePolicyByPackageId(String id) {
        synchronized (ConfigManager.class) {
            packageId = id;
            initConfig();
        }
        BusinessManager.updateEmmPolicy();
    }

    /** @return whether the current policy is an H5 app's, not the host app's */
    public static synchronized boolean isH5App() {
        return packageId != null && !packageId.equals(SandboxManager.getPackageName());
    }

    public static synchronized String getPackageId() {
        return packageId != null ? packageId : SandboxManager.getPackageName();
    }

    /** @return the policy of that package (JSON), or null */
    public static synchronized String getEmmPolicy(String id) {
        JSONObject policy = id == null ? null : policies.optJSONObject(id);
        return policy == null ? null : policy.toString();
    }
}
