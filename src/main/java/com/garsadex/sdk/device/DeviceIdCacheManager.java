/*
 * Keeps four device identifiers (IMEI, Android ID, Wi-Fi MAC and a random UUID) in an in-memory
 * Hashtable, backed by encrypted SharedPreferences, behind a lazily created singleton. init must
 * run first with a non-null context; it decrypts the stored values into memory, and
 * getAndSaveCache and getCachedConf throw a RuntimeException until then. getAndSaveCache returns
 * the cached value or, when it is empty, calls the matching update method. That method reads the
 * identifier from the system and saves it through an encrypt, write and read-back check. The UUID
 * is instead read from or written to the security SDK's key-value store and only put in memory.
 */
package com.garsadex.sdk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.device.utils.DeviceIdCrypto;
import com.garsadex.sdk.device.utils.MacAddressUtils;
import com.garsadex.sdk.utils.SFLogN;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * 设备信息缓存管理器，负责硬件信息的获取、查询和缓存
 */
public class DeviceIdCacheManager {
    public static final String DEVICE_INFO_PRIXX = "global.deviceinfo.";
    // IMEI 使用device_id获取不变的唯一标识，而不是imsi
    public static final String CONF_KEY_IMEI = DEVICE_INFO_PRIXX + "imei";
    // 原始android id，未经处理过的
    public static final String CONF_KEY_ANDROID_ID = DEVICE_INFO_PRIXX + "android_id";
    public static final String CONF_KEY_SHARED_ANDROID_ID = DEVICE_INFO_PRIXX + "shared_android_id";
    public static final String CONF_KEY_WIFI_MAC = DEVICE_INFO_PRIXX + "wifi_mac";
    public static final String CONF_KEY_UUID = DEVICE_INFO_PRIXX + "uuid";
    public static final String TAG = "DeviceIdCacheManager";

    /**
     * Keys that loadMemCache copies from preferences into memory; a key outside this list is never
     * preloaded.
     */
    private static final List<String> CACHED_KEYS = Arrays.asList(
            CONF_KEY_IMEI, CONF_KEY_ANDROID_ID,
            CONF_KEY_WIFI_MAC, CONF_KEY_UUID);

    /**
     * Holds decrypted values; a key stays absent until a non-empty value is loaded or saved.
     */
    private Hashtable<String, String> memCache = new Hashtable<>();
    /**
     * Only init reads this, to skip repeated calls; the other methods test appContext instead.
     */
    private boolean initialized = false;
    private Context appContext = null;

    /**
     * Class initialization of this holder runs once, on the first getInstance call, so a single
     * instance is created lazily.
     */
    private static final class InstanceHolder {
        private static final DeviceIdCacheManager INSTANCE = new DeviceIdCacheManager();
    }

