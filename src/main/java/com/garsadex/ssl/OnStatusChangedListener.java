package com.garsadex.ssl;

/**
 * Hears every change of the session state, with the reason for it.
 */
public interface OnStatusChangedListener {
    void onStatusCallback(IConstants.VPNStatus status, StatusChangedReason reason);
}
