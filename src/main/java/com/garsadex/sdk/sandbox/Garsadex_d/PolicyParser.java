package com.garsadex.sdk.sandbox.Garsadex_d;

import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;
import com.garsadex.sdk.sandbox.business.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one package's policy into the configs: the current app's into its own items, another
 * app's share and clipboard items into "other_app_share_restriction" and "other_app_clipboard".
 */
public final class PolicyParser {
    private static final String TAG = "PolicyParser";
    private static final String[] OWN_ITEMS = {"clipboard", "share_restriction", "file_operation", "capture_screen",
            "shortcut", "water_mark"};
    private static final PolicyParser INSTANCE = new PolicyParser();

    private PolicyParser() {
    }

    public static PolicyParser getInstance() {
        return INSTANCE;
    }

    public synchronized void parse(String policy, boolean isCurrentApp) {
        JSONObject json;
        try {
            json = new JSONObject(policy);
        } catch (JSONException e) {
            SandboxLog.error(TAG, "parse policy failed", policy, e);
            json = new JSONObject();
        }
        if (isCurrentApp) {
            for (String item : OWN_ITEMS) {
                ConfigManager.getConfig(item).update(json.optJSONObject(item));
            }
        } else {
            ConfigManager.getConfig("other_app_share_restriction").update(json.optJSONObject("share_restriction"));
            ConfigManager.getConfig("other_app_clipboard").update(json.optJSONObject("clipboard"));
        }
    }
}
