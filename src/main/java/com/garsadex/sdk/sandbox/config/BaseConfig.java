package com.garsadex.sdk.sandbox.config;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One policy item ("clipboard", "capture_screen", ...) of the EMM policy:
 * {"enable": 1, "mode": 0, "methods": {"&lt;hooked method&gt;": value, ...}}. The businesses keep
 * the object, and each policy update refreshes it in place.
 */
public class BaseConfig {
    private final String name;
    private boolean enabled;
    private int mode;
    private final Map<String, MethodConfig> entries = new LinkedHashMap<String, MethodConfig>();

    public BaseConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Takes the item's values; null: the policy has no such item (off, nothing hooked). */
    public synchronized void update(JSONObject json) {
        enabled = json != null && (json.optInt("enable") == 1 || json.optBoolean("enable"));
        mode = json == null ? 0 : json.optInt("mode");
        entries.clear();
        JSONObject methods = json == null ? null : json.optJSONObject("methods");
        if (methods != null) {
            for (Iterator<String> it = methods.keys(); it.hasNext(); ) {
                String method = it.next();
                entries.put(method, new MethodConfig(methods.optInt(method)));
            }
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** Turns the item off (or on) until the next policy. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** @return whether the policy names methods to hook for this item */
    public synchronized boolean isHookEnabled() {
        return !entries.isEmpty();
    }

    /** @return whether the item is on and hooks that method */
    public synchronized boolean isMethodEnable(String method) {
        return enabled && entries.containsKey(method);
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized MethodConfig getEntry(String method) {
        return entries.get(method);
    }

    /** @return whether the method is hooked with that value */
    public synchronized boolean isModeMatched(String method, int mode) {
        MethodConfig entry = entries.get(method);
        return entry != null && entry.getValue() == mode;
    }

    @Override
    public synchronized String toString() {
        return name + "{enable=" + enabled + ", mode=" + mode + ", methods=" + entries + "}";
    }
}
