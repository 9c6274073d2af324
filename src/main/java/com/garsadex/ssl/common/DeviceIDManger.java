/*
 * Builds and caches three device identifiers in one lazily created instance. The first is a digest
 * taken from the IMEI, or else the Android ID, or else the Wi-Fi MAC. The second is an MD5 of the
 * Android ID after it passes through the native nEncryptoMobileId. The third is the model name.
 * initDeviceId first prepares DeviceIdStorageManager, whose stored ANDROID_ID getAndroidID reads,
 * and then fills the fields. Until initDeviceId runs with a non-null context, the getters return
 * null and stroeDeviceId hands nulls to native code.
 */
package com.garsadex.ssl.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.auth.AuthNativesManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Description ：The management of DeviceID
 */
public class DeviceIDManger {
    private static final String TAG = "DeviceIDManger";
    private DeviceIdStorageManager mStorageManager;

    private DeviceIDManger(){}
    private String mMacMd5 = null;
    private String mMobileId = null;
    private String mDeviceName = null;

    public String getMacMd5() {
        return mMacMd5;
    }

    public String getMobileId() {
        return mMobileId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void initDeviceId(Context context){
        if (context == null) {
            Log.error(TAG, "context is null");
            return;
        }
        mStorageManager = DeviceIdStorageManager.getInstance();
        // Storage setup happens once per process. If the shared storage cannot be created, the
        // manager stays uninitialised and the next call tries again, but the identifiers below are
        // still computed.
        if (!mStorageManager.isInited()) {
            SharedDeviceIdStorage sharedStorage = SharedDeviceIdStorage.create(context);
            if (sharedStorage == null) {
                Log.error(TAG, "DeviceIdStorageManager not inited and try create SharedDeviceIdStorage failed");
            }
            else{
                PrivateDeviceIdStorage privateStorage = new PrivateDeviceIdStorage(context);
                mStorageManager.init(context, privateStorage, sharedStorage);
            }
        }
        mMacMd5 = initIMEIMd5(context);
        mMobileId = initMobileId(context);
        mDeviceName = initDeviceName();
        // Reached only when initIMEIMd5 yields null, meaning MD5 was unavailable or no Android ID
        // could be read. The MAC digest comes next and "unknown" is the last resort, so after a
        // run with a context mMacMd5 is never null.
        if (null == mMacMd5) {
            mMacMd5 = getMacAddressMd5(context);
        }
        if (null == mMacMd5) {
            mMacMd5 = "unknown";
        }
    }

    public void stroeDeviceId(){
        storeDeviceId(mMacMd5 , mMobileId, mDeviceName);
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidID(Context context) {
        String androidId = DeviceIdStorageManager.getInstance().getId(IDeviceIdStorage.IdType.ANDROID_ID);
        // below O, or when nothing is stored, read the system value directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    private String initMobileId(Context context) {
        String androidId = getAndroidID(context);
        androidId = AuthNativesManager.getInstance().nEncryptoMobileId(androidId);
        return getMD5Value(androidId);
    }

    // 获取IMEI的MD5值
    private String initIMEIMd5(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = telephonyManager.getDeviceId();
        }
        // 如果IMEI获取不到，则使用Android ID，并判空
        if (null == imei) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (null == imei) {
                // Reached only when both the IMEI and the system Android ID are null. Whatever
                // getAndroidID returns is passed back as is, without MD5.
                return getAndroidID(context);
            }
        }
        // 获取IMEI的md5
        return getMD5Value(imei);
    }

    private String getMacAddressMd5(Context context) {
        String macAddress = DeviceInfo.getWifiMac(context);
        if (TextUtils.isEmpty(macAddress)) {
            return null;
        }
        return getMD5Value(macAddress);
    }

    private String byte2hex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length);
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF treats each byte as 0..255, and single digits are left-padded. For
            // example, -1 becomes ff and 10 becomes 0a, so a 16-byte MD5 yields 32 lowercase hex
            // characters.
            sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() == 1) {
                sb.append("0");
                sb.append(sTemp);
            } else {
                sb.append(sTemp);
            }
        }

        return sb.toString();
    }

    private String initDeviceName() {
        String name = null;
        try {
            name = android.os.Build.MODEL;
        } catch (Exception e) {
            Log.error(TAG, e.getMessage());
        }
        if (name == null || name.length() == 0) {
            name = "unknown";
        }
        return name;
    }

    private native int storeDeviceId(String macMd5, String mobileId, String deviceName);

    public int getRandCode() {
        // Seeded with the current millisecond, so two calls in the same millisecond return the
        // same value. The result spans the whole int range, negatives included.
        Random random = new Random(System.currentTimeMillis());
        return random.nextInt();
    }

    private String getMD5Value(String sInfo){
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance("MD5");
            // sInfo must be non-null because getBytes() is called on it. The bytes use the
            // platform default charset, so the digest of non-ASCII input depends on that charset.
            algorithm.update(sInfo.getBytes());
            byte[] messageDigest = algorithm.digest();
            return "" + byte2hex(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The holder class is loaded only on the first call, and JVM class initialisation makes this
     * one-time creation thread-safe.
     */
    public static final DeviceIDManger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder{
        private static final DeviceIDManger INSTANCE = new DeviceIDManger();
    }
}
