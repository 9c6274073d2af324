package com.garsadex.sdk.base.interval;

import com.garsadex.sdk.base.SFTunnelStatus;

/**
 * The inner SDK's tunnel state listener.
 */
public interface TunnelStatusListener {
    void onTunnelStatusChanged(SFTunnelStatus status);
}
