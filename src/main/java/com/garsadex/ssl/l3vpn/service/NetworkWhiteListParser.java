package com.garsadex.ssl.l3vpn.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Domain-to-address entries of the network white list that the runtime info passes to
 * libsvpnservice: each map holds domain -> List of IP strings. The app supplies no white list, so
 * the list stays empty.
 */
public class NetworkWhiteListParser {
    private final List<Map<String, Object>> mIp2Dns = new ArrayList<>();

    private NetworkWhiteListParser() {
    }

    public static NetworkWhiteListParser getInstance() {
        return Holder.INSTANCE;
    }

    public List<Map<String, Object>> getIp2Dns() {
        return mIp2Dns;
    }

    private static final class Holder {
        static final NetworkWhiteListParser INSTANCE = new NetworkWhiteListParser();
    }
}
