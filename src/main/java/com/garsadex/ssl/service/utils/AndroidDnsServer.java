package com.garsadex.ssl.service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.garsadex.ssl.service.netmonitor.NetworkHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The DNS servers of the network the device uses now.
 */
public class AndroidDnsServer {

    /** From the active network's link properties, else from the system properties; may be empty. */
    public List<InetAddress> getDnsServer(Context context) {
        List<InetAddress> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties link = network == null ? null : cm.getLinkProperties(network);
        if (link != null) {
            servers.addAll(link.getDnsServers());
        }
        if (servers.isEmpty()) {
            List<String> names = NetworkHelper.getDnsServers();
            if (names != null) {
                for (String name : names) {
                    try {
                        servers.add(InetAddress.getByName(name));
                    } catch (Exception ignored) {
                        // not an address
                    }
                }
            }
        }
        return servers;
    }
}
