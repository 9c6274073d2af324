package com.garsadex.sdk.sandbox.config;

import org.json.JSONObject;

/**
 * The clipboard item; "maxLength" is how many characters of a copy may reach the system clipboard
 * (0: none).
 */
public class ClipboardConfig extends BaseConfig {
    private int maxLength;

    public ClipboardConfig(String name) {
        super(name);
    }

    @Override
    public synchronized void update(JSONObject json) {
        super.update(json);
        maxLength = json == null ? 0 : json.optInt("maxLength");
    }

    public synchronized int getMaxLength() {
        return maxLength;
    }
}
