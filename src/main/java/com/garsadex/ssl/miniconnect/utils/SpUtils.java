/*
 * Wraps one private SharedPreferences file shared across the process. getInstance creates the
 * single instance on first use from the application context, so holding it does not keep the
 * caller's Activity alive, and later calls ignore their context. Put methods write with apply,
 * which updates the in-memory values at once and saves to disk in the background. They return
 * this, so writes can be chained.
 */
package com.garsadex.ssl.miniconnect.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private SharedPreferences sp;
    private static SpUtils instance;

    private SpUtils(Context context) {
        sp = context.getSharedPreferences("download_sp", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance(Context context) {
        if (SpUtils.instance == null) {
            SpUtils.instance = new SpUtils(context.getApplicationContext());
        }
        return SpUtils.instance;
    }

    public SpUtils putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
        return this;
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public SpUtils putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
        return this;
    }

    /**
     * defValue is unboxed to a long, so it must not be null.
     */
    public long getLong(String key, Long defValue) {
        return sp.getLong(key, defValue);
    }

    public SpUtils putFloat(String key, float value) {
        sp.edit().putFloat(key, value).apply();
        return this;
    }

    /**
     * defValue is unboxed to a float, so it must not be null.
     */
    public Float getFloat(String key, Float defValue) {
        return sp.getFloat(key, defValue);
    }

    public SpUtils putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
        return this;
    }

    public Boolean getBoolean(String key, boolean defValue) {
        Boolean result = sp.getBoolean(key, defValue);
        return result;
    }

    public SpUtils putString(String key, String value) {
        sp.edit().putString(key, value).apply();
        return this;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void remove(String key) {
        // Opens an editor only when the key is present. For an absent key the call does nothing.
        if (isExist(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public boolean isExist(String key) {
        return sp.contains(key);
    }

}
