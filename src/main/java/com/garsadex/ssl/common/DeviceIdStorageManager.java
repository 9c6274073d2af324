package com.garsadex.ssl.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Keeps the device ids stable: the first ANDROID_ID seen is stored privately and on shared
 * storage, and that stored value is read back afterwards.
 */
public class DeviceIdStorageManager {
    private IDeviceIdStorage mPrivate;
    private IDeviceIdStorage mShared;

    private DeviceIdStorageManager() {
    }

    public static DeviceIdStorageManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized boolean isInited() {
        return mPrivate != null;
    }

    @SuppressLint("HardwareIds")
    public synchronized void init(Context context, IDeviceIdStorage privateStorage, IDeviceIdStorage sharedStorage) {
        mPrivate = privateStorage;
        mShared = sharedStorage;
        IDeviceIdStorage.IdType type = IDeviceIdStorage.IdType.ANDROID_ID;
        String id = getId(type);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (!TextUtils.isEmpty(id)) {
            if (!id.equals(mPrivate.getId(type))) {
                mPrivate.putId(type, id);
            }
            if (!id.equals(mShared.getId(type))) {
                mShared.putId(type, id);
            }
        }
    }

    /** The private copy, else the shared one; null before init or when neither holds it. */
    public synchronized String getId(IDeviceIdStorage.IdType type) {
        if (mPrivate == null) {
            return null;
        }
        String id = mPrivate.getId(type);
        return TextUtils.isEmpty(id) ? mShared.getId(type) : id;
    }

    private static final class Holder {
        static final DeviceIdStorageManager INSTANCE = new DeviceIdStorageManager();
    }
}
