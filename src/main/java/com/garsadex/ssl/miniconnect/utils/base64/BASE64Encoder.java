package com.garsadex.ssl.miniconnect.utils.base64;

import android.util.Base64;

/**
 * Base64 as the JDK's old sun.misc coder wrote it: lines of 76 characters joined by "\n".
 */
public class BASE64Encoder {
    private static final int LINE_LENGTH = 76;

    public String encode(byte[] bytes) {
        String plain = Base64.encodeToString(bytes, Base64.NO_WRAP);
        StringBuilder sb = new StringBuilder(plain.length() + plain.length() / LINE_LENGTH);
        for (int i = 0; i < plain.length(); i += LINE_LENGTH) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(plain, i, Math.min(plain.length(), i + LINE_LENGTH));
        }
        return sb.toString();
    }
}
