package com.garsadex.sdk.sso.Garsadex_l;

import android.util.Base64;

import java.io.IOException;

/**
 * Encoding helper.
 */
public class EncodingUtils {
    /**
     * text's UTF-8 bytes in Base64, on one line.
     */
    public static String Garsadex_a(String text) throws IOException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
