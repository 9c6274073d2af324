package com.garsadex.sdk.device.utils;

import com.garsadex.sdk.Internal.GarsadexCore;

/**
 * Encryption of the device-id preferences, keyed by this app's package name.
 */
public class DeviceIdCrypto {
    private static AESUtils cipher() {
        return new AESUtils(GarsadexCore.getContext().getPackageName() + ".deviceinfo");
    }

    public static String encrypt(String plainText) {
        return cipher().encrypt(plainText);
    }

    public static String decrypt(String cipherText) {
        return cipher().decrypt(cipherText);
    }
}
