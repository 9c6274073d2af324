/*
 * Checked exception with an optional message, declared as thrown by IGarsadexAuth.init.
 */
package com.garsadex.ssl;

/**
 * SFException异常类的定义
 */
public class SFException extends Exception {

    private static final long serialVersionUID = 1L;

    public SFException() {
        super();
    }

    public SFException(String msg) {
        super(msg);
    }

}
