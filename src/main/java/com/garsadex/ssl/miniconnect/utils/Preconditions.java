package com.garsadex.ssl.miniconnect.utils;

import android.os.Looper;

public class Preconditions {

    /**
     * Throws IllegalStateException unless the looper is the main one: views may only change there.
     */
    public static void checkMainLooper(Looper looper) {
        if (looper != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }
}
