package com.garsadex.sdk.base;

public interface SFTunnelControlListener {
    void onTunnelStartFinish(SFBaseMessage message);

    void onTunnelStopFinish(SFBaseMessage message);
}
