package com.garsadex.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.garsadex.sdk.Internal.GarsadexCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the SDK's runtime receivers on the core context, so they can all be dropped at once
 * when the inner SDK is rebuilt. The receivers are not exported: only this app's broadcasts
 * reach them.
 */
public class SFCommonReceiverManager {
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    public interface SFCommonReceiverListener {
        void onReceive(Context context, Intent intent);
    }

    private SFCommonReceiverManager() {
    }

    private static final class ListenerReceiver extends BroadcastReceiver {
        private final SFCommonReceiverListener listener;

        ListenerReceiver(SFCommonReceiverListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onReceive(context, intent);
        }
    }

    private static final class InstanceHolder {
        private static final SFCommonReceiverManager INSTANCE = new SFCommonReceiverManager();
    }

    public static SFCommonReceiverManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void registerReceiver(IntentFilter filter, SFCommonReceiverListener listener) {
        BroadcastReceiver receiver = new ListenerReceiver(listener);
        Context context = GarsadexCore.getContext();
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // before Android 13, a permission of this app's own signature keeps other apps out
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        receivers.add(receiver);
    }

    public synchronized void unregisterAllReceiver() {
        Context context = GarsadexCore.getContext();
        for (BroadcastReceiver receiver : receivers) {
            context.unregisterReceiver(receiver);
        }
        receivers.clear();
    }
}
