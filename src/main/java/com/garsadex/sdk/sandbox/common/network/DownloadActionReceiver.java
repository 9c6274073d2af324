/*
 * Relays the sandbox download provider's two download broadcasts to the host app under the
 * standard Android action names. It is registered by NetworkMonitor.start and holds a reference
 * back to that monitor.
 */
package com.garsadex.sdk.sandbox.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadActionReceiver extends BroadcastReceiver {
    final NetworkMonitor monitor;

    DownloadActionReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent yields a null action, which matches neither branch, so nothing is sent.
        String action = null != intent ? intent.getAction() : null;
        boolean sendBroadcast = false;
        if ("com.garsadex.downloads.action.DOWNLOAD_COMPLETE".equals(action)) {
            sendBroadcast = true;
            // The received intent is mutated in place and re-sent, so every extra and data field
            // it carried is passed on unchanged.
            intent.setAction("android.intent.action.DOWNLOAD_COMPLETE");
        } else if ("com.garsadex.downloads.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(action)) {
            sendBroadcast = true;
            intent.setAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
        }

        if (sendBroadcast) {
            // The extra marks the intent as relayed by this receiver.
            intent.putExtra("extra_from_self", true);
            // Limiting delivery to the app's own package keeps the renamed broadcast inside this
            // app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
