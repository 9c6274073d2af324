package com.garsadex.ssl.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device ids in this app's private preferences.
 */
public class PrivateDeviceIdStorage implements IDeviceIdStorage {
    private static final String PREFS_NAME = "device_id_storage";
    private final SharedPreferences mPrefs;

    public PrivateDeviceIdStorage(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getId(IdType type) {
        return mPrefs.getString(type.name(), null);
    }

    @Override
    public void putId(IdType type, String id) {
        mPrefs.edit().putString(type.name(), id).apply();
    }
}
