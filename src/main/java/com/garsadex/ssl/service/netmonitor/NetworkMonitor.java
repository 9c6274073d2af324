package com.garsadex.ssl.service.netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity while a session may need it and tells its listeners when the device goes
 * on or off line. It also keeps the gateway's candidate line hosts that line selection found.
 */
public class NetworkMonitor {
    private final List<NetworkListener> mListeners = new CopyOnWriteArrayList<>();
    private final Set<String> mCandidateHosts = new LinkedHashSet<>();
    private ConnectivityReceiver mReceiver;
    private Boolean mConnected;

    public interface NetworkListener {
        void onNetworkChanged(boolean connected);
    }

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void startMonitor(Context context) {
        if (mReceiver != null) {
            return;
        }
        mConnected = NetworkHelper.isNetworkConnected(context);
        mReceiver = new ConnectivityReceiver();
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stopMonitor(Context context) {
        if (mReceiver == null) {
            return;
        }
        context.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    public void addListener(NetworkListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    /** A copy, never null. */
    public synchronized Set<String> getCandidateHost() {
        return new LinkedHashSet<>(mCandidateHosts);
    }

    public synchronized void setCandidateHost(Set<String> hosts) {
        mCandidateHosts.clear();
        mCandidateHosts.addAll(hosts);
    }

    private void onConnectivity(Context context) {
        boolean connected = NetworkHelper.isNetworkConnected(context);
        synchronized (this) {
            if (mConnected != null && mConnected == connected) {
                return;
            }
            mConnected = connected;
        }
        for (NetworkListener l : mListeners) {
            l.onNetworkChanged(connected);
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivity(context);
        }
    }

    private static final class Holder {
        static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }
}
