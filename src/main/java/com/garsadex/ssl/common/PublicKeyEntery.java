package com.garsadex.ssl.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.garsadex.bugreport.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 公钥工具类
 */
public class PublicKeyEntery {

	private static final String TAG = "PublicKeyEntery";

	/**
	 * 从Jks中读公钥
	 * @param jksFile jks证书文件
     * @param password 证书文件密码
     * @param path 证书别名
     * @return 公钥字符串
     */
	private static String getPublicKey(File jksFile, String password, String path) {
		FileInputStream in = null;
		try {
			KeyStore jks = KeyStore.getInstance("JKS"); // 读取证书文件
			in = new FileInputStream(jksFile);
			jks.load(in, password.toCharArray()); // 加载证书文件
			// getCertificate gives null for an unknown alias. The resulting exception is caught
			// and the method returns null.
			return getFormattedText(jks.getCertificate(path).getPublicKey().getEncoded());//获取证书公钥
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in !=null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 获取格式化字符串
     * @param bytes byte数组
     * @return 字符串
     */
	private static String getFormattedText(byte[] bytes) {
		final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		int len = bytes.length;
		StringBuilder buf = new StringBuilder(len * 2);
		for (int j = 0; j < len; j++) {
			// The & 0x0f after the shift drops sign extension, so -1 (0xFF) gives 'F','F'. The
			// output is uppercase, two characters per byte.
			buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
			buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
		}
		return buf.toString();
	}

	/**
	 * 获取JKS证书的公钥
     * @param jks jks证书的路径
     * @param password 证书保护密码
     * @param path 证书别名
     * @return 公钥字符串
     */
	public static String getPublicKey(String jks, String password, String path) {
		File file = new File(jks);
		if (!file.exists()) {
			System.err.println(jks);
			// A missing file returns "", while a failure while loading returns null.
			return "";
		}
		return getPublicKey(file, password, path);
	}

	/**
	 * 从指定JKS获得公钥加密秘钥.
	 *
	 * @param jks jks证书
     * @param password 密码
     * @param path 证书别名
     * @return 加密秘钥
     */
	public static String getCryptKey(String jks, String password, String path) {
		String scryptkey = "";
		try {
			String pubKey = getPublicKey(jks, password, path);
			if (pubKey == null) {
				return scryptkey;
			}
			MessageDigest m = MessageDigest.getInstance("MD5");
			// This hashes the hex text of the key, not its raw bytes. The hex is ASCII, so the
			// default charset does not change the result.
			m.update(pubKey.getBytes());
			String md5 = getFormattedText(m.digest());
			// The MD5 hex is 32 characters. The first 16 are the first 8 digest bytes.
			scryptkey = md5.substring(0, 16); // 秘钥为公钥md5值的前16字节即得
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return scryptkey;
	}

	private static volatile String sPublicKey;
	private static volatile String sCryptoKey;

	/**
	 * Get public key.
	 * @param ctx android context for getting package info.
	 * @return public key
	 */
	@NonNull
	public static String getPublicKey(@NonNull Context ctx) {
		// Lazy load with a volatile field and a second check under the lock. It is set to ""
		// first, so a failure is cached, never retried, and never returns null.
		if (sPublicKey == null) {
			synchronized (PublicKeyEntery.class) {
				if (sPublicKey == null) {
					sPublicKey = "";
					try {
						PackageInfo packageInfo = ctx.getPackageManager()
								.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
						CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
						X509Certificate cert = (X509Certificate) certFactory
								.generateCertificate(
										new ByteArrayInputStream(packageInfo.signatures[0].toByteArray()));
						sPublicKey = getFormattedText(cert.getPublicKey().getEncoded());
					} catch (Exception e) {
						Log.error(TAG, "getPublicKey failed", e);
					}
				}
			}
		}

		return sPublicKey;
	}

	/**
	 * Get crypto key from public key.
	 * @param ctx android context for getting package info.
	 * @return crypto key.
	 */
	@NonNull
	public static String getCryptKey(@NonNull Context ctx) {
		if (sCryptoKey == null) {
			synchronized (PublicKeyEntery.class) {
				if (sCryptoKey == null) {
					// A failure is also cached as "". An empty public key still hashes to a
					// 16-character key.
					sCryptoKey = "";
					try {
						String pubKey = getPublicKey(ctx);
						MessageDigest messageDigest = MessageDigest.getInstance("MD5");
						messageDigest.update(pubKey.getBytes());
						String md5 = getFormattedText(messageDigest.digest());
						// crypto key is the first 16 characters of the md5 hex value.
						sCryptoKey = md5.substring(0, 16);
					} catch (NoSuchAlgorithmException e) {
						Log.error(TAG, "getCryptKey failed", e);
					}
				}
			}
		}

		return sCryptoKey;
	}
	
}
