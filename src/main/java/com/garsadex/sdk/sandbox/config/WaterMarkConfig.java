package com.garsadex.sdk.sandbox.config;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The watermark item; "content" is the text drawn over the windows.
 */
public class WaterMarkConfig extends BaseConfig {
    private String content;

    public WaterMarkConfig(String name) {
        super(name);
    }

    @Override
    public synchronized void update(JSONObject json) {
        super.update(json);
        content = json == null ? null : json.optString("content");
    }

    /** @return the watermark text */
    public synchronized String getContent() {
        return content;
    }

    /** @return whether a watermark is to be drawn */
    public synchronized boolean isWaterMarkEnabled() {
        return isEnabled() && !TextUtils.isEmpty(content);
    }

    @Override
    public synchronized String toString() {
        return super.toString() + "{content=" + content + "}";
    }
}
