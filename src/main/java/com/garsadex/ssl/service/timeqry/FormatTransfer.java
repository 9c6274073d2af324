package com.garsadex.ssl.service.timeqry;

/**
 * Numbers to and from the time query's byte order, which is big-endian ("h", host to network).
 */
public class FormatTransfer {

    public static byte[] toHH(int n) {
        return new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
    }

    public static int hBytesToInt(byte[] b, int off, int len) {
        return (int) hBytesToLong(b, off, len);
    }

    public static long hBytesToLong(byte[] b, int off, int len) {
        long n = 0;
        for (int i = 0; i < len; i++) {
            n = (n << 8) | (b[off + i] & 0xff);
        }
        return n;
    }
}
