package com.garsadex.sdk.Internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Process-wide core of the SDK: the application context given at init and a handler on the main
 * thread. getContext() is null until init has run.
 */
public class GarsadexCore {
    private volatile Context context = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GarsadexCore() {
    }

    private static final class InstanceHolder {
        private static final GarsadexCore INSTANCE = new GarsadexCore();
    }

    /**
     * Keeps the application context, so an activity given here is not held.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        InstanceHolder.INSTANCE.context = (appContext != null) ? appContext : context;
    }

    public static Context getContext() {
        return InstanceHolder.INSTANCE.context;
    }

    public static Handler getMainHandler() {
        return InstanceHolder.INSTANCE.mainHandler;
    }
}
