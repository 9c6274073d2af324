package com.garsadex.ssl.service.https;

/**
 * A failed HTTP(S) request. Unchecked, since callers catch it from methods that declare no
 * throws.
 */
public class SFException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SFException(String msg) {
        super(msg);
    }
}
