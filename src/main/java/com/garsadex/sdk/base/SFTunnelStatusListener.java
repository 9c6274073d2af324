package com.garsadex.sdk.base;

/**
 * The app's tunnel listener.
 */
public interface SFTunnelStatusListener {
    void onTunnelStatusChanged(SFTunnelStatus status);

    void onTunnelStarted(SFBaseMessage message);

    void onTunnelStoped();
}
