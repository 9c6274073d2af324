package com.garsadex.sdk.sso;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user typed into SSO's custom controls, by control (SSOControl.toString()), kept in the
 * app's preferences. Values seen on a web page wait as pending until the page is left or the app
 * pauses (commitPending()), and are written out by save().
 */
public class CustomValueStore {
    private static final String PREFS = "garsadex_sso_custom";

    private static final CustomValueStore INSTANCE = new CustomValueStore();

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> pending = new HashMap<>();
    private SharedPreferences prefs;

    public static CustomValueStore getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the kept values.
     */
    public synchronized void load(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        values.clear();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            values.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    /**
     * Writes the values out.
     */
    public synchronized void save() {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, String> e : values.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    /**
     * The value of key: a pending one first.
     */
    public synchronized String get(String key) {
        String value = pending.get(key);
        return value != null ? value : values.get(key);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * A value seen on a web page, pending until commitPending().
     */
    public synchronized void putPending(String key, String value) {
        pending.put(key, value);
    }

    public synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    /**
     * Takes the pending values in.
     */
    public synchronized void commitPending() {
        values.putAll(pending);
        pending.clear();
    }
}
