package com.garsadex.sdk.device.utils;

import com.garsadex.sdk.Internal.GarsadexCore;

/**
 * Encryption of the device-id preferences, keyed by this app's package name.
 */
public class Garsadex_a {
    private static AESUtils cipher() {
        return new AESUtils(GarsadexCore.getContext().getPackageName() + ".deviceinfo");
    }

    public static String Garsadex_b(String plainText) {
        return cipher().Garsadex_b(plainText);
    }

    public static String Garsadex_a(String cipherText) {
        return cipher().Garsadex_a(cipherText);
    }
}
