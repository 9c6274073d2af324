package com.garsadex.ssl;

import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;

/**
 * Passes the device going on or off line to the running tunnel, so that libsvpnservice can
 * reconnect it.
 */
public class NetworkChangeManager implements NetworkMonitor.NetworkListener {

    private NetworkChangeManager() {
    }

    public static NetworkChangeManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
        NetworkMonitor.getInstance().addListener(this);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        VpnServiceManager manager = VpnServiceManager.getInstance();
        if (manager.checkServiceRunning()) {
            manager.networkChanged(connected);
        }
    }

    private static final class Holder {
        static final NetworkChangeManager INSTANCE = new NetworkChangeManager();
    }
}
