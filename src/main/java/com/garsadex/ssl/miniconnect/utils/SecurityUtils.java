/*
 * Converts strings to and from an encrypted Base64 text form. Encryption turns the text's UTF-8
 * bytes into AES-CBC cipher bytes with a fixed key and IV, then Base64-encodes them. Decryption
 * reverses these steps with the same key and IV, so it only round-trips output made by
 * encryptBase64AES. Failures are logged and come back as null or empty results rather than
 * exceptions.
 */
package com.garsadex.ssl.miniconnect.utils;

import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.utils.base64.BASE64Decoder;
import com.garsadex.ssl.miniconnect.utils.base64.BASE64Encoder;

import java.io.IOException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    private static final String TAG = "SecurityUtils";
    /**
     * The key and IV come from these strings' bytes in the platform default charset. They must
     * have lengths AES accepts, otherwise cipher.init throws and the methods return their failure
     * values.
     */
    private static final String CRYPT_KEY = "shdteUIDkiFDsnSf";
    private static final String AES = "AES";

    private static final String IV_STRING = "07nz4chHSN11XDFS";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 字符串先使用AES加密，再使用Base64加密
     *
     * @param content 字符串内容
     * @return 返回加密过的字符串
     */
    public static String encryptBase64AES(String content) {
        // For null or empty content, encryptAES returns null, and that null is passed straight to
        // the encoder.
        byte[] bytes = encryptAES(content);
        return encodeBase64(bytes);
    }

    /**
     * 字符串先使用Base64解密，再使用AES解密
     *
     * @param content 字符串内容
     * @return 返回解密过的字符串
     */
    public static String decryptBase64AES(String content) {
        byte[] bytes = decodeBase64(content);
        // A null input or failed Base64 decode gives null here, and decryptAES then logs it and
        // returns null.
        return decryptAES(bytes);
    }

    /**
     * 使用Base64加密给定字节数组
     *
     * @param bytes 待加密的字节数组
     * @return 返回加密后的字符串
     */
    public static String encodeBase64(byte[] bytes) {
        return new BASE64Encoder().encode(bytes);
    }

    /**
     * 使用Base64解密给定字符串
     *
     * @param content 字符串内容
     * @return 返回解密后的字节数组
     */
    public static byte[] decodeBase64(String content) {
        byte[] b = null;
        if (content == null) {
            return b;
        }
        try {
            BASE64Decoder decoder = new BASE64Decoder();
            b = decoder.decodeBuffer(content);
        } catch (IOException e) {
            Log.error(TAG, "decodeBase64 failed!", e);
        }
        return b;
    }

    /**
     * 使用AES加密给定字符串
     *
     * @param content 字符串内容
     * @return 返回加密后的字节数组
     */
    public static byte[] encryptAES(String content) {
        if (TextUtils.isEmpty(content)) {
            Log.error(TAG, "encryptNoBase64 content is null or empty");
            return null;
        }
        // Starts as an empty array, so an exception during encryption returns zero bytes rather
        // than null. Only empty input returns null.
        byte[] bytes = new byte[0];
        try {
            byte[] contentBytes = content.getBytes("UTF-8");
            byte[] enCodeFormat = CRYPT_KEY.getBytes();
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, AES);

            byte[] iv = IV_STRING.getBytes();
            IvParameterSpec ivps = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivps);
            // PKCS5 padding rounds up to whole 16-byte blocks, so 3 bytes of input give 16 bytes
            // of output and exactly 16 bytes give 32.
            bytes = cipher.doFinal(contentBytes);
        } catch (Exception e) {
            Log.error(TAG, "encryptNoBase64 error!", e);
        }
        return bytes;
    }

    /**
     * 使用AES解密给定字节数组
     *
     * @param bytes 待解密的字节数组
     * @return 返回解密后的字符串
     */
    public static String decryptAES(byte[] bytes) {
        if (bytes == null) {
            Log.error(TAG, "decryptAES content is null");
            return null;
        }
        String content = null;
        try {
            byte[] enCodeFormat = CRYPT_KEY.getBytes();
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, AES);

            byte[] iv = IV_STRING.getBytes();
            IvParameterSpec ivps = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, ivps);
            // A wrong key, altered bytes or a length that is not a multiple of 16 throws here, and
            // the method then returns null.
            byte[] result = cipher.doFinal(bytes);
            content = new String(result, "UTF-8");
        } catch (Exception e) {
            Log.error(TAG, "decrypt failed : " + Arrays.toString(bytes), e);
        }
        return content;
    }
}
