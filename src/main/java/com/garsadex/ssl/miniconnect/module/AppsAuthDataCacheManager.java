/*
 * Keeps the most recent auth-app JSON text in a private SharedPreferences file so it survives
 * restarts, and holds a success address in memory only. A single lazily created instance, reached
 * through getInstance, takes its Context from the application at construction.
 */
package com.garsadex.ssl.miniconnect.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsadex.ssl.miniconnect.MiniConnectApplication;

public class AppsAuthDataCacheManager {

    // Cache For AuthApps Data Saved In SharedPreferences
    private static final String PREFERENCE_NAME = "com.auth.apps.data";

    // JsonData KEY
    private static final String KEY_APPS_DATA_JSON = "KEY_APPS_AUTH_DATA_JSON";

    private static final String TAG = "AppsAuthDataCacheManager";

    private Context mContext;

    /**
     * Not persisted: starts as an empty string in each process and is lost when the process ends.
     */
    private String mSuccessAddress = "";

    private AppsAuthDataCacheManager() {
        mContext = MiniConnectApplication.getContext();
    }

    public boolean updateAppsCacheInfo(String jsonData) {
        putStringValue(mContext, KEY_APPS_DATA_JSON, jsonData);
        // Always reports true; the write is queued by apply and not confirmed.
        return true;
    }

    public String getAppsCacheInfo() {
        return getStringValue(mContext, KEY_APPS_DATA_JSON);
    }

    public String getSuccessAddress() {
        return this.mSuccessAddress;
    }

    public void setSuccessAddress(String mSuccessAddress) {
        this.mSuccessAddress = mSuccessAddress;
    }

    private void putStringValue(Context mContext, String key, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after sees the new value.
        editor.apply();
    }

    private String getStringValue(Context mContext, String key) {
        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been stored yet.
        return pref.getString(key, "");
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance once even across threads.
     */
    private static class SingletonHolder {
        private static final AppsAuthDataCacheManager INSTANCE = new AppsAuthDataCacheManager();
    }

    public static final AppsAuthDataCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
