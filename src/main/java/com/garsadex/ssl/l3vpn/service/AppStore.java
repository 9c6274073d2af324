package com.garsadex.ssl.l3vpn.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps (package names) allowed through the L3VPN tunnel. Empty means no restriction.
 */
public class AppStore {
    private final List<String> mWhiteApps = new ArrayList<>();

    private AppStore() {
    }

    public static AppStore getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void addWhiteAppList(List<String> apps) {
        if (apps == null) {
            return;
        }
        for (String app : apps) {
            if (app != null && !mWhiteApps.contains(app)) {
                mWhiteApps.add(app);
            }
        }
    }

    /** A copy of the list. */
    public synchronized List<String> getWhiteAppList() {
        return new ArrayList<>(mWhiteApps);
    }

    private static final class Holder {
        static final AppStore INSTANCE = new AppStore();
    }
}
