package com.garsadex.sdk.base;

public interface SFTunnelExitListener {
    void onTunnelExit();
}
