/*
 * Derives a fingerprint of the app's own signing certificate. getPublicKeyHex parses the first
 * signature as an X.509 certificate and hex-encodes its encoded public key. getSignatureMd5 hashes
 * that hex text with MD5 and keeps 16 characters. getPublicKeyHex returns an empty string on any
 * exception, while getSignatureMd5 returns one only when MD5 is unavailable.
 */
package com.garsadex.sdk.sandbox.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 签名工具类
 */
public class SignatureUtils {

    /**
     * getPublicKeyHex reads this before it queries the package manager, and while it is null every
     * call fetches the signatures again.
     */
    private static Signature[] cachedSignatures = null;//缓存签名

    /**
     * byte数组转成HEX16进制的方式
     * 如：11110010b 变成 F2
     */
    private static String toHexString(final byte[] src) {
        char codes[] = { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        int codesLen = codes.length, srcLen = src.length;
        StringBuilder sb = new StringBuilder(srcLen * 2);
        for (int i = 0; i < srcLen; i++) {
            // The mask 15 also removes sign extension. For byte 0xF2 (-14), -14 >> 4 is -1 and -1
            // & 15 is 15, which gives 'F'. The next line takes -14 & 15, which is 2, giving '2'.
            sb.append(codes[(src[i] >> 4) & (codesLen - 1)]);
            sb.append(codes[src[i] & (codesLen - 1)]);
        }
        return sb.toString();
    }

    /**
     * 获取当前应用签名证书的公钥（HEX），失败时返回空字符串
     * @param context 上下文
     */
    public static String getPublicKeyHex(final Context context) {
        String retStr = "";
        try {
            // 获取签名
            Signature[] signatures = cachedSignatures;
            if (signatures == null) {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = pinfo.signatures;
            }

            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Only the first signature is used. A missing array or a parse failure goes to the
            // catch, and the method returns the empty string.
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
            PublicKey publicKey = certificate.getPublicKey();
            String exponent = toHexString(publicKey.getEncoded());
            return exponent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }


    /**
     * 计算公钥HEX的MD5值，取前16位
     * @param context 上下文
     */
    public static String getSignatureMd5(final Context context) {
        String retStr = "";
        try {
            // 计算公钥的MD5值
            String exponent = getPublicKeyHex(context);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(exponent.getBytes());
            // An MD5 digest is 16 bytes, which is 32 hex characters, and only the first 16
            // characters are kept.
            retStr = toHexString(messageDigest.digest()).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retStr;
    }

}
