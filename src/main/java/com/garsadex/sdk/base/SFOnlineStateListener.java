package com.garsadex.sdk.base;

public interface SFOnlineStateListener {
    void onOnlineStateChanged(SFOnlineState state);
}
