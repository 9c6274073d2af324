/*
 * Process-wide singleton that installs the download-broadcast relay once, through the receiver it
 * owns. Callers get it from getInstance and call start with a context. Later calls to start do
 * nothing.
 */
package com.garsadex.sdk.sandbox.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class NetworkMonitor {
    /**
     * One receiver per monitor, so a second registration is never attempted with a different
     * object.
     */
    private final BroadcastReceiver receiver = new DownloadActionReceiver(this);
    private boolean started;

    private static class Holder {
        /**
         * The holder class defers creation until the first getInstance call, and class
         * initialisation makes that creation happen once.
         */
        static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }


    public boolean isEnabled() {
        // Always true; no state affects the result.
        return true;
    }

    private NetworkMonitor() {
    }

    /**
     * Relays the sandbox download provider's broadcasts to the app from now on.
     */
    public synchronized void start(Context context) {
        // The flag is read and set under the method's lock, so concurrent callers register at most
        // once. The context from the first call is the one used.
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter("com.garsadex.downloads.action.DOWNLOAD_COMPLETE");
        filter.addAction("com.garsadex.downloads.action.DOWNLOAD_NOTIFICATION_CLICKED");
        context.registerReceiver(receiver, filter);
    }

    public static NetworkMonitor getInstance() {
        return Holder.INSTANCE;
    }
}
