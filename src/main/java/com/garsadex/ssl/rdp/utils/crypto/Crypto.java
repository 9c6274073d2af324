package com.garsadex.ssl.rdp.utils.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption under a text key: AES-128-CBC with PKCS#5 padding, the key being the
 * first 16 bytes of the SHA-256 of the text key, and a random IV written before the cipher text.
 * The String methods take and give the cipher text as hex and return "" when decryption fails.
 */
public class Crypto {
    private static final int IV_LENGTH = 16;
    private final SecretKeySpec mKey;

    public Crypto(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            mKey = new SecretKeySpec(hash, 0, 16, "AES");
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String plain) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            encrypt(new ByteArrayInputStream(plain.getBytes("UTF-8")), out);
            return byteToHex(out.toByteArray());
        } catch (IOException e) {
            return "";
        }
    }

    public String decrypt(String hex) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            decrypt(new ByteArrayInputStream(hexToByte(hex)), out);
            return out.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    public void encrypt(InputStream in, OutputStream out) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        out.write(iv);
        out.write(run(Cipher.ENCRYPT_MODE, iv, readAll(in)));
    }

    public void decrypt(InputStream in, OutputStream out) throws IOException {
        byte[] data = readAll(in);
        if (data.length < IV_LENGTH) {
            throw new IOException("cipher text too short");
        }
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(data, 0, iv, 0, IV_LENGTH);
        byte[] body = new byte[data.length - IV_LENGTH];
        System.arraycopy(data, IV_LENGTH, body, 0, body.length);
        out.write(run(Cipher.DECRYPT_MODE, iv, body));
    }

    private byte[] run(int mode, byte[] iv, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, mKey, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** Lowercase hex, two digits a byte. */
    public static String byteToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** The bytes of a hex string of even length, either case. */
    public static byte[] hexToByte(String hex) {
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
