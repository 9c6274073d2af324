package com.garsadex.ssl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the session-state listeners and tells each of them, in the order they were added, of
 * every change. A listener is held once, however often it is added.
 */
public class StatusChangeManager {
    private final List<OnStatusChangedListener> mListeners = new CopyOnWriteArrayList<>();

    private StatusChangeManager() {
    }

    public static StatusChangeManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addStatusChangedListener(OnStatusChangedListener l) {
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeStatusChangedListener(OnStatusChangedListener l) {
        mListeners.remove(l);
    }

    public void clearStatusChangedListener() {
        mListeners.clear();
    }

    public void notifyStatusListener(IConstants.VPNStatus status, StatusChangedReason reason) {
        for (OnStatusChangedListener l : mListeners) {
            l.onStatusCallback(status, reason);
        }
    }

    private static final class Holder {
        static final StatusChangeManager INSTANCE = new StatusChangeManager();
    }
}
