package com.garsadex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsadex.sdk.Internal.GarsadexCore;

/**
 * The SDK's own preferences (file "garsadex_sdk_sp" of the core context). A value is stored and
 * read by the type of the value, or of the default given.
 */
public final class SPUtil {
    private static final String SP_NAME = "garsadex_sdk_sp";

    private SPUtil() {
    }

    private static SharedPreferences prefs() {
        return GarsadexCore.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * A stored value of another type than defaultValue reads as null.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = prefs();
        try {
            if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            }
            return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
        } catch (ClassCastException e) {
            return null;
        }
    }
}
