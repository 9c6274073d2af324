package com.garsadex.sdk.sandbox.common.network;

import android.content.BroadcastReceiver;

public final class NetworkMonitor {
    private final BroadcastReceiver receiver = new DownloadActionReceiver(this);

    /**
     * Created on the first getInstance call; JVM class initialization makes this lazy creation
     * thread-safe.
     */
    private static class Holder {
        static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }


    public boolean isEnabled() {
        return true;
    }

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return Holder.INSTANCE;
    }
}
