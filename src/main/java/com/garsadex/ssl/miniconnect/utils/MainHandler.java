package com.garsadex.ssl.miniconnect.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler of the main looper, for posting work to the UI thread from anywhere.
 */
public class MainHandler extends Handler {

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        static final MainHandler INSTANCE = new MainHandler();
    }
}
