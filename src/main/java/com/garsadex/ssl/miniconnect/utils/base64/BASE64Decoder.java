package com.garsadex.ssl.miniconnect.utils.base64;

import android.util.Base64;

import java.io.IOException;

/**
 * Decodes Base64 text, line breaks allowed; malformed text throws IOException.
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String content) throws IOException {
        try {
            return Base64.decode(content, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