    private synchronized String getConfValue(String keyName, String defaultValue) {
        checkInitialized();
        return getMemCache(keyName, defaultValue);
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted to this process or the
     * telephony service is missing. Any Throwable, such as a SecurityException, is logged and also
     * yields an empty string.
     */
    @SuppressLint("MissingPermission")
    private static String getImei(Context pContext) {
        String hardId = "";
        try {
            if (PackageManager.PERMISSION_GRANTED == pContext.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid())) {
                SFLogN.info(TAG, "getHardId, has READ_PHONE_STATE permission,get imei");
                TelephonyManager telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != telephonyManager) {
                    hardId = telephonyManager.getDeviceId();
                }
            }
            return hardId;
        } catch (Throwable e) {
            SFLogN.info(TAG, "getHardId failed!", e);
            return hardId;
        }
    }

    /**
     * Each update method follows one pattern: skip if memory already holds a non-empty value,
     * fetch, and give up on an empty result or a failed save. The key then stays empty, so the
     * next getAndSaveCache tries again.
     */
    private void updateAndroidId(Context context) {
        if (!TextUtils.isEmpty(getMemCache(CONF_KEY_ANDROID_ID, ""))) {
            return;
        }

        String androidId = getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            SFLogN.info(TAG, "getAndroidId failed! android id is empty!");
            return;
        }

        if (!saveConf(CONF_KEY_ANDROID_ID, androidId)) {
            SFLogN.warn2(TAG, "update config failed!" + CONF_KEY_ANDROID_ID, "write data failed!");
            return;
        }

        SFLogN.info(TAG, "update config success! key:" + CONF_KEY_ANDROID_ID + " value:" + androidId);
    }

    private void updateImei(Context context) {
        if (!TextUtils.isEmpty(getMemCache(CONF_KEY_IMEI, ""))) {
            return;
        }

        String imei = getImei(context);
        if (TextUtils.isEmpty(imei)) {
            SFLogN.info(TAG, "getIMEI failed! IMEI is empty!");
            return;
        }

        if (!saveConf(CONF_KEY_IMEI, imei)) {
            SFLogN.warn2(TAG, "update config failed!" + CONF_KEY_IMEI, "write data failed!");
            return;
        }

        SFLogN.info(TAG, "update config success! key:" + CONF_KEY_IMEI + " value:" + imei);
    }

    private void updateWifiMac(Context context) {
        if (!TextUtils.isEmpty(getMemCache(CONF_KEY_WIFI_MAC, ""))) {
            return;
        }

        String wifiMac = MacAddressUtils.getMacAddress(context);
        if (TextUtils.isEmpty(wifiMac)) {
            SFLogN.error2(TAG, "getWifiMac failed! ", "WifiMac address is empty!");
            return;
        }
        if (!saveConf(CONF_KEY_WIFI_MAC, wifiMac)) {
            SFLogN.warn2(TAG, "update config failed!" + CONF_KEY_WIFI_MAC, "write data failed!");
            return;
        }

        SFLogN.info(TAG, "update config success! key:" + CONF_KEY_WIFI_MAC + " value:" + wifiMac);
    }

    /**
     * Encrypts and writes with apply, then reads back and decrypts, returning true only when the
     * round trip gives back the plain value. apply updates the in-memory preferences map at once,
     * so the read-back sees the new value before the disk write ends.
     */
    private boolean writeAndVerify(String keyName, String value) {
        String encryptedValue = encrypt(value);
        writePref(keyName, encryptedValue);
        String readValue = readPrefValue(keyName);
        return TextUtils.equals(value, readValue);
    }

    public static final DeviceIdCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Preferences keep their values, but init will not run loadMemCache again. Later lookups
     * therefore refetch each identifier from the system, or the UUID from the security SDK.
     */
    public void clearCache() {
        memCache.clear();
    }

    /**
     * Example: with no phone-state permission, a first call for CONF_KEY_IMEI finds nothing,
     * updateImei gets an empty IMEI and saves nothing, and the second lookup returns empty. A key
     * outside the four cases also returns empty.
     */
    public synchronized String getAndSaveCache(String keyName) {
        checkInitialized();
        String cachedConf = getCachedConf(keyName);

        if (!TextUtils.isEmpty(cachedConf)) {
            return cachedConf;
        }
        switch (keyName) {
            case CONF_KEY_IMEI:
                updateImei(appContext);
                break;
            case CONF_KEY_ANDROID_ID:
                updateAndroidId(appContext);
                break;
            case CONF_KEY_UUID:
                updateUuid();
                break;
            case CONF_KEY_WIFI_MAC:
                updateWifiMac(appContext);
                break;
        }
        return getCachedConf(keyName);
    }

    public synchronized String getCachedConf(String keyName) {
        checkInitialized();

        return getConfValue(keyName, "");
    }

    /**
     * A null context is logged and ignored, leaving the manager uninitialized; once initialized,
     * later contexts are ignored.
     */
    public synchronized void init(Context pAppContext) {
        if (pAppContext == null) {
            SFLogN.error(DeviceIdCacheManager.TAG, "appContext is null!");
            return;
        }

        if (initialized) {
            return;
        }

        // Must be set before loadMemCache, whose preference reads go through appContext.
        appContext = pAppContext;
        loadMemCache();
        initialized = true;
    }

    private DeviceIdCacheManager() {

    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String encrypt(String plainText) {
        return DeviceIdCrypto.encrypt(plainText);
    }

    private void checkInitialized() {
        if (appContext == null) {
            SFLogN.error(DeviceIdCacheManager.TAG, "you have to call GarsadexCore init func");
            throw new RuntimeException("you have to call GarsadexCore init func");
        }
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    private String readPref(String keyName) {
        SharedPreferences preferences = appContext.getSharedPreferences("com.garsadex.prefs.device", Context.MODE_PRIVATE);
        return preferences.getString(keyName, "");
    }

    private String getMemCache(String keyName, String defaultValue) {
        if (!memCache.containsKey(keyName)) {
            return defaultValue;
        }
        return memCache.get(keyName);
    }

    private void loadMemCache() {
        for (String keyName: CACHED_KEYS) {
            String value = readPrefValue(keyName);
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            putMemCache(keyName, value);
        }
    }

    /**
     * Sources are tried in order: memory, then the security SDK store, then a fresh random UUID
     * that is written to the SDK store and to memory.
     */
    private void updateUuid() {
        if (!TextUtils.isEmpty(getMemCache(CONF_KEY_UUID, ""))) {
            SFLogN.info(TAG, "updateConfUuidIfNeed call, MemCache has uuid.");
            return;
        }

        String uuid = SFSecuritySDKFactory.getInstance().getSecuritySDK().getValueForKey(CONF_KEY_UUID);
        if (!TextUtils.isEmpty(uuid)) {
            // 内存缓存为空，native有，更新内存缓存
            SFLogN.info(TAG, "updateConfUuidIfNeed call, MemCache doesn't  has uuid, "
                    + "but sdk native has, will update MemCache");
            putMemCache(CONF_KEY_UUID, uuid);
            return;
        }

        uuid = generateUuid();
        if (TextUtils.isEmpty(uuid)) {
            SFLogN.info(TAG, "generateUuid failed! generate uuid failed!");
            return;
        }

        // set to native
        SFSecuritySDKFactory.getInstance().getSecuritySDK().setValueForKey(CONF_KEY_UUID, uuid);

        //内存里也更新下
        putMemCache(CONF_KEY_UUID, uuid);

        SFLogN.info(TAG, "updateConfUuidIfNeed call, update config success! key:" + CONF_KEY_UUID + " value:" + uuid);
    }

    private synchronized void putMemCache(String keyName, String value) {
        memCache.put(keyName, value);
    }

    /**
     * Used by both loadMemCache and the read-back in writeAndVerify, so both compare or cache
     * decrypted text.
     */
    private String readPrefValue(String keyName) {
        String encrypted = readPref(keyName);
        return decrypt(encrypted);
    }

    private void writePref(String keyName, String encryptedValue) {
        SharedPreferences preferences = appContext.getSharedPreferences("com.garsadex.prefs.device", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = preferences.edit();
        prefEdit.putString(keyName, encryptedValue);
        prefEdit.apply();
    }

    /**
     * Memory changes only after the read-back matches, so a failed save leaves the key empty and
     * retryable.
     */
    private boolean saveConf(String keyName, String value) {
        boolean isSuccess = writeAndVerify(keyName, value);
        if (isSuccess) {
            putMemCache(keyName, value);
        }
        return isSuccess;
    }

    private String decrypt(String encrypted) {
        return DeviceIdCrypto.decrypt(encrypted);
    }
}
